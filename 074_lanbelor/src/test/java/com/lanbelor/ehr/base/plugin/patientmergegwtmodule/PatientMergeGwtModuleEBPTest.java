package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModule;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;
import java.util.List;

import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient merge plugin as the web app runs it: found by its PluginCfg.xml, configured by its entry of
 * cs/EhrBase.xml, called through its RPC service by users of the web app's own log-in; it searches with the PDQ consumer
 * plugin (PDQm at a FHIR server stand-in) and merges with the ADT source plugin (a duplicates resolved to the HL7 v3
 * PIX/PDQ stand-in).
 */
class PatientMergeGwtModuleEBPTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static FhirServerStandIn fhir;
	private static V3ManagerStandIn pix;
	private static HttpClient user;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir"));
		pix = new V3ManagerStandIn();
		cfg.standIn(pix, "http://localhost:8095/pixpdq", pix.url());
		// the shipped PDQ consumer asks the FHIR server stand-in
		web = cfg.replaceAll("(?s)<PdqV3Client .*?</FhirClient>", "<FhirClient key=\"pdqm\"><WSE key=\"pdqmServer\" url=\"" + fhir.url() + "\"/></FhirClient>")
				.replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">").webApp();
		for (String[] p : new String[][] { { "Survivor", "H-M1" }, { "Donor", "H-M2" } }) {
			Patient patient = new Patient();
			patient.addName().setFamily("Merge").addGiven(p[0]);
			patient.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue(p[1]);
			fhir.create(patient);
		}
		user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static Object call(HttpClient client, String method, Object rq) throws Exception {
		return web.call(client, EhrRS_PatientMergeGwtModule.class, method, rq);
	}

	private static EhrPatientRq query(String family) {
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName(family);
		return new EhrPatientRq(pat);
	}

	@Test
	void screenGetsTheLocalWorkingDomainOutsideTheConfiguration() throws Exception {
		Domain domain = ((LoadConfigRsp) call(user, "loadConfig", new LoadConfigRq())).getConfig().getLocalWorkingDomain();

		assertTrue(domain instanceof DomainImpl, String.valueOf(domain));
		assertEquals("1.2.3.4.1", domain.domain());
		assertEquals("Hospital", domain.display());
		assertNull(domain.getParent());
	}

	@Test
	void screenFindsPatientsAndMergesTheDonorIntoTheSurvivor() throws Exception {
		EhrPatientRsp found = (EhrPatientRsp) call(user, "queryForPatients", query("Merge"));
		assertFalse(UtilEhrResponseDetail.hasErrors(found), String.valueOf(UtilEhrResponseDetail.getErrors(found)));
		assertEquals(2, found.getResponseData().size());
		EhrPatientClientDto survivor = found.getResponseData().stream().filter(p -> "Survivor".equals(p.getGivenName())).findFirst().get();
		EhrPatientClientDto donor = found.getResponseData().stream().filter(p -> "Donor".equals(p.getGivenName())).findFirst().get();

		EhrPatientRsp merged = (EhrPatientRsp) call(user, "mergePatient", new EhrMergePatientRq(survivor, donor));

		assertFalse(UtilEhrResponseDetail.hasErrors(merged), String.valueOf(UtilEhrResponseDetail.getErrors(merged)));
		assertEquals("Survivor", merged.getResponseData().get(0).getGivenName());
		// the merge went to the ADT source's PIX manager: the survivor's id stays, the donor's is obsolete
		PRPAIN201304UV02.RegistrationEvent event = pix.received.stream().filter(m -> m instanceof PRPAIN201304UV02).map(m -> (PRPAIN201304UV02) m)
				.findFirst().get().getControlActProcess().getSubject().get(0).getRegistrationEvent();
		assertTrue(event.getSubject1().getPatient().getId().stream().anyMatch(id -> "H-M1".equals(id.getExtension())));
		assertEquals("H-M2", event.getReplacementOf().get(0).getPriorRegistration().getSubject1().getPriorRegisteredRole().getId().get(0).getExtension());
	}

	@Test
	void failuresAreAnsweredWithTheModuleErrorCodes() throws Exception {
		// the PDQ consumer refuses a query without patient data
		assertEquals(List.of("0002.0002"), UtilEhrResponseDetail.getErrors((EhrPatientRsp) call(user, "queryForPatients", new EhrPatientRq())));
		// the ADT source refuses to merge patients without a local id
		EhrPatientClientDto regional = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("R-M3");
		pid.setDomain(new EhrDomainClientDto());
		pid.getDomain().setAuthUniversalID("1.2.3.4.3");
		regional.addPid(pid);
		assertEquals(List.of("0002.0003"), UtilEhrResponseDetail.getErrors((EhrPatientRsp) call(user, "mergePatient", new EhrMergePatientRq(regional, regional))));
		// a session without a logged-in user gets no configuration, and no error
		assertNull(((LoadConfigRsp) call(WebAppTestServer.client(), "loadConfig", new LoadConfigRq())).getConfig());
	}
}
