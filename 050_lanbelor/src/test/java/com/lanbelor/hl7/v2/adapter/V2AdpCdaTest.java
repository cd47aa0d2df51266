package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.lanbelor.xml.creation.XmlCreator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped V2AdpCDA configuration with the XDS registry/repository stand-in: an MDM^T02 becomes a CDA level 1
 * of its document, an ORU^R01 an XD-LAB report, each submitted for the patient's XDS id.
 */
class V2AdpCdaTest {

	@TempDir
	static Path dir;

	private static XdsRegistryStandIn xds;
	private static V2AdpTestHost adapter;

	@BeforeAll
	static void start() throws Exception {
		// the shipped settings (the organisations of cda/contentMapping), as the README's start gives them
		if (System.getProperty("spiritCfgDir") == null)
			System.setProperty("spiritCfgDir", Path.of("target/classes/spiritCfg").toAbsolutePath().toString());
		xds = new XdsRegistryStandIn(0);
		adapter = new V2AdpTestHost(dir, "V2AdpCDA", 2580, "mainWrkDir=\"target\"", "mainWrkDir=\"" + dir + "\"",
				"http://localhost:8096/registry", xds.url(), "http://localhost:8096/repository", xds.url());
	}

	@AfterAll
	static void stop() throws Exception {
		if (adapter != null) adapter.close();
		if (xds != null) xds.close();
	}

	/**
	 * Builds an MDM^T02 whose TXA-2 is the document type, TXA-12 the message id as document
	 * number, TXA-17 AU and TXA-18 N; the OBX-3 keys MIME, DOCBLOCK and SUBJECT sit in the second
	 * component, and OBX-2 carries the content Base64 in the fifth component of its ED value.
	 */
	private static Message mdm(String documentType, String messageId, byte[] content) throws Exception {
		return adapter.ctx.getPipeParser().parse("MSH|^~\\&|KIS|1.2.3.9|V2ADP|HUB|20250101120000||MDM^T02^MDM_T02|" + messageId + "|P|2.5\r"
				+ "EVN|T02|20250101120000\r"
				+ "PID|1||4711^^^KIS&1.2.3.9&ISO^PI||Muster^Max||19700101|M\r"
				+ "PV1|1|I|STATION1\r"
				+ "TXA|1|" + documentType + "|AP|20250101110000||20250101115000|||1234^Doktor^Dora|||" + messageId + "|||||AU|N\r"
				+ "OBX|1|ST|^MIME||application/pdf||||||F\r"
				+ "OBX|2|ED|^DOCBLOCK||^application^pdf^Base64^" + Base64.getEncoder().encodeToString(content) + "||||||F\r"
				+ "OBX|3|ST|^SUBJECT||Entlassungsbrief Max Muster||||||F\r");
	}

	private static byte[] document(String uniqueIdEnd) {
		// Returns the first stored document whose key ends with the given text, or null when none
		// does; with several matches the map's iteration order decides.
		return xds.documents.entrySet().stream().filter(e -> e.getKey().endsWith(uniqueIdEnd)).map(e -> e.getValue()).findFirst().orElse(null);
	}

	@Test
	void anMdmDocumentBecomesACdaLevel1AndAnUnknownDocumentTypeIsRefused() throws Exception {
		byte[] pdf = "%PDF-1.4 Entlassungsbrief".getBytes(StandardCharsets.US_ASCII);
		// The type DS is expected to come out as LOINC 11490-0, as checked below.
		Message ack = adapter.connection.getInitiator().sendAndReceive(mdm("DS", "MSG100", pdf));
		assertEquals("AA", new Terser(ack).get("/MSA-1"), ack.encode());

		// the document's unique id: its CDA id (of the document number TXA-12)
		byte[] stored = document("^MSG100");
		CdaConverter cda = new CdaConverter(XmlCreator.createDocument(stored));
		assertEquals("11490-0", cda.getTypeCode());
		assertEquals("Entlassungsbrief Max Muster", cda.getTitle());
		assertTrue(cda.getTemplateIds().stream().anyMatch(t -> "1.3.6.1.4.1.19376.1.2.20".equals(t.getRoot())));
		// The PDF must survive unchanged: Base64 in OBX-5, again Base64 in the non-XML body.
		assertArrayEquals(pdf, Base64.getDecoder().decode(cda.getNonXmlBody().getObjMultimedia().getEncodedContent()));

		// a document type without mapping: the handler's error, nothing submitted
		Message refused = adapter.connection.getInitiator().sendAndReceive(mdm("XX", "MSG101", pdf));
		assertEquals("AE", new Terser(refused).get("/MSA-1"));
		// The refusal carries the handler's error text, shown in full if it is missing.
		assertTrue(refused.encode().contains("[hl7v2adapters-22] Unexpected Error"), refused.encode());
		assertNull(document("^MSG101"));
	}

	@Test
	void aDocumentWithoutConfidentialityGetsTheDefaultCode() throws Exception {
		Message mdm = mdm("DS", "MSG103", "%PDF-1.4 Befund".getBytes(StandardCharsets.US_ASCII));
		// With TXA-18 blank the document must still get confidentiality N.
		new Terser(mdm).set("/TXA-18", "");
		Message ack = adapter.connection.getInitiator().sendAndReceive(mdm);
		assertEquals("AA", new Terser(ack).get("/MSA-1"), ack.encode());
		assertEquals("N", new CdaConverter(XmlCreator.createDocument(document("^MSG103"))).getConfidentialityCode());
	}

	@Test
	void anOruResultBecomesAnXdLabReport() throws Exception {
		// One result: OBR-4 18719-5 chemistry, one numeric OBX of 95 mg/dL with range 70-110.
		Message ack = adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(
				"MSH|^~\\&|LIS|1.2.3.9|V2ADP|HUB|20250102080000||ORU^R01^ORU_R01|LAB200|P|2.5\r"
				+ "PID|1||4711^^^KIS&1.2.3.9&ISO^PI||Muster^Max||19700101|M\r"
				+ "PV1|1|O\r"
				+ "ORC|RE|ORD1^LIS|FIL1^LAB||CM\r"
				+ "OBR|1|ORD1^LIS|FIL1^LAB|18719-5^Chemistry studies^LN|||20250102070000|||||||||||||||20250102080000|||F\r"
				+ "OBX|1|NM|2345-7^Glucose^LN||95|mg/dL^mg/dL^UCUM|70-110|N|||F\r"));
		assertEquals("AA", new Terser(ack).get("/MSA-1"), ack.encode());

		CdaConverter cda = new CdaConverter(XmlCreator.createDocument(document("^LAB200")));
		assertEquals("11502-2", cda.getTypeCode());
		assertTrue(cda.getTemplateIds().stream().anyMatch(t -> "1.3.6.1.4.1.19376.1.3.3".equals(t.getRoot())));
		// The first section must be a LaboratorySpeciality, otherwise the cast throws
		// ClassCastException.
		LaboratorySpeciality chemistry = (LaboratorySpeciality) cda.getSectionList().get(0);
		// Takes the first entry, its first organizer and that organizer's first observation: the
		// single glucose OBX.
		Observation glucose = chemistry.getEntryList().get(0).getObservationOrganizerList().get(0).getObservationList().get(0);
		assertEquals("2345-7", glucose.getObservationType().getCode());
		assertEquals("95", glucose.getObservationValueList().get(0).getValue().getDisplay());
		// the narrative table of the level 2 template
		assertTrue(chemistry.getNarrativeText().contains("Glucose"), chemistry.getNarrativeText());
	}

	@Test
	void documentKeysInTheFirstComponentOfObx3AreRead() throws Exception {
		byte[] pdf = "%PDF-1.4 Befund".getBytes(StandardCharsets.US_ASCII);
		// Here MIME, DOCBLOCK and SUBJECT are the first component of OBX-3, not the second as in
		// mdm.
		Message ack = adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(
				"MSH|^~\\&|KIS|1.2.3.9|V2ADP|HUB|20250101120000||MDM^T02^MDM_T02|MSG102|P|2.5\r"
				+ "EVN|T02|20250101120000\r"
				+ "PID|1||4711^^^KIS&1.2.3.9&ISO^PI||Muster^Max||19700101|M\r"
				+ "PV1|1|I|STATION1\r"
				+ "TXA|1|DS|AP|20250101110000||20250101115000|||1234^Doktor^Dora|||MSG102|||||AU|N\r"
				+ "OBX|1|ST|MIME||application/pdf||||||F\r"
				+ "OBX|2|ED|DOCBLOCK||^application^pdf^Base64^" + Base64.getEncoder().encodeToString(pdf) + "||||||F\r"
				+ "OBX|3|ST|SUBJECT||Befund Max Muster||||||F\r"));
		assertEquals("AA", new Terser(ack).get("/MSA-1"), ack.encode());
		CdaConverter cda = new CdaConverter(XmlCreator.createDocument(document("^MSG102")));
		assertEquals("Befund Max Muster", cda.getTitle());
		assertArrayEquals(pdf, Base64.getDecoder().decode(cda.getNonXmlBody().getObjMultimedia().getEncodedContent()));
	}

	@Test
	void everyValueOfANumericResultIsKeptAndItsTimeKeepsItsOffset() throws Exception {
		// OBX-5 repeats the value as 95~97 and OBX-14 gives 06:30 with offset +0500.
		Message ack = adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(
				"MSH|^~\\&|LIS|1.2.3.9|V2ADP|HUB|20250102080000||ORU^R01^ORU_R01|LAB201|P|2.5\r"
				+ "PID|1||4711^^^KIS&1.2.3.9&ISO^PI||Muster^Max||19700101|M\r"
				+ "PV1|1|O\r"
				+ "ORC|RE|ORD2^LIS|FIL2^LAB||CM\r"
				+ "OBR|1|ORD2^LIS|FIL2^LAB|18719-5^Chemistry studies^LN|||20250102070000|||||||||||||||20250102080000|||F\r"
				+ "OBX|1|NM|2345-7^Glucose^LN||95~97|mg/dL^mg/dL^UCUM|70-110|N|||F|||20250102063000+0500\r"));
		assertEquals("AA", new Terser(ack).get("/MSA-1"), ack.encode());

		CdaConverter cda = new CdaConverter(XmlCreator.createDocument(document("^LAB201")));
		LaboratorySpeciality chemistry = (LaboratorySpeciality) cda.getSectionList().get(0);
		Observation glucose = chemistry.getEntryList().get(0).getObservationOrganizerList().get(0).getObservationList().get(0);
		// Both repetitions become values, in order: index 0 is 95, index 1 is 97.
		assertEquals(2, glucose.getObservationValueList().size());
		assertEquals("97", glucose.getObservationValueList().get(1).getValue().getDisplay());
		// 06:30 at +0500 is 01:30 UTC, whatever the server's own zone
		assertEquals(Instant.parse("2025-01-02T01:30:00Z"), glucose.getEffectiveTime().toInstant());
	}
}
