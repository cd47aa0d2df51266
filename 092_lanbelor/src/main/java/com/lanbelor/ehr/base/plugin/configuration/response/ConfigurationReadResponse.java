/*
 * Response that holds a GwtConfigurationMap, given at construction or left null by the no-argument
 * constructor. toString lists only the map's keys, not its configurations.
 */
package com.lanbelor.ehr.base.plugin.configuration.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfigurationMap;

/**
 * The configurations read for a ConfigurationReadRequest, by instance name.
 */
public class ConfigurationReadResponse extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	private GwtConfigurationMap configurationMap;

	public ConfigurationReadResponse() {
	}

	public ConfigurationReadResponse(GwtConfigurationMap configurationMap) {
		this.configurationMap = configurationMap;
	}

	public GwtConfigurationMap getConfigurationMap() {
		return configurationMap;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Only the key set of the internal map is logged. If the map or its internal map is null,
		// the text shows null instead.
		sb.append("configurations: " + (configurationMap != null && configurationMap.getInternalMap() != null
				? configurationMap.getInternalMap().keySet() : null) + "\n");
		return sb.toString();
	}
}
