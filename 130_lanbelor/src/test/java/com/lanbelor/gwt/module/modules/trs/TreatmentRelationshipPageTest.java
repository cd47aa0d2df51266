package com.lanbelor.gwt.module.modules.trs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.lanbelor.trs.TrsHost;
import com.lanbelor.wstrust.claims.TRContainer;

import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 130's treatment relationships in the page tests' health portal, for the selected patient (its id of the TRS client's
 * regional domain 1.2.3.4.3) after the JWT log-in of a doctor (organisation 1.2.3.4.1), with the TRS service (069,
 * shipped configuration): asked for with no patient selected the screen refuses to open with its message; it lists the
 * patient's contacts of the user's organisation and shows the last active one, an ambulant contact is added after the
 * question, and invalidated after the question; its buttons, headers, types and states show the portal's English texts.
 */
class TreatmentRelationshipPageTest {

	private static final String ORG = "urn:oid:1.2.3.4.1";

	/** The patient's regional id (the TRS's database outlives the test). */
	private static final String ID = "R" + System.currentTimeMillis();

	@TempDir
	static Path dir;

	private static Portal portal;
	private static TrsHost trs;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-410^1.2.3.4.1", ID + "^1.2.3.4.3" }, "Gruber", "Greta", "F", "19700707");
		trs = new TrsHost(dir, "http://localhost:1/gdaiws");
		portal.cfg.standIn(trs, "http://localhost:8120/TRS", trs.url());
		portal.cfg.deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** The text of the last active contact, once it names the type (its English text). */
	private static String lastActive(String type) throws Exception {
		return portal.browser.await("(function() { var c = Array.from(document.querySelectorAll('.collapsible')).filter(function(e) {"
				+ " return e.textContent.indexOf('Last active contact') >= 0; })[0]; var t = c ? c.querySelector('.collapsible-body').textContent : '';"
				+ " return t.indexOf('" + type + "') >= 0 ? t : ''; })()", null);
	}

	/** The shown rows of the list of all contacts, one line each, once there are that many. */
	private static String rows(int count) throws Exception {
		return portal.browser.await("(function() { var rows = Array.from(document.querySelectorAll('#tableTreatmentDataTableId tr.data-row')).filter(function(r) { return r.offsetParent; })"
				+ ".map(function(r) { return r.textContent.replace(/\\s+/g, ' ').trim(); }); return rows.length == " + count + " ? rows.join('\\n') : ''; })()", null);
	}

	/** Clicks the visible enabled button whose text ends with the given one (the screen's buttons are disabled while it loads). */
	private static void click(String button) throws Exception {
		click("Array.from(document.querySelectorAll('button')).filter(function(e) { return e.offsetParent && !e.disabled"
				+ " && !e.classList.contains('disabled') && e.textContent.trim().endsWith('" + button + "'); })[0]", button);
	}

	/** Clicks the button the JS expression finds, once it does. */
	private static void click(String find, String what) throws Exception {
		assertEquals("shown", portal.browser.await(find + " ? 'shown' : ''", "shown"), what + ": " + HealthPortalTestPages.errors(portal.browser));
		portal.browser.eval(find + ".click(); ''");
	}

	/** Answers the open question with yes (the last button of its window). */
	private static void confirm() throws Exception {
		click("Array.from(document.querySelectorAll('.window button')).filter(function(e) { return e.offsetParent; }).pop()", "the question's yes");
	}

	@Test
	void contactsAreListedAddedAndInvalidated() throws Exception {
		// an admission of the user's organisation that the TRS holds already
		String cx = ID + "^^^&1.2.3.4.3&ISO";
		trs.client(ORG, cx).addContact("K101", "PIM103", ORG, cx, new Date(System.currentTimeMillis() - 60000));
		// asked for with no patient selected, the screen refuses to open (its message; the patient search stays)
		portal.openModuleForPatientOnly("ModuleTreatmentRelationshipService", "Gruber", "Greta", "document.querySelector('main').innerText.includes('All contacts')");
		click("Array.from(document.querySelectorAll('.collapsible-header')).filter(function(e) { return e.textContent.indexOf('All contacts') >= 0; })[0]", "the list of all contacts");
		String admission = rows(1);
		assertTrue(admission.contains("Admission") && admission.contains("Active") && admission.contains(ORG), admission);
		assertTrue(lastActive("Admission").contains("Active"));
		// the side navigation names the modules (their English names, not their language keys), as the screen its texts
		String navigation = portal.browser.eval("Array.from(document.querySelectorAll('[data-module]')).map(a => a.textContent.trim()).join('|')");
		assertTrue(navigation.contains("Treatment contacts") && !navigation.contains(".module."), navigation);
		String screen = portal.browser.eval("document.querySelector('main').textContent");
		assertTrue(screen.contains("Add outpatient contact") && !screen.contains("ModuleTreatmentRelationshipService."), screen);

		click("Add outpatient contact");
		confirm();
		String both = rows(2);
		// the newest first
		assertTrue(both.split("\n")[0].contains("Outpatient") && both.split("\n")[1].contains("Admission"), both);
		assertTrue(lastActive("Outpatient").contains("Active"));

		// the ambulant contact's invalidate button
		click("document.querySelector('#tableTreatmentDataTableId tr.data-row button')", "invalidate");
		confirm();
		String invalidated = portal.browser.await("(function() { var r = document.querySelector('#tableTreatmentDataTableId tr.data-row');"
				+ " return r && r.textContent.indexOf('Invalidated') >= 0 ? r.textContent : ''; })()", null);
		assertTrue(invalidated.contains("Outpatient"), invalidated);
		assertTrue(lastActive("Admission").contains("Active"));
		assertEquals(Map.of("K101", "ACTIVE", "K102", "INVALIDATED"),
				trs.client(ORG, cx).listContacts(cx).stream().collect(Collectors.toMap(TRContainer::getTRTrtype, TRContainer::getTRTrstatus)));
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
