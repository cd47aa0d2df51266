package com.lanbelor.healthportal.remoteaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.auth0.jwt.algorithms.Algorithm;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Enumerations.AdministrativeGender;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped HealthPortalRemoteAccess configuration deployed with the web application by its web.xml (the susi host's web
 * deployment) on the EHR application of the tests, its browser logged in by the web app's JWT log-in: the caller's EHR session (of its HTTP session) has the PDQ consumer (PDQm at a FHIR server stand-in) and the
 * ADT source plugin (the host's PIX V3 client stand-in).
 */
class HealthPortalRemoteAccessServiceTest {

	private static EhrApplication app;
	private static FhirServerStandIn fhir;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static Algorithm sts;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir"));
		// the ADT source feeds the HL7 v3 PIX/PDQ stand-in
		V3ManagerStandIn pixManager = new V3ManagerStandIn();
		cfg.standIn(pixManager, "http://localhost:8095/pixpdq", pixManager.url());
		// the shipped PDQ consumer asks the FHIR server stand-in; the ADT source answers the fed patient without requery
		app = cfg.replaceAll("(?s)<PdqV3Client .*?</FhirClient>", "<FhirClient key=\"pdqm\"><WSE key=\"pdqmServer\" url=\"" + fhir.url() + "\"/></FhirClient>")
				.replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">")
				.replace("pdqRequeryAfterFeed=\"true\"", "pdqRequeryAfterFeed=\"false\"").deploy();
		Patient patient = new Patient();
		patient.addName().setFamily("Fern").addGiven("Frieda");
		patient.setGender(AdministrativeGender.FEMALE);
		patient.setBirthDateElement(new org.hl7.fhir.r4.model.DateType("1980-01-02"));
		patient.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue("A123456789");
		fhir.create(patient);

		// deployed with the web application by its web.xml (SusiServices), logged in by the web app's JWT log-in
		web = WebAppTestServer.start();
		sts = StsKeyStore.algorithm();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static HttpResponse<String> get(HttpClient client, String kvnr, String dob) throws Exception {
		String query = "kvnr=" + URLEncoder.encode(kvnr, StandardCharsets.UTF_8) + "&dob=" + dob + "&givenName=Frieda&familyName=Fern&action=open&secret=x";
		return client.send(HttpRequest.newBuilder(URI.create(web.url("/remoteaccess?" + query))).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Logs the browser's HTTP session in with the web app's JWT log-in (a JWT of the STS). */
	private static void logIn(HttpClient client) throws Exception {
		HttpResponse<String> login = web.post(client, "/rest/SamlAssertionLogin/login", "application/json",
				"{\"jwtBase64\":\"" + StsKeyStore.jwt(sts, "JaneDoe", "Jane Doe", "Doctor") + "\"}");
		assertEquals(200, login.statusCode(), login.body());
	}

	@Test
	void loggedInLinkFeedsThePatientLocallyAndRedirectsWithTheAllowedParameters() throws Exception {
		HttpClient client = WebAppTestServer.client();
		// without a log-in of the browser's session (its EHR session has no user) the link is refused
		assertTrue(get(client, "1.2.3.4.3|A123456789", "19800102").statusCode() >= 400);
		logIn(client);

		HttpResponse<String> rsp = get(client, "1.2.3.4.3|A123456789", "19800102");

		assertEquals(302, rsp.statusCode(), rsp.body());
		String location = rsp.headers().firstValue("Location").get();
		assertTrue(location.startsWith("http://localhost:8080/PatientPortal.html?"), location);
		assertTrue(location.contains("kvnr=1.2.3.4.3%7CA123456789") && location.contains("action=open") && location.contains("isRemote=true"), location);
		assertTrue(!location.contains("secret") && !location.contains("givenName"), location);
		// the patient of the regional domain was fed with a new id of the local working domain
		List<PatID> linked = adtSourcePix().queryForIdentfiers(new PatIdImpl("A123456789^^^&1.2.3.4.3&ISO"), (String[]) null, new STLSoapSysOut(), null).getIDs();
		assertTrue(linked.stream().anyMatch(id -> "1.2.3.4.1".equals(id.getDomain()) && id.getID().startsWith("H")), linked.toString());
	}

	@Test
	void errorsAreAnsweredWithTheirHttpStatus() throws Exception {
		HttpClient client = WebAppTestServer.client();
		// malformed parameters
		assertEquals(400, get(client, "1.2.3.4.3|A123456789", "1980-01-02").statusCode());
		assertEquals(400, get(client, "A123456789", "19800102").statusCode());
		logIn(client);
		// no patient for the KVNR
		assertEquals(404, get(client, "1.2.3.4.3|B987654321", "19800102").statusCode());
	}

	private static PixV3ClientResource adtSourcePix() throws Exception {
		List<PixV3ClientResource> pix = new ArrayList<PixV3ClientResource>();
		((COB) app.getEhrBaseService()).findObjects(new COBIteratorFilterClass(PixV3ClientResource.class), pix, true);
		return pix.stream().filter(p -> "AdtSourceEBP".equals(p.getParent().getKey())).findFirst().get();
	}
}
