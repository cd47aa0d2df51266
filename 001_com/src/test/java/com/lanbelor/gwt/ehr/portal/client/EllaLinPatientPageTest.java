package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.license.LicenseManager;
import com.lanbelor.license.values.Product;
import com.lanbelor.mail.standin.MailboxStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.trs.TrsHost;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ellalin.AppReleaseInfo;

import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's patient screens in headless Chromium, from its URL after the log-in through the STS stand-in (the
 * PDQ of the HL7 v3 PIX/PDQ stand-in knows the patients): the header names the user as the STS stand-in's assertion
 * does; the patient search mask of the packaged configuration finds the two patients of a family name, none of an
 * unknown one, with the extern box the patient of the international community (XCPD at the same stand-in); the RPC
 * monitor opens by its key shortcut, and by its history token lists the RPC calls made; the version popup shows the
 * portal's version and the licence refusal. The search list's detail shows two patients; the update screen changes
 * one's given name, an emptied surname is refused. Two patients of the search list are linked (EhrRS_DblMng, the ADT source's merge
 * LINK), two others merged (EhrRS_AdtSource.mergePatient at the ADT source); the duplicate management lists a potential duplicate pair and declares it different.
 * With the identity provider entry switched on in the stored configuration, the user logs in at the identity provider
 * (the header names her as its assertion does), and the treatment assertion asked at a patient's selection adds an
 * admission at the TRS through the treatment menu and lists it with her contact in the menu's treatment overview.
 * The log-in reads the user's e-mail from her LDAP entry: "Direct Mail" lists a mail delivered to her mailbox at the
 * IMAP/SMTP stand-in and opens it.
 */
class EllaLinPatientPageTest {

	private static final String BODY = "document.body.innerText";

	/** Whether the patient's data is shown (the heading of its names). */
	private static final String SHOWS_DETAIL = "Array.from(document.querySelectorAll('*')).some(e => e.offsetParent && e.childElementCount == 0 && e.textContent == 'Name')";

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static UserLdapTestServer ldap;
	private static V3ManagerStandIn pixPdq;
	private static MailboxStandIn mailboxes;
	private static HeadlessChromium cdp;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(EllaLinApp.gwtOutput() != null, "the portal is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		pixPdq = new V3ManagerStandIn(0);
		cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
		patient("H-100", "1.2.3.4.1", "Doe", "Jane", "F", "19800102");
		patient("H-101", "1.2.3.4.1", "Doe", "John", "M", "19750505");
		patient("H-200", "1.2.3.4.1", "Muster", "Max", "M", "19700101");
		patient("H-201", "1.2.3.4.1", "Muster", "Moritz", "M", "19700101");
		patient("I-300", "1.2.3.20.1", "Rossi", "Mario", "M", "19600303");
		patient("H-400", "1.2.3.4.1", "Link", "Lea", "F", "19900404");
		patient("H-401", "1.2.3.4.1", "Link", "Lena", "F", "19900404");
		patient("H-500", "1.2.3.4.1", "Merge", "Mia", "F", "19910505");
		patient("H-501", "1.2.3.4.1", "Merge", "Mila", "F", "19910505");
		patient("H-800", "1.2.3.4.1", "Wechsel", "Uwe", "M", "19880808");
		patient("H-801", "1.2.3.4.1", "Wechsel", "Ute", "F", "19890909");
		// Tara: also an id of the regional domain (LGPID), with an ambulant contact of the organisation at the TRS (069)
		patient("H-700", "1.2.3.4.1", "Trost", "Tara", "F", "19850707", "R-700", "1.2.3.4.3");
		// Rita: an id of the international community's domain only (not registered here), with her ethnic group
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pixPdq.url()));
		RecordAddedPatientCreator rita = new RecordAddedPatientCreator();
		rita.addPatientId("I-301", "1.2.3.20.1", null);
		rita.addPersonName("Ramos", "Rita", null, null);
		rita.setPersonAdministrativeGender("F");
		rita.setPersonBirthTime("19610404");
		rita.addPersonEthnicGroup("2135-2");
		pix.recordAddedSend(pix.recordAddedParse(rita.getPatient(), null, null, null));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Endpoint gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V09(), port);
		cfg.start(gdaIndex::stop);
		TrsHost trs = new TrsHost(Files.createTempDirectory("trs"), "http://127.0.0.1:" + port + "/gdaiws");
		cfg.standIn(trs, "http://localhost:8120/TRS", trs.url());
		trs.client("urn:oid:1.2.3.4.5.6", "R-700^^^&1.2.3.4.3&ISO").addContact("K102", "1", "urn:oid:1.2.3.4.5.6", "R-700^^^&1.2.3.4.3&ISO", new Date());
		// the log-in's user data: the directory of the HPD consumer plugin; Jane's mailbox (her LDAP entry's e-mail)
		cfg.replace("ldap://localhost:10389/", "ldap://localhost:" + ldap.port() + "/");
		mailboxes = cfg.start(new MailboxStandIn(0, 0, "jane@localhost:secret"));
		cfg.replace("port=\"3143\"", "port=\"" + mailboxes.imapPort() + "\"");
		app = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		if (cdp != null) cdp.close();
		if (cfg != null) cfg.close();
		if (ldap != null) ldap.stop();
	}

	/**
	 * A patient known to the PIX/PDQ manager, with its ids in the domains (e.g. the local working domain 1.2.3.4.1), more
	 * pairs of id and domain after the birth date.
	 */
	private static void patient(String localId, String domain, String family, String given, String gender, String birth, String... ids) throws Exception {
		patient(pixPdq, localId, domain, family, given, gender, birth, ids);
	}

	/** The same at the given PIX/PDQ manager (the other EHR portal page tests' stand-ins). */
	static void patient(V3ManagerStandIn manager, String localId, String domain, String family, String given, String gender, String birth, String... ids) throws Exception {
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(manager.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		patient.addPatientId(localId, domain, null);
		for (int i = 0; i < ids.length; i += 2)
			patient.addPatientId(ids[i], ids[i + 1], null);
		patient.addPersonName(family, given, null, null);
		patient.setPersonAdministrativeGender(gender);
		patient.setPersonBirthTime(birth);
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
	}

	@Test
	void patientSearchFindsThePatientsOfAFamilyNameAndTheShortcutOpensTheRpcMonitor() throws Exception {
		// the header names the user as the STS stand-in's assertion does (given name and surname of the LDAP entry)
		String doctor = logIn();
		assertTrue(doctor.contains("Doe Jane"), doctor);

		// the standard search mask of the packaged configuration: surname (1), given name (2), birth date, sex
		open("Patient search");
		assertEquals("yes", cdp.await("document.getElementById('1') && document.getElementById('2') && document.getElementById('year') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		String found = search("Doe", "Details");
		assertTrue(found.contains("Jane") && found.contains("John") && found.contains("02.01.1980") && !found.contains("Max"), found);
		String none = search("Nobody", "No patient found");
		assertTrue(!none.contains("John") && none.contains("No patient found"), none);
		// the international search (the extern box): XCPD at the responding gateway of the international community
		cdp.eval("Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.offsetParent)[0].click(); ''");
		String international = search("Rossi", "Details");
		assertTrue(international.contains("Mario") && international.contains("03.03.1960"), international + cdp.eval(BODY));

		// the RPC monitor's key shortcut: Ctrl+Alt+D, T, O
		for (String key : new String[] { "D", "T", "O" })
			for (String type : new String[] { "rawKeyDown", "keyUp" })
				cdp.call("Input.dispatchKeyEvent", "{\"type\":\"" + type + "\",\"modifiers\":3,\"windowsVirtualKeyCode\":" + (int) key.charAt(0) + ",\"key\":\""
						+ key.toLowerCase() + "\"}");
		String monitor = cdp.await(BODY + ".includes('Request - Response') ? " + BODY + " : ''", null);
		assertTrue(monitor.contains("Date - Time"), monitor);
	}

	/**
	 * The search list's detail opens the patient's data, for two patients; from the detail the update screen changes the
	 * given name (EhrRS_AdtSource.updatePatient, the ADT source at the PIX/PDQ stand-in), a new search lists the change;
	 * the surname emptied is refused (a required field) and nothing is sent.
	 */
	@Test
	void theDetailShowsTwoPatientsAndTheUpdateChangesOne() throws Exception {
		logIn();
		open("Patient search");
		search("Wechsel", "Details");
		for (String[] p : new String[][] { { "Uwe", "Male", "08.08.1988", "Ute" }, { "Ute", "Female", "09.09.1989", "Uwe" } }) {
			String shown = detail(p[0]);
			assertTrue(shown.matches("(?s).*Wechsel.*" + p[0] + ".*" + p[1] + ".*" + p[2] + ".*") && !shown.contains(p[3]), shown);
			open("Patient search");
			cdp.await(BODY + ".includes('Details') ? 'yes' : ''", "yes");
		}
		// Ute's detail, update: the given name changed and saved
		detail("Ute");
		click("Update patient");
		String given = "Array.from(document.querySelectorAll('input[type=text]')).filter(i => i.offsetParent && i.value == 'Ute')[0]";
		assertEquals("yes", cdp.await(given + " ? 'yes' : ''", "yes"), cdp.eval(BODY));
		cdp.eval(given + ".value = 'Uta'; ''");
		// saved once the screen's linked-patients query is answered (the buttons are disabled until then)
		String save = "Array.from(document.querySelectorAll('button')).some(b => b.offsetParent && !b.disabled && b.textContent == 'Save') ? 'yes' : ''";
		assertEquals("yes", cdp.await(save, "yes"), cdp.eval(BODY));
		click("Save");
		assertEquals("yes", cdp.await(BODY + ".includes('The patient was updated.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		click("Close");
		// the surname emptied: refused as a required field
		cdp.eval("Array.from(document.querySelectorAll('input[type=text]')).filter(i => i.offsetParent && i.value == 'Wechsel')[0].value = ''; ''");
		click("Save");
		assertEquals("yes", cdp.await(BODY + ".includes('Surname is required.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		click("Close");
		open("Patient search");
		String after = search("Wechsel", "Details");
		assertTrue(after.contains("Uta") && !after.contains("Ute") && after.contains("Uwe"), after);
	}

	/** Opens the detail of the search list's entry of this given name; the page's text once it shows the patient's data. */
	private static String detail(String given) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('table')).filter(t => t.offsetParent && t.innerText.includes('" + given
				+ "') && t.innerText.includes('Details')).pop().querySelectorAll('*').forEach(e => { if (e.childElementCount == 0 && e.textContent == 'Details') e.click(); }); ''");
		return cdp.await(SHOWS_DETAIL + " && !" + BODY + ".includes('Details') ? " + BODY + " : ''", null);
	}

	/**
	 * The RPC monitor (its history token ehrCommunication: no menu opens it besides the key shortcut) lists the portal's
	 * RPC calls: the navigation's mailbox count asked after the log-in, opened its request and response; the version popup
	 * of the navigation's "Version" shows the portal's version and, opened, its licence section the refusal (no licence
	 * installed, the order request with the hardware key).
	 */
	@Test
	void theRpcMonitorListsTheCallsAndTheVersionPopupShowsTheLicenceRefusal() throws Exception {
		logIn();
		cdp.await(BODY + ".includes('Direct Mail (') ? 'yes' : ''", "yes");
		cdp.eval("location.hash = 'ehrCommunication'; ''");
		String call = "Array.from(document.querySelectorAll('.label_dto_class_green')).filter(c => c.textContent.endsWith('MailMessageInitialCount'))[0]";
		assertEquals("yes", cdp.await(BODY + ".includes('Request - Response') && " + call + " ? 'yes' : ''", "yes"), cdp.eval(BODY));
		cdp.eval(call + ".click(); ''");
		String request = cdp.await(BODY + ".includes('----- REQUEST -----') ? " + BODY + " : ''", null);
		assertTrue(request.contains("----- RESPONSE -----"), request);

		open("Version");
		String version = new AppReleaseInfo().getVersion();
		assertEquals("yes", cdp.await(BODY + ".includes('" + version + "') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		open("Licence");
		String licence = cdp.await(BODY + ".includes('Order a licence') ? " + BODY + " : ''", null);
		assertTrue(licence.contains(LicenseManager.getInstance(Product.EHR_PORTAL).getHardwareKey()), licence);
	}

	/**
	 * The user's e-mail address (her LDAP entry's, read at the log-in) offers "Direct Mail" with the count of her mailbox;
	 * a mail delivered to it by SMTP is listed, and opened its text is shown.
	 */
	@Test
	void directMailListsAndOpensAMailOfTheUsersMailbox() throws Exception {
		GreenMailUtil.sendTextEmail("jane@localhost", "lab@hospital.example", "Lab report 4711", "Dear colleague,\nthe potassium is normal.",
				new ServerSetup(mailboxes.smtpPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		logIn();
		assertEquals("yes", cdp.await(BODY + ".includes('Direct Mail (1/1/') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		open(cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.startsWith('Direct Mail'))[0].textContent"));
		assertEquals("yes", cdp.await(BODY + ".includes('Lab report 4711') && " + BODY + ".includes('lab@hospital.example') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		open("Lab report 4711");
		String mail = cdp.await(BODY + ".includes('the potassium is normal') ? " + BODY + " : ''", null);
		assertTrue(mail.contains("Dear colleague") && mail.contains("jane@localhost"), mail);
		// read: the count shows no unread mail
		assertEquals("yes", cdp.await(BODY + ".includes('Direct Mail (1/0/') ? 'yes' : ''", "yes"), cdp.eval(BODY));
	}

	@Test
	void twoPatientsOfTheSearchListAreLinkedAndTwoMerged() throws Exception {
		logIn();
		open("Patient search");
		// the PIX/PDQ manager holds one patient with both ids: found once
		administer("Link", "Link", "Lea|Lena", "The patients were linked.");
		// merge: the list's link mode left (link again); the PIX/PDQ manager dropped the donor: found once
		click("Link");
		administer("Merge", "Merge", "Mia|Mila", "The patients were merged.");
	}

	/**
	 * Links or merges the two patients of a family name from the search list: the list's entries get their boxes; the
	 * two ticked open the administration; with no patient picked to keep a warning, nothing done; the first kept.
	 * Searched again, the family name is found once.
	 */
	private static void administer(String action, String family, String givenNames, String done) throws Exception {
		String found = search(family, "Details");
		assertTrue(found.matches("(?s).*(" + givenNames.replace("|", ").*(") + ").*"), found);
		click(action);
		cdp.eval("Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.offsetParent && /" + givenNames + "/.test(c.closest('table').innerText)).forEach(c => c.click()); ''");
		cdp.await(BODY + ".includes('" + action + " patients') ? 'yes' : ''", "yes");
		click(action);
		assertEquals("yes", cdp.await(BODY + ".includes('Choose the patient to keep.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		click("Close");
		cdp.eval("document.querySelectorAll('input[type=radio]')[0].click(); ''");
		click(action);
		assertEquals("yes", cdp.await(BODY + ".includes('" + done + "') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		click("Close");
		String shown = cdp.await(BODY + ".includes('Patient list') && !" + BODY + ".includes('" + done + "') ? " + BODY + " : ''", null);
		String after = search(family, "Details");
		assertEquals(1, after.split("Details", -1).length - 1, shown + "\n----\n" + after + "\n----\n" + cdp.eval(BODY));
	}

	@Test
	void aPotentialDuplicateIsListedAndDeclaredDifferent() throws Exception {
		logIn();
		open("Duplicate management");
		cdp.await("document.getElementById('1') ? 'yes' : ''", "yes");
		String found = search("Muster", "Details");
		assertTrue(found.contains("Max") && found.contains("Moritz"), found + cdp.eval(BODY));
		// Max's entry opened: Moritz is his potential duplicate
		String max = "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim() == 'Max')[0]";
		cdp.eval(max + ".click(); ''");
		// (the heading of his duplicates, not the query type "Duplicates only")
		String duplicates = "Array.from(document.querySelectorAll('*')).some(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim() == 'Duplicates')";
		assertEquals("yes", cdp.await(duplicates + " ? 'yes' : ''", "yes"), cdp.eval(BODY));
		// declared no duplicate: remove shows the box of Max's entry, ticked, remove again, confirmed
		click("Remove");
		cdp.eval("Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.offsetParent && /Max/.test(c.closest('table').innerText))[0].click(); ''");
		click("Remove");
		cdp.await("Array.from(document.querySelectorAll('button')).some(b => b.offsetParent && b.textContent == 'Yes') ? 'yes' : ''", "yes");
		click("Yes");
		// searched again: Max's entry lists Moritz as a different patient now
		cdp.await(duplicates + " ? '' : 'yes'", "yes");
		cdp.await(max + " ? 'yes' : ''", "yes");
		cdp.eval(max + ".click(); ''");
		String decided = cdp.await(BODY + ".includes('Different') ? " + BODY + " : ''", null);
		assertTrue(decided.contains("Moritz") && cdp.eval(duplicates).equals("false"), decided + cdp.eval(BODY));
	}

	/**
	 * The identity provider entry switched on in the portal's stored configuration (as a user does in the configuration
	 * tool; its page opening in the window the test names): the log-in page offers the identity provider, whose page (004)
	 * takes the user's log-in and posts the signed SAML response to the portal's receiver; the waiting portal opens. The
	 * patient's selection asks for the treatment relationship ("Ask Treatment Relationship", shipped on): with the
	 * treatment assertion of the patient (the STS stand-in) the treatment menu, offered for the HCP assertion of ELGA's
	 * token service (the entry's receiver ELGA's), adds an admission of the patient (127's TRS client), and the menu's
	 * treatment overview lists it with her contact.
	 */
	@Test
	void theUserLogsInAtTheIdentityProviderAndTheTreatmentAssertionListsThePatientsContact() throws Exception {
		identityProvider(true, "idp");
		try {
			if (cdp != null) cdp.close();
			cdp = new HeadlessChromium();
			cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html") + "\"}");
			String entry = "Array.from(document.querySelectorAll('.hyperlink')).filter(e => e.textContent == 'TalreTec')[0]";
			assertEquals("yes", cdp.await(entry + " ? 'yes' : ''", "yes"), cdp.eval(BODY));
			cdp.call("Runtime.evaluate", "{\"userGesture\":true,\"expression\":\"window.idp = window.open('about:blank', 'idp'); " + entry + ".click(); ''\"}");
			String form = "window.idp.document.querySelector('input[name=uid]')";
			assertEquals("yes", cdp.await(form + " && window.idp.location.search.includes('receiver=') ? 'yes' : ''", "yes"), cdp.eval("'' + window.idp.location.href"));
			cdp.eval("var d = window.idp.document; d.querySelector('input[name=uid]').value = 'JaneDoe'; d.querySelector('input[name=password]').value = 'jane-secret';"
					+ "d.querySelector('input[name=organisation]').value = '1.2.3.4.5.6'; d.querySelector('input[name=role]').value = 'Doctor';"
					+ "Array.from(d.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");
			String portal = cdp.await(BODY + ".includes('Role: Doctor') && " + BODY + ".includes('Patient search') ? 'yes' : ''", "yes");
			assertEquals("yes", portal, cdp.eval(BODY) + cdp.eval("window.idp.location.href + ' ' + window.idp.document.body.innerText"));
			// the header names the user as the identity provider's assertion does (given name and surname of the LDAP entry)
			String header = cdp.eval(BODY);
			assertTrue(header.contains("Doe Jane") && !header.contains("undefined"), header);

			// the patient's selection asks for the treatment relationship: yes, the treatment assertion of the patient
			open("Patient search");
			search("Trost", "Details");
			String tara = "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim() == 'Tara')[0]";
			cdp.eval(tara + ".click(); ''");
			assertEquals("yes", cdp.await(BODY + ".includes('Is the patient in your treatment?') ? 'yes' : ''", "yes"), cdp.eval(BODY));
			// with the field for the reason of the visit
			assertEquals("true", cdp.eval("'' + (" + BODY + ".includes('Reason for the visit') && Array.from(document.querySelectorAll('textarea')).some(t => t.offsetParent))"), cdp.eval(BODY));
			cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && /^Yes$/.test(b.textContent)).pop().click(); ''");
			cdp.await(BODY + ".includes('Is the patient in your treatment?') ? '' : 'yes'", "yes");
			// the treatment menu (offered for the HCP assertion of ELGA's token service): an admission of the selected
			// patient, confirmed, is added at the TRS
			open("Treatment");
			open("Admission");
			assertEquals("yes", cdp.await(BODY + ".includes('Add an admission for this patient?') ? 'yes' : ''", "yes"), cdp.eval(BODY));
			cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && /^Yes$/.test(b.textContent)).pop().click(); ''");
			assertEquals("yes", cdp.await(BODY + ".includes('The treatment contact was added.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
			click("Close");
			// the menu's treatment overview of the selected patient: the TRS lists both contacts for the treatment assertion
			open("Treatment overview");
			String list = cdp.await(BODY + ".includes('K101') ? " + BODY + " : ''", null);
			assertTrue(list.contains("K102") && list.contains(new SimpleDateFormat("dd.MM.yyyy").format(new Date())), list + cdp.eval(BODY));
		} finally {
			identityProvider(false, "_blank");
		}
	}

	/**
	 * The configuration tool's edit of the portal's stored configuration: the identity provider entry on or off, its page's
	 * window, its receiver (when on ELGA's: the log-in exchanges the identity provider's assertion at ELGA's token service).
	 */
	private static void identityProvider(boolean active, String target) throws Exception {
		EllaLinApp.configure(Map.of("Identity Provider active", "" + active, "Identity Provider Page Target", target, "SAML Receiver URL",
				"EllaLin/SAMLReceiver" + (active ? "ELGAIssuer" : "PortalRedirect")));
	}

	/**
	 * The update of a patient not registered here offers her registration: saved, the record sent to the PIX manager keeps
	 * her ethnic group (a field the packaged configuration does not show).
	 */
	@Test
	void theRegistrationOfAPatientNotRegisteredHereKeepsHerEthnicGroup() throws Exception {
		logIn();
		open("Patient search");
		search("Ramos", "Details");
		detail("Rita");
		click("Update patient");
		assertEquals("yes", cdp.await(BODY + ".includes('Register the patient now?') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		click("Yes");
		assertEquals("yes", cdp.await("Array.from(document.querySelectorAll('input')).some(i => i.offsetParent && i.value == 'Rita') ? 'yes' : ''", "yes"),
				cdp.eval(BODY));
		int sent = pixPdq.received.size();
		click("Save");
		assertEquals("yes", cdp.await(BODY + ".includes('The patient was registered.') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		PRPAIN201301UV02 added = (PRPAIN201301UV02) pixPdq.received.subList(sent, pixPdq.received.size()).stream().filter(m -> m instanceof PRPAIN201301UV02)
				.findFirst().get();
		assertEquals("2135-2", PatientExtractor.extractEthnicGroupCode(PatientExtractor.extractPatient(added), 0));
	}

	/**
	 * The portal's URL search (002's PatientSearchRemote and RemoteNavigator) after the log-in: navigateTo=PatientDetail
	 * opens the detail of the one patient of the surname and given name for a doctor; a nurse, whose role has no
	 * PatientQueryRemote right, is refused the search.
	 */
	@Test
	void theUrlSearchOpensTheDetailOfTheOnePatientFoundForADoctorAndIsRefusedToANurse() throws Exception {
		String query = "?navigateTo=PatientDetail&surname=Muster&givenname=Max";
		logIn(query, "JaneDoe", "jane-secret", "Doctor");
		String doctor = cdp.await(SHOWS_DETAIL + " ? " + BODY + " : ''", null);
		assertTrue(doctor.contains("Muster Max 01.01.1970") && !doctor.contains("Moritz"), doctor);

		logIn(query, "MaxMuster", "max-secret", "Nurse");
		String nurse = cdp.await(BODY + ".includes('patient.search.remote.not.allowed') ? " + BODY + " : ''", null);
		assertTrue(nurse.contains("No patient selected") && !"true".equals(cdp.eval(SHOWS_DETAIL)), nurse);
	}

	/**
	 * Opens the portal in a new browser and logs in as the doctor JaneDoe; the page's text once the patient search is
	 * offered.
	 */
	private static String logIn() throws Exception {
		return logIn("", "JaneDoe", "jane-secret", "Doctor");
	}

	/** Opens the portal with the query in a new browser and logs in; the page's text once the patient search is offered. */
	private static String logIn(String query, String user, String password, String role) throws Exception {
		if (cdp != null) cdp.close();
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html" + query) + "\"}");
		EllaLinApp.typeLogIn(cdp, user, password, role);
		return cdp.await(BODY + ".includes('Role: " + role + "') && " + BODY + ".includes('Patient search') ? " + BODY + " : ''", null);
	}

	/** Clicks the (first) element that holds only this text, e.g. a navigation entry. */
	private static void open(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent == '" + text + "')[0].click(); ''");
	}

	/** Clicks the (last) shown button of this text. */
	private static void click(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == '" + text + "').pop().click(); ''");
	}

	/** Types the surname into the search mask, presses search and waits for the text that ends the list. */
	private static String search(String surname, String awaited) throws Exception {
		cdp.eval("window.searched = true; document.getElementById('1').value = '" + surname + "'; ''");
		click("Search");
		String list = BODY + ".split('Patient list').pop()";
		return cdp.await(list + ".includes('" + awaited + "') && " + list + ".includes('" + (awaited.equals("Details") ? surname : awaited) + "') ? " + list + " : ''", null);
	}
}
