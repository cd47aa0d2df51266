/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http.hapi;

import com.lanbelor.susi.core.service.SusiBaseServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

/**
 * What a SusiHapiHttpServer hands its resource providers with each request.
 */
public class SusiUtil {

	/** the request attribute holding the request's transaction log (STLSoap) */
	public static final String LOGGER = "LOGGER";
	static final String SERVICE_CFG = SusiUtil.class.getName() + ".serviceCfg";

	private SusiUtil() {
	}

	/**
	 * The configuration of the susi service that runs the server.
	 */
	public static SusiBaseServiceImpl getServiceCfg(HttpServletRequest request) {
		return (SusiBaseServiceImpl) request.getAttribute(SERVICE_CFG);
	}
}
