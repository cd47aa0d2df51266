package com.lanbelor.ehr.base.plugin.onboarding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client.EhrRS_Onboarding;
import com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.server.EhrRS_OnboardingMockImpl;
import com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.server.EhrRS_OnboardingMockImpl2;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.saml.standin.SamlArtifactIssuerStandIn;
import com.lanbelor.sms.standin.SmsGatewayStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.dstu3.model.HealthcareService;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The onboarding plugin as the web app runs it (PluginCfg.xml, OnboardingEBP of cs/EhrBase.xml) through its RPC
 * service for a provider logged in: patients in the insurance's index (ILS, a PDQm server stand-in) are onboarded into
 * the MPI (another one, that the ADT source plugin feeds), their SMS codes sent to the SMS gateway stand-in, their
 * BPPC documents and consents submitted to the XDS registry stand-in, smart onboarding kept at the SAML artifact
 * stand-in.
 */
class OnboardingEBPTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static XdsRegistryStandIn registry;
	private static FhirServerStandIn ils;
	private static FhirServerStandIn mpi;
	private static FhirServerStandIn hpd;
	private static SmsGatewayStandIn sms;
	private static SamlArtifactIssuerStandIn artifacts;

	@BeforeAll
	static void start() throws Exception {
		// The key store must exist before the configuration below is switched to target/sts.p12
		// with alias sts.
		StsKeyStore.ensure();
		cfg = new EhrBaseTestCfg();
		registry = cfg.start(new XdsRegistryStandIn(0));
		ils = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/ils"));
		mpi = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/mpi"));
		hpd = cfg.start(new FhirServerStandIn(FhirContext.forDstu3()).start(0, "/hpd"));
		sms = cfg.start(new SmsGatewayStandIn(0));
		artifacts = cfg.start(new SamlArtifactIssuerStandIn(0));
		cfg.replace("http://localhost:8096/xds", registry.url()).replace("http://localhost:8150/hpd", hpd.url())
				.replace("http://localhost:8139/sms", sms.url()).replace("http://localhost:8138/artifact", artifacts.url())
				.replace("file=\"target/applicationcockpit.p12\" pwd=\"changeit\" alias=\"applicationcockpit\"", "file=\"target/sts.p12\" pwd=\"changeit\" alias=\"sts\"")
				// the PDQ consumer: PDQm at the MPI (its default and "mpi") and at the ILS ("ils"); the ADT source feeds the MPI
				.replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">")
				.replace("<FhirClient key=\"pdqm\"><WSE key=\"pdqmServer\" url=\"http://localhost:8106/fhir\"/></FhirClient>",
						"<FhirClient key=\"pdqm\"><WSE key=\"pdqmServer\" url=\"" + mpi.url() + "\"/></FhirClient>"
								+ "<FhirClient key=\"ils\" name=\"ils\"><WSE key=\"ilsServer\" url=\"" + ils.url() + "\"/></FhirClient>"
								+ "<FhirClient key=\"mpi\" name=\"mpi\"><WSE key=\"mpiServer\" url=\"" + mpi.url() + "\"/></FhirClient>")
				.replace("<AdtSourceEBP key=\"AdtSourceEBP\" protocol=\"SOAP\"", "<AdtSourceEBP key=\"AdtSourceEBP\" protocol=\"FHIR\"")
				.replace("<PixV3Client key=\"pix\"><WSE key=\"pixManager\" url=\"http://localhost:8095/pixpdq\"/></PixV3Client>\n\t\t</AdtSourceEBP>",
						"<FhirClient key=\"pixm\"><WSE key=\"pixmServer\" url=\"" + mpi.url() + "\"/></FhirClient>\n\t\t</AdtSourceEBP>");
		// The web app is built only after every replacement, from the changed configuration.
		app = cfg.webApp();
		// Each row is family name, given name, ISO birth date and KVNR; requests later pass the
		// same dates in compact form without dashes.
		for (String[] p : new String[][] { { "Berger", "Anna", "1980-03-15", "K2001" }, { "Huber", "Bernd", "1975-05-20", "K2002" },
				{ "Clausen", "Clara", "1990-07-01", "K2003" }, { "Dorn", "Dieter", "1965-11-30", "K2004" }, { "Ertl", "Emil", "1985-02-14", "K2005" },
				{ "Fink", "Frieda", "1995-09-09", "K2006" } }) {
			Patient patient = new Patient();
			patient.addName().setFamily(p[0]).addGiven(p[1]);
			patient.setBirthDateElement(new DateType(p[2]));
			patient.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue(p[3]);
			ils.create(patient);
		}
		// Dieter is onboarded already
		Patient onboarded = new Patient();
		onboarded.addName().setFamily("Dorn").addGiven("Dieter");
		onboarded.setBirthDateElement(new DateType("1965-11-30"));
		onboarded.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue("K2004");
		// With this record in the MPI, queryMpi and onboard are expected to refuse K2004 as
		// already present.
		onboarded.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue("H2004");
		mpi.create(onboarded);
		Organization hospital = new Organization();
		// The identifier value equals the system of the second MPI identifier above.
		hospital.addIdentifier().setSystem("urn:oid:1.2.276.0.76.3.1.254").setValue("urn:oid:1.2.3.4.1");
		hospital.setActive(true);
		hospital.setName("Hospital");
		hospital.addType().addCoding().setSystem("urn:tiani-spirit:ObjectType:hpd:technicalRole").setCode("genParticipant");
		// The id the server assigns is what links the service to the organization through
		// providedBy.
		String hospitalId = hpd.create(hospital).getIdElement().getIdPart();
		// The single healthcare service, identified as "diabetes"; a doctor's
		// queryAvailableUseCases is expected to answer exactly one use case from it, keyed
		// "acp:rsp:gen:diabetes".
		HealthcareService diabetes = new HealthcareService();
		diabetes.addIdentifier().setSystem("urn:tiani-spirit:ObjectType:hpd:technicalRole:useCase").setValue("diabetes").getType().addCoding()
				.setSystem("urn:oid:1.2.276.0.76.3.1.250.12.3.0.8.666").setCode("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9");
		diabetes.addType().addCoding().setSystem("urn:oid:1.2.276.0.76.3.1.250.12.3.0.8.666").setCode("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9");
		diabetes.setProvidedBy(new Reference("Organization/" + hospitalId));
		hpd.create(diabetes);
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** The onboarding RPC service (at /spirit/, as web.xml maps it) for a provider (or the role given) logged in by the web app's log-in. */
	private static EhrRS_Onboarding onboarding(String role) throws Exception {
		// Every call logs in afresh as the same test user with the given role, so one test can
		// compare roles.
		return app.service(WebAppLogIn.client(app, "JaneDoe", "Jane Doe", role), EhrRS_Onboarding.class);
	}

	/**
	 * Bound to QueryIlsRq so that onboard() and smart() get back their own request type and can go
	 * on setting its fields.
	 */
	private static <T extends QueryIlsRq> T patient(T rq, String kvnr, String birthDate) {
		rq.setKvnrPatientId(kvnr);
		rq.setBirthDate(birthDate);
		return rq;
	}

	@Test
	void theUseCasesAProviderCanOnboardTo() throws Exception {
		// The role decides access: Doctor gets the directory's one use case, Patient is refused
		// below.
		List<ConsentUseCase> useCases = onboarding("Doctor").queryAvailableUseCases(new QueryAvailableUseCasesRq()).getConsentUseCases();
		assertEquals(List.of("acp:rsp:gen:diabetes"), useCases.stream().map(ConsentUseCase::getKey).collect(Collectors.toList()));
		// the mocks answer their fixed use cases
		assertEquals(3, new EhrRS_OnboardingMockImpl().queryAvailableUseCases(new QueryAvailableUseCasesRq()).getConsentUseCases().size());
		assertEquals(3, new EhrRS_OnboardingMockImpl2().queryAvailableUseCases(new QueryAvailableUseCasesRq()).getConsentUseCases().size());
		// a patient may not onboard
		EhrException refused = assertThrows(EhrException.class, () -> onboarding("Patient").queryAvailableUseCases(new QueryAvailableUseCasesRq()));
		assertTrue(String.valueOf(refused).contains("No permission for this transaction!"), String.valueOf(refused));
	}

	/** The code of the last SMS to the phone ("Your onboarding code: 123456"). */
	private static String code(String phone) {
		// Strips the fixed message prefix to leave the code; it reads the newest SMS to that
		// phone, so it must follow the matching sendSms.
		return sms.last(phone).substring("Your onboarding code: ".length());
	}

	/**
	 * The id is the patient's KVNR, the key the code is kept under.
	 */
	private static SendSmsRq sms(String id, String phone) {
		SendSmsRq rq = new SendSmsRq();
		rq.setId(id);
		rq.setMobilePhoneNumber(phone);
		return rq;
	}

	private static QueryMpiRq mpi(String kvnr, String birthDate) {
		QueryMpiRq rq = new QueryMpiRq();
		rq.setKvnrPatientId(kvnr);
		rq.setBirthDate(birthDate);
		return rq;
	}

	@Test
	void smsCodesOfTwoPatientsAreSentAndVerified() throws Exception {
		EhrRS_Onboarding onboarding = onboarding("Doctor");
		// Codes for two patients are pending at once; verifying the first must not disturb the
		// second.
		onboarding.sendSms(sms("K2001", "+43 660 2001"));
		onboarding.sendSms(sms("K2002", "+43 660 2002"));
		// VerifyCodeRq takes id, code and phone, in that order.
		assertTrue(onboarding.verifyCode(new VerifyCodeRq("K2001", code("+43 660 2001"), "+43 660 2001")).isSuccessful());
		assertTrue(onboarding.verifyCode(new VerifyCodeRq("K2002", code("+43 660 2002"), "+43 660 2002")).isSuccessful());
		// a wrong code is refused
		onboarding.sendSms(sms("K2002", "+43 660 2002"));
		// Picks six digits that differ from the sent code: if the gateway sent 000000, 000001 is
		// tried, otherwise 000000.
		String wrong = code("+43 660 2002").equals("000000") ? "000001" : "000000";
		EhrException refused = assertThrows(EhrException.class, () -> onboarding.verifyCode(new VerifyCodeRq("K2002", wrong, "+43 660 2002")));
		assertTrue(String.valueOf(refused).contains("Provided verification code is invalid!"), String.valueOf(refused));
	}

	@Test
	void patientsAreFoundInTheIlsAndNotYetInTheMpi() throws Exception {
		EhrRS_Onboarding onboarding = onboarding("Doctor");
		// The ILS holds ISO dates while the request passes the compact form; finding the patient
		// shows both forms match.
		assertEquals("Berger", onboarding.queryIls(patient(new QueryIlsRq(), "K2001", "19800315")).getPatient().getFamilyName());
		assertEquals("Huber", onboarding.queryIls(patient(new QueryIlsRq(), "K2002", "19750520")).getPatient().getFamilyName());
		// A patient only in the ILS gives a response without patient rather than an error.
		assertEquals(null, onboarding.queryMpi(mpi("K2001", "19800315")).getPatient());
		assertEquals(null, onboarding.queryMpi(mpi("K2002", "19750520")).getPatient());
		// a patient onboarded already is refused
		EhrException refused = assertThrows(EhrException.class, () -> onboarding.queryMpi(mpi("K2004", "19651130")));
		assertTrue(String.valueOf(refused).contains("The patient is already in the MPI!"), String.valueOf(refused));
	}

	/**
	 * Code verification is switched on; the caller still sets the verification code read from the
	 * SMS.
	 */
	private static OnboardRq onboard(String kvnr, String given, String family, String birthDate, String phone) {
		OnboardRq rq = patient(new OnboardRq(), kvnr, birthDate);
		rq.setGivenName(given);
		rq.setFamilyName(family);
		rq.setMobilePhone(phone);
		rq.setVerifyCode(true);
		return rq;
	}

	@Test
	void twoPatientsAreOnboardedWithTheirCodesAndDocuments() throws Exception {
		EhrRS_Onboarding onboarding = onboarding("Doctor");
		// Each row is KVNR, given name, family name, compact birth date and phone; each patient
		// gets a code by SMS and is onboarded with it.
		for (String[] p : new String[][] { { "K2003", "Clara", "Clausen", "19900701", "+43 660 2003" }, { "K2005", "Emil", "Ertl", "19850214", "+43 660 2005" } }) {
			onboarding.sendSms(sms(p[0], p[4]));
			OnboardRq rq = onboard(p[0], p[1], p[2], p[3], p[4]);
			rq.setVerificationCode(code(p[4]));
			// onboard answers the patient as the MPI now holds it.
			EhrPatientClientDto local = onboarding.onboard(rq).getPatient();
			// made local in the MPI by the ADT source plugin
			assertTrue(local.isPatLocal(), local.toString());
			// After onboarding the ILS still finds the patient, while queryMpi now refuses it as
			// present.
			assertEquals(p[2], onboarding.queryIls(patient(new QueryIlsRq(), p[0], p[3])).getPatient().getFamilyName());
			assertThrows(EhrException.class, () -> onboarding.queryMpi(mpi(p[0], p[3])));
		}
		// each: the onboarding, verified mobile number and EVDS BPPCs
		String held = registry.documents.values().stream().map(String::new).collect(Collectors.joining());
		for (String policy : new String[] { "acp:rsp:gen:onboarding", "acp:rsp:gen:mobile", "acp:rsp:gen:evds" })
			assertEquals(2, held.split(java.util.regex.Pattern.quote(policy), -1).length - 1, policy);
		// a patient onboarded already is refused
		onboarding.sendSms(sms("K2004", "+43 660 2004"));
		OnboardRq again = onboard("K2004", "Dieter", "Dorn", "19651130", "+43 660 2004");
		// A valid code is given, so the refusal below does not come from the code.
		again.setVerificationCode(code("+43 660 2004"));
		EhrException refused = assertThrows(EhrException.class, () -> onboarding.onboard(again));
		assertTrue(String.valueOf(refused).contains("The patient is already onboarded!"), String.valueOf(refused));
	}

	/**
	 * Requests two use cases, the directory's diabetes one and a cardiology one it does not offer;
	 * smart onboarding takes no verification code.
	 */
	private static SmartOnboardRq smart(String kvnr, String given, String family, String birthDate, String phone) {
		SmartOnboardRq rq = patient(new SmartOnboardRq(), kvnr, birthDate);
		rq.setGivenName(given);
		rq.setFamilyName(family);
		rq.setMobilePhone(phone);
		rq.setRequestedUseCases(new java.util.ArrayList<>(List.of("acp:rsp:gen:diabetes", "acp:rsp:gen:cardiology")));
		return rq;
	}

	@Test
	void smartOnboardingSendsANewPatientTheLinkToItsDataAndAnOnboardedOneThePortal() throws Exception {
		EhrRS_Onboarding onboarding = onboarding("Doctor");
		// A patient not in the MPI gets an SMS whose portal link carries a SAML artifact.
		assertFalse(onboarding.smartOnboard(smart("K2006", "Frieda", "Fink", "19950909", "+43 660 2006")).isInMpi());
		String link = sms.last("+43 660 2006");
		assertTrue(link.startsWith("http://localhost:8080/PatientPortal.html?SAMLart="), link);
		String artifact = java.net.URLDecoder.decode(link.substring(link.indexOf("SAMLart=") + 8), java.nio.charset.StandardCharsets.UTF_8);
		String kept = new String(new java.net.URL(artifacts.url() + "?SAMLart=" + java.net.URLEncoder.encode(artifact, java.nio.charset.StandardCharsets.UTF_8)).openStream().readAllBytes());
		// The kept text is XML, so the ampersands in the KVNR's CX form appear escaped; it must
		// also carry the consent request and both requested use cases joined by a comma.
		assertTrue(kept.contains("K2006^^^&amp;1.2.3.4.3&amp;ISO") && kept.contains("CONSENTREQUEST") && kept.contains("acp:rsp:gen:diabetes,acp:rsp:gen:cardiology"), kept);

		// A patient already in the MPI gets the bare portal link, without an artifact.
		assertTrue(onboarding.smartOnboard(smart("K2004", "Dieter", "Dorn", "19651130", "+43 660 2004")).isInMpi());
		assertEquals("http://localhost:8080/PatientPortal.html", sms.last("+43 660 2004"));
		// a request without mobile phone is refused
		EhrException refused = assertThrows(EhrException.class, () -> onboarding.smartOnboard(smart("K2006", "Frieda", "Fink", "19950909", null)));
		assertTrue(String.valueOf(refused).contains("A problem occured"), String.valueOf(refused));
	}
}
