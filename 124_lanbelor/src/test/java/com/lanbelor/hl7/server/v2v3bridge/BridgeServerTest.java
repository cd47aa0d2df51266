package com.lanbelor.hl7.server.v2v3bridge;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bridge servers with a v3 stand-in on localhost: each v2 message becomes the v3 message of its
 * job, the stand-in's answer comes back as v2.
 */
class BridgeServerTest {

	/**
	 * The %s takes MSH-9, the message type. MSH-3 SRC is the sending application, which comes back
	 * as the v3 sender device id. MSH-10 MSG1 is the control id that the ack echoes in MSA-2.
	 */
	private static final String MSH = "MSH|^~\\&|SRC|FAC|BRIDGE|RFAC|20250101120000||%s|MSG1|P|2.5\r";
	private static final String PID = "PID|1||4711^^^HOSP&1.2.3.4&ISO^PI||Muster^Max||19700101|M|||Hauptstr. 1^^Wien^^1010^AT\r";

	private V3ManagerStandIn v3;
	private DeviceConfiguration cfg;
	private HapiContext hapi;

	@BeforeEach
	void start() throws Exception {
		v3 = new V3ManagerStandIn();
		cfg = new DeviceConfiguration();
		cfg.setDeviceName("BRIDGE");
		cfg.setEndpoint(v3.url());
		hapi = new DefaultHapiContext();
		// Validation is switched off so the parser takes the hand-written ER7 as it stands.
		hapi.setValidationContext(ValidationContextFactory.noValidation());
	}

	@AfterEach
	void stop() throws Exception {
		v3.close();
		hapi.close();
	}

	/**
	 * Returns the server's v2 reply to the parsed message.
	 */
	private Message send(BridgeServer server, String er7) throws Exception {
		return server.processMessage(hapi.getPipeParser().parse(er7));
	}

	@Test
	void pixFeedAddsAndMergesPatients() throws Exception {
		PIXManager pix = new PIXManager(cfg);
		Terser ack = new Terser(send(pix, String.format(MSH, "ADT^A01^ADT_A01") + "EVN|A01|20250101120000\r" + PID + "PV1|1|I\r"));
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("MSG1", ack.get("/MSA-2"));
		PRPAIN201301UV02 added = (PRPAIN201301UV02) v3.received.get(0);
		assertEquals("4711", added.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient().getId().get(0).getExtension());
		assertEquals("SRC", added.getSender().getDevice().getId().get(0).getExtension());

		ack = new Terser(send(pix, String.format(MSH, "ADT^A40^ADT_A39") + "EVN|A40|20250101120000\r" + PID + "MRG|0815^^^HOSP&1.2.3.4&ISO\r"));
		assertEquals("AA", ack.get("/MSA-1"));
		PRPAIN201304UV02.RegistrationEvent merge = ((PRPAIN201304UV02) v3.received.get(1)).getControlActProcess().getSubject().get(0).getRegistrationEvent();
		assertEquals("4711", merge.getSubject1().getPatient().getId().get(0).getExtension());
		assertEquals("0815", merge.getReplacementOf().get(0).getPriorRegistration().getSubject1().getPriorRegisteredRole().getId().get(0).getExtension());
	}

	@Test
	void pixQueryAnswersAllIdsOfThePatient() throws Exception {
		PIXManager pix = new PIXManager(cfg);
		send(pix, String.format(MSH, "ADT^A01^ADT_A01") + "EVN|A01\r" + PID.replace("^PI|", "^PI~4711-B^^^OTHER&1.2.3.99&ISO^PI|") + "PV1|1|I\r");
		// The Q23 query is for 4711 in HOSP. The reply is RSP^K23 with both ids as PID-3
		// repetitions in feed order, QAK-2 OK, and QPD-2 echoing the query tag Q-1.
		Message rsp = send(pix, String.format(MSH, "QBP^Q23^QBP_Q21")
				+ "QPD|IHE PIX Query|Q-1|4711^^^HOSP&1.2.3.4&ISO\rRCP|I\r");
		Terser t = new Terser(rsp);
		assertEquals("RSP", t.get("/MSH-9-1"));
		assertEquals("K23", t.get("/MSH-9-2"));
		assertEquals("AA", t.get("/MSA-1"));
		assertEquals("OK", t.get("/QAK-2"));
		assertEquals("Q-1", t.get("/QPD-2"));
		assertEquals("4711", t.get("/QUERY_RESPONSE/PID-3(0)-1"));
		assertEquals("4711-B", t.get("/QUERY_RESPONSE/PID-3(1)-1"));
		assertEquals("1.2.3.99", t.get("/QUERY_RESPONSE/PID-3(1)-4-2"));
		// An id that was never fed gives QAK-2 NF, not an error.
		assertEquals("NF", new Terser(send(pix, String.format(MSH, "QBP^Q23^QBP_Q21") + "QPD|IHE PIX Query|Q-3|0815^^^HOSP&1.2.3.4&ISO\rRCP|I\r")).get("/QAK-2"));
	}

	@Test
	void pdqQueryFindsPatientsAndCancels() throws Exception {
		PIXManager pix = new PIXManager(cfg);
		send(pix, String.format(MSH, "ADT^A01^ADT_A01") + "EVN|A01\r" + PID + "PV1|1|I\r");
		// The second patient has the same family name but is female. The PDQ query for Muster and
		// sex M therefore matches one patient, and QAK-4 counts 1.
		send(pix, String.format(MSH, "ADT^A01^ADT_A01") + "EVN|A01\r" + PID.replace("4711", "4712").replace("|M|", "|F|") + "PV1|1|I\r");
		PDQSupplier pdq = new PDQSupplier(cfg);
		// QPD-3 holds two field=value pairs separated by ~. RCP-2 10^RD limits the answer to 10
		// records.
		Terser t = new Terser(send(pdq, String.format(MSH, "QBP^Q22^QBP_Q21")
				+ "QPD|IHE PDQ Query|Q-2|@PID.5.1^Muster~@PID.8^M\rRCP|I|10^RD\r"));
		assertEquals("K22", t.get("/MSH-9-2"));
		assertEquals("AA", t.get("/MSA-1"));
		assertEquals("1", t.get("/QAK-4"));
		assertEquals("Muster", t.get("/QUERY_RESPONSE(0)/PID-5-1"));
		assertEquals("4711", t.get("/QUERY_RESPONSE(0)/PID-3-1"));
		assertEquals("@PID.5.1", t.get("/QPD-3(0)-1"));

		// QID-1 Q-2 names the PDQ query above. The cancel goes out as the last v3 message, a
		// continuation with status aborted for that query id.
		Terser cancel = new Terser(send(pdq, String.format(MSH, "QCN^J01^QCN_J01") + "QID|Q-2|IHE PDQ Query\r"));
		assertEquals("AA", cancel.get("/MSA-1"));
		QUQIIN000003UV01Type sent = (QUQIIN000003UV01Type) v3.received.get(v3.received.size() - 1);
		assertEquals("aborted", sent.getControlActProcess().getQueryContinuation().getStatusCode().getCode());
		assertEquals("Q-2", sent.getControlActProcess().getQueryContinuation().getQueryId().getExtension());
	}

	@Test
	void encounterTransferChangesLocation() throws Exception {
		Terser ack = new Terser(send(new PEConsumer(cfg), String.format(MSH, "ADT^A02^ADT_A02") + "EVN|A02|20250101120000\r" + PID
				+ "PV1|1|I|STAT2^R2^B1^&1.2.3.5|||STAT1^R1^B3^&1.2.3.5|||||||||||||V-1^^^HOSP&1.2.3.4&ISO\r"));
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("A02", ack.get("/MSH-9-2"));
		PRPAIN302011UV02 changed = (PRPAIN302011UV02) v3.received.get(0);
		com.lanbelor.hl7v3.ws.common.EncounterEvent encounter = changed.getControlActProcess().getSubject().getEncounterEvent();
		assertEquals("V-1", encounter.getId().get(0).getExtension());
		assertEquals("IMP", encounter.getCode().getCode());
		assertEquals("STAT2^R2^B1", encounter.getLocation().get(0).getServiceDeliveryLocation().getId().get(0).getExtension());
		assertEquals("completed", encounter.getLocation().get(1).getStatusCode().getCode());
	}

	@Test
	void pixUpdateNotificationIsSentAsRecordRevised() throws Exception {
		// An A31 through PIXConsumer is sent as a PRPAIN201302UV02. The family name is read
		// through the JAXBElement content of the first name part.
		Terser ack = new Terser(send(new PIXConsumer(cfg), String.format(MSH, "ADT^A31^ADT_A05") + "EVN|A31|20250101120000\r" + PID + "PV1|1|N\r"));
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("A31", ack.get("/MSH-9-2"));
		assertEquals("Muster", ((com.lanbelor.hl7v3.ws.common.EnFamily) ((javax.xml.bind.JAXBElement<?>) ((PRPAIN201302UV02) v3.received.get(0)).getControlActProcess()
				.getSubject().get(0).getRegistrationEvent().getSubject1().getPatient().getPatientPerson().getValue().getName().get(0).getContent().get(0)).getValue()).getValue());
	}

	@Test
	void unknownDomainGetsErrorAckWithoutV3Call() throws Exception {
		// Normalizing with one known source domain makes the bridge reject an id in domain 9.9.9
		// with AE, ERR-3 204 and ERR-2 segment PID, before any v3 call.
		cfg.setNormalizeIDs(true);
		cfg.setSourceDomains(Arrays.asList("^^^HOSP&1.2.3.4&ISO^PI"));
		PIXManager pix = new PIXManager(cfg);
		Terser ack = new Terser(send(pix, String.format(MSH, "ADT^A01^ADT_A01") + "EVN|A01\r"
				+ "PID|1||4711^^^OTHER&9.9.9&ISO^PI||Muster^Max\rPV1|1|I\r"));
		assertEquals("AE", ack.get("/MSA-1"));
		assertEquals("204", ack.get("/ERR-3"));
		assertEquals("PID", ack.get("/ERR-2-1"));
		assertTrue(ack.get("/ERR-8").contains("unknown domain"));
		assertTrue(v3.received.isEmpty());
		// an id without domain takes the source's default domain (MSH-3 is the namespace HOSP here)
		ack = new Terser(send(pix, String.format(MSH.replace("SRC", "HOSP"), "ADT^A01^ADT_A01") + "EVN|A01\rPID|1||4711||Muster^Max\rPV1|1|I\r"));
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("1.2.3.4", ((PRPAIN201301UV02) v3.received.get(0)).getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient()
				.getId().get(0).getRoot());
	}
}
