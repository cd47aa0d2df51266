package com.lanbelor.gwt.valueset.client;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The config view of a SCombo (opened with F1 or the config image): switches for searching in the
 * code, in the display text, and the auto search. Each switch changes the combo's SComboCfg.
 */
public class SComboCfgView extends PopupPanel {

	private SCombo<?, ?, ?> combo;
	private CheckBox searchInCode = new CheckBox("search in code");
	private CheckBox searchInDisplay = new CheckBox("search in display");
	private CheckBox autoSearch = new CheckBox("auto search");

	public SComboCfgView(SCombo<?, ?, ?> combo) {
		super(true);
		this.combo = combo;
		setStyleName("torroTroCfgView");
		VerticalPanel vp = new VerticalPanel();
		vp.add(searchInCode);
		vp.add(searchInDisplay);
		vp.add(autoSearch);
		setWidget(vp);
		searchInCode.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override public void onValueChange(ValueChangeEvent<Boolean> event) {
				SComboCfgView.this.combo.cfg().setSearchInCode(event.getValue());
			}
		});
		searchInDisplay.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override public void onValueChange(ValueChangeEvent<Boolean> event) {
				SComboCfgView.this.combo.cfg().setSearchInDisplay(event.getValue());
			}
		});
		autoSearch.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override public void onValueChange(ValueChangeEvent<Boolean> event) {
				SComboCfgView.this.combo.cfg().setAutoSearch(event.getValue());
			}
		});
	}

	/**
	 * Shows the switches with the combo's current settings, below the combo.
	 */
	@Override
	public void show() {
		searchInCode.setValue(combo.cfg().isSearchInCode());
		searchInDisplay.setValue(combo.cfg().isSearchInDisplay());
		autoSearch.setValue(combo.cfg().isAutoSearch());
		setPopupPosition(combo.getAbsoluteLeft(), combo.getAbsoluteTop() + combo.getOffsetHeight());
		super.show();
	}
}
