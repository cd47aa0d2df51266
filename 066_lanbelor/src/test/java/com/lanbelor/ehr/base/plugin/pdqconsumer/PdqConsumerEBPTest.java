/*
 * Starts an EhrBaseTestCfg with two servers on this machine: PdqSupplierStandIn for HL7 v3 PDQ and
 * XCPD queries, and a HAPI FHIR R4 FhirServerStandIn. It then adds two PdqConsumerEBP elements
 * that point at them and starts the web app last, so the plugin is configured from these elements.
 * Tests reach the plugin in one of two ways: through a logged-in HTTP client calling the EhrRS_Pdq
 * RPC service, or through plugin(), which registers a plain session with a PdqUser of an
 * organisation and asks that session for the plugin access. The supplier builds its answer from
 * the queried family name, so names such as Fault select its error path, and its received list
 * shows what was actually sent.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.PIX_PDQ_Connector;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.server.EhrRS_PdqMockImpl;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.thread.PdqThread;
import com.lanbelor.ehr.base.plugin.pdqconsumer.thread.PdqThreadRq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PDQ consumer plugin as the web app runs it: found by its PluginCfg.xml, configured by its
 * PdqConsumerEBP elements of the EhrBase configuration (the shipped one with the test's elements added,
 * pointing at the stand-ins on this machine), queried through its RPC service by a user of the web app's own
 * log-in and through its handlers.
 */
class PdqConsumerEBPTest {

	/**
	 * Shared by all tests and set once in start; app is fetched only after webApp() has returned.
	 */
	private static EhrApplication app;
	private static PdqSupplierStandIn pdq;
	private static FhirServerStandIn fhir;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	/**
	 * The domain list inserted into both PdqConsumerEBP elements. The patientFlagDomains entry has
	 * displayLabel XDS, the same key under which the HL7 test reads the XDS id from
	 * getPatientFlags.
	 */
	private static final String DOMAINS = "<EhrDomains key=\"EhrDomains\">"
			+ "<Domain key=\"localWorkingDomain\" domain=\"1.2.3.4.1\" nameSpace=\"HOSP\" domainType=\"ISO\" patientIDType=\"PI\" display=\"Hospital\"/>"
			+ "<Domain key=\"localXdsDomain\" domain=\"1.2.3.4.2\" nameSpace=\"XDS\" domainType=\"ISO\" patientIDType=\"XDS\" display=\"Affinity domain\"/>"
			+ "<Domain key=\"regionalDomain\" domain=\"1.2.3.4.3\" nameSpace=\"REG\" domainType=\"ISO\" patientIDType=\"LG_ID\" display=\"Region\"/>"
			+ "<Domains key=\"patientFlagDomains\"><Domain key=\"flagXds\" domain=\"1.2.3.4.2\" displayLabel=\"XDS\"/></Domains>"
			+ "</EhrDomains>";

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Both servers are started before the elements are written, because their URLs are part of
		// those elements.
		pdq = cfg.start(new PdqSupplierStandIn());
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir"));
		// the test's PDQ consumer takes the place of the shipped one
		cfg.plugin("<PdqConsumerEBP key=\"PdqConsumerEBP\" useDomainsAsReturnDoms=\"false\" algorithm=\"QARA\" nameTypeCode=\"L\">" + DOMAINS
				+ "<PdqV3Client key=\"pdq\"><WSE key=\"pdqSupplier\" url=\"" + pdq.url("pdq") + "\"/></PdqV3Client>"
				+ "<XcpdV3Client key=\"xcpd\"><WSE key=\"gateway\" url=\"" + pdq.url("xcpd") + "\"/></XcpdV3Client>"
				+ "<PixV3Client key=\"pix\"><Resource key=\"link1\" ids=\"P-1^^^&amp;1.2.3.4.1&amp;ISO|X-1^^^&amp;1.2.3.4.2&amp;ISO\"/></PixV3Client>"
				+ "<Communities key=\"Communities\"><Community key=\"remote\" communityID=\"2.16.99.1\" local=\"false\"><Domains key=\"remoteDomains\">"
				+ "<Domain key=\"rpi\" domain=\"1.2.3.4.1\" patientIDType=\"PI\"/><Domain key=\"rxds\" domain=\"1.2.3.4.2\" patientIDType=\"XDS\"/>"
				+ "</Domains></Community></Communities>"
				+ "</PdqConsumerEBP>")
				.plugin("<PdqConsumerEBP key=\"PdqConsumerEBP.1.2.3.fhir\" useDomainsAsReturnDoms=\"true\" algorithm=\"QARA\" protocol=\"FHIR\">" + DOMAINS
				+ "<FhirClient key=\"fhir\"><WSE key=\"fhirServer\" url=\"" + fhir.url() + "\"/></FhirClient>"
				+ "</PdqConsumerEBP>");
		// Runs after both plugin calls, so the web app reads the configuration with the test's
		// elements already added.
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Each call registers a new session under the given id, so each test uses its own id, such as
	 * pdq-s2 or pdq-s3.
	 */
	private static PdqConsumerEBPAccess plugin(String id, String organisation) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		session.setUsr(new PdqUser(organisation));
		return (PdqConsumerEBPAccess) session.getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
	}

	/**
	 * The sex of one blank lets the HL7 test check that a blank sex is left out of the query that
	 * is sent.
	 */
	private static EhrPatientRq query(String family) {
		EhrPatientClientDto filter = new EhrPatientClientDto();
		filter.setFamilyName(family);
		filter.setSex(" ");
		return new EhrPatientRq(filter);
	}

	/**
	 * Picks the first id whose domain universal id equals domain. If no such id exists,
	 * orElseThrow fails the test with NoSuchElementException instead of letting a null through.
	 */
	private static EhrPIDClientDto pid(EhrPatientClientDto patient, String domain) {
		return patient.getPid().stream().filter(p -> domain.equals(p.getDomain().getAuthUniversalID())).findFirst().orElseThrow();
	}

	/**
	 * Two queries go through the same logged-in client. With the consumer set to null the plugin
	 * chooses it, and the pixClient value pixA must come back unchanged on each found patient.
	 */
	@Test
	void hl7QueryOfTheLoggedInUserFindsThePatientsOfTheSupplierAndFlagsTheirIds() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "MaxMuster", "Max Muster", "Doctor");
		for (String family : new String[] { "Muster", "Fern" }) {
			EhrPatientRq rq = query(family);
			rq.setPdqConsumer(null);
			rq.setPixClient("pixA");

			EhrPatientRsp rsp = (EhrPatientRsp) web.call(user, EhrRS_Pdq.class, "queryForPatients", rq);

			assertEquals(1, rsp.getResponseData().size());
			EhrPatientClientDto patient = rsp.getResponseData().get(0);
			assertEquals(family, patient.getFamilyName());
			assertEquals("pixA", patient.getPixClient());
			// Follows the supplier's naming rule: Fern gives P-Fern in 1.2.3.4.1 and X-Fern in
			// 1.2.3.4.2.
			assertEquals("P-" + family, pid(patient, "1.2.3.4.1").getPatientID());
			assertTrue(flagged(pid(patient, "1.2.3.4.1"), EhrPIDClientDto.FLAG_LOCAL_PI));
			assertTrue(flagged(pid(patient, "1.2.3.4.2"), EhrPIDClientDto.FLAG_XDS));
			assertEquals("X-" + family, patient.getPatientFlags().get("XDS"));
			assertNull(rsp.getQueryError());
		}
		// the configured name type code is sent, the blank sex is not
		assertEquals(1, pdq.received.get(pdq.received.size() - 1).getControlActProcess().getQueryByParameter().getParameterList().getLivingSubjectName().size());
		assertTrue(pdq.received.get(pdq.received.size() - 1).getControlActProcess().getQueryByParameter().getParameterList().getLivingSubjectAdministrativeGender().isEmpty());
		// a supplier's error comes back as the answer's query error
		EhrPatientRsp fault = (EhrPatientRsp) web.call(user, EhrRS_Pdq.class, "queryForPatients", query("Fault"));
		// The Fault query is sent without the loop's pdqConsumer and pixClient settings, yet it
		// still yields no patients and a query error rather than an exception.
		assertEquals(0, fault.getResponseData().size());
		assertEquals("QE-DEMO", fault.getQueryError().getQueryErrorCode().getCode());
	}

	@Test
	void xcpdQueryFlagsTheIdsOfTheRemoteCommunity() throws Exception {
		EhrPatientRq rq = query("Fern");
		rq.setXcpd(true);

		EhrPatientClientDto patient = plugin("pdq-s2", "1.2.3.org").queryPatients(rq, null, new STLSoapSysOut()).getResponseData().get(0);

		assertEquals("2.16.99.1", patient.getHomeCommunityId());
		assertTrue(flagged(pid(patient, "1.2.3.4.1"), EhrPIDClientDto.FLAG_REMOTE_PI_PID));
		assertTrue(flagged(pid(patient, "1.2.3.4.2"), EhrPIDClientDto.FLAG_REMOTE_XDS_PID));
	}

	/**
	 * Three outcomes on one access: a supplier error comes back inside the answer, while an
	 * unknown query algorithm or an unknown named pdqConsumer throws EhrException.
	 */
	@Test
	void supplierErrorComesBackAsQueryErrorAndUnknownAlgorithmFails() throws Exception {
		PdqConsumerEBPAccess access = plugin("pdq-s3", "1.2.3.org");

		EhrPatientRsp rsp = access.queryPatients(query("Fault"), null, new STLSoapSysOut());

		assertEquals(0, rsp.getResponseData().size());
		// The acknowledgement AE, the query response AE and the reason QE-DEMO come from the
		// supplier's answer to Fault; TRIG does not appear in that answer.
		assertEquals("TRIG", rsp.getQueryError().getAckTypeCode());
		assertEquals("AE", rsp.getQueryError().getQueryResponseCode());
		assertEquals("QE-DEMO", rsp.getQueryError().getQueryErrorCode().getCode());
		EhrPatientRq bad = query("Muster");
		bad.setQueryAlgorithm("NOSUCH");
		assertThrows(EhrException.class, () -> access.queryPatients(bad, null, new STLSoapSysOut()));
		EhrPatientRq named = query("Muster");
		named.setPdqConsumer("unknown");
		assertThrows(EhrException.class, () -> access.queryPatients(named, null, new STLSoapSysOut()));
	}

	/**
	 * The period and the duplicate status travel as attention lines of the sent message, keyed by
	 * code. The map below gathers them from the last received query, and pending is the text
	 * expected for RoleStatusNormal.PENDING.
	 */
	@Test
	void doubletQueryCarriesPeriodAndDuplicateStatus() throws Exception {
		DblMngQueryRq rq = new DblMngQueryRq();
		rq.setRequestData(query("Doppel").getRequestData());
		rq.setDblMngStartDate("20240101");
		rq.setDblMngEndDate("20241231");
		rq.setDuplicateStatus(RoleStatusNormal.PENDING);

		EhrPatientRsp rsp = plugin("pdq-s4", "1.2.3.org").queryDblMngPatients(rq, null, new STLSoapSysOut());

		assertEquals("Doppel", rsp.getResponseData().get(0).getFamilyName());
		HashMap<String, String> lines = new HashMap<String, String>();
		// Each attention line's value is cast to ST to read its text.
		for (MCCIMT000300UV01AttentionLine line : pdq.received.get(pdq.received.size() - 1).getAttentionLine())
			lines.put(line.getKeyWordText().getCode(), ((ST) line.getValue()).getValue());
		assertEquals("20240101", lines.get("DBLMNG_START_DATE"));
		assertEquals("20241231", lines.get("DBLMNG_END_DATE"));
		assertEquals("pending", lines.get("DUPLICATE_STATUS"));
	}

	/**
	 * The patient is stored on the FHIR server before the query. Passing a user of organisation
	 * 1.2.3.fhir to queryPatientsInternal is the only difference from the HL7 calls, and that
	 * organisation matches the key suffix of the element with protocol FHIR.
	 */
	@Test
	void fhirQueryOfTheTechnicalUserFindsThePatientsOfTheFhirServer() throws Exception {
		Patient p = new Patient();
		p.addName().setFamily("Huber").addGiven("Anna");
		p.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue("H-1");
		fhir.create(p);

		EhrPatientRsp rsp = plugin("pdq-s5", "1.2.3.org").queryPatientsInternal(query("Huber"), new PdqUser("1.2.3.fhir"), null, new STLSoapSysOut());

		assertEquals(1, rsp.getResponseData().size());
		assertEquals("Huber", rsp.getResponseData().get(0).getFamilyName());
	}

	@Test
	void pixQueryOfTheConnectorGroupsIdsByDomainAndAddsAnUnknownQueryId() throws Exception {
		// Collects every PixV3ClientResource and every Domains object from the EhrBase
		// configuration; remoteDomains, the configured community's domains, serves as the return
		// domains.
		List<PixV3ClientResource> clients = new ArrayList<PixV3ClientResource>();
		((com.lanbelor.codesystem.model.COB) app.getEhrBaseService()).findObjects(new COBIteratorFilterClass(PixV3ClientResource.class), clients, true);
		List<Domains> domains = new ArrayList<Domains>();
		((com.lanbelor.codesystem.model.COB) app.getEhrBaseService()).findObjects(new COBIteratorFilterClass(Domains.class), domains, true);
		Domains returnDomains = domains.stream().filter(d -> "remoteDomains".equals(d.getKey())).findFirst().orElseThrow();
		// the test's PDQ consumer's PIX client, configured last (the ADT source plugin has one of its own)
		PixV3ClientResource client = clients.get(clients.size() - 1);
		// The validator gets the two domains that the flag assertions refer to, and an id in
		// 1.2.3.4.1 is expected back flagged as a local PI.
		EhrPatValidator validator = new EhrPatValidator(EhrBaseCodeSystemTool.getDomain("1.2.3.4.1"), EhrBaseCodeSystemTool.getDomain("1.2.3.4.2"), 0, false, false);

		// The configured Resource link1 pairs P-1 in 1.2.3.4.1 with X-1 in 1.2.3.4.2, so P-1
		// yields ids grouped by domain universal id, one in each domain. P-9 is in no resource and
		// yields an empty map.
		HashMap<String, ArrayList<EhrPIDClientDto>> ids = PIX_PDQ_Connector.queryPIX(client, pidDto("P-1", "1.2.3.4.1"), returnDomains, validator, null, new STLSoapSysOut());
		HashMap<String, ArrayList<EhrPIDClientDto>> none = PIX_PDQ_Connector.queryPIX(client, pidDto("P-9", "1.2.3.4.1"), returnDomains, validator, null, new STLSoapSysOut());

		assertEquals("X-1", ids.get("1.2.3.4.2").get(0).getPatientID());
		assertEquals(1, ids.get("1.2.3.4.1").size());
		assertTrue(flagged(ids.get("1.2.3.4.1").get(0), EhrPIDClientDto.FLAG_LOCAL_PI));
		assertTrue(none.isEmpty());
	}

	/**
	 * Returns false when no PID type is set, without reading the int value; otherwise it tests
	 * whether the flag's bits are set in the type's int value.
	 */
	private static boolean flagged(EhrPIDClientDto pid, int flag) {
		return pid.getEhrPIDType() != null && (pid.getEhrPIDTypeIntValue() & flag) != 0;
	}

	/**
	 * Sets only the patient id and the domain universal id; every other field of the PID stays
	 * unset.
	 */
	private static EhrPIDClientDto pidDto(String id, String domain) {
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID(domain);
		pid.setDomain(dom);
		return pid;
	}

	/**
	 * exec receives a request object separate from the constructor's. For Fault it throws
	 * EhrException, unlike queryPatients, which returns the error inside the answer, and it does
	 * so even when the thread was built with a null request.
	 */
	@Test
	void threadQueryDemandsExactlyOnePatientWhenAsked() throws Exception {
		EhrSessionBase session = new EhrPlainSession("pdq-s6");
		app.addEhrSession(session);
		session.setUsr(new PdqUser("1.2.3.org"));

		EhrPatientRsp rsp = new PdqThread(new PdqThreadRq(query("Einzel"), session, false), new STLSoapSysOut())
				.exec(new PdqThreadRq(query("Einzel"), session, false));
		assertEquals(1, rsp.getResponseData().size());
		assertThrows(EhrException.class, () -> new PdqThread(null, new STLSoapSysOut()).exec(new PdqThreadRq(query("Fault"), session, false)));
	}

	@Test
	void mockServiceAnswersItsSamplePatientsWhateverTheQuery() throws Exception {
		// The only checks are a non-empty answer whose first patient has ids, whatever name is
		// asked.
		EhrPatientRsp rsp = new EhrRS_PdqMockImpl().queryForPatients(query("Anyone"));

		assertTrue(rsp.getResponseData().size() > 0);
		assertTrue(rsp.getResponseData().get(0).getPid().size() > 0);
	}
}
