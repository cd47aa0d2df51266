/*
 * A context sub-item with two label and value pairs. The selected flag decides, at each call,
 * which pair getLabel and getValue report. When a language arrives, the parent class translates
 * the normal label and this class translates the selected label.
 */
package com.lanbelor.gwt.gui.client.widget.contextmenu;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * A sub-context item with two states, each with its own label and value (for example "show list"
 * and "hide list"): the selected state shows the second pair.
 */
public class SpiritContextToggleItem extends SpiritContextSubItem {
	private String selectedLabel	=	null;
	private String selectedValue	=	null;
	private boolean isSelected		=	false;

	public SpiritContextToggleItem(String icon_stylename, String label, String value, String selectedLabel, String selectedValue) {
		super(icon_stylename, label, value);
		this.selectedLabel	=	selectedLabel;
		this.selectedValue	=	selectedValue;
	}

	public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }

	public boolean isSelected() { return isSelected; }

	@Override
	public String getLabel() { return isSelected ? selectedLabel : super.getLabel(); }

	@Override
	public String getValue() { return isSelected ? selectedValue : super.getValue(); }

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		super.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
		// The selected value doubles as the language key. This replaces the selected label given
		// to the constructor once a language is received.
		selectedLabel	=	languageProperties.getString(selectedValue);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		super.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		// The same lookup as for the first language, so the selected label follows every language
		// change.
		selectedLabel	=	languageProperties.getString(selectedValue);
	}
}
