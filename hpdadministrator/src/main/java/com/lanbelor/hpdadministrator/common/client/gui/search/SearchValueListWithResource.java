package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;

/**
 * A VALUELIST field whose parameter may name a related resource (e.g. "location.address-city"):
 * the chosen value is sent as plain text, so it can also be compared with that resource's data.
 */
public class SearchValueListWithResource extends SearchValueListParameter {

	public SearchValueListWithResource(String layout, HpdSearchParameter searchParameter) {
		super(layout, searchParameter);
	}

	@Override
	public boolean setValue(HpdSearchRequest request) throws CodeSystemException {
		String value = listBox.getSelectedValue();
		if (value != null && value.length() != 0) {
			request.addParameter(searchParameter.getParameter(), new HpdStringValue(value));
		}
		return true;
	}
}
