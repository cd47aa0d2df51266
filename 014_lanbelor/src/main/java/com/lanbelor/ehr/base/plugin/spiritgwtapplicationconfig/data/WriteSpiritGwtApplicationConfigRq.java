package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to write an element of an application's client configuration: the element replaces the
 * one of its kind in the configuration of the module the info names. The application is named as in
 * GetSpiritGwtApplicationConfigRq.
 */
public class WriteSpiritGwtApplicationConfigRq extends EhrRequestBase {

	private static final long serialVersionUID = 1L;

	private String applicationConfigKey = null;
	private SpiritGwtApplicationConfigInfo info = null;
	private CI config = null;

	public WriteSpiritGwtApplicationConfigRq() {
		super();
	}

	public WriteSpiritGwtApplicationConfigRq(SpiritGwtApplicationConfigInfo info, CI config) {
		super();

		this.info = info;
		this.config = config;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("applicationConfigKey: " + this.applicationConfigKey + ", info: " + this.info);
		sb.append("\n");

		return sb.toString();
	}

	public String getApplicationConfigKey() {
		return applicationConfigKey;
	}

	public void setApplicationConfigKey(String applicationConfigKey) {
		this.applicationConfigKey = applicationConfigKey;
	}

	public SpiritGwtApplicationConfigInfo getInfo() {
		return info;
	}

	public CI getConfig() {
		return config;
	}
}
