package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;

/**
 * A VALUEHPDLIST field of an HPD search form: a choice of the configured codes, searched on the
 * HPD as codes of the parameter's system.
 */
public class SearchHpdValueListParameter extends SearchValueListParameter {

	public SearchHpdValueListParameter(String layout, HpdSearchParameter searchParameter) {
		super(layout, searchParameter);
	}
}
