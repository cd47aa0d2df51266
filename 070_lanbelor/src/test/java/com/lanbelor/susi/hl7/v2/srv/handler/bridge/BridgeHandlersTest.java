/*
 * Loads cs/HL7V2BridgeServer.xml and points its PIX/PDQ endpoint at a V3ManagerStandIn object. It
 * replaces the four listener ports with free ones and starts the configuration in a SusiMain host.
 * Each test uses a HAPI client to send one ER7 message over MLLP to one handler's port: 0 PIX
 * manager, 1 PDQ supplier, 2 PIX consumer, 3 encounter consumer. It then checks the ACK or query
 * response and the last v3 message the object recorded. The PDQ test first feeds its own patient,
 * so it does not depend on the order in which tests run.
 */
package com.lanbelor.susi.hl7.v2.srv.handler.bridge;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.hl7.v2.srv.V2Server;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped HL7V2BridgeServer configuration (the four bridge handlers) in the susi stand-in
 * host on free ports, with the v3 stand-in as endpoint, and sends HL7 v2 messages over MLLP.
 */
class BridgeHandlersTest {

	/**
	 * %s takes the message type; control id MSG7 must come back in MSA-2, and segments end with
	 * carriage return as ER7 requires.
	 */
	private static final String MSH = "MSH|^~\\&|SRC|FAC|BRIDGE|RFAC|20250101120000||%s|MSG7|P|2.5\r";
	/**
	 * The patient id 4711 is assigned by HOSP with an ISO OID; the PDQ test expects this id in its
	 * answer.
	 */
	private static final String PID = "PID|1||4711^^^HOSP&1.2.3.4&ISO^PI||Muster^Max||19700101|M\r";

	@TempDir
	static Path dir;
	static V3ManagerStandIn v3;
	static SusiMain<V2Server> host;
	/**
	 * ports[i] replaces the shipped port ending in digit i, so index i selects that handler.
	 */
	static int[] ports = new int[4];
	static HapiContext hapi;

	@BeforeAll
	static void start() throws Exception {
		v3 = new V3ManagerStandIn();
		String cfg;
		try (InputStream in = BridgeHandlersTest.class.getClassLoader().getResourceAsStream("cs/HL7V2BridgeServer.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		cfg = cfg.replace("http://localhost:8095/pixpdq", v3.url());
		for (int i = 0; i < 4; i++) {
			try (ServerSocket s = new ServerSocket(0)) {
				ports[i] = s.getLocalPort();
			}
			// For example, when i is 2 the shipped port 2902 becomes the free port found just
			// above.
			cfg = cfg.replace("port=\"290" + i + "\"", "port=\"" + ports[i] + "\"");
		}
		File file = dir.resolve("HL7V2BridgeServer.xml").toFile();
		Files.writeString(file.toPath(), cfg);
		COBClassModelHL7V2Server.init();
		host = new SusiMain<V2Server>(new String[] {file.getPath()}, V2Server.class, "HL7V2BridgeServer");
		host.start();
		hapi = new DefaultHapiContext();
		// Validation is turned off so that HAPI does not reject the hand-built messages while
		// parsing or sending them.
		hapi.setValidationContext(ValidationContextFactory.noValidation());
	}

	@AfterAll
	static void stop() throws Exception {
		hapi.close();
		host.stop();
		v3.close();
	}

	private static Terser send(int port, String er7) throws Exception {
		// false means a plain connection without TLS.
		Connection c = hapi.newClient("localhost", port, false);
		try {
			// The pipe parser turns the ER7 text into a message; sendAndReceive blocks until the
			// response arrives.
			Message rsp = c.getInitiator().sendAndReceive(hapi.getPipeParser().parse(er7));
			return new Terser(rsp);
		} finally {
			// Each send opens and closes its own connection.
			c.close();
		}
	}

	private static Object lastReceived() {
		// Throws when nothing has been recorded yet.
		return v3.received.get(v3.received.size() - 1);
	}

	@Test
	void pixManagerHandlerFeedsThePatient() throws Exception {
		Terser ack = send(ports[0], String.format(MSH, "ADT^A04^ADT_A01") + "EVN|A04\r" + PID + "PV1|1|O\r");
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("MSG7", ack.get("/MSA-2"));
		// The ACK is addressed back to the sending application SRC.
		assertEquals("SRC", ack.get("/MSH-5-1"));
		assertTrue(lastReceived() instanceof PRPAIN201301UV02);
	}

	@Test
	void pdqSupplierHandlerAnswersQuery() throws Exception {
		send(ports[0], String.format(MSH, "ADT^A04^ADT_A01") + "EVN|A04\r" + PID + "PV1|1|O\r");
		// The QPD asks for patients whose family name (PID-5.1) is Muster; the answer must be a
		// K22.
		Terser rsp = send(ports[1], String.format(MSH, "QBP^Q22^QBP_Q21") + "QPD|IHE PDQ Query|Q-7|@PID.5.1^Muster\rRCP|I\r");
		assertEquals("K22", rsp.get("/MSH-9-2"));
		// The first query response group must hold the id fed just before.
		assertEquals("4711", rsp.get("/QUERY_RESPONSE(0)/PID-3-1"));
		assertTrue(lastReceived() instanceof PRPAIN201305UV02);
	}

	@Test
	void pixConsumerHandlerForwardsUpdateNotification() throws Exception {
		Terser ack = send(ports[2], String.format(MSH, "ADT^A31^ADT_A05") + "EVN|A31\r" + PID + "PV1|1|N\r");
		assertEquals("AA", ack.get("/MSA-1"));
		assertTrue(lastReceived() instanceof PRPAIN201302UV02);
	}

	@Test
	void peConsumerHandlerRoutesDischarge() throws Exception {
		// PV1-19 carries visit number V-9 with the same assigning authority as the patient id.
		Terser ack = send(ports[3], String.format(MSH, "ADT^A03^ADT_A03") + "EVN|A03\r" + PID + "PV1|1|I|||||||||||||||||V-9^^^HOSP&1.2.3.4&ISO\r");
		assertEquals("AA", ack.get("/MSA-1"));
		PRPAIN402003UV02 completed = (PRPAIN402003UV02) lastReceived();
		// An A03 discharge must arrive as an encounter event with status completed.
		assertEquals("completed", completed.getControlActProcess().getSubject().getEncounterEvent().getStatusCode().getCode());
	}
}
