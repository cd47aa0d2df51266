/*
 * Declares the license status filter as four check boxes (valid, running out two months, running
 * out two weeks, invalid). Each box has its own click-handler hook, a getter and a setter.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterstatuspanel;

import com.google.gwt.event.dom.client.ClickHandler;

public interface FilterStatusPanel {
	void addClickHandlerCheckBoxValid(ClickHandler clickHandler);
	void addClickHandlerCheckBoxRunningOutTwoMonths(ClickHandler clickHandler);
	void addClickHandlerCheckBoxRunningOutTwoWeeks(ClickHandler clickHandler);
	void addClickHandlerCheckBoxInvalid(ClickHandler clickHandler);

	boolean isValidChecked();
	boolean isRunningOutTwoMonthsChecked();
	boolean isRunningOutTwoWeeksChecked();
	boolean isInvalidChecked();

	void setValidChecked(boolean checked);
	void setRunningOutTwoMonthsChecked(boolean checked);
	void setRunningOutTwoWeeksChecked(boolean checked);
	void setInvalidChecked(boolean checked);
}
