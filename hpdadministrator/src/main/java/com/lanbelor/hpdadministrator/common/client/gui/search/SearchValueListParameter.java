/*
 * Offers an HPD search parameter's configured codes in a list box and adds the chosen one to a
 * search request. The constructor fills the box from the semicolon-separated values behind an
 * empty first entry. setValue sends the selected code with the parameter's system, clearValue
 * returns to the empty entry, and a language change renames the placeholder.
 */
package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.google.gwt.core.client.GWT;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;

import gwt.material.design.client.ui.MaterialListBox;

/**
 * A choice of the configured codes in an HPD search form; the first, empty entry searches for any.
 */
public class SearchValueListParameter extends SearchParameter {

	protected MaterialListBox listBox = new MaterialListBox();

	public SearchValueListParameter(String layout, HpdSearchParameter searchParameter) {
		super(layout, searchParameter);
		// Index 0 stays empty: clearValue selects it and setValue skips it, so the search then
		// sets no condition for this parameter.
		listBox.addItem("", "");
		try {
			if (searchParameter.getValues() != null) {
				// Each value is both the shown text and the sent value; "A;B" gives the entries
				// "", "A", "B".
				for (String value : searchParameter.getValues().split(";")) {
					listBox.addItem(value, value);
				}
			}
		} catch (CodeSystemException e) {
			GWT.log("SearchValueListParameter", e);
		}
		add(listBox);
	}

	@Override
	public void clearValue() {
		listBox.setSelectedIndex(0);
	}

	@Override
	public boolean setValue(HpdSearchRequest request) throws CodeSystemException {
		String value = listBox.getSelectedValue();
		if (value != null && value.length() != 0) {
			request.addParameter(searchParameter.getParameter(), new HpdCodeValue(searchParameter.getSystem(), value));
		}
		return true;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		listBox.setPlaceholder(getLabel(languageEvent));
	}
}
