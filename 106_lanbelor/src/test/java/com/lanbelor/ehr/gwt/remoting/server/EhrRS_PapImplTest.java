package com.lanbelor.ehr.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentTestData;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseStatus;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Pap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The EHR portal's consent screen (002's PatientConsentView: query, save, print) through EhrRS_Pap at EllaLin's module
 * base, for users of the web app's log-in: the consent management plugin's use cases as policy groups, Anna's consent
 * (given through the plugin's own service) as the selected opt-in of her own query, Bernd's new consent submitted by a
 * doctor as BPPC to the XDS registry stand-in, Anna's agreement printed through the file templating plugin (the consent plugin's world of
 * ConsentTestData).
 */
class EhrRS_PapImplTest extends ConsentTestData {

	private static EhrPapQRsp query(HttpClient user, EhrPatientClientDto patient) throws Exception {
		EhrPapQRq rq = new EhrPapQRq();
		rq.setPatient(patient);
		return (EhrPapQRsp) app.call(user, EhrRS_Pap.class, "queryConsent", rq);
	}

	private static PolicyGroup group(EhrPapQRsp rsp, String display) {
		return rsp.getGroupList().stream().filter(g -> g.getDisplay().equals(display)).findFirst().get();
	}

	private static PolicyPreset preset(PolicyGroup group, String policySetId) {
		return group.getPolicyPresetList().stream().filter(p -> p.getPolicySetId().equals(policySetId)).findFirst().get();
	}

	@Test
	void theConsentScreenShowsSavesAndPrintsTheConsentsOfTwoPatients() throws Exception {
		// Anna's consent to diabetes care, given in her own session (the plugin reads a patient's consents from her XACML
		// policy; a provider's from the PAP's ODD, which no one here writes)
		HttpClient annasSession = WebAppTestServer.client();
		EhrRS_ConsentManagement anna = consents(annasSession, "AnnaBerger", "Patient");
		update(anna, anna(), consent(anna, "acp:rsp:gen:diabetes", ConsentUseCaseStatus.NEW));
		EhrPapQRsp annas = query(annasSession, anna());
		assertTrue(preset(group(annas, "Diabetes care"), "acp:rsp:gen:diabetes:optIn").isSelected());
		assertTrue(preset(group(annas, "Cardiology"), "acp:rsp:gen:cardiology:optOut").isSelected());
		HttpClient doctor = WebAppTestServer.client();
		WebAppLogIn.session(app, doctor, "JaneDoe", "Jane Doe", "Doctor");

		// Bernd's consent to the cardiology network saved: opt-in chosen instead of opt-out
		EhrPapQRsp bernds = query(doctor, bernd());
		PolicyGroup cardiology = group(bernds, "Cardiology");
		preset(cardiology, "acp:rsp:gen:cardiology:optIn").setSelected(true);
		preset(cardiology, "acp:rsp:gen:cardiology:optOut").setSelected(false);
		EhrPapSubmitRq submit = new EhrPapSubmitRq();
		submit.setPatient(bernd());
		submit.setGroupList(bernds.getGroupList());
		app.call(doctor, EhrRS_Pap.class, "submitConsent", submit);
		List<Held> held = documents("X4802");
		assertTrue(held.stream().anyMatch(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode()) && d.content().contains("acp:rsp:gen:cardiology:optIn")), held.toString());

		// Anna's agreement to diabetes care printed
		EhrPapPrintRq print = new EhrPapPrintRq();
		print.setPatient(anna());
		print.setGroupList(annas.getGroupList());
		print.setLocale("en");
		String url = ((EhrPapPrintRsp) app.call(doctor, EhrRS_Pap.class, "printConsent", print)).getLoaderURI();
		String agreement = app.get(doctor, "/EllaLin/EllaLin/" + url).body();
		assertTrue(agreement.contains("Diabetes care") && agreement.contains("Berger"), agreement);

		// a patient without an id of the KVNR domain is refused
		EhrPatientClientDto withoutKvnr = anna();
		withoutKvnr.getPid().remove(0);
		assertThrows(RpcException.class, () -> query(doctor, withoutKvnr));
	}
}
