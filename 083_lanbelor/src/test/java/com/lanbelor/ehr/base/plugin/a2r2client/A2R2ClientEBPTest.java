package com.lanbelor.ehr.base.plugin.a2r2client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.a2r2.standin.A2R2ServerStandIn;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;
import com.lanbelor.ehr.base.plugin.a2r2client.gwt.remoting.server.EhrRS_A2R2ClientImpl;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hl7.fhir.r4.model.Organization;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The A2R2 client plugin as the web app runs it: found by its PluginCfg.xml, configured by its A2R2ClientEBP element
 * of the EhrBase configuration (the shipped one with the test's elements in its place: the endpoint of the A2R2 query
 * service stand-in with its shipped records, and the HPD consumer at the FHIR stand-in that names the events' sources),
 * called through its plugin interface and its RPC service.
 */
class A2R2ClientEBPTest {

	private static EhrApplication app;
	private static A2R2ServerStandIn a2r2;
	private static FhirServerStandIn hpd;
	private static EhrBaseTestCfg cfg;
	/** The patient of the shipped records (two records of two sources). */
	private static final String PATIENT = "1234010380^^^&1.2.40.0.10.1.4.3.1&ISO";

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		hpd = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/hpd"));
		Organization organization = new Organization();
		organization.setName("Klinikum Nord");
		organization.addIdentifier().setSystem("urn:oid:1.2.276.0.76.3.1.254").setValue("1.2.40.0.34.99.1");
		hpd.create(organization);
		// the A2R2 query service stand-in with its shipped records
		a2r2 = cfg.start(new A2R2ServerStandIn(0, null));
		// the log-in's STS: its identity assertions name their attributes' FriendlyNames
		StsKeyStore.ensure();
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		app = cfg.plugin("<A2R2ClientEBP key=\"A2R2ClientEBP\"><WSE key=\"a2r2Endpoint\" url=\"" + a2r2.url() + "\"/></A2R2ClientEBP>")
				.plugin("<HpdConsumerEBP key=\"HpdConsumerEBP\" fhirVersion=\"R4\"><WSE key=\"hpdConsumerUrl\" url=\"" + hpd.url() + "\"/></HpdConsumerEBP>").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * A session whose user holds, for the repository, a SAML assertion with the given attribute (friendly name and value).
	 */
	private static A2R2ClientEBPAccess plugin(String id, String friendlyName, String value) throws Exception {
		String xml = "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ID=\"a-" + id + "\" IssueInstant=\"2024-05-01T10:00:00Z\" Version=\"2.0\">"
				+ "<saml2:Issuer>idp</saml2:Issuer><saml2:AttributeStatement>"
				+ "<saml2:Attribute Name=\"urn:oasis:names:tc:xacml:2.0:resource:resource-id\" FriendlyName=\"" + friendlyName + "\">"
				+ "<saml2:AttributeValue xsi:type=\"xs:string\">" + value + "</saml2:AttributeValue></saml2:Attribute>"
				+ "</saml2:AttributeStatement></saml2:Assertion>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element assertion = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		EhrPlainSession session = new EhrPlainSession(id);
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(A2R2ClientEBPTest.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getWrappedSamlAssertionListForWSE" -> List.of(new WrappedSAMLAssertion(assertion));
					case "hashCode" -> System.identityHashCode(proxy);
					default -> null;
				}));
		app.addEhrSession(session);
		return (A2R2ClientEBPAccess) session.getPluginAccess(A2R2ClientEBPCreator.PLUGIN_NAME);
	}

	@Test
	void queryAuditEventsFindsTheRecordsOfTheFilterAndNamesTheSourcesFromTheDirectory() throws Exception {
		QueryRequest filter = new QueryRequest(PATIENT);
		filter.setDateFrom("2024-01-01T00:00:00.000Z");
		A2R2ClientEBPAccess plugin = plugin("a2r2-1", "XSPA Patient ID", "unused");

		A2R2ClientQueryAuditEventsRsp rsp = plugin.queryAuditEvents(new A2R2ClientQueryAuditEventsRq(filter), new STLSoapSysOut());

		assertEquals(2, rsp.getQueryResponse().getResultCnt());
		// a source the directory knows gets its name, an unknown one keeps its id
		assertEquals("Klinikum Nord", rsp.getQueryResponse().getAuditEvents().get(0).getSrcID());
		assertEquals("1.2.40.0.34.99.2", rsp.getQueryResponse().getAuditEvents().get(1).getSrcID());
		// no record after the date
		filter.setDateFrom("2025-01-01T00:00:00.000Z");
		assertEquals(0, plugin.queryAuditEvents(new A2R2ClientQueryAuditEventsRq(filter), new STLSoapSysOut()).getQueryResponse().getResultCnt());
	}

	/**
	 * A session logged in as the web app's log-in does, with the STS stand-in's identity assertion of a user for the
	 * patient (the XACML resource id the assertion carries, FriendlyName "XSPA Patient ID").
	 */
	private static void loggedIn(String id, String patient) throws Exception {
		EhrPlainSession session = new EhrPlainSession(id);
		app.addEhrSession(session);
		SamlAssertionLoginEBPAccess login = (SamlAssertionLoginEBPAccess) session.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
		login.loginIdentityAssertion(new IdentityAssertionLoginRequest(HealthPortalTestPages.stsAssertion("JaneDoe", "jane-secret", "Doctor", patient)), null,
				new STLSoapSysOut());
	}

	@Test
	void rpcQueryOfTheCurrentUserAsksForThePatientOfTheUsersAssertion() throws Exception {
		loggedIn("a2r2-2", PATIENT);
		EhrRS_A2R2ClientImpl servlet = new EhrRS_A2R2ClientImpl() {
			private static final long serialVersionUID = 1L;
			{
				init(FakeServlet.config(Map.of()));
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session("a2r2-2"), Map.of("user-agent", "gwt-test")));
			}
		};

		QueryRequest filter = new QueryRequest();
		filter.setPageLimit(1);

		A2R2ClientQueryAuditEventsRsp rsp = servlet.queryAuditEventsOfCurrentUser(new A2R2ClientQueryAuditEventsRq(filter));

		// the client's filter is kept, the patient is the one of the assertion
		assertEquals(1, rsp.getQueryResponse().getAuditEvents().size());
		assertEquals(PATIENT, rsp.getQueryResponse().getAuditEvents().get(0).getPatID());
	}

	@Test
	void anAssertionWithoutPatientOrAFailedQueryIsAnError() throws Exception {
		A2R2ClientEBPAccess noPatient = plugin("a2r2-3", "XSPA Subject", "someone");
		A2R2ClientEBPAccess failing = plugin("a2r2-4", "XSPA Patient ID", "P-1");
		QueryRequest badDate = new QueryRequest();
		badDate.setDateFrom("yesterday");

		assertThrows(EhrException.class, () -> noPatient.queryAuditEventsOfCurrentUser(new A2R2ClientQueryAuditEventsRq(new QueryRequest()), new STLSoapSysOut()));
		assertThrows(EhrException.class, () -> failing.queryAuditEventsOfCurrentUser(new A2R2ClientQueryAuditEventsRq(badDate), new STLSoapSysOut()));
	}
}
