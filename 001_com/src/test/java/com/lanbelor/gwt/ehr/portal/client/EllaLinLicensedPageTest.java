package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentTestData;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;

import java.util.List;

import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's screens behind the licence check, in headless Chromium: the test-only module EhrPortalLicensed (the
 * portal whose authorization grants every right and licensed profile), compiled by the gwt profile and served in place
 * of the shipped portal by the tests' web app only; the shipped portal and every start keep refusing (EllaLinPageTest).
 * The plugins' stand-ins are those of the consent management plugin's tests (ConsentTestData: the XDS registry, the
 * PDQm supplier, the HPD).
 */
class EllaLinLicensedPageTest extends ConsentTestData {

	private static final String BODY = "document.body.innerText";

	private static EllaLinApp app;
	private static HeadlessChromium cdp;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(WebAppTestServer.licensedEhrPortal() != null, "the page tests' portal is not GWT-compiled (profile gwt)");
		app = new EllaLinApp(true);
		// Clara Lindner: her KVNR, local and XDS ids, as the portal's patient search finds her (PDQm)
		Patient clara = new Patient();
		clara.addName().setFamily("Lindner").addGiven("Clara");
		clara.setGender(org.hl7.fhir.r4.model.Enumerations.AdministrativeGender.FEMALE);
		clara.setBirthDateElement(new DateType("1985-06-07"));
		clara.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue("K1003");
		clara.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue("4803");
		clara.addIdentifier().setSystem("urn:oid:1.2.3.4.2").setValue("X4803");
		pdqm.create(clara);
		// the cardiology network's use case at the organisation of the portal's log-in (Sample Hospital)
		useCase(hpd, organization(hpd, "urn:oid:1.2.3.4.5.6", "Sample Hospital"), "cardiology");
	}

	@AfterAll
	static void stop() throws Exception {
		if (cdp != null) cdp.close();
		if (app != null) app.close();
	}

	@Test
	void theScreensBehindTheLicenceAreOfferedAndTheXdmImportOpens() throws Exception {
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		// the entries of the licensed profiles: consent (BPPC), the CDA form filler (RFD), the XDM import
		String text = "document.body.textContent";
		String doctor = cdp.await(text + ".includes('Role: Doctor') && " + text + ".includes('XDM import') ? " + text + " : ''", null);
		assertTrue(doctor.contains("Patient consent") && doctor.contains("CDA document"), doctor + cdp.eval("location.href + ' ' + " + text));

		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent == 'XDM import')[0].click(); ''");
		assertEquals("yes", cdp.await("document.querySelector('input[type=file]') ? 'yes' : ''", "yes"), cdp.eval(BODY));
	}

	@Test
	void theConsentOfAPatientIsReadAndChanged() throws Exception {
		if (cdp != null) cdp.close();
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		cdp.await(BODY + ".includes('Patient consent') ? 'yes' : ''", "yes");
		// Clara found and selected
		leaf("Patient search");
		cdp.await("document.getElementById('1') ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('1').value = 'Lindner'; Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == 'patient.button.search')[0].click(); ''");
		cdp.await(BODY + ".includes('Clara') ? 'yes' : ''", "yes");
		leaf("Clara");
		// her consents read: the cardiology network's presets (its group opened), the withdrawal selected (a provider reads
		// the opt-outs)
		leaf("Patient consent");
		cdp.await(BODY + ".includes('Cardiology') ? 'yes' : ''", "yes");
		leaf("Cardiology");
		String consent = cdp.await(BODY + ".includes('Consent to the cardiology network') ? " + BODY + " : ''", null);
		assertTrue(consent.contains("Cardiology") && consent.contains("Withdrawal from the cardiology network"), consent + cdp.eval(BODY));
		assertEquals("false true", cdp.eval(box("Consent to the cardiology network") + ".checked + ' ' + " + box("Withdrawal from the cardiology network") + ".checked"));
		// changed: the withdrawal taken back (the two don't combine), consent to the cardiology network, saved as her BPPC
		// consent at the XDS registry
		cdp.eval(box("Withdrawal from the cardiology network") + ".click(); " + box("Consent to the cardiology network") + ".click(); Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == 'patient.consent.save')[0].click(); ''");
		for (int i = 0; i < 100 && documents("X4803").isEmpty(); i++)
			Thread.sleep(200);
		assertEquals("yes", cdp.await(BODY + ".includes('policy.stored.succesful') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		List<Held> held = documents("X4803");
		assertTrue(held.stream().anyMatch(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode()) && d.content().contains("acp:rsp:gen:cardiology:optIn")),
				held + cdp.eval(BODY));
	}

	/** Clicks the (first) shown element that holds only this text. */
	private static void leaf(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim() == '" + text + "')[0].click(); ''");
	}

	/** The check box of the consent preset with this description. */
	private static String box(String description) {
		return "Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.closest('table').innerText.includes('" + description + "'))"
				+ ".sort((a, b) => a.closest('table').innerText.length - b.closest('table').innerText.length)[0]";
	}
}
