package com.lanbelor.patientportal.smartonboarding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.patientportal.smartonboarding.susi.COBClassModelPatientPortalSmartOnboardingService;
import com.lanbelor.patientportal.smartonboarding.susi.PatientPortalSmartOnboardingService;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.standin.SamlArtifactIssuerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.Test;

/**
 * The smart onboarding service of the shipped cs/PatientPortalSmartOnboarding.xml as SusiMain runs it (with the EHR
 * application of cs/EhrBase.xml): the consent confirmations of two patients, kept as artifacts at the SAML artifact
 * stand-in, become their onboarding and verified mobile number BPPCs and the BPPC of the configured use case at the XDS
 * registry stand-in, once the service logged in with its identity assertion (and the STS stand-in's) and found the
 * patient at the MPI (a PDQm server stand-in); an unknown artifact is answered with the error.
 */
class SmartOnboardingServiceTest {

	@Test
	void twoConfirmedPatientsAreOnboardedWithTheirConsents() throws Exception {
		StsKeyStore.ensure();
		// The try-with-resources closes cfg after the test even when an assertion fails.
		try (EhrBaseTestCfg cfg = new EhrBaseTestCfg()) {
			XdsRegistryStandIn registry = cfg.start(new XdsRegistryStandIn(0));
			FhirServerStandIn mpi = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/mpi"));
			STSStandIn sts = cfg.start(new STSStandIn(0));
			SamlArtifactIssuerStandIn artifacts = cfg.start(new SamlArtifactIssuerStandIn(0));
			// the PDQ consumer "mpi" asks the MPI over PDQm
			cfg.replace("http://localhost:8096/xds", registry.url()).replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">")
					.replace("<FhirClient key=\"pdqm\">", "<FhirClient key=\"mpi\" name=\"mpi\"><WSE key=\"mpiServer\" url=\"" + mpi.url() + "\"/></FhirClient><FhirClient key=\"pdqm\">")
					.deploy();
			// Each row holds family name, given name, birth date and identifier. The identifier
			// system urn:oid:1.2.3.4.3 is the OID that the patient id claim names as its assigning
			// authority.
			for (String[] p : new String[][] { { "Gruber", "Gerda", "1970-04-04", "K3001" }, { "Hofer", "Hans", "1960-06-06", "K3002" } }) {
				Patient patient = new Patient();
				patient.addName().setFamily(p[0]).addGiven(p[1]);
				patient.setBirthDateElement(new DateType(p[2]));
				patient.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue(p[3]);
				mpi.create(patient);
			}

			String shipped;
			try (InputStream in = PatientPortalSmartOnboardingService.class.getResourceAsStream("/cs/PatientPortalSmartOnboarding.xml")) {
				shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// Written to a temporary file because SusiMain takes file paths as its arguments.
			Path file = Files.createTempFile("PatientPortalSmartOnboarding", ".xml");
			Files.writeString(file, shipped.replace("port=\"8100\"", "port=\"0\"").replace("http://localhost:8097/sts", sts.url())
					.replace("http://localhost:8138/artifact", artifacts.url()));
			COBClassModelPatientPortalSmartOnboardingService.init();
			SusiMain<PatientPortalSmartOnboardingService> host = new SusiMain<>(new String[] { file.toString() }, PatientPortalSmartOnboardingService.class,
					"PatientPortalSmartOnboarding");
			host.start();
			try {
				// The service is the first one the host lists, and its port is read after start
				// because it was configured as 0.
				String service = "http://localhost:" + host.services().get(0).port() + "/smartonboarding?SAMLart=";
				// The claims write birth dates without dashes; for example, 19700404 matches the
				// first patient, who was created with 1970-04-04.
				for (String[] p : new String[][] { { "K3001", "19700404", "Gerda", "Gruber", "+43 660 3001" }, { "K3002", "19600606", "Hans", "Hofer", "+43 660 3002" } }) {
					// The artifact returned by the issuer is URL-encoded into the SAMLart
					// parameter because it may contain characters such as + or /.
					HttpResponse<String> rsp = get(service + URLEncoder.encode(confirmation(artifacts, p), StandardCharsets.UTF_8));
					assertEquals(200, rsp.statusCode(), rsp.body());
				}
				// All stored document bytes are decoded and joined into one text, so the
				// occurrences below are counted across all documents.
				String held = registry.documents.values().stream().map(String::new).collect(Collectors.joining());
				for (String policy : new String[] { "acp:rsp:gen:onboarding", "acp:rsp:gen:mobile", "acp:rsp:gen:diabetes:optIn" })
					assertEquals(2, held.split(Pattern.quote(policy), -1).length - 1, policy);
				assertTrue(held.contains("K3001") && held.contains("K3002"), held);

				// an artifact the artifact service does not know
				HttpResponse<String> unknown = get(service + "AAQAAE5vdEtub3du");
				assertEquals(500, unknown.statusCode(), unknown.body());
			} finally {
				host.stop();
			}
		}
	}

	/** The consent confirmation of the patient (KVNR, birth date, names, mobile phone) kept at the artifact service. */
	private static String confirmation(SamlArtifactIssuerStandIn artifacts, String[] p) throws Exception {
		String saml = "urn:oasis:names:tc:SAML:2.0:assertion";
		StringBuilder attributes = new StringBuilder();
		// The patient id claim has the form id^^^&1.2.3.4.3&ISO. Its ampersands are written as
		// &amp; because the value is put into XML text unescaped; for example,
		// K3001^^^&amp;1.2.3.4.3&amp;ISO.
		String[][] claims = { { ArtifactClaim.PATIENT_ID.attributeName, p[0] + "^^^&amp;1.2.3.4.3&amp;ISO" }, { ArtifactClaim.BIRTH_DATE.attributeName, p[1] },
				{ ArtifactClaim.FIRST_NAME.attributeName, p[2] }, { ArtifactClaim.LAST_NAME.attributeName, p[3] }, { ArtifactClaim.MOBILE_PHONE.attributeName, p[4] },
				{ ArtifactClaim.CONSENTED_SCENARIO_LIST.attributeName, "acp:rsp:gen:diabetes" } };
		for (String[] claim : claims)
			attributes.append("<saml2:Attribute Name=\"").append(claim[0]).append("\"><saml2:AttributeValue>").append(claim[1]).append("</saml2:AttributeValue></saml2:Attribute>");
		// The assertion ID is _a followed by the patient id, so the two assertions have different
		// IDs.
		String response = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_r\" Version=\"2.0\" IssueInstant=\"2026-01-01T00:00:00Z\">"
				+ "<saml2:Assertion xmlns:saml2=\"" + saml + "\" ID=\"_a" + p[0] + "\" Version=\"2.0\" IssueInstant=\"2026-01-01T00:00:00Z\"><saml2:Issuer>SmartOnboarding</saml2:Issuer>"
				+ "<saml2:AttributeStatement>" + attributes + "</saml2:AttributeStatement></saml2:Assertion></samlp:Response>";
		HttpResponse<String> issued = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(artifacts.url())).POST(HttpRequest.BodyPublishers.ofString(response)).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, issued.statusCode(), issued.body());
		return issued.body();
	}

	/**
	 * A new client is made for each request and follows no redirects, the default of HttpClient.
	 */
	private static HttpResponse<String> get(String url) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
