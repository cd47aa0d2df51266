package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.server.EhrRS_PatientMergeGwtModuleImpl;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient merge plugin as the web app runs it: found by its PluginCfg.xml, configured by its entry of
 * cs/EhrBase.xml, called through its RPC servlet; it searches with the PDQ consumer plugin (PDQm at a FHIR
 * server stand-in) and merges with the ADT source plugin (the host's PIX V3 client stand-in).
 */
class PatientMergeGwtModuleEBPTest {

	private static EhrApplication app;
	private static FhirServerStandIn fhir;
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir"));
		// the shipped PDQ consumer asks the FHIR server stand-in
		app = cfg.replaceAll("(?s)<PdqV3Client .*?</FhirClient>", "<FhirClient key=\"pdqm\"><WSE key=\"pdqmServer\" url=\"" + fhir.url() + "\"/></FhirClient>")
				.replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">").deploy();
		for (String[] p : new String[][] { { "Survivor", "H-M1" }, { "Donor", "H-M2" } }) {
			Patient patient = new Patient();
			patient.addName().setFamily("Merge").addGiven(p[0]);
			patient.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue(p[1]);
			fhir.create(patient);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** The RPC servlet serving the request of an HTTP session whose EHR session has a user of the organisation. */
	static class TestServlet extends EhrRS_PatientMergeGwtModuleImpl {
		private static final long serialVersionUID = 1L;

		TestServlet(String httpSessionId, String organisation) throws Exception {
			EhrSessionBase session = new EhrPlainSession(httpSessionId);
			if (organisation != null)
				session.setUsr(new PdqUser(organisation));
			app.addEhrSession(session);
			init(FakeServlet.config(Map.of()));
			perThreadRequest = new ThreadLocal<>();
			perThreadRequest.set(FakeServlet.request(FakeServlet.session(httpSessionId), Map.of("user-agent", "gwt-test")));
		}
	}

	private static EhrPatientRq query(String family) {
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName(family);
		return new EhrPatientRq(pat);
	}

	@Test
	void screenGetsTheLocalWorkingDomainOutsideTheConfiguration() throws Exception {
		Domain domain = new TestServlet("pm-cfg", "1.2.3.org").loadConfig(new LoadConfigRq()).getConfig().getLocalWorkingDomain();

		assertTrue(domain instanceof DomainImpl, String.valueOf(domain));
		assertEquals("1.2.3.4.1", domain.domain());
		assertEquals("Hospital", domain.display());
		assertNull(domain.getParent());
	}

	@Test
	void screenFindsPatientsAndMergesTheDonorIntoTheSurvivor() throws Exception {
		TestServlet servlet = new TestServlet("pm-merge", "1.2.3.org");
		EhrPatientRsp found = servlet.queryForPatients(query("Merge"));
		assertFalse(UtilEhrResponseDetail.hasErrors(found), String.valueOf(UtilEhrResponseDetail.getErrors(found)));
		assertEquals(2, found.getResponseData().size());
		EhrPatientClientDto survivor = found.getResponseData().stream().filter(p -> "Survivor".equals(p.getGivenName())).findFirst().get();
		EhrPatientClientDto donor = found.getResponseData().stream().filter(p -> "Donor".equals(p.getGivenName())).findFirst().get();

		EhrPatientRsp merged = servlet.mergePatient(new EhrMergePatientRq(survivor, donor));

		assertFalse(UtilEhrResponseDetail.hasErrors(merged), String.valueOf(UtilEhrResponseDetail.getErrors(merged)));
		assertEquals("Survivor", merged.getResponseData().get(0).getGivenName());
		// the merge went to the ADT source's PIX manager: it links the survivor's id, the donor's is obsolete
		PixV3ClientResource pix = adtSourcePix();
		assertEquals(1, pix.queryForIdentfiers(new PatIdImpl("H-M1^^^&1.2.3.4.1&ISO"), (String[]) null, new STLSoapSysOut(), null).getIDs().size());
		assertTrue(pix.queryForIdentfiers(new PatIdImpl("H-M2^^^&1.2.3.4.1&ISO"), (String[]) null, new STLSoapSysOut(), null).getIDs().isEmpty());
	}

	@Test
	void failuresAreAnsweredWithTheModuleErrorCodes() throws Exception {
		TestServlet servlet = new TestServlet("pm-fail", "1.2.3.org");
		// the PDQ consumer refuses a query without patient data
		assertEquals(List.of("0002.0002"), UtilEhrResponseDetail.getErrors(servlet.queryForPatients(new EhrPatientRq())));
		// the ADT source refuses to merge patients without a local id
		EhrPatientClientDto regional = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("R-M3");
		pid.setDomain(new EhrDomainClientDto());
		pid.getDomain().setAuthUniversalID("1.2.3.4.3");
		regional.addPid(pid);
		assertEquals(List.of("0002.0003"), UtilEhrResponseDetail.getErrors(servlet.mergePatient(new EhrMergePatientRq(regional, regional))));
		// a session without a user gets no configuration, and no error
		assertNull(new TestServlet("pm-nouser", null).loadConfig(new LoadConfigRq()).getConfig());
	}

	private static PixV3ClientResource adtSourcePix() throws Exception {
		List<PixV3ClientResource> pix = new ArrayList<PixV3ClientResource>();
		((COB) app.getEhrBaseService()).findObjects(new COBIteratorFilterClass(PixV3ClientResource.class), pix, true);
		return pix.stream().filter(p -> "AdtSourceEBP".equals(p.getParent().getKey())).findFirst().get();
	}
}
