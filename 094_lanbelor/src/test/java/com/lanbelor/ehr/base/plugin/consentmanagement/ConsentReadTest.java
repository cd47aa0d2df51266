package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseStatus;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A patient's consents as the plugin reads them for the patient logged in: found by PDQ, the patient's XACML policy and
 * BPPC consents queried at the XDS registry, the XACML parsed (ConsentParser), its use cases and permitted providers
 * looked up in the code system and the HPD.
 */
class ConsentReadTest extends ConsentTestData {

	@Test
	void twoPatientsReadTheConsentsOfTheirXacmlPolicy() throws Exception {
		EhrRS_ConsentManagement anna = consents("AnnaBerger", "Patient");
		EhrRS_ConsentManagement bernd = consents("BerndHuber", "Patient");
		update(anna, anna(), consent(anna, "acp:rsp:gen:diabetes", ConsentUseCaseStatus.NEW));
		update(bernd, bernd(), consent(bernd, "acp:rsp:gen:cardiology", ConsentUseCaseStatus.NEW));

		GetPatientConsentRsp annas = anna.getPatientConsent(new GetPatientConsentRq(anna()));
		assertEquals(GetPatientConsentRsp.Status.ACTIVE, annas.getStatusAokInsurre());
		assertEquals(GetPatientConsentRsp.Status.ACTIVE, annas.getStatusGen());
		assertEquals(1, annas.getPatientConsents().size());
		assertEquals("Diabetes care", annas.getPatientConsents().get(0).getConsentUseCase().getName());
		assertEquals(List.of("Hospital", "Diabetes practice"), names(annas.getPatientConsents().get(0).getHealthCareProvider()));

		GetPatientConsentRsp bernds = bernd.getPatientConsent(new GetPatientConsentRq(bernd()));
		assertEquals(1, bernds.getPatientConsents().size());
		assertEquals("acp:rsp:gen:cardiology", bernds.getPatientConsents().get(0).getConsentUseCase().getKey());
		assertEquals(List.of("Hospital"), names(bernds.getPatientConsents().get(0).getHealthCareProvider()));

		// a patient without an id of the KVNR domain is refused
		EhrPatientClientDto withoutKvnr = anna();
		withoutKvnr.getPid().remove(0);
		EhrException refused = assertThrows(EhrException.class, () -> anna.getPatientConsent(new GetPatientConsentRq(withoutKvnr)));
		assertTrue(String.valueOf(refused).contains("Given patient does not have a PID of KVNR-Domain!"), String.valueOf(refused));
	}

	private static List<String> names(List<HealthCareProvider> providers) {
		return providers.stream().map(HealthCareProvider::getName).collect(Collectors.toList());
	}
}
