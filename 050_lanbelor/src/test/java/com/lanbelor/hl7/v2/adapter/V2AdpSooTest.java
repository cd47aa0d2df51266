/*
 * Boots the V2AdpSOO configuration in a SusiMain host with its HL7 and HTTP ports swapped for free
 * ones, then drives it as a client would. adt builds an ADT event, ack sends it over the MLLP
 * connection and returns MSA-1, soo reads the resulting rows straight from the soo table over
 * JDBC, and active asks the HTTP service. The tests need the dtosbase database to be reachable
 * with that table in place. Rows outlive the run, so each test keys its rows by a visit number
 * made of RUN plus a digit of its own.
 */
package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.COBClassModelHttp;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped V2AdpSOO configuration in the susi stand-in host as the README starts it and sends
 * ADT events to it over MLLP: the SOO entries land in the local dtosbase database (./setup-db, with
 * 050_lanbelor sql/soo.sql); the HTTP service answers whether an SOO is active.
 */
class V2AdpSooTest {

	@TempDir
	static Path dir;

	private static SusiMain<SusiBaseService> host;
	private static int httpPort;
	private static HapiContext ctx;
	private static Connection connection;
	/** A visit number of its own for each run: the database keeps the rows. */
	private static final String RUN = UUID.randomUUID().toString().substring(0, 8);

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Port 0 lets the system pick a free port. The socket is closed at once so that the host
		// can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String cfg;
		try (InputStream in = V2AdpSooTest.class.getClassLoader().getResourceAsStream("cs/V2AdpSOO.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (ServerSocket s = new ServerSocket(0)) {
			httpPort = s.getLocalPort();
		}
		File file = dir.resolve("V2AdpSOO.xml").toFile();
		// Both replacements match the attribute text as shipped: 2577 for the HL7 listener and
		// 8097 for HTTP. String.replace changes every occurrence.
		Files.writeString(file.toPath(), cfg.replace("port=\"2577\"", "port=\"" + port + "\"").replace("port=\"8097\"", "port=\"" + httpPort + "\""));
		// as the README's SusiMain line loads the class models and starts every service
		COBClassModelHL7V2Adapters.init();
		COBClassModelHttp.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.getPath()}, SusiBaseService.class, "V2AdpSOO");
		host.start();
		ctx = new DefaultHapiContext();
		ctx.setValidationContext(ValidationContextFactory.noValidation());
		// false asks for a plain connection without TLS. This one connection is shared by every
		// test.
		connection = ctx.newClient("localhost", port, false);
	}

	@AfterAll
	static void stop() throws Exception {
		if (connection != null) connection.close();
		if (ctx != null) ctx.close();
		if (host != null) host.stop();
	}

	private static String adt(String event, String structure, String pid, String visit, String when, String extra) {
		// EVN-6 carries when, the time the event took place, and PID-3 is pid in the HOSP domain.
		// extra goes between PID and PV1 (an MRG segment for merges), and visit fills PV1-19 with
		// the same suffix that soo searches for.
		return "MSH|^~\\&|KIS|HOSP|V2ADP|HUB|20250101120000||ADT^" + event + "^" + structure + "|MSG" + event + visit + "|P|2.5\r"
				+ "EVN|" + event + "|20250101120000||||" + when + "\r"
				+ "PID|1||" + pid + "^^^HOSP&1.2.3.4&ISO^PI||Muster^Max||19700101|M\r"
				+ extra
				+ "PV1|1|O|STATION1||||||||||||||||" + visit + "^^^&1.2.3.4&ISO\r";
	}

	private static String ack(String er7) throws Exception {
		Message ack = connection.getInitiator().sendAndReceive(ctx.getPipeParser().parse(er7));
		return new Terser(ack).get("/MSA-1");
	}

	/** The SOO rows of the visit: pid, startts, stopts. */
	private static List<String[]> soo(String visit) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/dtosbase", "dtosbase", "dtosbase");
				PreparedStatement st = c.prepareStatement("SELECT pid, startts, stopts FROM soo WHERE encounter = ? ORDER BY startts")) {
			// The encounter column holds the whole CX string, so the parameter adds the same
			// suffix that adt puts after visit in PV1-19.
			st.setString(1, visit + "^^^&1.2.3.4&ISO");
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) rows.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3)});
			}
		}
		return rows;
	}

	@Test
	void leaveOfAbsenceIsStartedAndEnded() throws Exception {
		String visit = "V" + RUN + "1";
		assertEquals("AA", ack(adt("A09", "ADT_A09", "5001", visit, "202501021000", "")));
		List<String[]> rows = soo(visit);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0)[0].startsWith("5001^"), rows.get(0)[0]);
		assertNotNull(rows.get(0)[1]);
		assertTrue(rows.get(0)[2] == null || rows.get(0)[2].isEmpty(), "still open");
		// A10 keeps the ADT_A09 structure and closes the row A09 opened instead of adding one,
		// hence still one row.
		assertEquals("AA", ack(adt("A10", "ADT_A09", "5001", visit, "202501031000", "")));
		rows = soo(visit);
		assertEquals(1, rows.size());
		assertNotNull(rows.get(0)[2]);
		// Relies on the stored timestamps comparing as strings in time order.
		assertTrue(rows.get(0)[2].compareTo(rows.get(0)[1]) > 0, "ends after it started");
	}

	@Test
	void cancelledLeaveIsDeleted() throws Exception {
		String visit = "V" + RUN + "2";
		assertEquals("AA", ack(adt("A09", "ADT_A09", "5002", visit, "202501021000", "")));
		assertEquals(1, soo(visit).size());
		// A11 with the start time of the A09 cancels the leave, and the row is removed rather than
		// closed.
		assertEquals("AA", ack(adt("A11", "ADT_A09", "5002", visit, "202501021000", "")));
		assertEquals(0, soo(visit).size());
	}

	@Test
	void leaveOfAPatientOfAnUnknownDomainIsRefused() throws Exception {
		String visit = "V" + RUN + "3";
		String rq = adt("A09", "ADT_A09", "5003", visit, "202501021000", "").replace("HOSP&1.2.3.4", "OTHER&9.9.9");
		assertEquals("AE", ack(rq));
		assertEquals(0, soo(visit).size());
	}

	@Test
	void mergeMovesTheLeavesToTheSurvivingPatient() throws Exception {
		String visit = "V" + RUN + "4";
		assertEquals("AA", ack(adt("A09", "ADT_A09", "5005", visit, "202501021000", "")));
		// A40 names 5004 in PID as the surviving patient and 5005 in MRG-1 as the one merged away.
		// The leave of 5005 must then belong to 5004.
		assertEquals("AA", ack(adt("A40", "ADT_A39", "5004", visit, "202501041000", "MRG|5005^^^HOSP&1.2.3.4&ISO^PI\r")));
		List<String[]> rows = soo(visit);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0)[0].startsWith("5004^"), rows.get(0)[0]);
	}

	private static String active(String pid, String visit, String date) throws Exception {
		// The CX strings are URL-encoded because their & would otherwise split the query into
		// extra parameters.
		String q = "patid=" + java.net.URLEncoder.encode(pid + "^^^HOSP&1.2.3.4&ISO^PI", StandardCharsets.UTF_8)
				+ "&encounter=" + java.net.URLEncoder.encode(visit + "^^^&1.2.3.4&ISO", StandardCharsets.UTF_8) + "&date=" + date;
		java.net.http.HttpResponse<String> rsp = java.net.http.HttpClient.newHttpClient().send(
				java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://localhost:" + httpPort + "/soo/?" + q)).build(),
				java.net.http.HttpResponse.BodyHandlers.ofString());
		assertEquals(200, rsp.statusCode(), rsp.headers().map() + rsp.body());
		return new com.lanbelor.json.JSONObject(rsp.body()).getString("SOOActive");
	}

	@Test
	void activeLeaveIsAnsweredOverHttp() throws Exception {
		String visit = "V" + RUN + "5";
		assertEquals("AA", ack(adt("A09", "ADT_A09", "5006", visit, "202501021000", "")));
		assertEquals("AA", ack(adt("A10", "ADT_A09", "5006", visit, "202501051000", "")));
		// The same leave is asked about three times: at a time between start and stop it is
		// active, and after the stop or before the start it is not.
		assertEquals("true", active("5006", visit, "202501031200"));
		assertEquals("false", active("5006", visit, "202501061200"));
		assertEquals("false", active("5006", visit, "202501011200"));
	}
}
