/*
 * Tests the forms plugin end to end through one servlet and one user session shared by all tests.
 * The tests query, retrieve, submit and archive forms, then check what rfd received and which
 * audit messages arrived. Setup order matters: cfg gets rfd and the audit repository before
 * deploy, and the servlet is built only after deploy. Because rfd's lists and the audit messages
 * keep growing over all tests, each test counts them first or reads the last entry, so the tests
 * don't depend on their order.
 */
package com.lanbelor.ehr.base.plugin.forms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.atna.repository.AuditRepositoryStandIn;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.forms.converter.CdaManipulator;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.server.EhrRS_FormsImpl;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.rfd.standin.RfdFormManagerStandIn;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The forms plugin as the web app runs it: found by its PluginCfg.xml, configured by its entry of cs/EhrBase.xml (its
 * form manager, receiver and archiver pointing at the RFD stand-in of the test), called through its RPC servlet; its
 * audits go to the audit repository stand-in.
 */
class FormsEBPTest {

	/** The vital signs form of the form manager's shipped forms, filled in. */
	private static final String FORM = "<form xmlns=\"urn:example:forms\" id=\"vitals\"><field name=\"weight\" unit=\"kg\">72</field></form>";

	private static EhrApplication app;
	private static RfdFormManagerStandIn rfd;
	private static AuditRepositoryStandIn audits;
	private static EhrBaseTestCfg cfg;
	private static TestServlet servlet;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		rfd = new RfdFormManagerStandIn(0);
		// Hands rfd to cfg together with the address named in the configuration and rfd's own
		// address under /rfd/.
		cfg.standIn(rfd, "http://localhost:8146/rfd/", rfd.url("/rfd/"));
		// the audit repository on the port of the audit repository client's configuration
		audits = cfg.start(new AuditRepositoryStandIn(AuditRepositoryClientConfiguration.getInstance().getPort()));
		app = cfg.deploy();
		// Must come after deploy, because the servlet's constructor adds its session to app.
		// forms-1 is also the id of the HTTP session in its request.
		servlet = new TestServlet("forms-1");
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** The RPC servlet serving the request of an HTTP session whose EHR session has a user. */
	static class TestServlet extends EhrRS_FormsImpl {
		private static final long serialVersionUID = 1L;

		TestServlet(String httpSessionId) throws Exception {
			EhrSessionBase session = new EhrPlainSession(httpSessionId);
			// The session gets a user with organisation 1.2.3.org before it is added to app, so
			// servlet calls find a session that has a user.
			session.setUsr(new PdqUser("1.2.3.org"));
			app.addEhrSession(session);
			init(FakeServlet.config(Map.of()));
			// A fresh ThreadLocal holding one request of HTTP session forms-1. Only calls made on
			// the thread that built the servlet see this request.
			perThreadRequest = new ThreadLocal<>();
			perThreadRequest.set(FakeServlet.request(FakeServlet.session(httpSessionId), Map.of("user-agent", "gwt-test")));
		}
	}

	/** A patient with a local id and an id of the XDS affinity domain. */
	private static EhrPatientClientDto patient() {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("Formular");
		patient.setGivenName("Franz");
		// H-700 is the local id and X-700 the one flagged as local XDS. The query test expects
		// H-700 in the prepopulation data and X-700 in the audit.
		patient.addPid(pid("H-700", "1.2.3.4.1"));
		EhrPIDClientDto xds = pid("X-700", "1.2.3.4.2");
		xds.setFlagLocalXDS();
		patient.addPid(xds);
		return patient;
	}

	private static EhrPIDClientDto pid(String id, String domain) {
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(new EhrDomainClientDto());
		pid.getDomain().setAuthUniversalID(domain);
		pid.getDomain().setAuthUniversalIDType("ISO");
		return pid;
	}

	/** The next audit message the repository receives. */
	private static String nextAudit(int before) throws Exception {
		// Waits, with a limit of 5000, until before + 1 messages exist and returns the first one
		// after the count. For example, with before = 3 it waits for 4 messages and returns index
		// 3.
		return audits.awaitMessages(before + 1, 5000).get(before);
	}

	@Test
	void formIsQueriedWithThePatientsPrepopulationData() throws Exception {
		int before = audits.messages().size();

		String url = servlet.queryForm(new QueryFormRq(patient(), null, "vitals", false, null, null)).getURL();
		assertTrue(url.startsWith(rfd.url("/forms/vitals?prepopURL=")), url);

		// The last entry is the data this query sent, since earlier tests may have added entries
		// before it.
		String prepop = rfd.prepopData.get(rfd.prepopData.size() - 1);
		assertTrue(prepop.contains("ClinicalDocument") && prepop.contains("Formular") && prepop.contains("extension=\"H-700\""), prepop);
		String audit = nextAudit(before);
		assertTrue(audit.contains("ITI-34") && audit.contains("X-700") && audit.contains("vitals"), audit);
	}

	@Test
	void encodedFormIsRetrievedAndQueriedThroughTheSessionsDataStore() throws Exception {
		for (String form : new String[] {"vitals", "referral"})
			try (InputStream shippedForm = RfdFormManagerStandIn.class.getResourceAsStream("forms/" + form + ".xml")) {
				// With true as the third argument, retrieve answers with the form's bytes, which
				// must equal the file shipped next to RfdFormManagerStandIn.
				assertArrayEquals(shippedForm.readAllBytes(), servlet.retrieveForm(new RetrieveFormRq(null, form, true, null, null)).getForm());
			}

		// The same flag on the query yields a URL that doesn't point at rfd and names an .xml
		// file.
		String url = servlet.queryForm(new QueryFormRq(patient(), null, "referral", true, null, null)).getURL();
		assertTrue(url != null && !url.startsWith(rfd.url("")) && url.contains(".xml"), url);
	}

	@Test
	void filledFormIsSubmittedAndArchived() throws Exception {
		int before = audits.messages().size();
		SubmitFormRq submit = new SubmitFormRq(FORM.getBytes(StandardCharsets.UTF_8));
		submit.setPatient(patient());
		submit.setFormID("vitals");

		assertEquals("200", servlet.submitForm(submit).getResponseCode());
		assertTrue(rfd.submitted.get(rfd.submitted.size() - 1).contains("weight"));
		assertTrue(nextAudit(before).contains("ITI-35"));

		ArchiveFormRq archive = new ArchiveFormRq(FORM.getBytes(StandardCharsets.UTF_8));
		archive.setPatient(patient());
		archive.setFormID("vitals");
		assertEquals("200", servlet.archiveForm(archive).getResponseCode());
		assertTrue(rfd.archived.get(rfd.archived.size() - 1).contains("weight"));
		// The archive audit is the second message after the count, so this assumes the submit sent
		// exactly one audit.
		assertTrue(nextAudit(before + 1).contains("ITI-36"));
	}

	@Test
	void documentWithoutNamespaceIsNoClinicalDocumentAndKeptAsItCame() throws Exception {
		byte[] document = "<ClinicalDocument><id root=\"1.2.3.4\"/></ClinicalDocument>".getBytes(StandardCharsets.UTF_8);
		// appendParentDocument returns the input bytes unchanged, as a root without a namespace
		// isn't treated as a clinical document.
		assertArrayEquals(document, new CdaManipulator(new STLSoap(), document).appendParentDocument(null, "1.2.3.4.5", null));
	}

	@Test
	void unknownFormIsRefusedByTheQueryAndAnsweredWithItsCodeByTheRetrieve() throws Exception {
		// The query throws for the unknown form, while the retrieve answers with code 400 and no
		// form.
		assertThrows(EhrException.class, () -> servlet.queryForm(new QueryFormRq(patient(), null, "F-404", false, null, null)));
		RetrieveFormRsp rsp = servlet.retrieveForm(new RetrieveFormRq(null, "F-404", true, null, null));
		assertEquals("400", rsp.getResponseCode());
		assertNull(rsp.getForm());
	}
}
