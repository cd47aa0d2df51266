package com.lanbelor.mdr.legacy.pdq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.soap.COBClassModelSoap;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The legacy eHI patient query: a SOAP query answered from an HL7 v3 PDQ supplier (the v3 stand-in,
 * fed with one patient).
 */
class LegacyPDQHandlerTest {

	/**
	 * query places eHIPatientRequest in this namespace.
	 */
	private static final String NS = "http://ehi.example/2005/1/eHIRequest.xsd";

	private V3ManagerStandIn supplier;
	private SusiMain<SusiBaseService> host;
	private int port;

	@BeforeEach
	void start(@TempDir Path dir) throws Exception {
		supplier = new V3ManagerStandIn(0);
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(supplier.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		// The identifier 4711 is in domain 1.2.3.4.5, which the host configuration maps to type
		// PI, so the response is expected to carry IdType PI.
		patient.addPatientId("4711", "1.2.3.4.5", null);
		patient.addPersonName("Muster", "Max", null, null);
		patient.setPersonAdministrativeGender("M");
		// The patient is fed before the host starts, so the first query can already find it.
		feed.recordAddedSend(feed.recordAddedParse(patient.getPatient(), null, null, null));
		Path file = dir.resolve("SusiMDRPdq.xml");
		// The assigning authority name PDQ of receiverDevice is what patientIsFoundById expects as
		// the receiver of the forwarded v3 query.
		Files.writeString(file, "<SusiCfg key='SusiMDRPdq'><SoapService key='pdq' host='localhost' port='0' path='/ehi'>"
				+ "<Handler key='pdq' executionClass='com.lanbelor.mdr.legacy.pdq.LegacyPDQHandler'>"
				+ "<PdqV3Client key='pdqClient'><WSE key='supplier' url='" + supplier.url() + "'/>"
				+ "<II key='receiverDevice' root='1.2.3.8' assigningAuthorityName='PDQ'/><II key='receiverOrganization' root='1.2.3.8' assigningAuthorityName='PDQORG'/></PdqV3Client>"
				+ "<Domains key='domainMapping'><Domain key='local' domain='1.2.3.4.5' type='PI'/></Domains>"
				+ "</Handler></SoapService></SusiCfg>");
		// These class models and the domains are initialised before SusiMain parses the file that
		// uses PdqV3Client, II and Domains.
		COBClassModelSoap.init();
		COBClassModelHl7Client.init();
		Domains.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiMDRPdq");
		host.start();
		// The host listens on port 0, so the real port is read from the first SusiHttpService
		// after start.
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	@AfterEach
	void stop() {
		// Both are stopped after every test, so each test gets a fresh supplier and host.
		host.stop();
		supplier.close();
	}

	private String query(String patientQuery) throws Exception {
		// The header's messageControlId M1 is expected back in the response. sendingApplication
		// APP is expected as the sender of the v3 query.
		String soap = "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'><env:Body><eHIPatientRequest xmlns='" + NS + "'>"
				+ "<header><sendingApplication>APP</sendingApplication><messageControlId>M1</messageControlId></header>" + patientQuery
				+ "</eHIPatientRequest></env:Body></env:Envelope>";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/ehi/")).header("Content-Type", "text/xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(soap)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void patientIsFoundById() throws Exception {
		String rsp = query("<Patientquery><ExtendedCompositeIdentifier><AssigningAuthority>1.2.3.4.5</AssigningAuthority>"
				+ "<IdentificationNumber>4711</IdentificationNumber></ExtendedCompositeIdentifier></Patientquery>");
		assertTrue(rsp.contains("<state>0</state>"), rsp);
		assertTrue(rsp.contains("<messageControlId>M1</messageControlId>"), rsp);
		assertTrue(rsp.contains("<LastName>Muster</LastName>"), rsp);
		assertTrue(rsp.contains("<IdType>PI</IdType>"), rsp);
		// the query is sent from the requesting application to the configured receiver
		PRPAIN201305UV02 rq = (PRPAIN201305UV02) supplier.received.stream().filter(PRPAIN201305UV02.class::isInstance).findFirst().get();
		assertEquals("APP", rq.getSender().getDevice().getId().get(0).getAssigningAuthorityName());
		assertEquals("PDQ", rq.getReceiver().get(0).getDevice().getId().get(0).getAssigningAuthorityName());
	}

	@Test
	void queryWithoutPatientqueryIsAnsweredWithError() throws Exception {
		// An empty fragment leaves out Patientquery. The handler still answers, with state -99 and
		// stateMsg AE, and echoes the control id.
		String rsp = query("");
		assertTrue(rsp.contains("<state>-99</state>") && rsp.contains("<stateMsg>AE</stateMsg>"), rsp);
		assertTrue(rsp.contains("<messageControlId>M1</messageControlId>"), rsp);
	}
}
