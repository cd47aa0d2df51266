package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.server.EhrRS_ConsentManagementImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConsentUseCasesTest extends ConsentTestData {

	@Test
	void listsUseCasesAndProviders() throws Exception {
		EhrRS_ConsentManagementImpl patient = consents("AnnaBerger", "Patient");
		List<ConsentUseCase> all = patient.getConsentUseCases(new GetConsentUseCasesRq()).getConsentUseCases();
		assertEquals(List.of("acp:rsp:gen:diabetes", "acp:rsp:gen:cardiology"), all.stream().map(ConsentUseCase::getKey).collect(Collectors.toList()));
		List<HealthCareProvider> diabetes = patient.getHealthCareProviders(new GetHealthCareProvidersRq("acp:rsp:gen:diabetes")).getHealthCareProviders();
		System.out.println("DIAB " + diabetes.stream().map(HealthCareProvider::getName).collect(Collectors.toList()));

		EhrRS_ConsentManagementImpl doctor = consents("JaneDoe", "Doctor");
		List<ConsentUseCase> hospital = doctor.getConsentUseCases(new GetConsentUseCasesRq()).getConsentUseCases();
		System.out.println("HOSP " + hospital.stream().map(ConsentUseCase::getKey).collect(Collectors.toList()));
		System.out.println("CUR " + doctor.getCurrentHealthCareProvider(new GetCurrentHealthCareProviderRq()).getHealthCareProvider());
	}
}
