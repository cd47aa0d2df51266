package com.lanbelor.cdr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.http.SusiHttpService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The CDR (shipped configuration cs/SpiritCDR.xml) in the susi host, on an Elasticsearch 7 node run
 * in this JVM on 127.0.0.1 (free ports).
 */
@Timeout(value = 5, unit = TimeUnit.MINUTES)
class CDRBaseAppTest {

	static {
		// Elasticsearch 7.10 asserts on what it reads of cgroup v2 (its probe fails under -ea, which the
		// tests run with): its own assertions are off
		CDRBaseAppTest.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
	}

	private static ElasticsearchClusterRunner es;
	private static SusiMain<CDRBaseApp> susi;
	private static Path dir;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("cdrtest");
		int esPort = freePort(), esTransport = freePort(), cdrPort = freePort();
		es = new ElasticsearchClusterRunner();
		es.onBuild((i, b) -> {
			b.put("http.port", esPort);
			b.put("transport.port", esTransport);
			b.put("network.host", "127.0.0.1");
			b.put("discovery.type", "single-node");
		}).build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).basePath(dir.resolve("es").toString()).clusterName("cdrtest"));
		es.ensureYellow();

		String cfg;
		try (InputStream in = CDRBaseAppTest.class.getResourceAsStream("/cs/SpiritCDR.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		cfg = cfg.replace("localhost:9200", "127.0.0.1:" + esPort).replace("8081", String.valueOf(cdrPort));
		File f = dir.resolve("SpiritCDR.xml").toFile();
		Files.writeString(f.toPath(), cfg);
		CDRBaseAppImpl.init();
		susi = new SusiMain<CDRBaseApp>(new String[] {f.getPath()}, CDRBaseApp.class, "SpiritCDR");
		susi.start();
		base = "http://localhost:" + ((SusiHttpService) susi.services().get(0)).port() + "/SpiritCDR/REST";
	}

	@AfterAll
	static void stop() throws Exception {
		if (susi != null) susi.stop();
		if (es != null) {
			es.close();
			es.clean();
		}
	}

	@Test
	void createReadUpdateVreadDeletePatient() throws Exception {
		Rsp created = call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"gender\":\"female\",\"name\":[{\"family\":\"Muster\",\"given\":[\"Eva\"]}]}", null);
		assertEquals(201, created.status);
		String location = created.conn.getHeaderField("Location");
		String id = location.substring(location.indexOf("/Patient/") + 9, location.indexOf("/_history"));

		Rsp read = call("GET", "/Patient/" + id, null, null);
		assertEquals(200, read.status);
		assertEquals("Muster", ((JSONObject) ((JSONArray) read.json().get("name")).get(0)).get("family"));
		assertEquals("1", ((JSONObject) read.json().get("meta")).get("versionId"));

		String update = "{\"resourceType\":\"Patient\",\"id\":\"" + id + "\",\"gender\":\"female\",\"name\":[{\"family\":\"Muster-Berg\"}]}";
		Rsp wrong = call("PUT", "/Patient/" + id, update, "W/\"7\"");
		assertEquals(409, wrong.status);
		assertEquals("OperationOutcome", wrong.json().get("resourceType"));
		assertEquals(200, call("PUT", "/Patient/" + id, update, "W/\"1\"").status);

		Rsp v1 = call("GET", "/Patient/" + id + "/_history/1", null, null);
		assertEquals(200, v1.status);
		assertEquals("Muster", ((JSONObject) ((JSONArray) v1.json().get("name")).get(0)).get("family"));
		// the history copy is written without refresh: Elasticsearch finds it within its refresh interval (1 s)
		Rsp history = call("GET", "/Patient/" + id + "/_history", null, null);
		for (int i = 0; i < 30 && history.json().getInt("total") < 2; i++) {
			Thread.sleep(200);
			history = call("GET", "/Patient/" + id + "/_history", null, null);
		}
		assertEquals("history", history.json().get("type"));
		assertEquals(2, history.json().getInt("total"));

		assertEquals(204, call("DELETE", "/Patient/" + id, null, null).status);
		Rsp gone = call("GET", "/Patient/" + id, null, null);
		assertEquals(404, gone.status);
		assertEquals("OperationOutcome", gone.json().get("resourceType"));
	}

	@Test
	void searchObservationsWithParametersAndPaging() throws Exception {
		String patient = "Patient/" + idOf(call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Seeker\"}]}", null));
		for (String code : new String[] {"8867-4", "8867-4", "9279-1"}) {
			assertEquals(201, call("POST", "/Observation", "{\"resourceType\":\"Observation\",\"status\":\"final\",\"code\":{\"coding\":[{\"system\":\"http://loinc.org\",\"code\":\"" + code
					+ "\"}]},\"subject\":{\"reference\":\"" + patient + "\"}}", null).status);
		}
		Rsp page = call("GET", "/Observation?subject=" + patient + "&code=8867-4&_count=1", null, null);
		assertEquals(200, page.status);
		JSONObject bundle = page.json();
		assertEquals("searchset", bundle.get("type"));
		assertEquals(2, bundle.getInt("total"));
		assertEquals(1, ((JSONArray) bundle.get("entry")).length());
		String next = null;
		JSONArray links = (JSONArray) bundle.get("link");
		for (int i = 0; i < links.length(); i++) {
			if ("next".equals(((JSONObject) links.get(i)).get("relation"))) next = (String) ((JSONObject) links.get(i)).get("url");
		}
		assertNotNull(next);
		assertTrue(next.contains("_from=1"), next);

		Rsp conditional = call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Seeker\"}]}", null, "If-None-Exist", "family=Seeker");
		assertEquals(200, conditional.status);
	}

	@Test
	void unsupportedResourceAndMetadata() throws Exception {
		Rsp unknown = call("GET", "/Medication/1", null, null);
		assertEquals(404, unknown.status);
		assertEquals("OperationOutcome", unknown.json().get("resourceType"));

		Rsp meta = call("GET", "/metadata", null, null);
		assertEquals(200, meta.status);
		assertEquals("CapabilityStatement", meta.json().get("resourceType"));
	}

	private static String idOf(Rsp created) {
		String location = created.conn.getHeaderField("Location");
		return location.substring(location.indexOf("/Patient/") + 9, location.indexOf("/_history"));
	}

	private static Rsp call(String method, String path, String body, String ifMatch, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/json+fhir");
		if (ifMatch != null) c.setRequestProperty("If-Match", ifMatch);
		for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setRequestProperty("Content-Type", "application/json+fhir");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "";
		return new Rsp(c, status, text);
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static class Rsp {
		final HttpURLConnection conn;
		final int status;
		final String body;

		Rsp(HttpURLConnection conn, int status, String body) {
			this.conn = conn;
			this.status = status;
			this.body = body;
		}

		JSONObject json() {
			return new JSONObject(body);
		}
	}
}
