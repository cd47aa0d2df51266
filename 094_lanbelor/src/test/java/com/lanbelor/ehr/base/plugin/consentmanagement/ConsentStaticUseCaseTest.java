/*
 * Tests submitting a static use case without the consent screens. It builds a plain session whose
 * user is a SAML assertion user with the patient role, and takes the consent management plug-in
 * from that session. It looks up the diabetes use case through a one-id filter and passes it to
 * UtilConsentManagement.submitStaticUseCase. It then checks that the registry holds two approved
 * documents for X4801: a BPPC whose content names the opt-in key, and a XACML consent whose only
 * event code is the leJa key.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionUserImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A static use case submitted for a patient without the consent screens (as the onboarding services do): its opt-in
 * policy as BPPC and, with the plugin's XACML configuration, its LeJa policy as XACML document.
 */
class ConsentStaticUseCaseTest extends ConsentTestData {

	@Test
	void aStaticUseCaseIsSubmittedAsBppcAndXacml() throws Exception {
		EhrSessionBase session = new EhrPlainSession("static-use-case");
		EhrApplication.getInstance().addEhrSession(session);
		// logged in by the patient's identity assertion, as the onboarding services are
		SpiritUserClientDto anna = new SpiritUserClientDto();
		anna.setUid(new String[] { "AnnaBerger" });
		anna.setLoginRole("Patient");
		SpiritOrganisationClientDto hospital = new SpiritOrganisationClientDto();
		hospital.setOid("1.2.3.4.1");
		anna.setLoginOrganisation(hospital);
		// The user is set on the session before the plug-in is requested from it.
		session.setUsr(new SamlAssertionUserImpl(anna));
		ConsentManagementEBP plugin = (ConsentManagementEBP) session.getPluginAccess(ConsentManagementEBPCreator.PLUGIN_NAME);
		GetConsentUseCasesRq rq = new GetConsentUseCasesRq();
		rq.setFilter(List.of("acp:rsp:gen:diabetes"));
		// The filter names one id, so the first use case returned is taken. If nothing matches,
		// get(0) throws and the test fails there.
		ConsentUseCase diabetes = plugin.getFilteredConsentUseCases(rq).getConsentUseCases().get(0);

		// Both submit configurations come from the plug-in's own configuration. The session's user
		// acts as submitter, and the soap log writes to standard output.
		UtilConsentManagement.submitStaticUseCase(session, anna(), diabetes, plugin.getCfg().getConsentSubmit(), plugin.getCfg().getXacmlSubmit(),
				session.getUsr(), new STLSoapSysOut());
		List<Held> held = documents("X4801");
		// The base class creates a new registry in its @BeforeAll for each test class. The count
		// of two therefore covers only what this test submitted.
		assertEquals(2, held.size(), held.toString());
		assertTrue(held.stream().anyMatch(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode()) && d.content().contains("acp:rsp:gen:diabetes:optIn")));
		// get() throws NoSuchElementException when no held document has the XACML consent format
		// code, which also fails the test.
		Held xacml = held.stream().filter(d -> "urn:ihe:iti:appc:2016:consent".equals(d.formatCode())).findFirst().get();
		assertEquals(List.of("acp:rsp:gen:diabetes:leJa"), xacml.eventCodes());
	}
}
