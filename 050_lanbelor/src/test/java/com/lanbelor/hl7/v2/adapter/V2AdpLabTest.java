package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.epi.standin.EpiServiceStandIn;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordAddedMapper;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped V2AdpLab configuration with the ILS (the HL7 v3 PIX/PDQ stand-in, knowing one patient) and the EPI
 * service stand-in: the ORU^R01 of the patient the ILS knows goes to the EPI service (its QR code image and PDF
 * written), the one of a patient the ILS does not know is refused.
 */
class V2AdpLabTest {

	@TempDir
	static Path dir;

	private static V3ManagerStandIn ils;
	private static EpiServiceStandIn epi;
	private static V2AdpTestHost adapter;

	@BeforeAll
	static void start() throws Exception {
		ils = new V3ManagerStandIn(0);
		epi = new EpiServiceStandIn(0);
		adapter = new V2AdpTestHost(dir, "V2AdpLab", 2581, "http://localhost:8094/pixpdq", ils.url(), "http://localhost:8156/epi", epi.url(),
				"target/epi-qrcode.png", dir.resolve("qrcode.png").toString(), "target/epi-result.pdf", dir.resolve("result.pdf").toString());
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(ils.url()));
		feed.recordAddedSend(new RecordAddedMapper().map_v2v3(adapter.ctx.getPipeParser().parse("MSH|^~\\&|KIS|1.2.3.9|ILS|SV|20250101120000||ADT^A01^ADT_A01|FEED1|P|2.5\r"
				+ "EVN|A01|20250101120000\rPID|1||" + pid("4711", "1001010170") + "||Muster^Max||19700101|M\rPV1|1|O\r")));
	}

	@AfterAll
	static void stop() throws Exception {
		if (adapter != null) adapter.close();
		if (epi != null) epi.close();
		if (ils != null) ils.close();
	}

	/** PID-3: the local id of KIS, the KVNR (domain 1.2.3.4.3). */
	private static String pid(String local, String kvnr) {
		return local + "^^^KIS&1.2.3.9&ISO^PI~" + kvnr + "^^^SV&1.2.3.4.3&ISO^SS";
	}

	private static Message oru(String messageId, String pid3) throws Exception {
		return adapter.ctx.getPipeParser().parse("MSH|^~\\&|LIS|1.2.3.9|V2ADP|HUB|20250102080000||ORU^R01^ORU_R01|" + messageId + "|P|2.5\r"
				+ "PID|1||" + pid3 + "||Muster^Max||19700101|M\r"
				+ "PV1|1|O\r"
				+ "ORC|RE|ORD1^LIS|FIL1^LAB||CM\r"
				+ "OBR|1|ORD1^LIS|FIL1^LAB|18719-5^Chemistry studies^LN|||20250102070000|||||||||||||||20250102080000|||F\r"
				+ "OBX|1|NM|2345-7^Glucose^LN||95|mg/dL^mg/dL^UCUM|70-110|N|||F\r");
	}

	@Test
	void theResultOfAnInsuredPatientGoesToTheEpiServiceAndAnUnknownOneIsRefused() throws Exception {
		Message ack = adapter.connection.getInitiator().sendAndReceive(oru("LAB300", pid("4711", "1001010170")));
		assertEquals("AA", new Terser(ack).get("/MSA-1"), ack.encode());
		assertEquals(1, epi.results.size());
		String result = epi.results.values().iterator().next();
		assertTrue(result.contains("\"familyName\": \"Muster\"") && result.contains("\"name\": \"Glucose\"") && result.contains("\"value\": \"95\""), result);
		assertTrue(new String(Files.readAllBytes(dir.resolve("result.pdf"))).startsWith("%PDF"));
		assertTrue(Files.size(dir.resolve("qrcode.png")) > 0);

		// a patient whose KVNR the ILS does not know: refused, nothing sent to the EPI service
		Message refused = adapter.connection.getInitiator().sendAndReceive(oru("LAB301", pid("4712", "9999010170")));
		assertEquals("AE", new Terser(refused).get("/MSA-1"), refused.encode());
		assertTrue(refused.encode().contains("No patient information returned after ILS Query"), refused.encode());
		assertEquals(1, epi.results.size());
		assertFalse(result.contains("9999010170"));
	}
}
