/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http.hapi;

import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.translog.log.msg.STL;

/**
 * A service whose listener is a HAPI FHIR server (the subclass creates it): on its attributes "host"
 * (default localhost), "port" (0: a free one) and "path" (default "/"), the FHIR base URL being
 * http://host:port/path.
 */
public abstract class SusiHapiHttpService extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	private transient SusiHttpServer server = null;

	protected abstract SusiHapiHttpServer createServer();

	@Override
	protected void startListener(STL stl) throws Exception {
		SusiHapiHttpServer servlet = createServer();
		servlet.serviceCfg(this);
		server = new SusiHttpServer(getAttrVal("host", "localhost"), getAttrValInt("port", 0), getAttrVal("path", "/"), servlet);
		server.start();
		stl.info("FHIR service " + buildCfgHierarchyInfo() + " listening on http://" + getAttrVal("host", "localhost") + ":" + server.port() + getAttrVal("path", "/"));
	}

	@Override
	protected void stopListener(STL stl) throws Exception {
		if (server != null) server.stop();
	}

	/**
	 * The port listened on.
	 */
	public int port() {
		return server.port();
	}
}
