/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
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
 * 400) with the exception messages as plain text, unless the service's handleExceptions answered them.
 * <p>
 * With the attribute "servlet" (the class of a SusiHapiHttpServer), that HAPI FHIR server answers the
 * requests instead, with this service as its configuration.
 * <p>
 * A service with SusiHttpTransaction children runs each request as the first of them whose filters
 * (SusiBaseInstanceFilter children) accept it, in the transaction instance the transaction creates;
 * its handlers are the service's and the transaction's.
 */
public class SusiHttpService extends SusiServiceImpl {

	private static final long serialVersionUID = 1L;

	private transient SusiHttpServer server = null;
	private transient HttpServlet servlet = null;

	@Override
	protected void startListener(STL stl) throws Exception {
		String servletClass = getAttrVal("servlet");
		if (servletClass != null) {
			// a HAPI FHIR server (SusiHapiHttpServer) answers the requests instead of the handler chain
			com.lanbelor.susi.http.hapi.SusiHapiHttpServer hapiServer = (com.lanbelor.susi.http.hapi.SusiHapiHttpServer) Class.forName(servletClass)
					.getDeclaredConstructor().newInstance();
			hapiServer.serviceCfg(this);
			servlet = hapiServer;
		} else servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
				executeHttpTransaction(rq, rsp);
			}
		};
		server = new SusiHttpServer(getAttrVal("host", "localhost"), getAttrValInt("port", 0), getAttrVal("path", "/"), servlet);
		server.start();
		stl.info("HTTP service " + buildCfgHierarchyInfo() + (server.port() < 0 ? " served by the web application at " : " listening on http://" + getAttrVal("host", "localhost") + ":" + server.port()) + getAttrVal("path", "/"));
	}

	/**
	 * Runs one request through the handler chain.
	 */
	protected void executeHttpTransaction(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		// the transaction's log, its action named after the service
		STL tstl = stlInstance(new com.lanbelor.translog.log.obj.STLAction(getKey()));
		tstl.info(rq.getMethod() + " " + rq.getRequestURI() + " -> " + buildCfgHierarchyInfo());
		BufferedResponse buffered = new BufferedResponse(rsp);
		try {
			executeHttpTransaction(rq, buffered, tstl);
		} finally {
			buffered.send();
		}
	}

	private void executeHttpTransaction(HttpServletRequest rq, HttpServletResponse rsp, STL tstl) throws IOException {
		SusiHttpTransactionData data = new SusiHttpTransactionData(rq, rsp);
		SusiHttpTransactionInstance trans = null;
		boolean hasTransactions = false;
		try {
			for (COB c : getChilds()) {
				if (!(c instanceof SusiHttpTransaction)) continue;
				hasTransactions = true;
				if (accepted((SusiHttpTransaction) c, data, tstl)) {
					trans = ((SusiHttpTransaction) c).createTransactionInstance(data, this, (SusiHttpTransaction) c, tstl);
					break;
				}
			}
		} catch (SException | CodeSystemException e) {
			tstl.error("unable to create the transaction for " + rq.getRequestURI(), e);
			trans = new SusiHttpTransactionInstance(tstl, data);
			trans.addException(e instanceof SException ? (SException) e : new SException(SExceptionInfo.UnexpectedError, e.getMessage(), buildCfgHierarchyInfo(), e));
			buildErrorAnswer(trans);
			return;
		}
		if (trans == null) {
			if (hasTransactions) {
				tstl.notice("no transaction of " + buildCfgHierarchyInfo() + " accepts " + rq.getMethod() + " " + rq.getRequestURI());
				rsp.sendError(404);
				return;
			}
			trans = new SusiHttpTransactionInstance(data, null, tstl, this);
		}
		executeTransaction(trans);
	}

	/**
	 * The response the handlers write: its body is kept until the transaction is done, so that status
	 * and headers can still be set after the body was written.
	 */
	private static class BufferedResponse extends jakarta.servlet.http.HttpServletResponseWrapper {

		private final java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		private jakarta.servlet.ServletOutputStream out = null;
		private java.io.PrintWriter writer = null;

		BufferedResponse(HttpServletResponse rsp) {
			super(rsp);
		}

		@Override
		public jakarta.servlet.ServletOutputStream getOutputStream() {
			if (out == null) out = new jakarta.servlet.ServletOutputStream() {
				@Override
				public void write(int b) {
					body.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					body.write(b, off, len);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(jakarta.servlet.WriteListener listener) {
				}
			};
			return out;
		}

		@Override
		public java.io.PrintWriter getWriter() {
			if (writer == null) writer = new java.io.PrintWriter(new java.io.OutputStreamWriter(body, java.nio.charset.StandardCharsets.UTF_8));
			return writer;
		}

		@Override
		public boolean isCommitted() {
			return false;
		}

		@Override
		public void resetBuffer() {
			body.reset();
		}

		@Override
		public void flushBuffer() {
		}

		/**
		 * Sends the kept body.
		 */
		void send() throws IOException {
			if (writer != null) writer.flush();
			if (body.size() > 0) getResponse().getOutputStream().write(body.toByteArray());
		}
	}

	/**
	 * Whether the transaction's filters (none: any request) accept the request.
	 */
	private boolean accepted(SusiHttpTransaction transaction, SusiHttpTransactionData data, STL stl) throws CodeSystemException {
		boolean hasFilter = false;
		for (COB c : transaction.getChilds()) {
			if (!(c instanceof SusiBaseInstanceFilter)) continue;
			hasFilter = true;
			if (((SusiBaseInstanceFilter) c).filter(data, transaction, stl)) return true;
		}
		return !hasFilter;
	}

	/**
	 * The servlet that receives the service's requests.
	 */
	public HttpServlet servlet() {
		return servlet;
	}

	/**
	 * Answers the transaction's exceptions when no error handler did; ERROR_HANDLING_DONE when it wrote
	 * the answer (this service writes none: CONTINUE).
	 */
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Whether answers may carry the internal exception details (attribute "returnInternalExceptionInfo").
	 */
	public boolean returnInternalExceptionInfo() {
		return getAttrValBool("returnInternalExceptionInfo", false);
	}

	/**
	 * The exception info an internal exception is answered with when its details are not returned.
	 */
	public SExceptionInfoBase getDefaultExternalableException() {
		return SExceptionInfo.UnexpectedError;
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
		try {
			if (handleExceptions(trans, false) == HandlerTerminationCondition.ERROR_HANDLING_DONE) {
				trans.exceptionsHandled(true);
				return;
			}
		} catch (SException e) {
			trans.stl().error("unable to answer the exceptions", e);
		}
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
