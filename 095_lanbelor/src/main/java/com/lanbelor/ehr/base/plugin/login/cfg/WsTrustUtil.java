package com.lanbelor.ehr.base.plugin.login.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustEndpointFunction;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;

/**
 * Finds the WS-Trust endpoint of a request type and function among the configured endpoints: the WSE
 * keyed "&lt;request type&gt;.&lt;function&gt;", e.g. "ELGA_HCP.request" and "ELGA_HCP.cancel".
 */
public class WsTrustUtil
{
	private final EndpointsImpl endpoints;

	public WsTrustUtil(EndpointsImpl endpoints)
	{
		this.endpoints = endpoints;
	}

	/**
	 * @throws CodeSystemException when none is configured
	 */
	public WSE getWsTrustEndpoint(String wsTrustType, WsTrustEndpointFunction function) throws CodeSystemException
	{
		return (WSE) endpoints.getCINotNull(wsTrustType + "." + function.name());
	}
}
