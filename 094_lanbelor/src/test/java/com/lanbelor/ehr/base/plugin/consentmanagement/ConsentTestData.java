package com.lanbelor.ehr.base.plugin.consentmanagement;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import org.hl7.fhir.dstu3.model.HealthcareService;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * The consent management plugin's world for its tests: the web app (started once per JVM) with the shipped configuration
 * pointed at stand-ins on free ports: the XDS registry/repository (XACML policies and BPPC consents), the PDQm supplier
 * (FHIR R4; the PDQ consumer plugin finds the patients by their KVNR and birth date) and the HPD (FHIR DSTU3: the hospital
 * 1.2.3.4.1 of the users' log-in and a diabetes practice, their use cases as HealthcareServices); two patients with
 * their KVNR, local and XDS ids.
 */
public abstract class ConsentTestData {

	protected static EhrBaseTestCfg cfg;
	protected static WebAppTestServer app;
	protected static XdsRegistryStandIn registry;
	protected static FhirServerStandIn pdqm;
	protected static FhirServerStandIn hpd;

	@BeforeAll
	static void startStandIns() throws Exception {
		cfg = new EhrBaseTestCfg();
		registry = new XdsRegistryStandIn(0);
		pdqm = new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir");
		hpd = new FhirServerStandIn(FhirContext.forDstu3()).start(0, "/hpd");
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		cfg.standIn(hpd, "http://localhost:8150/hpd", hpd.url());
		cfg.standIn(pdqm, "http://localhost:8106/fhir", pdqm.url());
		app = cfg.replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">").webApp();
		for (EhrPatientClientDto patient : new EhrPatientClientDto[] { anna(), bernd() }) {
			Patient p = new Patient();
			p.addName().setFamily(patient.getFamilyName()).addGiven(patient.getGivenName());
			p.setBirthDateElement(new DateType(patient.getBirthdate().replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3")));
			p.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue(patient.getPid().get(0).getPatientID());
			pdqm.create(p);
		}
		String hospital = organization("urn:oid:1.2.3.4.1", "Hospital");
		String practice = organization("urn:oid:1.2.3.4.7", "Diabetes practice");
		useCase(hospital, "diabetes");
		useCase(hospital, "cardiology");
		useCase(practice, "diabetes");
	}

	@AfterAll
	static void closeStandIns() throws Exception {
		cfg.close();
	}

	protected static String organization(String id, String name) {
		Organization org = new Organization();
		org.addIdentifier().setSystem("urn:oid:1.2.276.0.76.3.1.254").setValue(id);
		org.setActive(true);
		org.setName(name);
		org.addType().addCoding().setSystem("urn:tiani-spirit:ObjectType:hpd:technicalRole").setCode("genParticipant");
		return hpd.create(org).getIdElement().getIdPart();
	}

	protected static void useCase(String organization, String useCaseId) {
		HealthcareService service = new HealthcareService();
		service.addIdentifier().setSystem("urn:tiani-spirit:ObjectType:hpd:technicalRole:useCase").setValue(useCaseId).getType().addCoding()
				.setSystem("urn:oid:1.2.276.0.76.3.1.250.12.3.0.8.666").setCode("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9");
		service.addType().addCoding().setSystem("urn:oid:1.2.276.0.76.3.1.250.12.3.0.8.666").setCode("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9");
		service.setProvidedBy(new Reference("Organization/" + organization));
		hpd.create(service);
	}

	/** The consent management plugin's RPC service (at /spirit/, as web.xml maps it) for the user logged in (web app log-in) with this role. */
	public static EhrRS_ConsentManagement consents(String user, String role) throws Exception {
		return consents(WebAppTestServer.client(), user, role);
	}

	/** As {@link #consents(String, String)}, in the HTTP session of the client. */
	public static EhrRS_ConsentManagement consents(java.net.http.HttpClient client, String user, String role) throws Exception {
		WebAppLogIn.session(app, client, user, user, role);
		return app.service(client, EhrRS_ConsentManagement.class);
	}

	/**
	 * The consent (in the given status) to the use case (its key) of the service's use cases, with the providers the
	 * service lists for it.
	 */
	public static PatientConsentClientDto consent(EhrRS_ConsentManagement service, String useCase, PatientConsentClientDto.ConsentUseCaseStatus status)
			throws Exception {
		PatientConsentClientDto consent = new PatientConsentClientDto();
		for (ConsentUseCase found : service.getConsentUseCases(new GetConsentUseCasesRq()).getConsentUseCases())
			if (found.getKey().equals(useCase))
				consent.setConsentUseCase(found);
		consent.setConsentUseCaseStatus(status);
		consent.getHealthCareProvider().addAll(service.getHealthCareProviders(new GetHealthCareProvidersRq(useCase)).getHealthCareProviders());
		return consent;
	}

	/** The patient's consents updated through the service. */
	public static void update(EhrRS_ConsentManagement service, EhrPatientClientDto patient, PatientConsentClientDto... consents) throws Exception {
		UpdatePatientConsentRq rq = new UpdatePatientConsentRq();
		rq.setPatient(patient);
		rq.getPatientConsents().addAll(java.util.List.of(consents));
		service.updatePatientConsent(rq);
	}

	/** A document the registry holds: its format code, event codes and content. */
	public record Held(String formatCode, java.util.List<String> eventCodes, String content) {
	}

	/** The approved documents the registry holds for the patient with the XDS id (e.g. X4801). */
	public static java.util.List<Held> documents(String xdsId) {
		java.util.List<Held> held = new java.util.ArrayList<>();
		for (org.w3c.dom.Element o : registry.objects.values()) {
			org.w3c.dom.NodeList ids = o.getElementsByTagNameNS("*", "ExternalIdentifier");
			if (!o.getLocalName().equals("ExtrinsicObject") || !o.getAttribute("status").endsWith("Approved")
					|| !((org.w3c.dom.Element) ids.item(0)).getAttribute("value").startsWith(xdsId + "^"))
				continue;
			String format = null;
			java.util.List<String> events = new java.util.ArrayList<>();
			org.w3c.dom.NodeList codes = o.getElementsByTagNameNS("*", "Classification");
			for (int i = 0; i < codes.getLength(); i++) {
				org.w3c.dom.Element code = (org.w3c.dom.Element) codes.item(i);
				if (code.getAttribute("classificationScheme").equals("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d"))
					format = code.getAttribute("nodeRepresentation");
				if (code.getAttribute("classificationScheme").equals("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4"))
					events.add(code.getAttribute("nodeRepresentation"));
			}
			String uniqueId = ((org.w3c.dom.Element) ids.item(1)).getAttribute("value");
			held.add(new Held(format, events, new String(registry.documents.get(uniqueId), java.nio.charset.StandardCharsets.UTF_8)));
		}
		return held;
	}

	/** Anna Berger: KVNR K1001, local id 4801, XDS id X4801. */
	public static EhrPatientClientDto anna() {
		return patient("Berger", "Anna", "F", "19800315", "1001");
	}

	/** Bernd Huber: KVNR K1002, local id 4802, XDS id X4802. */
	public static EhrPatientClientDto bernd() {
		return patient("Huber", "Bernd", "M", "19750520", "1002");
	}

	private static EhrPatientClientDto patient(String family, String given, String sex, String birthdate, String number) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName(family);
		patient.setGivenName(given);
		patient.setSex(sex);
		patient.setBirthdate(birthdate);
		patient.addPid(pid("K" + number, "REG", "1.2.3.4.3", false));
		patient.addPid(pid("48" + number.substring(2), "HOSP", "1.2.3.4.1", true));
		patient.addPid(pid("X48" + number.substring(2), "XDS", "1.2.3.4.2", false));
		return patient;
	}

	private static EhrPIDClientDto pid(String id, String namespace, String oid, boolean local) {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthNamespaceID(namespace);
		domain.setAuthUniversalID(oid);
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(domain);
		pid.setFlagPI();
		if (local)
			pid.setFlagLocalPI();
		return pid;
	}
}
