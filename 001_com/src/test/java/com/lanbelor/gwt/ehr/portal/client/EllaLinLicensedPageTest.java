package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentTestData;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPTest;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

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
 * PDQm supplier, the HPD), the XDM import's PDQ that of ./start (the HL7 v3 PIX/PDQ stand-in); the DICOM viewer is the
 * web app's viewer stand-in.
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
		pdqPatient("Lindner", "Clara", org.hl7.fhir.r4.model.Enumerations.AdministrativeGender.FEMALE, "1985-06-07", "3");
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
		logIn("Patient consent");
		// Clara found and selected
		leaf("Patient search");
		cdp.await("document.getElementById('1') ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('1').value = 'Lindner'; Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == 'Search')[0].click(); ''");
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
		cdp.eval(box("Withdrawal from the cardiology network") + ".click(); " + box("Consent to the cardiology network") + ".click(); Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == 'Save')[0].click(); ''");
		for (int i = 0; i < 100 && documents("X4803").isEmpty(); i++)
			Thread.sleep(200);
		assertEquals("yes", cdp.await(BODY + ".includes('The consent was saved.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		List<Held> held = documents("X4803");
		assertTrue(held.stream().anyMatch(d -> "urn:ihe:iti:bppc:2007".equals(d.formatCode()) && d.content().contains("acp:rsp:gen:cardiology:optIn")),
				held + cdp.eval(BODY));
	}

	@Test
	void anXdmMediumOfTwoDocumentsIsUploadedMatchedToAPdqPatientAndImported() throws Exception {
		// the PDQ of ./start's configuration (protocol SOAP: the HL7 v3 PIX/PDQ stand-in) in place of the class's PDQm
		V3ManagerStandIn pdq = cfg.start(new V3ManagerStandIn(0));
		cfg.replace("http://localhost:8095/pixpdq", pdq.url()).replace("nameTypeCode=\"A\" protocol=\"FHIR\">", "nameTypeCode=\"A\" protocol=\"SOAP\">").webApp();
		try {
			Path medium = Files.createTempDirectory("xdm").resolve("medium.zip");
			Files.write(medium, XdmImportEBPTest.media());

			logIn("XDM import");
			leaf("XDM import");
			cdp.await("document.querySelector('input[type=file]') ? 'yes' : ''", "yes");
			// uploaded without a file: the screen asks for one
			button("Upload");
			assertEquals("yes", cdp.await(BODY + ".includes('Choose a file first.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
			button("Close");
			// the medium uploaded: its index, then its patient (John Doe: 016's test media, written by 090's XdmExport)
			int root = cdp.call("DOM.getDocument", "{}").getAsJsonObject("result").getAsJsonObject("root").get("nodeId").getAsInt();
			int input = cdp.call("DOM.querySelector", "{\"nodeId\":" + root + ",\"selector\":\"input[type=file]\"}").getAsJsonObject("result").get("nodeId").getAsInt();
			cdp.call("DOM.setFileInputFiles", "{\"nodeId\":" + input + ",\"files\":[\"" + medium + "\"]}");
			button("Upload");
			String index = cdp.await("document.querySelector('iframe[src*=XdmIndexRequestService]').contentDocument.body.innerText", null);
			assertTrue(index.contains("John Doe") && index.contains("METADATA.XML"), index);
			button("Import");
			String onMedia = cdp.await(BODY + ".includes('John') ? " + BODY + ".split('Patient on the medium')[1] : ''", null);
			assertTrue(onMedia.contains("Doe") && onMedia.contains("01.01.1970"), onMedia);
			// searched while the PDQ does not know him: the registration offered, with his name and a new local id
			leaf("Doe");
			String registration = cdp.await("Array.from(document.querySelectorAll('button')).some(b => b.offsetParent && b.textContent == 'Save') ? " + BODY + " : ''", null);
			assertTrue(registration.contains("Patient registration"), registration);
			String fields = cdp.eval("Array.from(document.querySelectorAll('input[type=text]')).filter(i => i.offsetParent && i.value).map(i => i.value).join(' ')");
			assertTrue(fields.matches("Doe John H\\d+"), fields + registration);

			// John Doe as the PDQ knows him (local id 4804, XDS id X4804): searched again, matched, his pick offers the preview
			EllaLinPatientPageTest.patient(pdq, "4804", "1.2.3.4.1", "Doe", "John", "M", "19700101", "X4804", "1.2.3.4.2");
			leaf("Doe");
			assertEquals("yes", cdp.await(BODY + ".includes('X4804') ? 'yes' : ''", "yes"), cdp.eval(BODY));
			cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim() == 'Doe')[1].click(); ''");
			cdp.await(BODY + ".includes('Preview') ? 'yes' : ''", "yes");
			cdp.eval(boxes + "[0].click(); ''");
			button("Preview");
			String content = cdp.await(BODY + ".includes('DOC00002.XML') ? " + BODY + " : ''", null);
			assertTrue(content.contains("DOC00001.XML") && content.contains("Smith Anna") && content.contains("Clinic A"), content + cdp.eval(BODY));
			cdp.eval(boxes + ".slice(1).forEach(c => c.click()); ''");
			button("Import documents");
			assertEquals("yes", cdp.await(BODY + ".includes('The documents were imported.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
			// both documents imported for him (his local id), the laboratory report and the letter
			List<Held> held = documents("4804");
			assertEquals(2, held.size(), held.toString());
			assertTrue(held.stream().anyMatch(d -> "urn:ihe:lab:xd-lab:2008".equals(d.formatCode()) && d.content().contains("<ClinicalDocument"))
					&& held.stream().anyMatch(d -> d.content().equals("<letter>two</letter>")), held.toString());
		} finally {
			cfg.replace(pdq.url(), "http://localhost:8095/pixpdq").replace("nameTypeCode=\"A\" protocol=\"SOAP\">", "nameTypeCode=\"A\" protocol=\"FHIR\">").webApp();
		}
	}

	@Test
	void theDicomImportOpensTheViewerOnItsSendTarget() throws Exception {
		// the DICOM viewer active (the web app's viewer stand-in): its import stands below the XDM upload
		EllaLinApp.configure(Map.of("Dicom Viewer active", "true", "Dicom Viewer URL", "../viewerstandin/SpiritGwtViewer"));
		try {
			logIn("XDM import");
			leaf("XDM import");
			cdp.await(BODY + ".includes('DICOM viewer') ? 'yes' : ''", "yes");
			button("DICOM viewer");
			// the viewer's frame shown, the import's target posted to the viewer's WADO parameter receiver
			String viewer = cdp.await("document.querySelector('iframe[name=SpiritViewer]').offsetParent && document.querySelector('iframe[name=SpiritViewer]')"
					+ ".contentDocument.body.innerText.includes('dicomSend') ? document.querySelector('iframe[name=SpiritViewer]').contentDocument.body.innerText : ''", null);
			assertTrue(viewer.contains("SpiritGwtViewer/WADOParameterReceiverService") && viewer.matches("(?s).*target\\s+dicomSend.*"), viewer + cdp.eval(BODY));
		} finally {
			EllaLinApp.configure(Map.of("Dicom Viewer active", "false", "Dicom Viewer URL", ""));
		}
	}

	/** Opens the portal in a new browser and logs in as the doctor JaneDoe, until the entry is offered. */
	private static void logIn(String offered) throws Exception {
		if (cdp != null) cdp.close();
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		cdp.await(BODY + ".includes('" + offered + "') ? 'yes' : ''", "yes");
	}

	/** A patient of the PDQm supplier with her KVNR K100n, local id 480n and XDS id X480n. */
	private static void pdqPatient(String family, String given, org.hl7.fhir.r4.model.Enumerations.AdministrativeGender gender, String birthDate, String n) {
		Patient patient = new Patient();
		patient.addName().setFamily(family).addGiven(given);
		patient.setGender(gender);
		patient.setBirthDateElement(new DateType(birthDate));
		patient.addIdentifier().setSystem("urn:oid:1.2.3.4.3").setValue("K100" + n);
		patient.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue("480" + n);
		patient.addIdentifier().setSystem("urn:oid:1.2.3.4.2").setValue("X480" + n);
		pdqm.create(patient);
	}

	/** The shown check boxes. */
	private static final String boxes = "Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.offsetParent)";

	/** Clicks the (first) shown button with this text. */
	private static void button(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == '" + text + "')[0].click(); ''");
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
