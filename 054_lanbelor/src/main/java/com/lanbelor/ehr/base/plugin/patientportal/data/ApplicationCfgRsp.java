/*
 * Response holding a ConfigurationMap created empty in the constructor; getConfiguration returns
 * that same map object, so callers fill it in place.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class ApplicationCfgRsp extends EhrResponseBase {
	
	private static final long serialVersionUID = -6145002077494532279L;
	
	protected ConfigurationMap map;
	
	public ApplicationCfgRsp() {
		map= new ConfigurationMap();
	}

	public ConfigurationMap getConfiguration() {
		return this.map;
	}
		
	@Override
	public String toString() {
		return super.toStringBaseRsp(ApplicationCfgRsp.class).toString();
	}

}
