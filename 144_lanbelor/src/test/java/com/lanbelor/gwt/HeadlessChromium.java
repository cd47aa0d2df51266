package com.lanbelor.gwt;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * Headless Chromium (Debian's /usr/bin/chromium) for the tests of the GWT pages, driven through a minimal
 * Chrome DevTools protocol client on its one page.
 */
public class HeadlessChromium implements WebSocket.Listener, AutoCloseable {

	private final Process chromium;
	private final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<JsonObject>();
	private final StringBuilder part = new StringBuilder();
	private final WebSocket ws;
	private int id = 0;

	public HeadlessChromium() throws Exception {
		Path profile = Files.createTempDirectory("chromium");
		chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
				"--user-data-dir=" + profile, "--remote-debugging-port=0", "--remote-allow-origins=*", "about:blank")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Path portFile = profile.resolve("DevToolsActivePort");
		// Chromium writes the port and then the browser's path; the file may be there before both lines are
		List<String> lines = List.of();
		for (int i = 0; i < 300 && lines.size() < 2; i++) {
			Thread.sleep(100);
			if (Files.exists(portFile)) lines = Files.readAllLines(portFile);
		}
		String devtoolsPort = lines.get(0).trim();
		HttpClient http = HttpClient.newHttpClient();
		String wsUrl = null;
		for (JsonElement t : JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + devtoolsPort + "/json/list")).build(),
				HttpResponse.BodyHandlers.ofString()).body()).getAsJsonArray()) {
			if ("page".equals(t.getAsJsonObject().get("type").getAsString())) wsUrl = t.getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
		}
		ws = http.newWebSocketBuilder().buildAsync(URI.create(wsUrl), this).get(10, TimeUnit.SECONDS);
	}

	/**
	 * The root context (with sessions) of a page test on the server, on a free localhost port: the host pages of
	 * src/main/webapp and the GWT application app compiled beside the classes of appClass (profile gwt); the test
	 * is skipped where the application is not compiled or Chromium is missing. The caller adds the servlets.
	 */
	public static ServletContextHandler pageContext(Server server, Class<?> appClass, String app) throws Exception {
		File classes = new File(appClass.getProtectionDomain().getCodeSource().getLocation().toURI());
		File[] apps = classes.getParentFile().listFiles(f -> new File(f, app + "/" + app + ".nocache.js").isFile());
		assumeTrue(apps != null && apps.length == 1, app + " is not GWT-compiled (profile gwt)");
		assumeTrue(new File("/usr/bin/chromium").canExecute(), "no chromium");
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		ResourceFactory rf = ResourceFactory.of(context);
		context.setBaseResource(ResourceFactory.combine(rf.newResource(Path.of("src/main/webapp")), rf.newResource(apps[0].toPath())));
		server.setHandler(context);
		return context;
	}

	/**
	 * Opens the page, recording GWT's start events in the page's "events" ("moduleStartup end" comes after the
	 * entry points ran).
	 */
	public void open(String url) throws Exception {
		call("Page.enable", "{}");
		call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.events=[];window.__gwtStatsEvent=function(e){events.push(e.evtGroup+' '+e.type);return true;};\"}");
		call("Page.navigate", "{\"url\":\"" + url + "\"}");
	}

	@Override
	public void close() throws Exception {
		chromium.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
	}

	@Override
	public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
		part.append(data);
		if (last) {
			messages.add(JsonParser.parseString(part.toString()).getAsJsonObject());
			part.setLength(0);
		}
		webSocket.request(1);
		return null;
	}

	public JsonObject call(String method, String params) throws Exception {
		int callId = ++id;
		ws.sendText("{\"id\":" + callId + ",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get(10, TimeUnit.SECONDS);
		while (true) {
			JsonObject m = messages.poll(20, TimeUnit.SECONDS);
			if (m == null) throw new AssertionError("no answer to " + method);
			if (m.has("id") && m.get("id").getAsInt() == callId) return m;
		}
	}

	/** The next event of the method (of the events that calls skip), null after 20 seconds without one. */
	public JsonObject event(String method) throws Exception {
		JsonObject e;
		do e = messages.poll(20, TimeUnit.SECONDS);
		while (e != null && !(e.has("method") && method.equals(e.get("method").getAsString())));
		return e;
	}

	public void key(int code, String key) throws Exception {
		call("Input.dispatchKeyEvent", "{\"type\":\"rawKeyDown\",\"windowsVirtualKeyCode\":" + code + ",\"key\":\"" + key + "\"}");
		call("Input.dispatchKeyEvent", "{\"type\":\"keyUp\",\"windowsVirtualKeyCode\":" + code + ",\"key\":\"" + key + "\"}");
	}

	public String eval(String js) throws Exception {
		JsonObject params = new JsonObject();
		params.addProperty("expression", js);
		params.addProperty("returnByValue", true);
		JsonObject r = call("Runtime.evaluate", params.toString()).getAsJsonObject("result").getAsJsonObject("result");
		return r.has("value") ? r.get("value").getAsString() : "";
	}

	/**
	 * Evaluates until the value is the expected one (or, without one, not empty); at most 20 s.
	 */
	public String await(String js, String expected) throws Exception {
		String v = "";
		for (int i = 0; i < 200; i++) {
			try {
				v = eval(js);
			} catch (RuntimeException e) {
				v = ""; // page changing
			}
			if (expected == null ? !v.isEmpty() : expected.equals(v)) return v;
			Thread.sleep(100);
		}
		return v;
	}
}
