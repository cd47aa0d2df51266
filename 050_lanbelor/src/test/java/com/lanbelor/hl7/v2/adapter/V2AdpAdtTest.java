package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7.v2.adapter.service.V2AdpService;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped V2Adp configuration in the susi stand-in host as V2AdpMain starts it and sends ADT
 * messages to it over MLLP: the patients reach the PIX client.
 */
class V2AdpAdtTest {

	@TempDir
	static Path dir;

	private static V2AdpTestHost adapter;

	@BeforeAll
	static void start() throws Exception {
		// The directory is a static @TempDir because @BeforeAll runs statically; one host serves
		// the whole class.
		adapter = new V2AdpTestHost(dir, "V2Adp", 2576);
	}

	@AfterAll
	static void stop() throws Exception {
		// If start failed before the host was assigned, nothing is closed.
		if (adapter != null) adapter.close();
	}

	/**
	 * For adt("A01", "ADT_A01", "4711", "") the control id is MSGA014711, which the admission test
	 * expects back in MSA-2; extra lands between PID and PV1, as the MRG segments do; an empty id
	 * leaves PID-3-1 blank.
	 */
	private static String adt(String event, String structure, String id, String extra) {
		return "MSH|^~\\&|KIS|HOSP|V2ADP|HUB|20250101120000||ADT^" + event + "^" + structure + "|MSG" + event + id + "|P|2.5\r"
				+ "EVN|" + event + "|20250101120000\r"
				+ "PID|1||" + id + "^^^HOSP&1.2.3.4&ISO^PI||Muster^Max||19700101|M\r"
				+ extra
				+ "PV1|1|I|STATION1\r";
	}

	private static Message send(String er7) throws Exception {
		// Blocks until the acknowledgement carrying the request's control id arrives.
		return adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(er7));
	}

	private static boolean pixKnows(String id) throws Exception {
		V2AdpService service = null;
		// Keeps the last V2AdpService child of the first service; if there is none, service stays
		// null and the query below throws a NullPointerException.
		for (COB c : ((COB) adapter.host.services().get(0)).getChilds()) if (c instanceof V2AdpService) service = (V2AdpService) c;
		return service.pixClientResourceNN().queryForIdentfiers(new PatIdImpl(id, "1.2.3.4", "ISO"), null, new STLSysOut(), null).patientExists();
	}

	@Test
	void admissionRegistersThePatientInPix() throws Exception {
		Message ack = send(adt("A01", "ADT_A01", "4711", ""));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertEquals("MSGA014711", new Terser(ack).get("/MSA-2"));
		assertTrue(pixKnows("4711"));
		// an update of the known patient is accepted as well
		assertEquals("AA", new Terser(send(adt("A08", "ADT_A01", "4711", ""))).get("/MSA-1"));
	}

	@Test
	void movingAnEpisodeRegistersThePatientOfTheRequest() throws Exception {
		Message ack = send(adt("A45", "ADT_A45", "4720", "MRG|4720^^^HOSP&1.2.3.4&ISO^PI||||||CASE1\r"));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertTrue(pixKnows("4720"));
	}

	@Test
	void mergeReplacesTheDonorByTheSurvivor() throws Exception {
		assertEquals("AA", new Terser(send(adt("A01", "ADT_A01", "4731", ""))).get("/MSA-1"));
		assertTrue(pixKnows("4731"));
		// the survivor 4730 is unknown to PIX: it is inserted first, then the donor 4731 is merged into it
		Message ack = send(adt("A40", "ADT_A39", "4730", "MRG|4731^^^HOSP&1.2.3.4&ISO^PI\r"));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertTrue(pixKnows("4730"));
		assertFalse(pixKnows("4731"));
	}

	@Test
	void mergeOfPatientsOfDifferentDomainsIsRefused() throws Exception {
		Message ack = send(adt("A40", "ADT_A39", "4740", "MRG|4741^^^OTHER&9.9.9&ISO^PI\r"));
		assertEquals("AE", new Terser(ack).get("/MSA-1"));
		assertFalse(pixKnows("4740"));
	}

	@Test
	void admissionWithoutPatientIdAndMessageOfNoTransactionAreRefused() throws Exception {
		Message ack = send(adt("A01", "ADT_A01", "", ""));
		assertEquals("AE", new Terser(ack).get("/MSA-1"));
		// An ORU is not handled by this adapter; ERR-3-9 names the refused structure.
		ack = send("MSH|^~\\&|KIS|HOSP|V2ADP|HUB|20250101120000||ORU^R01^ORU_R01|MSGORU|P|2.5\rPID|1||4711^^^HOSP&1.2.3.4&ISO^PI\rOBR|1\r");
		assertEquals("AE", new Terser(ack).get("/MSA-1"));
		assertTrue(new Terser(ack).get("/ERR-3-9").contains("ORU_R01"), ack.encode());
	}

	@Test
	void queryIsAnsweredFromTheConfiguredFile() throws Exception {
		// the canned answer keeps the template's MSA, so it is read off the MLLP connection directly
		// (HAPI's initiator waits for an answer that acknowledges the request's control id)
		String rq = "MSH|^~\\&|KIS|HOSP|V2ADP|HUB|20250101120000||QBP^Q22^QBP_Q21|MSGQ1|P|2.5\r"
				+ "QPD|IHE PDQ Query|Q1|@PID.5.1^Muster\r"
				+ "RCP|I\r";
		String er7;
		// The port is the host's MLLP port, 2576 as given in start.
		try (Socket socket = new Socket("localhost", adapter.port)) {
			// A read that waits longer than 10 seconds throws rather than hanging the test.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			// MLLP frame: start byte 0x0b, the message, then the end bytes 0x1c 0x0d; ISO-8859-1
			// maps each char to one byte.
			out.write(0x0b);
			out.write(rq.getBytes(StandardCharsets.ISO_8859_1));
			out.write(new byte[] {0x1c, 0x0d});
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Copies bytes up to the frame end 0x1c or end of stream, dropping the start byte.
			for (int b = in.read(); b != 0x1c && b >= 0; b = in.read()) if (b != 0x0b) buf.write(b);
			er7 = buf.toString(StandardCharsets.ISO_8859_1);
		}
		Terser t = new Terser(adapter.ctx.getPipeParser().parse(er7));
		assertEquals("RSP", t.get("/MSH-9-1"));
		assertEquals("Q1", t.get("/QAK-1"));
		// the template's sender and receiver are aligned to the request
		assertEquals("KIS", t.get("/MSH-5-1"));
		assertEquals("V2ADP", t.get("/MSH-3-1"));
		// The control id must have been replaced rather than copied from the template.
		assertNotEquals("TEMPLATE", t.get("/MSH-10"));
	}
}
