/*
 * Builds the status filter widget from its UiBinder template: four check boxes inside a toggle
 * panel. Each box is reached through its own click-handler method, getter and setter, and nothing
 * links the boxes, so several can be checked at once. The check boxes hold the only state; the
 * toggle panel is bound but not used in this class.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterstatuspanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;

public class FilterStatusPanelImpl extends Composite implements FilterStatusPanel {
	private static final FilterStatusPanelImplUiBinder uiBinder = GWT.create(FilterStatusPanelImplUiBinder.class);

	interface FilterStatusPanelImplUiBinder extends UiBinder<IsWidget, FilterStatusPanelImpl> {
	}

	@UiField protected TogglePanel togglePanel;
	@UiField protected CheckBox checkBoxValid;
	@UiField protected CheckBox checkBoxRunningOutTwoMonths;
	@UiField protected CheckBox checkBoxRunningOutTwoWeeks;
	@UiField protected CheckBox checkBoxInvalid;

	public FilterStatusPanelImpl() {
		// Binding fills all five @UiField members. Unlike the issuer panel, no open state is set
		// here, so the toggle panel starts however the template or TogglePanel leaves it.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	@Override
	public void addClickHandlerCheckBoxValid(ClickHandler clickHandler) {
		checkBoxValid.addClickHandler(clickHandler);
	}

	@Override
	public void addClickHandlerCheckBoxRunningOutTwoMonths(ClickHandler clickHandler) {
		checkBoxRunningOutTwoMonths.addClickHandler(clickHandler);
	}

	@Override
	public void addClickHandlerCheckBoxRunningOutTwoWeeks(ClickHandler clickHandler) {
		checkBoxRunningOutTwoWeeks.addClickHandler(clickHandler);		
	}

	@Override
	public void addClickHandlerCheckBoxInvalid(ClickHandler clickHandler) {
		checkBoxInvalid.addClickHandler(clickHandler);
	}

	@Override
	public boolean isValidChecked() {
		// CheckBox.getValue returns a Boolean, which is unboxed to the primitive result.
		return this.checkBoxValid.getValue();
	}

	@Override
	public boolean isRunningOutTwoMonthsChecked() {
		return this.checkBoxRunningOutTwoMonths.getValue();
	}

	@Override
	public boolean isRunningOutTwoWeeksChecked() {
		return this.checkBoxRunningOutTwoWeeks.getValue();
	}

	@Override
	public boolean isInvalidChecked() {
		return this.checkBoxInvalid.getValue();
	}

	@Override
	public void setValidChecked(boolean checked) {
		// The one-argument setValue fires no events, so checking a box from code does not invoke
		// the click handlers added above; only user clicks do.
		this.checkBoxValid.setValue(checked);
	}

	@Override
	public void setRunningOutTwoMonthsChecked(boolean checked) {
		this.checkBoxRunningOutTwoMonths.setValue(checked);
	}

	@Override
	public void setRunningOutTwoWeeksChecked(boolean checked) {
		this.checkBoxRunningOutTwoWeeks.setValue(checked);
	}

	@Override
	public void setInvalidChecked(boolean checked) {
		this.checkBoxInvalid.setValue(checked);
	}

}
