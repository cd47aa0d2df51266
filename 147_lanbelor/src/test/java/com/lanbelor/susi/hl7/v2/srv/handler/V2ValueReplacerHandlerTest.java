package com.lanbelor.susi.hl7.v2.srv.handler;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.hl7.v2.srv.V2Server;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped HL7V2Server configuration in the susi stand-in host and sends HL7 v2 messages to it
 * over MLLP.
 */
class V2ValueReplacerHandlerTest {

	private static final String ADT = "MSH|^~\\&|OLDAPP|FAC|RCV|RFAC|20250101120000||ADT^A01^ADT_A01|MSG0001|P|2.5\r"
			+ "EVN|A01|20250101120000\r"
			+ "PID|1||4711^^^HOSP^PI||Muster^Max||19700101|M\r";

	@TempDir
	Path dir;

	@Test
	void rewritesListedRequestValuesOnly() throws Exception {
		// the shipped configuration maps MSH-3 OLDAPP -> NEWAPP; the acknowledgement is built from the
		// rewritten request, so its receiving application (MSH-5) shows the new value, and the facility
		// without a mapping (MSH-4 -> ack MSH-6) stays
		String cfg = shippedConfig();
		Message ack = sendTo(cfg, ADT);
		Terser t = new Terser(ack);
		assertEquals("AA", t.get("/MSA-1"));
		assertEquals("MSG0001", t.get("/MSA-2"));
		assertEquals("NEWAPP", t.get("/MSH-5-1"));
		assertEquals("FAC", t.get("/MSH-6-1"));
		// a message whose value is not listed passes unchanged
		Message ack2 = sendTo(cfg, ADT.replace("OLDAPP", "KEEPAPP"));
		assertEquals("KEEPAPP", new Terser(ack2).get("/MSH-5-1"));
	}

	@Test
	void failedReplacementAnswersApplicationError() throws Exception {
		String cfg = shippedConfig().replace("//v2:MSH/v2:MSH.3/v2:HD.1", "//v2:MSH[");
		Message ack = sendTo(cfg, ADT);
		Terser t = new Terser(ack);
		assertEquals("AE", t.get("/MSA-1"));
		assertTrue(ack.encode().contains("Unable to replace values"), ack.encode());
	}

	private String shippedConfig() throws Exception {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("cs/HL7V2Server.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private Message sendTo(String cfg, String er7) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File file = dir.resolve("HL7V2Server-" + port + ".xml").toFile();
		Files.writeString(file.toPath(), cfg.replace("port=\"2575\"", "port=\"" + port + "\""));
		COBClassModelHL7V2Server.init();
		SusiMain<V2Server> host = new SusiMain<V2Server>(new String[] {file.getPath()}, V2Server.class, "HL7V2Server");
		host.start();
		try (HapiContext ctx = new DefaultHapiContext()) {
			ctx.setValidationContext(ValidationContextFactory.noValidation());
			Connection c = ctx.newClient("localhost", port, false);
			try {
				return c.getInitiator().sendAndReceive(ctx.getPipeParser().parse(er7));
			} finally {
				c.close();
			}
		} finally {
			host.stop();
		}
	}
}
