package com.lanbelor.gwt.valueset.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.server.EhrRS_ValueSetMockImpl;
import com.lanbelor.ehr.shared.exception.EhrException;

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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled TorroTro page (profile gwt) in headless Chromium, on the code service: type into
 * the value-set combos and pick a code.
 */
class TorroTroPageTest {

	/** the requests the code service received: "codeSet XdsCodes/ClassCodes/lab", "schemeSet XdsCodes/ClassCodes" */
	static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

	public static class RecordingValueSetService extends EhrRS_ValueSetMockImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public CodeSetRsp getCodeSet(CodeSetRq rq) throws EhrException {
			REQUESTS.add("codeSet " + rq.getCSDefinition() + "/" + rq.getSchemeSet()[0] + "/" + rq.getRegex());
			return super.getCodeSet(rq);
		}

		@Override
		public SchemeSetRsp getSchemeSet(SchemeSetRq rq) {
			REQUESTS.add("schemeSet " + rq.getCSDefinition() + "/" + rq.getSchemeSet()[0]);
			return super.getSchemeSet(rq);
		}
	}

	private static final String INPUTS = "document.querySelectorAll('[id=\"XdsCodes.ClassCodes_ButtonCfg\"]')";
	private static final String LISTS = "document.querySelectorAll('[id=\"XdsCodes.ClassCodes_ListBox\"]')";

	private Server server;
	private Process chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		if (server != null) server.stop();
	}

	@Test
	void typeIntoValueSetCombosAndPickACode() throws Exception {
		File classes = new File(TorroTro.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File[] apps = classes.getParentFile().listFiles(f -> new File(f, "torrotro/torrotro.nocache.js").isFile());
		assumeTrue(apps != null && apps.length == 1, "TorroTro is not GWT-compiled (profile gwt)");
		assumeTrue(new File("/usr/bin/chromium").canExecute(), "no chromium");

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler("/");
		ResourceFactory rf = ResourceFactory.of(context);
		context.setBaseResource(ResourceFactory.combine(rf.newResource(Path.of("src/main/webapp")), rf.newResource(apps[0].toPath())));
		context.addServlet(new ServletHolder(RecordingValueSetService.class), "/torrotro/EhrRS_ValueSet");
		context.addServlet(new ServletHolder(DefaultServlet.class), "/");
		server.setHandler(context);
		server.start();

		Cdp cdp = openChromium();
		// focus and blur events as in a window that has the focus
		cdp.call("Emulation.setFocusEmulationEnabled", "{\"enabled\":true}");
		cdp.call("Page.navigate", "{\"url\":\"http://localhost:" + connector.getLocalPort() + "/TorroTro.html\"}");
		assertEquals("2", cdp.await(INPUTS + ".length + ''", "2"));
		Thread.sleep(2000); // the page's own first loads

		// the server filtered combo: the code service filters by the typed text
		pick(cdp, 1, "lab");
		assertTrue(REQUESTS.contains("codeSet XdsCodes/ClassCodes/lab"), REQUESTS.toString());
		assertEquals("Laboratory report", cdp.await(INPUTS + "[1].value", "Laboratory report"));

		// the client filtered combo: the whole scheme set is loaded once and filtered in the page
		pick(cdp, 0, "imag");
		assertEquals("Diagnostic imaging study", cdp.await(INPUTS + "[0].value", "Diagnostic imaging study"));
		assertEquals(1, REQUESTS.stream().filter(r -> r.equals("schemeSet XdsCodes/ClassCodes")).count(), REQUESTS.toString());
		assertTrue(REQUESTS.stream().noneMatch(r -> r.endsWith("/imag")), REQUESTS.toString());
	}

	/**
	 * Types text into combo i, presses ENTER (search, then the list gets the focus), and ENTER again
	 * to pick the one code found.
	 */
	private void pick(Cdp cdp, int i, String text) throws Exception {
		cdp.eval(INPUTS + "[" + i + "].focus(); ''");
		// the first focus lists all four class codes
		assertEquals("6", cdp.await(LISTS + "[" + i + "].querySelectorAll('tbody tr').length + ''", "6"));
		Thread.sleep(300);
		cdp.call("Input.insertText", "{\"text\":\"" + text + "\"}");
		cdp.key(13, "Enter");
		// the clear entry and the one code found (and the table's empty row)
		assertEquals("3", cdp.await(LISTS + "[" + i + "].querySelectorAll('tbody tr').length + ''", "3"));
		Thread.sleep(300);
		Thread.sleep(300);
		cdp.key(13, "Enter");
	}

	private Cdp openChromium() throws Exception {
		Path profile = Files.createTempDirectory("chromium");
		chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
				"--user-data-dir=" + profile, "--remote-debugging-port=0", "--remote-allow-origins=*", "about:blank")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Path portFile = profile.resolve("DevToolsActivePort");
		for (int i = 0; i < 100 && !Files.exists(portFile); i++) Thread.sleep(100);
		String devtoolsPort = Files.readAllLines(portFile).get(0).trim();
		HttpClient http = HttpClient.newHttpClient();
		String wsUrl = null;
		for (JsonElement t : JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + devtoolsPort + "/json/list")).build(),
				HttpResponse.BodyHandlers.ofString()).body()).getAsJsonArray()) {
			if ("page".equals(t.getAsJsonObject().get("type").getAsString())) wsUrl = t.getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
		}
		return new Cdp(http, wsUrl);
	}

	/**
	 * A minimal Chrome DevTools protocol client on one page.
	 */
	static class Cdp implements WebSocket.Listener {
		private final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<JsonObject>();
		private final StringBuilder part = new StringBuilder();
		private final WebSocket ws;
		private int id = 0;

		Cdp(HttpClient http, String url) throws Exception {
			ws = http.newWebSocketBuilder().buildAsync(URI.create(url), this).get(10, TimeUnit.SECONDS);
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

		JsonObject call(String method, String params) throws Exception {
			int callId = ++id;
			ws.sendText("{\"id\":" + callId + ",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get(10, TimeUnit.SECONDS);
			while (true) {
				JsonObject m = messages.poll(20, TimeUnit.SECONDS);
				if (m == null) throw new AssertionError("no answer to " + method);
				if (m.has("id") && m.get("id").getAsInt() == callId) return m;
			}
		}

		void key(int code, String key) throws Exception {
			call("Input.dispatchKeyEvent", "{\"type\":\"rawKeyDown\",\"windowsVirtualKeyCode\":" + code + ",\"key\":\"" + key + "\"}");
			call("Input.dispatchKeyEvent", "{\"type\":\"keyUp\",\"windowsVirtualKeyCode\":" + code + ",\"key\":\"" + key + "\"}");
		}

		String eval(String js) throws Exception {
			JsonObject params = new JsonObject();
			params.addProperty("expression", js);
			params.addProperty("returnByValue", true);
			JsonObject r = call("Runtime.evaluate", params.toString()).getAsJsonObject("result").getAsJsonObject("result");
			return r.has("value") ? r.get("value").getAsString() : "";
		}

		/**
		 * Evaluates until the value is the expected one; at most 20 s.
		 */
		String await(String js, String expected) throws Exception {
			String v = "";
			for (int i = 0; i < 200; i++) {
				v = eval(js);
				if (expected.equals(v)) return v;
				Thread.sleep(100);
			}
			return v;
		}
	}
}
