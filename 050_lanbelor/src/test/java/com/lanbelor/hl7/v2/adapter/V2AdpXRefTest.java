package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7.v2.adapter.service.V2AdpService;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordAddedMapper;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped V2AdpXRef configuration with the PIX/PDQ v3 manager stand-in: the source-domain
 * patient id of an ADT message is replaced by its target-domain id before the patient is fed to PIX.
 */
class V2AdpXRefTest {

	@TempDir
	static Path dir;

	private static V3ManagerStandIn manager;
	private static V2AdpMain host;
	private static HapiContext ctx;
	private static Connection connection;

	@BeforeAll
	static void start() throws Exception {
		manager = new V3ManagerStandIn(0);
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String cfg;
		try (InputStream in = V2AdpXRefTest.class.getClassLoader().getResourceAsStream("cs/V2AdpXRef.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		File file = dir.resolve("V2AdpXRef.xml").toFile();
		Files.writeString(file.toPath(), cfg.replace("port=\"2578\"", "port=\"" + port + "\"").replace("http://localhost:8095/pixpdq", manager.url()));
		COBClassModelHL7V2Adapters.init();
		host = new V2AdpMain(new String[] {file.getPath()}, V2Server.class, "V2AdpXRef");
		host.start();
		ctx = new DefaultHapiContext();
		ctx.setValidationContext(ValidationContextFactory.noValidation());
		connection = ctx.newClient("localhost", port, false);
	}

	@AfterAll
	static void stop() throws Exception {
		if (connection != null) connection.close();
		if (ctx != null) ctx.close();
		if (host != null) host.stop();
		if (manager != null) manager.close();
	}

	private static String adt(String pid3) {
		return "MSH|^~\\&|KIS|HOSP|V2ADP|HUB|20250101120000||ADT^A01^ADT_A01|MSG" + pid3.hashCode() + "|P|2.5\r"
				+ "EVN|A01|20250101120000\r"
				+ "PID|1||" + pid3 + "||Muster^Max||19700101|M\r"
				+ "PV1|1|I|STATION1\r";
	}

	private static boolean pixKnows(String id) throws Exception {
		V2AdpService service = null;
		for (COB c : ((COB) host.services().get(0)).getChilds()) if (c instanceof V2AdpService) service = (V2AdpService) c;
		return service.pixClientResourceNN().queryForIdentfiers(new PatIdImpl(id, "1.2.3.4", "ISO"), null, new STLSysOut(), null).patientExists();
	}

	@Test
	void sourceIdIsReplacedByTheTargetDomainIdOfPix() throws Exception {
		// the PIX manager links the source id 900 (KIS) with the target id 4800 (HOSP)
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(manager.url()));
		feed.recordAddedSend(new RecordAddedMapper().map_v2v3(ctx.getPipeParser().parse(
				adt("900^^^KIS&1.2.3.9&ISO^PI~4800^^^HOSP&1.2.3.4&ISO^PI"))));

		Message ack = connection.getInitiator().sendAndReceive(ctx.getPipeParser().parse(adt("900^^^KIS&1.2.3.9&ISO^PI")));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertTrue(pixKnows("4800"));
	}

	@Test
	void patientUnknownToPixIsRefused() throws Exception {
		Message ack = connection.getInitiator().sendAndReceive(ctx.getPipeParser().parse(adt("901^^^KIS&1.2.3.9&ISO^PI")));
		assertEquals("AE", new Terser(ack).get("/MSA-1"));
	}
}
