package com.lanbelor.ehr.base.test;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.webapp.Configuration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.ee10.webapp.WebXmlConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The web application as ./start serves it, for the tests: Jetty with the real src/main/webapp/WEB-INF/web.xml (its
 * listeners, filters and servlets) on a free port of localhost, the settings the start's system properties give. It
 * is started once per JVM on the ehr base application of the tests (EhrBaseTestApp: the web app's listener takes it
 * over) and runs until the JVM ends, as the application can't be started again in one JVM. Clients keep their cookies,
 * so each client is one HTTP session (and one EHR session).
 */
public class WebAppTestServer {

	private static WebAppTestServer started = null;

	private final Server server;
	private final String base;

	/** The web app of this JVM, started on first use. */
	public static synchronized WebAppTestServer start() throws Exception {
		if (started == null) {
			EhrBaseTestApp.start();
			started = new WebAppTestServer();
		}
		return started;
	}

	private WebAppTestServer() throws Exception {
		if (System.getProperty("spiritCfgDir") == null)
			System.setProperty("spiritCfgDir", Path.of("target/classes/spiritCfg").toAbsolutePath().toString());
		if (System.getProperty("jboss.server.config.dir") == null)
			System.setProperty("jboss.server.config.dir", Path.of("target/config").toAbsolutePath().toString());
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext();
		webApp.setContextPath("/");
		webApp.setBaseResourceAsPath(Path.of("src/main/webapp"));
		webApp.setDescriptor(Path.of("src/main/webapp/WEB-INF/web.xml").toString());
		webApp.setDefaultsDescriptor(null);
		webApp.setConfigurations(new Configuration[] { new WebXmlConfiguration() });
		webApp.setClassLoader(WebAppTestServer.class.getClassLoader());
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		base = "http://localhost:" + connector.getLocalPort();
	}

	/** The URL of the path (starting with /) in the web app. */
	public String url(String path) {
		return base + path;
	}

	/** A client of its own HTTP session (it keeps its cookies); it does not follow redirects. */
	public static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** POSTs the body with the content type; the answer as text. */
	public HttpResponse<String> post(HttpClient client, String path, String contentType, String body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Calls a method of a GWT RPC service mapped at /spirit/ that takes no parameters; the answer as the RPC
	 * response text ("//OK[...]" or "//EX[...]").
	 */
	public String rpc(HttpClient client, Class<?> service, String method) throws Exception {
		String payload = "7|0|4|" + url("/spirit/") + "|0|" + service.getName() + "|" + method + "|1|2|3|4|0|";
		return client.send(HttpRequest.newBuilder(URI.create(url("/spirit/" + service.getSimpleName()))).header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
				.header("X-GWT-Permutation", "0").POST(HttpRequest.BodyPublishers.ofString(payload)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
