package com.lanbelor.gwt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
		for (int i = 0; i < 100 && !Files.exists(portFile); i++) Thread.sleep(100);
		String devtoolsPort = Files.readAllLines(portFile).get(0).trim();
		HttpClient http = HttpClient.newHttpClient();
		String wsUrl = null;
		for (JsonElement t : JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + devtoolsPort + "/json/list")).build(),
				HttpResponse.BodyHandlers.ofString()).body()).getAsJsonArray()) {
			if ("page".equals(t.getAsJsonObject().get("type").getAsString())) wsUrl = t.getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
		}
		ws = http.newWebSocketBuilder().buildAsync(URI.create(wsUrl), this).get(10, TimeUnit.SECONDS);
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
