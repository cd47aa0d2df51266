package com.lanbelor.ehr.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.a2r2.standin.A2R2ServerStandIn;
import com.lanbelor.ehr.base.plugin.atna.data.ATPatRq;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_ATNA;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;

import org.hl7.fhir.r4.model.Organization;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's audit report (002's PatientDetailView/PatientUpdateView.createAuditReport) through EhrRS_ATNA at
 * EllaLin's module base, for a user of the web app's log-in: the audit records of the patient at the A2R2 stand-in
 * (its shipped records of two patients) through the A2R2 client plugin (their sources named from the HPD stand-in), rendered by the file templating plugin and
 * loaded through the loader URI the screen opens below its module base.
 */
class EhrRS_ATNAImplTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		A2R2ServerStandIn a2r2 = new A2R2ServerStandIn(0, null);
		cfg.standIn(a2r2, "http://localhost:8081/A2R2Server/A2R2Service/queryAudit", a2r2.url());
		// the directory that names the records' sources: one of them known
		FhirServerStandIn hpd = new FhirServerStandIn(FhirContext.forR4()).start(0, "/hpd");
		cfg.standIn(hpd, "http://localhost:8149/hpd", hpd.url());
		Organization organization = new Organization();
		organization.setName("Klinikum Nord");
		organization.addIdentifier().setSystem("urn:oid:1.2.276.0.76.3.1.254").setValue("1.2.40.0.34.99.1");
		hpd.create(organization);
		web = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static ATPatRq patient(String family, String id) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName(family);
		patient.setGivenName("Eva");
		patient.setBirthdate("19800101");
		if (id != null)
			patient.addPid(EhrRS_PixImplTest.pid(id, "1.2.40.0.10.1.4.3.1"));
		ATPatRq rq = new ATPatRq();
		rq.setPatient(patient);
		return rq;
	}

	private static String report(HttpClient user, ATPatRq rq) throws Exception {
		String loaderUri = ((ReportRsp) web.call(user, EhrRS_ATNA.class, "queryAuditTrailsOfPatient", rq)).getLoaderUri();
		return web.get(user, "/EllaLin/EllaLin/" + loaderUri).body();
	}

	@Test
	void theAuditReportOfEachPatientListsItsRecords() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");

		String first = report(user, patient("Berger", "1234010380"));
		assertTrue(first.contains("Audit trail") && first.contains("Berger") && first.contains("dr.berger (Doctor)") && first.contains("dr.huber (Doctor)")
				&& first.contains("Klinikum Nord") && first.contains("1.2.40.0.34.99.2"), first);
		assertFalse(first.contains("2345020480"), first);
		String second = report(user, patient("Huber", "2345020480"));
		assertTrue(second.contains("Huber") && second.contains("2024-07-01") && !second.contains("dr.huber"), second);
		// a patient without id is refused by the A2R2 client plugin
		assertThrows(RpcException.class, () -> report(user, patient("Nobody", null)));
	}
}
