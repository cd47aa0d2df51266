package com.lanbelor.ehr.base.test;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.webapp.Configuration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.ee10.webapp.WebXmlConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * The web application as ./start serves it, for the tests: Jetty with the real src/main/webapp/WEB-INF/web.xml (its
 * listeners, filters and servlets) on a free port of localhost, the settings the start's system properties give.
 * Clients keep their cookies, so each client is one HTTP session (and one EHR session).
 */
public class WebAppTestServer implements AutoCloseable {

	private final Server server;
	private final String base;

	public WebAppTestServer() throws Exception {
		this(new Path[0]);
	}

	/**
	 * The web application with further folders served after src/main/webapp, e.g. the GWT compiler's output
	 * (target/&lt;finalName&gt;), whose RPC serialization policies the RPC services then read.
	 */
	public WebAppTestServer(Path... resourceBases) throws Exception {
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
		if (resourceBases.length == 0) {
			webApp.setBaseResourceAsPath(Path.of("src/main/webapp"));
		} else {
			ResourceFactory rf = ResourceFactory.of(webApp);
			List<Resource> bases = new ArrayList<Resource>();
			bases.add(rf.newResource(Path.of("src/main/webapp")));
			for (Path base : resourceBases)
				bases.add(rf.newResource(base));
			webApp.setBaseResource(ResourceFactory.combine(bases));
			// the static files (host pages, compiled apps) as the container's default servlet serves them
			webApp.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
		}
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

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
