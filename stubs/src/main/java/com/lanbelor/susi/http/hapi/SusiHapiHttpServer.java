/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http.hapi;

import ca.uhn.fhir.rest.server.RestfulServer;

import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A HAPI FHIR plain server (RestfulServer) run by a susi service (SusiHapiHttpService): each request
 * gets its transaction log (request attribute "LOGGER", an STLSoap, level of the service's attribute
 * "logLevel", default INFO) and the service's configuration (SusiUtil.getServiceCfg); the subclass
 * registers its resource providers in initialize().
 */
public abstract class SusiHapiHttpServer extends RestfulServer {

	private static final long serialVersionUID = 1L;

	private transient SusiBaseServiceImpl serviceCfg = null;

	public void serviceCfg(SusiBaseServiceImpl serviceCfg) {
		this.serviceCfg = serviceCfg;
	}

	@Override
	protected void service(HttpServletRequest theReq, HttpServletResponse theResp) throws ServletException, IOException {
		STLSoap log = new STLSoapSysOut(new STLShouldLog(STLLevel.valueOf(serviceCfg.getAttrVal("logLevel", "INFO"))));
		theReq.setAttribute(SusiUtil.LOGGER, log);
		theReq.setAttribute(SusiUtil.SERVICE_CFG, serviceCfg);
		try {
			super.service(theReq, theResp);
		} finally {
			log.commitCatched();
		}
	}
}
