/*
 * Binds a UiBinder template holding one checkbox and reports that checkbox's checked state through
 * the FilterSettingsPanel query.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filtersettingspanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class FilterSettingsPanelImpl extends Composite implements
		FilterSettingsPanel {

	interface FilterSettingsPanelImplUiBinder extends
			UiBinder<Widget, FilterSettingsPanelImpl> {
	}

	private static FilterSettingsPanelImplUiBinder uiBinder = GWT
			.create(FilterSettingsPanelImplUiBinder.class);

	// UI-Elements
	@UiField
	protected CheckBox checkBoxAutoQueryOverview = null;

	// Constructor
	public FilterSettingsPanelImpl() {
		// Binding fills checkBoxAutoQueryOverview from the template, so the field is null until
		// this line runs.
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public boolean isAutoQueryOverview() {
		// Reads the checkbox's live state on each call rather than caching it.
		return this.checkBoxAutoQueryOverview.getValue();
	}

}
