package com.lanbelor.cdr;

import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.http.SusiHttpService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;

/**
 * The CDR of the tests as the README starts it: the shipped configuration cs/SpiritCDR.xml in the susi host, on an
 * Elasticsearch 7 node run in this JVM on 127.0.0.1 (free ports). Started on first use, it runs until the JVM ends;
 * the tests that share it use resources of their own.
 */
public final class CDRTestServer {

	static {
		// Elasticsearch 7.10 asserts on what it reads of cgroup v2 (its probe fails under -ea, which the
		// tests run with): its own assertions are off
		CDRTestServer.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
	}

	private static String base;

	private CDRTestServer() {
	}

	/** The CDR's FHIR REST base (http://localhost:port/SpiritCDR/REST), started on first use. */
	public static synchronized String base() throws Exception {
		if (base == null) {
			Path dir = Files.createTempDirectory("cdrtest");
			int esPort = freePort(), esTransport = freePort(), cdrPort = freePort();
			ElasticsearchClusterRunner es = new ElasticsearchClusterRunner();
			es.onBuild((i, b) -> {
				b.put("http.port", esPort);
				b.put("transport.port", esTransport);
				b.put("network.host", "127.0.0.1");
				b.put("discovery.type", "single-node");
			}).build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).basePath(dir.resolve("es").toString()).clusterName("cdrtest"));
			es.ensureYellow();

			String cfg;
			try (InputStream in = CDRTestServer.class.getResourceAsStream("/cs/SpiritCDR.xml")) {
				cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			cfg = cfg.replace("localhost:9200", "127.0.0.1:" + esPort).replace("8081", String.valueOf(cdrPort));
			Path f = dir.resolve("SpiritCDR.xml");
			Files.writeString(f, cfg);
			CDRBaseAppImpl.init();
			SusiMain<CDRBaseApp> susi = new SusiMain<CDRBaseApp>(new String[] { f.toString() }, CDRBaseApp.class, "SpiritCDR");
			susi.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					susi.stop();
					es.close();
					es.clean();
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
			base = "http://localhost:" + ((SusiHttpService) susi.services().get(0)).port() + "/SpiritCDR/REST";
		}
		return base;
	}

	/** A request to the CDR (path below its base), with the If-Match header where given and further header pairs. */
	public static Rsp call(String method, String path, String body, String ifMatch, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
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

	/**
	 * Posts an Observation of the patient (its id as subject.identifier, as the fitness dashboard asks for it) with the
	 * LOINC code, value and effectiveDateTime; fails unless the CDR created it.
	 */
	public static void observation(String patientId, String loinc, String value, String effectiveDateTime) throws Exception {
		Rsp created = call("POST", "/Observation", "{\"resourceType\":\"Observation\",\"status\":\"final\",\"code\":{\"coding\":[{\"system\":\"http://loinc.org\",\"code\":\""
				+ loinc + "\"}]},\"subject\":{\"identifier\":{\"system\":\"urn:oid:1.2.3.4.1\",\"value\":\"" + patientId + "\"}},\"effectiveDateTime\":\""
				+ effectiveDateTime + "\",\"valueQuantity\":{\"value\":" + value + "}}", null);
		if (created.status != 201)
			throw new IllegalStateException("Observation not created: " + created.status + " " + created.body);
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A response of the CDR: its connection (headers), status and body. */
	public static class Rsp {
		public final HttpURLConnection conn;
		public final int status;
		public final String body;

		Rsp(HttpURLConnection conn, int status, String body) {
			this.conn = conn;
			this.status = status;
			this.body = body;
		}

		public JSONObject json() {
			return new JSONObject(body);
		}
	}
}
