/*
 * Callback through which SpiritDatePicker reports each change that leaves a valid selection.
 */
package com.lanbelor.gwt.gui.client.widget.date;

import java.util.Date;

/**
 * Eventhandler für SpiritDate
 *
 */
public interface SpiritDatePickerListener {
	
	public void onValidDate(Date date);

}
