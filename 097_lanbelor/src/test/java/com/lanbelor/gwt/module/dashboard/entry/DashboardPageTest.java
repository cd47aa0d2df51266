package com.lanbelor.gwt.module.dashboard.entry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.gwt.HeadlessChromium;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled Dashboard page (profile gwt) in headless Chromium: gwt-material gets its jQuery and
 * the module's start ends (GWT's "moduleStartup end" comes after the entry points ran).
 */
class DashboardPageTest {

	private Server server;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (server != null) server.stop();
	}

	@Test
	void theEntryPointRuns() throws Exception {
		server = new Server();
		HeadlessChromium.pageContext(server, DashboardEntryPoint.class, "dashboard").addServlet(new ServletHolder(DefaultServlet.class), "/");
		server.start();

		chromium = new HeadlessChromium();
		chromium.open("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/DashboardGwtModule.html");
		assertEquals("started", chromium.await("events.indexOf('moduleStartup end') >= 0 ? 'started' : ''", "started"));
		assertEquals("function", chromium.eval("typeof jQuery"));
	}
}
