/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import java.io.IOException;
import java.net.InetSocketAddress;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The HTTP listener of a service (embedded Jetty): every request below the context path goes to the
 * given servlet; where the host runs the EHR application (SusiMain), its HTTP sessions are EHR
 * sessions. A service deployed with a web application (SusiWebDeployment) is served by the web
 * application instead, at its path there and in its HTTP sessions.
 */
public class SusiHttpServer {

	/** The web application the services started now are deployed with (while SusiWebDeployment starts them). */
	private static ServletContext webApplication = null;

	private final Server server;
	private final ServletContext webApp = webApplication;
	private final String contextPath;
	private final HttpServlet servlet;

	public SusiHttpServer(String host, int port, String contextPath, HttpServlet servlet) {
		this.contextPath = contextPath;
		this.servlet = servlet;
		server = new Server(new InetSocketAddress(host, port));
		// with HTTP sessions (a handler may find the caller's session)
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// where the host runs the EHR application, each HTTP session is an EHR session, as in the web application
		if (com.lanbelor.ehr.base.session.EhrApplication.isInstanceNotNull())
			context.addEventListener(new com.lanbelor.ehr.base.session.servlet.EhrMultiSessionListener());
		context.setContextPath(contextPath);
		// the path itself is served too, not redirected to "<path>/"
		context.setAllowNullPathInContext(true);
		context.addServlet(new ServletHolder(servlet), "/*");
		server.setHandler(context);
	}

	/**
	 * Deploys the services started from now on with the web application (null: on listeners of their own).
	 */
	public static void deployWith(ServletContext webApp) {
		webApplication = webApp;
	}

	public void start() throws Exception {
		if (webApp != null) webApp.addServlet("susi " + contextPath, servlet).addMapping(contextPath, contextPath + "/*");
		else server.start();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * The port listened on (the one chosen when 0 was configured; -1 when served by the web application).
	 */
	public int port() {
		return webApp != null ? -1 : ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * The body of a request, read once.
	 */
	public static class SusiHttpInputData {

		private final HttpServletRequest httpRq;
		private byte[] data = null;

		public SusiHttpInputData(HttpServletRequest httpRq) {
			this.httpRq = httpRq;
		}

		public synchronized byte[] data() throws IOException {
			if (data == null) data = httpRq.getInputStream().readAllBytes();
			return data;
		}

		/**
		 * Writes the body to the log at the level (as text, named by purpose or "httpInput").
		 */
		public void log(com.lanbelor.translog.log.obj.STLLevel level, com.lanbelor.translog.log.msg.STL stl, String purpose) throws IOException {
			stl.addContent(level, new com.lanbelor.translog.log.obj.STLContentString(new String(data(), java.nio.charset.StandardCharsets.UTF_8), purpose != null ? purpose : "httpInput"));
		}
	}
}
