package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The EVDS (a BPPC of the configured EVDS policy, its event code the configured one) the plugin submits for a provider
 * logged in, for patients that are local and have an XDS id.
 */
class ConsentEvdsTest extends ConsentTestData {

	@Test
	void theEvdsOfTwoPatientsIsSubmitted() throws Exception {
		EhrRS_ConsentManagement doctor = consents("JaneDoe", "Doctor");
		assertEquals("Berger", doctor.submitEvds(new ConsentManagementSubmitEvdsRq(anna())).getPatient().getFamilyName());
		doctor.submitEvds(new ConsentManagementSubmitEvdsRq(bernd()));

		for (String xdsId : new String[] { "X4801", "X4802" }) {
			List<Held> evds = documents(xdsId);
			assertEquals(1, evds.size(), xdsId);
			assertEquals(List.of("EVDS"), evds.get(0).eventCodes());
			assertTrue(evds.get(0).content().contains("acp:rsp:gen:evds"), evds.get(0).content());
		}

		// a request without patient is refused
		Exception refused = assertThrows(Exception.class, () -> doctor.submitEvds(new ConsentManagementSubmitEvdsRq(null)));
		assertTrue(String.valueOf(refused).contains("Given patient is NULL!"), String.valueOf(refused));
	}
}
