/*
 * A text box for one search parameter that adds its trimmed text to an HPD search request. The
 * text is added as a code of the configured system when one is set, and as a plain string
 * otherwise. A blank box adds nothing.
 */
package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;

import gwt.material.design.client.ui.MaterialTextBox;

/**
 * A text field of an HPD search form. With a system, the text is searched as a code of that
 * system.
 */
public class SearchTextParameter extends SearchParameter {

	private MaterialTextBox textBox = new MaterialTextBox();

	public SearchTextParameter(String layout, HpdSearchParameter searchParameter) {
		super(layout, searchParameter);
		add(textBox);
	}

	public MaterialTextBox getTextBox() {
		return textBox;
	}

	public String getSystem() {
		return searchParameter.getSystem();
	}

	@Override
	public void clearValue() {
		textBox.setText("");
	}

	@Override
	public boolean setValue(HpdSearchRequest request) throws CodeSystemException {
		// Trimmed, so " 7601 " is searched as "7601"; whitespace-only input adds no parameter.
		String text = textBox.getText().trim();
		if (text.length() != 0) {
			if (getSystem() != null) {
				request.addParameter(searchParameter.getParameter(), new HpdCodeValue(getSystem(), text));
			} else {
				request.addParameter(searchParameter.getParameter(), new HpdStringValue(text));
			}
		}
		// Any text is accepted, so this field never makes the search form invalid.
		return true;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Uses the translated label, or the parameter name when no label is configured.
		textBox.setLabel(getLabel(languageEvent));
	}
}
