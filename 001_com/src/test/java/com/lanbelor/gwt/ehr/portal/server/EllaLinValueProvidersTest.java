/*
 * Calls the portal's value providers directly and turns each {label, value} pair they return into
 * one "label=value" string, so that the lists can be compared with expected entries. Providers
 * that need a session get the id of a session registered with the application, and their expected
 * list is read from the same session's code service. The shared application is started once before
 * all tests and closed after them.
 */
package com.lanbelor.gwt.ehr.portal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCreator;
import com.lanbelor.ehr.base.plugin.codes.CodeSystemEBPAccess;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The value providers of 001 that feed the configuration tool's value lists (026's value loader makes them and gives
 * them the asking session): {label, value} pairs of the XDS codes, the nationalities, the patient attributes with the
 * portal's configured ids, and the patient id domains of the session's code service.
 */
class EllaLinValueProvidersTest {

	private static EllaLinApp app;

	@BeforeAll
	static void start() throws Exception {
		app = new EllaLinApp();
	}

	@AfterAll
	static void stop() throws Exception {
		if (app != null) app.close();
	}

	/**
	 * Rows that are null or do not hold exactly two entries are dropped instead of failing;
	 * {"normal", "N"} becomes "normal=N".
	 */
	private static List<String> values(String[][] labeled) {
		List<String> values = new ArrayList<String>();
		for (String[] pair : labeled)
			if (pair != null && pair.length == 2) values.add(pair[0] + "=" + pair[1]);
		return values;
	}

	@Test
	void xdsCodesAndNationalitiesComeFromTheirValueSets() {
		// Class codes and nationalities are checked only for a few members, while the
		// confidentiality list is compared whole.
		List<String> classCodes = values(new XdsClassCodeValueProvider().getLabeledMultiValues("x", "en"));
		List<String> confidentiality = values(new XdsConfidentialityCodeValueProvider().getLabeledMultiValues());
		List<String> nationalities = values(new PatientNationalityValueProvider().getLabeledMultiValues(null, "en"));
		assertTrue(classCodes.contains("Physician Discharge summary=11490-0") && classCodes.contains("Laboratory report=11502-2"), classCodes.toString());
		// assertEquals on the whole list fixes both the order and the count of the three codes.
		assertEquals(List.of("normal=N", "restricted=R", "very restricted=V"), confidentiality);
		assertTrue(nationalities.contains("Austria=AT") && nationalities.contains("Germany=DE"), nationalities.toString());
	}

	@Test
	void patientAttributesListTheConfiguredIds() {
		List<String> attributes = values(new ConnectorAttributeValueProvider().getLabeledMultiValues());
		// Each attribute label is paired with the id the portal's configuration gives it, such as
		// 25 for the city.
		assertTrue(attributes.contains("patient.data.surname=1") && attributes.contains("patient.data.city=25"), attributes.toString());
		assertTrue(attributes.contains("Hospital=1.2.3.4.1"), attributes.toString());
		List<String> search = values(new PatientSearchAttributeValueProvider().getLabeledMultiValues());
		// Only the first three search attributes are fixed in order; subList throws if the list
		// holds fewer than three.
		assertEquals(List.of("patient.data.sex=21", "Patient Identity Domain=IDENTITY.DOMAIN", "Hospital=1.2.3.4.1"), search.subList(0, 3));
		assertTrue(search.contains("Regional ID=REGIONAL.ID"), search.toString());
	}

	@Test
	void domainsAreTheSessionsCodeServiceDomains() throws Exception {
		// The session must be registered with the application so that the providers can find it by
		// its id.
		EhrPlainSession session = new EhrPlainSession("ellalin-values");
		EhrApplication.getInstance().addEhrSession(session);
		List<String> expected = new ArrayList<String>();
		// The expected list keeps the code service's order, so the assertEquals below also checks
		// that IDValueProvider keeps it.
		for (EhrDomain domain : ((CodeSystemEBPAccess) session.getPluginAccess(CodeServiceEBPCreator.PLUGIN_NAME)).getDomains(new DomainsRq(), null, null).getDomains())
			expected.add(domain.getDisplay() + "=" + domain.getDomain());

		MultiValueClass ids = new IDValueProvider();
		ids.setSessionId(session.getSessionId());
		assertEquals(expected, values(ids.getLabeledMultiValues()));
		MultiValueClass hcIds = new HCIDValueProvider();
		hcIds.setSessionId(session.getSessionId());
		// The health care id list need only be a subset of the session's domains, in any order.
		assertTrue(expected.containsAll(values(hcIds.getLabeledMultiValues())));

		// asked without the session of a configuration tool user: no values
		assertNull(new IDValueProvider().getLabeledMultiValues());
	}
}
