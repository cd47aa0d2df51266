package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;

import gwt.material.design.client.ui.MaterialColumn;

/**
 * A field of an HPD search form, for one configured search parameter.
 */
public abstract class SearchParameter extends MaterialColumn implements LanguageListener {

	protected HpdSearchParameter searchParameter = null;

	/**
	 * @param layout The grid of the field, e.g. "s12 m6 l4".
	 */
	public SearchParameter(String layout, HpdSearchParameter searchParameter) {
		this.searchParameter = searchParameter;
		if (layout != null) {
			setGrid(layout);
		}
	}

	public abstract void clearValue();

	/**
	 * Adds the entered value to the request, if there is one.
	 *
	 * @return false if the entered value is not valid.
	 */
	public abstract boolean setValue(HpdSearchRequest request) throws CodeSystemException;

	/**
	 * The label of the field, translated.
	 */
	protected String getLabel(LanguageEvent languageEvent) {
		try {
			String label = searchParameter.getLabel();
			return (label != null) ? languageEvent.getLanguageProperties().getString(label) : searchParameter.getParameter();
		} catch (CodeSystemException e) {
			return "";
		}
	}
}
