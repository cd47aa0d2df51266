package com.lanbelor.ehr.base.plugin.login.data;

/**
 * What a WS-Trust endpoint of the configuration is used for: issuing a token or cancelling it.
 */
public enum WsTrustEndpointFunction
{
	request,
	cancel;
}
