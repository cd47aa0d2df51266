package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request of the client-side configuration of a Spirit GWT application. The application is named
 * by the key of its configuration in the GwtModuleClientConfiguration code system; a request the
 * client sends without one is completed by the service with the application it serves.
 */
public class GetSpiritGwtApplicationConfigRq extends EhrRequestBase {

	private static final long serialVersionUID = 1L;

	private String applicationConfigKey = null;

	public GetSpiritGwtApplicationConfigRq() {
		super();
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("applicationConfigKey: " + this.applicationConfigKey);
		sb.append("\n");

		return sb.toString();
	}

	public String getApplicationConfigKey() {
		return applicationConfigKey;
	}

	public void setApplicationConfigKey(String applicationConfigKey) {
		this.applicationConfigKey = applicationConfigKey;
	}
}
