package com.lanbelor.gwt.module.modules.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentTestData;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 037's consent management in the page tests' health portal for a doctor (JaneDoe of the hospital urn:oid:1.2.3.4.1):
 * the selected patient's two consents are read through 094's plug-in from the PAP's ODD at the XDS registry stand-in
 * (its use cases as event codes, the hospital as author institution) with the HPD's use cases and providers; one is
 * withdrawn, the other's provider removed, and the changes are saved as BPPC consents. The consent start-up handler hides
 * the care provider search at the portal's start: its entry leaves the side navigation.
 */
class ConsentManagementPageTest {

	private static Portal portal;
	private static XdsRegistryStandIn registry;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-370^1.2.3.4.1", "K3701^1.2.3.4.3", "X370^1.2.3.4.2" }, "Lechner", "Lena", "F", "19850505");
		registry = new XdsRegistryStandIn(0);
		FhirServerStandIn hpd = new FhirServerStandIn(FhirContext.forDstu3()).start(0, "/hpd");
		portal.cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		portal.cfg.standIn(hpd, "http://localhost:8150/hpd", hpd.url());
		portal.cfg.deploy();
		String hospital = ConsentTestData.organization(hpd, "urn:oid:1.2.3.4.1", "Hospital");
		ConsentTestData.useCase(hpd, hospital, "diabetes");
		ConsentTestData.useCase(hpd, hospital, "cardiology");
		registry.documents.put("1.2.3.370", "<Consent/>".getBytes());
		registry.register(odd("urn:uuid:odd-370", "X370", "acp:rsp:gen:diabetes", "acp:rsp:gen:cardiology"));
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** The PAP's ODD of the patient (XDS id): the consented use cases (keys) as event codes, the hospital 1.2.3.4.1 as author. */
	private static String odd(String id, String xdsId, String... useCases) {
		StringBuilder events = new StringBuilder();
		for (String useCase : useCases)
			events.append(code("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", id, useCase, "1.2.3.4.99.2", useCase));
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' mimeType='text/xml'"
				+ " objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>" + slot("creationTime", "20260101120000") + slot("repositoryUniqueId", "1.2.3.4.5")
				+ slot("sourcePatientId", "H-370^^^&amp;1.2.3.4.1&amp;ISO") + "<rim:Classification classificationScheme='urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' classifiedObject='" + id + "' nodeRepresentation=''>"
				+ slot("authorInstitution", "Hospital^^^^^^^^^urn:oid:1.2.3.4.1") + "</rim:Classification>"
				+ code("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", id, "57016-8", "2.16.840.1.113883.6.1", "Privacy Policy Acknowledgement Document")
				+ code("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", id, "urn:ihe:iti:appc:2016:consent", "1.3.6.1.4.1.19376.1.2.3", "Consent Document") + events
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + xdsId + "^^^&amp;1.2.3.4.2&amp;ISO'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='1.2.3.370'/>" + "</rim:ExtrinsicObject>";
	}

	private static String code(String scheme, String object, String code, String codingScheme, String display) {
		return "<rim:Classification classificationScheme='" + scheme + "' classifiedObject='" + object + "' nodeRepresentation='" + code + "'>"
				+ slot("codingScheme", codingScheme) + "<rim:Name><rim:LocalizedString value='" + display + "'/></rim:Name></rim:Classification>";
	}

	private static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	@Test
	void theSelectedPatientsTwoConsentsAreReadAndChanged() throws Exception {
		HeadlessChromium browser = portal.browser;
		portal.openWith("Lechner", "Lena");
		HealthPortalTestPages.openModule(browser, "ModuleConsentManagement");
		assertEquals("Diabetes care|Cardiology", browser.await(CONSENTS, "Diabetes care|Cardiology"), HealthPortalTestPages.errors(browser));
		assertEquals("Hospital|Hospital", browser.eval(PROVIDERS));

		// the doctor withdraws the cardiology consent ...
		browser.eval("Array.from(document.querySelectorAll('main .collapsible-header')).filter(function(h) { return h.firstChild.textContent == 'Cardiology'; })[0]"
				+ ".querySelector('button[data-tooltip=\\'Remove the consent use case\\']').click(); ''");
		assertEquals("Yes", browser.await(YES, "Yes"));
		assertEquals("Diabetes care", browser.await(CONSENTS, "Diabetes care"));
		// and the hospital's authorization of the diabetes care
		browser.eval("Array.from(document.querySelectorAll('main .collapsible-body tr.data-row button[data-tooltip=\\'Remove\\']'))[0].click(); ''");
		assertEquals("Yes", browser.await(YES, "Yes"));
		assertEquals("", browser.eval(PROVIDERS));
		// ... and saves: the plug-in submits the withdrawal as opt-out BPPC, the refused providers as BPPC of the use case's leNein
		browser.eval("Array.from(document.querySelectorAll('main button')).filter(function(b) { return b.offsetParent && b.textContent == 'Save consent'; })[0].click(); ''");
		assertEquals("Yes", browser.await(YES, "Yes"));
		assertEquals("saved", browser.await("document.body.innerText.indexOf('The consent was saved') >= 0 ? 'saved' : ''", "saved"), HealthPortalTestPages.errors(browser));

		List<ConsentTestData.Held> bppcs = ConsentTestData.documents(registry, "X370").stream().filter(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode())).toList();
		assertEquals(2, bppcs.size(), bppcs.toString());
		assertTrue(bppcs.stream().anyMatch(d -> d.content().contains("code=\"acp:rsp:gen:cardiology:optOut\"")), bppcs.toString());
		assertTrue(bppcs.stream().anyMatch(d -> d.content().contains("code=\"acp:rsp:gen:diabetes:leNein\"")), bppcs.toString());
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	@Test
	void theCareProviderSearchIsNotOfferedForAPatientOpenedAtStartWithoutThePregnancyConsent() throws Exception {
		HeadlessChromium browser = portal.browser;
		// the patient in the portal's URL (078's remote action), selected once the patient search found it
		HealthPortalTestPages.open(browser, portal.page + "?action=patientSearch&pid=1.2.3.4.1%7CH-370");
		assertEquals("selected", browser.await("document.body.innerText.indexOf('Lena Lechner') >= 0 ? 'selected' : ''", "selected"), HealthPortalTestPages.errors(browser));

		// 037's start-up handler hides the care provider search: the side navigation no longer offers it
		assertEquals("hidden", browser.await("document.querySelector('[data-module=\"ModuleCareProviderSearch\"]') ? '' : 'hidden'", "hidden"));
		assertEquals("listed", browser.eval("document.querySelector('[data-module=\"ModulePatientSearch\"]') ? 'listed' : ''"));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/** Clicks the yes button (the last) of the confirmation window shown (its question); its text. */
	private static final String YES = "(function() { var w = Array.from(document.querySelectorAll('.window')).filter(function(w) {"
			+ " return w.getBoundingClientRect().width > 0 && w.innerText.indexOf('?') >= 0; }).pop(); if (!w) return '';"
			+ " var b = Array.from(w.querySelectorAll('button')).pop(); b.click(); return b.textContent; })()";

	/** The names of the consent use cases the screen shows. */
	private static final String CONSENTS = "Array.from(document.querySelectorAll('main .collapsible-body .collapsible-header > span:first-child')).filter(function(s) {"
			+ " return s.textContent != 'Authorized health care providers'; }).map(function(s) { return s.textContent; }).join('|')";

	/** The names of the care providers the consents authorize. */
	private static final String PROVIDERS = "Array.from(document.querySelectorAll('main .collapsible-body tr.data-row .material-label:first-of-type'))"
			+ ".map(function(s) { return s.textContent; }).filter(function(t) { return t; }).join('|')";
}
