/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

import java.io.IOException;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * An HTTP service: listens on its attributes "host" (default localhost), "port" (0: a free one) and
 * "path" (default "/"), and runs each request through its handler chain as a
 * SusiHttpTransactionInstance; the answer is what the handlers wrote to the response. For exceptions
 * no error handler dealt with, the answer is the status the handler set (500 when it set none below
 * 400) with the exception messages as plain text.
 */
public class SusiHttpService extends SusiServiceImpl {

	private static final long serialVersionUID = 1L;

	private transient SusiHttpServer server = null;

	@Override
	protected void startListener(STL stl) throws Exception {
		server = new SusiHttpServer(getAttrVal("host", "localhost"), getAttrValInt("port", 0), getAttrVal("path", "/"), new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
				executeHttpTransaction(rq, rsp);
			}
		});
		server.start();
		stl.info("HTTP service " + buildCfgHierarchyInfo() + " listening on http://" + getAttrVal("host", "localhost") + ":" + server.port() + getAttrVal("path", "/"));
	}

	/**
	 * Runs one request through the handler chain.
	 */
	protected void executeHttpTransaction(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		STL tstl = new STLSysOut(shouldLog());
		tstl.info(rq.getMethod() + " " + rq.getRequestURI() + " -> " + buildCfgHierarchyInfo());
		executeTransaction(new SusiHttpTransactionInstance(tstl, new SusiHttpTransactionData(rq, rsp)));
	}

	/**
	 * The log level of the transactions (attribute "logLevel", default INFO).
	 */
	protected STLShouldLog shouldLog() {
		return new STLShouldLog(STLLevel.valueOf(getAttrVal("logLevel", "INFO")));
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

	@Override
	protected void buildErrorAnswer(SusiTransactionInstanceImpl<?> trans) {
		HttpServletResponse rsp = ((SusiHttpTransactionData) trans.data()).httpRsp();
		if (rsp.isCommitted()) return;
		StringBuilder sb = new StringBuilder();
		for (Throwable t : trans.exceptions()) sb.append(t.getMessage()).append('\n');
		try {
			int status = rsp.getStatus() >= 400 ? rsp.getStatus() : 500;
			rsp.resetBuffer();
			rsp.setStatus(status);
			rsp.setContentType("text/plain");
			rsp.getOutputStream().write(sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		} catch (IOException | IllegalStateException e) {
			trans.stl().error("unable to write the error answer", e);
		}
	}
}
