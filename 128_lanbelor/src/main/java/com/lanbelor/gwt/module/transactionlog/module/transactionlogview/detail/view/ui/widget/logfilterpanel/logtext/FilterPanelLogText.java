/*
 * Contract for a text filter panel: read its current text, attach a key-up listener to its box,
 * and clear it.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.logfilterpanel.logtext;

import com.google.gwt.event.dom.client.KeyUpHandler;

public interface FilterPanelLogText
{
	String getFilteredLogText();

	void setKeyUpHandlerTextBoxFilterText( KeyUpHandler handler );

	void reset();
}
