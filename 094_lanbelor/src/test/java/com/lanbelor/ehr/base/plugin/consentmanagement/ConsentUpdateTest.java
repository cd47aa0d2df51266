package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseStatus;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Consents updated through the plugin for the user logged in: a patient's new consent submitted as BPPC (made by the CDA
 * plugin) and XACML policy, a withdrawn one as opt-out BPPC; a provider's changes as BPPC only.
 */
class ConsentUpdateTest extends ConsentTestData {

	@Test
	void consentsOfAPatientAndOfAProviderAreSubmittedAsBppcAndXacml() throws Exception {
		EhrRS_ConsentManagement anna = consents("AnnaBerger", "Patient");
		update(anna, anna(), consent(anna, "acp:rsp:gen:diabetes", ConsentUseCaseStatus.NEW),
				consent(anna, "acp:rsp:gen:cardiology", ConsentUseCaseStatus.REMOVED));

		List<Held> annas = documents("X4801");
		assertEquals(3, annas.size(), annas.toString());
		assertTrue(annas.stream().anyMatch(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode()) && d.content().contains("acp:rsp:gen:diabetes:optIn")));
		assertTrue(annas.stream().anyMatch(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode()) && d.content().contains("acp:rsp:gen:cardiology:optOut")));
		Held xacml = annas.stream().filter(d -> "urn:ihe:iti:appc:2016:consent".equals(d.formatCode())).findFirst().get();
		assertEquals(List.of("acp:rsp:gen:diabetes:leJa"), xacml.eventCodes());
		assertTrue(xacml.content().contains("PolicySetId=\"acp:rsp:gen:diabetes:viewableAndStoreableByHcp\"") && xacml.content().contains(">urn:oid:1.2.3.4.7<"),
				xacml.content());

		// a provider's change of Bernd's consent: the refusal of providers as BPPC, no XACML policy
		EhrRS_ConsentManagement doctor = consents("JaneDoe", "Doctor");
		update(doctor, bernd(), consent(doctor, "acp:rsp:gen:diabetes", ConsentUseCaseStatus.REMOVED_HCP));
		List<Held> bernds = documents("X4802");
		assertEquals(1, bernds.size(), bernds.toString());
		assertTrue(bernds.get(0).content().contains("acp:rsp:gen:diabetes:leNein"));

		// a request without consents is refused
		Exception refused = assertThrows(Exception.class, () -> update(anna, anna()));
		assertTrue(String.valueOf(refused).contains("Given request does not contain any usecases to submit!"), String.valueOf(refused));
	}
}
