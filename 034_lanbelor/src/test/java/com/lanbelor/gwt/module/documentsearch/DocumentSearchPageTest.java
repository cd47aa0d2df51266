package com.lanbelor.gwt.module.documentsearch;

import static com.lanbelor.healthportal.HealthPortalTestPages.kos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 034's document search screens in the page tests' health portal (its modules past the licence check), after the web
 * app's JWT log-in of a doctor: for the selected patient, the document search lists the patient's documents of 098's
 * XDS consumer plug-in (the XDS registry stand-in; the other patient has none), a row opens the document in the viewer
 * (the web app's loader servlet); the filtered and the vaccination search list them too (the filtered search by a class
 * only those of the class), the medication and vaccination lists (098's CMPD consumer plug-in) frame the patient's
 * medication list, and the favorites screen lists the starred documents under their patient's name; the filtered
 * search's code lists list their later answer; a row's menu opens the document's details, its share window and its
 * download; a KOS row's viewer and the consultation request's view show its study's images from the PACS (Orthanc).
 */
public class DocumentSearchPageTest {

	private static HealthPortalTestPages.Portal portal;

	private static XdsRegistryStandIn registry;

	/** The address of the PACS of the XDS consumer's WADO endpoint PACS1 (see pacs). */
	private static String pacs;

	/** Anna Berger's documents as the search screens list them (newest first). */
	private static final String ROWS = "Medication list|03.03.2024|Lab report|02.02.2024|Discharge letter|01.01.2024";

	/** The users' settings folder (144's SettingsService; the one ./start serves) before the tests: its paths, a file's bytes (null: a folder). */
	private static Map<Path, byte[]> settings;

	@BeforeAll
	static void start() throws Exception {
		// the share window's HPD directory (read by the HPD consumer plug-in that the log-in creates)
		EhrBaseTestCfg cfg = new EhrBaseTestCfg();
		HealthPortalTestPages.hpdDirectory(cfg);
		pacs = pacs(cfg);
		portal = HealthPortalTestPages.Portal.start(cfg);
		registry = new XdsRegistryStandIn(0);
		portal.cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		portal.cfg.deploy();
		registry.register(entry("urn:uuid:d1", "1.2.3.9.1", "Discharge letter", "20240101100000")
				+ entry("urn:uuid:d2", "1.2.3.9.2", "Lab report", "20240202100000").replace("18842-5", "11502-2")
				+ entry("urn:uuid:d3", "1.2.3.9.3", "Medication list", "20240303100000").replace("urn:ihe:lab:xd-lab:2008", "urn:ihe:pharm:pml:2013")
				+ entry("urn:uuid:d4", "1.2.3.9.4", "Referral letter", "20240404100000").replace("-400^", "-402^").replace("de-AT", "en-US"));
		for (String[] document : new String[][] { { "1.2.3.9.1", "Discharge letter of Anna Berger" }, { "1.2.3.9.2", "Lab report of Anna Berger" },
				{ "1.2.3.9.4", "Referral letter of Clara Berger" } })
			registry.documents.put(document[0], ("<ClinicalDocument xmlns='urn:hl7-org:v3'><title>" + document[1] + "</title></ClinicalDocument>")
					.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		settings = settings();
		// the doctor's favorites of earlier runs go
		java.nio.file.Files.deleteIfExists(new java.io.File(SSysCfgImpl.instance().getCfgDirFor("settings", "settings"), "JaneDoe/documentRating.properties").toPath());
		portal.patient(new String[] { "H-400^1.2.3.4.1", "X-400^1.2.3.4.2" }, "Berger", "Anna", "F", "19800315")
				.patient(new String[] { "H-401^1.2.3.4.1", "X-401^1.2.3.4.2" }, "Berger", "Bernd", "M", "19750520")
				.patient(new String[] { "H-402^1.2.3.4.1", "X-402^1.2.3.4.2" }, "Berger", "Clara", "F", "19900101")
				.patient(new String[] { "H-403^1.2.3.4.1", "X-403^1.2.3.4.2" }, "Berger", "Dora", "F", "19950606");
	}

	@AfterAll
	static void stop() throws Exception {
		try {
			if (portal != null) portal.close();
		} finally {
			// the favorites and rows per page the tests chose go, what was there before comes back
			if (settings != null) {
				for (Path path : settings().keySet().stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
					if (!settings.containsKey(path)) Files.delete(path);
				for (Map.Entry<Path, byte[]> file : settings.entrySet())
					if (file.getValue() != null) Files.write(file.getKey(), file.getValue());
			}
		}
	}

	/** The paths in the users' settings folder, a file's bytes (null: a folder). */
	private static Map<Path, byte[]> settings() throws Exception {
		Map<Path, byte[]> paths = new HashMap<>();
		Path folder = SSysCfgImpl.instance().getCfgDirFor("settings", "settings").toPath();
		if (Files.exists(folder))
			try (Stream<Path> walk = Files.walk(folder)) {
				for (Path path : (Iterable<Path>) walk::iterator)
					paths.put(path, Files.isDirectory(path) ? null : Files.readAllBytes(path));
			}
		return paths;
	}

	/** An approved document entry of Anna Berger (XDS id X-400; "-400^" replaced: another's) in the stand-in's repository 1.2.3.4.5, in de-AT. */
	private static String entry(String id, String uniqueId, String title, String creationTime) {
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' mimeType='text/xml'"
				+ " objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ slot("creationTime", creationTime) + slot("repositoryUniqueId", "1.2.3.4.5") + slot("sourcePatientId", "H-400^^^&amp;1.2.3.4.1&amp;ISO")
				+ slot("languageCode", "de-AT")
				+ "<rim:Name><rim:LocalizedString value='" + title + "'/></rim:Name>"
				+ "<rim:Classification classificationScheme='urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a' classifiedObject='" + id
				+ "' nodeRepresentation='18842-5'>" + slot("codingScheme", "2.16.840.1.113883.6.1") + "</rim:Classification>"
				+ "<rim:Classification classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' classifiedObject='" + id
				+ "' nodeRepresentation='urn:ihe:lab:xd-lab:2008'>" + slot("codingScheme", "1.3.6.1.4.1.19376.1.2.3") + "</rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='X-400^^^&amp;1.2.3.4.2&amp;ISO'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='" + uniqueId + "'/>"
				+ "</rim:ExtrinsicObject>";
	}

	/** The submission set urn:uuid:sN (uniqueId 1.2.3.9.N.0) of the patient (XDS id) that registered the document urn:uuid:dN (association urn:uuid:aN). */
	private static String submissionSet(String n, String patient) {
		return "<rim:RegistryPackage xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='urn:uuid:s" + n + "'>" + slot("submissionTime", "20240505100000")
				+ "<rim:Classification classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' classifiedObject='urn:uuid:s" + n + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446' value='" + patient + "^^^&amp;1.2.3.4.2&amp;ISO'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8' value='1.2.3.9." + n + ".0'/></rim:RegistryPackage>"
				+ "<rim:Association xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='urn:uuid:a" + n + "' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember'"
				+ " sourceObject='urn:uuid:s" + n + "' targetObject='urn:uuid:d" + n + "'>" + slot("SubmissionSetStatus", "Original") + "</rim:Association>";
	}

	private static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	/** The document rows the module shows for the selected patient ('none' where it found none). */
	private static String documents(HeadlessChromium browser, String moduleId) throws Exception {
		HealthPortalTestPages.openModule(browser, moduleId);
		String rows = "Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent).map(l => l.textContent).join('|')";
		return browser.await("document.querySelector('main').innerText.includes('No documents found') ? 'none' : " + rows, null);
	}

	/** Opens the filtered search screen of the module, its parameters, runs the script (a choice) and its search: the rows it lists (once they are those awaited). */
	private static String searchFiltered(HeadlessChromium browser, String moduleId, String choice, String awaited) throws Exception {
		HealthPortalTestPages.openModule(browser, moduleId);
		assertEquals("#" + moduleId, browser.await("location.hash", "#" + moduleId));
		// (its header opens the parameters once the screen shows: clicked again every 2 s until they show)
		String search = "Array.from(document.querySelectorAll('main button')).filter(b => b.offsetParent && b.textContent.trim().endsWith('Search'))";
		assertEquals("1", browser.await("(function() { if (" + search + ".length) return '1'; if (Date.now() - (window.headerClicked || 0) > 2000) {"
				+ " window.headerClicked = Date.now(); Array.from(document.querySelectorAll('main .collapsible-header')).filter(h => h.offsetParent"
				+ " && h.innerText.includes('Search parameters')).forEach(h => h.click()); } return ''; })()", "1"), HealthPortalTestPages.errors(browser));
		browser.eval(choice + "Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).forEach(l => l.remove()); " + search + "[0].click(); ''");
		String rows = "Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent).map(l => l.textContent).join('|')";
		return browser.await(rows, awaited);
	}

	@Test
	void theSelectedPatientsDocumentsAreListedAndTheOtherScreensOpen() throws Exception {
		HeadlessChromium browser = portal.browser;
		portal.openWith("Berger", "Anna");
		assertEquals(ROWS, documents(browser, "ModuleDocumentSearch"), HealthPortalTestPages.errors(browser));
		// the lab report's and the discharge letter's stars make them favorites (the user's settings, the web app's settings service)
		for (String title : new String[] { "Lab report", "Discharge letter" }) {
			String star = "(function() { let e = Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent && l.textContent == '" + title + "')[0];"
					+ " const stars = n => Array.from(n.querySelectorAll('i')).filter(i => i.textContent.startsWith('star'));"
					+ " while (e && !stars(e).length) e = e.parentElement; return e ? stars(e)[0] : null; })()";
			browser.eval(star + ".click(); ''");
			assertEquals("star", browser.await(star + ".textContent", "star"), title + " " + HealthPortalTestPages.errors(browser));
		}
		browser.eval("Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.textContent == 'Discharge letter')[0].click(); ''");
		// the viewer frames the document's address at the web app's loader servlet, which fetches it from the repository
		String frame = "Array.from(document.querySelectorAll('iframe')).map(f => f.src).filter(u => u.includes('/LoaderServlet/') && u.includes('uniqueId=1.2.3.9.1'))[0]";
		assertEquals("framed", browser.await(frame + " ? 'framed' : ''", "framed"), HealthPortalTestPages.errors(browser));
		browser.eval("window.framedDocument = ''; fetch(" + frame + ").then(r => r.text()).then(t => window.framedDocument = t); ''");
		String document = browser.await("window.framedDocument", null);
		assertTrue(document.contains("Discharge letter of Anna Berger"), document);
		// the filtered search and the vaccination search (the filtered search's screen): their search lists the patient's documents
		for (String module : new String[] { "ModuleDocumentSearchFiltered", "ModuleDocumentSearchVaccination" })
			assertEquals(ROWS, searchFiltered(browser, module, "", ROWS), module + " " + HealthPortalTestPages.errors(browser));
		// the medication list and the vaccination list (PHARM-1 FindMedicationList of 098's CMPD consumer plug-in) show the
		// patient's medication list in their frame (the web app's loader servlet)
		for (String module : new String[] { "ModuleDocumentSearchMedicationList", "ModuleDocumentSearchVaccinationList" }) {
			HealthPortalTestPages.openModule(browser, module);
			assertEquals("framed", browser.await("Array.from(document.querySelectorAll('main iframe')).filter(f => f.offsetParent && f.src.includes('/LoaderServlet/')"
					+ " && f.src.includes('uniqueId=1.2.3.9.3')).length ? 'framed' : ''", "framed"), module + " " + HealthPortalTestPages.errors(browser));
		}
		// the favorites screen lists the favorites' patient by name with both favorite documents (the favorites read back,
		// their documents queried by unique id, their patient found through PDQ)
		HealthPortalTestPages.openModule(browser, "ModuleDocumentSearchFavorites");
		assertEquals("#ModuleDocumentSearchFavorites", browser.await("location.hash", "#ModuleDocumentSearchFavorites"));
		String favorites = "Berger, Anna: Discharge letter|01.01.2024|Lab report|02.02.2024";
		assertEquals(favorites, browser.await("Array.from(document.querySelectorAll('main tr.data-row')).filter(r => r.offsetParent).map(r => r.querySelector('.col.s8')"
				+ ".firstElementChild.textContent + ': ' + Array.from(r.querySelectorAll('.documentTableRow-dataLabel')).map(l => l.textContent).join('|')).join('\\n')",
				favorites), HealthPortalTestPages.errors(browser));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));

		portal.openWith("Berger", "Bernd");
		assertEquals("none", documents(browser, "ModuleDocumentSearch"), HealthPortalTestPages.errors(browser));
		HealthPortalTestPages.openModule(browser, "ModuleDocumentSearchMedicationList");
		assertEquals("none", browser.await("Array.from(document.querySelectorAll('main *')).filter(e => e.offsetParent && e.childElementCount == 0"
				+ " && e.textContent == 'No documents found').length ? 'none' : ''", "none"), HealthPortalTestPages.errors(browser));
	}

	/**
	 * The filtered search's Class, Type and Facility lists, loaded when its screen is made, at its language and again
	 * once English is chosen in the header: each lists the codes of its later answer (cs/XdsCodes.xml), without an
	 * error; the consultation request's recipients are the organisations of the facility mapping with a DICOM move item.
	 */
	@Test
	void theFilteredSearchsListsListTheirLaterAnswer() throws Exception {
		HeadlessChromium browser = portal.browser;
		portal.openWith("Berger", "Anna");
		HealthPortalTestPages.openModule(browser, "ModuleDocumentSearchFiltered");
		String lists = "Array.from(document.querySelectorAll('main label')).filter(l => ['Class', 'Type', 'Facility'].includes(l.textContent))"
				+ ".map(l => Array.from(l.parentElement.querySelectorAll('select option')))";
		String listed = lists + ".map(options => options.filter(o => !o.earlier && o.textContent).length).join('|')";
		assertEquals("7|6|2", browser.await(listed, "7|6|2"), HealthPortalTestPages.errors(browser));
		// the options listed so far are marked; English chosen in the header lists each list's codes again
		browser.eval(lists + ".flat().forEach(o => o.earlier = true);"
				+ " Array.from(document.querySelectorAll('header a')).filter(a => a.textContent.trim() == 'English')[0].click(); ''");
		assertEquals("7|6|2", browser.await(listed, "7|6|2"), HealthPortalTestPages.errors(browser));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
		assertEquals("|Krankenhaus Musterstadt", browser.eval("Array.from(document.querySelectorAll('main label')).filter(l => l.textContent == 'Recipient *')"
				+ ".map(l => Array.from(l.parentElement.querySelectorAll('select option')).map(o => o.textContent).join('|')).join()"));
	}

	/**
	 * Opens the menu of the shown document row of the title, hovers its entries of the path's texts (a sub-menu's) and clicks
	 * the last; the menu's entries (and sub-entries).
	 */
	private static String rowMenu(HeadlessChromium browser, String title, String... path) throws Exception {
		String row = "(function() { let e = Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent && l.textContent == '"
				+ title + "')[0]; while (e && !Array.from(e.querySelectorAll('i')).some(i => i.textContent == 'more_vert')) e = e.parentElement; return e; })()";
		browser.await(row + " ? 'row' : ''", "row");
		browser.eval("Array.from(" + row + ".querySelectorAll('i')).filter(i => i.textContent == 'more_vert')[0].click(); ''");
		String entries = null;
		for (String entry : path) {
			String link = "Array.from(document.querySelectorAll('.popup-menu a')).filter(a => a.offsetParent && a.textContent.replace('play_arrow', '') == '" + entry + "')[0]";
			assertEquals("shown", browser.await(link + " ? 'shown' : ''", "shown"), entry + " " + HealthPortalTestPages.errors(browser));
			if (entries == null)
				entries = browser.eval("Array.from(document.querySelectorAll('.popup-menu a')).map(a => a.textContent.replace('play_arrow', '')).join('|')");
			String[] at = browser.eval("(r => (r.x + r.width / 2) + ',' + (r.y + r.height / 2))(" + link + ".getBoundingClientRect())").split(",");
			if (entry != path[path.length - 1])
				browser.call("Input.dispatchMouseEvent", "{\"type\":\"mouseMoved\",\"x\":" + at[0] + ",\"y\":" + at[1] + "}");
			else
				browser.eval(link + ".click(); ''");
		}
		return entries;
	}

	@Test
	void aRowsMenuOpensTheDocumentsDetailsShareWindowAndDownload() throws Exception {
		HeadlessChromium browser = portal.browser;
		for (String[] document : new String[][] { { "Anna", "Lab report", "1.2.3.9.2", "Austria|German" }, { "Clara", "Referral letter", "1.2.3.9.4", "United States|English" } }) {
			portal.openWith("Berger", document[0]);
			assertTrue(documents(browser, "ModuleDocumentSearch").contains(document[1]), HealthPortalTestPages.errors(browser));
			// Data: the details screen (history token ModuleDocumentDetail) shows the document's unique id
			rowMenu(browser, document[1], "Data");
			assertEquals(document[2], browser.await("location.hash == '#ModuleDocumentDetail' ? Array.from(document.querySelectorAll('main input')).filter(i => i.offsetParent"
					+ " && i.value == '" + document[2] + "').map(i => i.value).join() : ''", document[2]), HealthPortalTestPages.errors(browser));
			// its header (breadcrumb) names the screen, its version is the registry's, its language and country lists (cs/XdsCodes.xml) show the document's
			assertEquals("Document details", browser.eval("document.querySelector('a.breadcrumb[href=\"#ModuleDocumentDetail\"]').textContent"));
			String main = browser.eval("document.querySelector('main').innerText");
			assertTrue(main.contains("Version 1 (" + XdsRegistryStandIn.APPROVED + ")"), main);
			String language = "Array.from(document.querySelectorAll('main label')).filter(l => l.offsetParent && ['Country *', 'Language *'].includes(l.textContent))"
					+ ".map(l => l.parentElement.querySelector('select')).map(s => s.options.length > 2 ? s.options[s.selectedIndex].textContent : '').join('|')";
			assertEquals(document[3], browser.await(language, document[3]), HealthPortalTestPages.errors(browser));
			// Share: its window lists the recipients' organisations of the HPD directory
			documents(browser, "ModuleDocumentSearch");
			rowMenu(browser, document[1], "Share");
			String window = "Array.from(document.querySelectorAll('.window.open')).filter(w => w.innerText.includes('Institution'))[0]";
			assertEquals("Klinikum Nord", browser.await("Array.from(" + window + ".querySelectorAll('select option')).map(o => o.textContent).filter(t => t).join('|')",
					"Klinikum Nord"), HealthPortalTestPages.errors(browser));
			browser.eval(window + ".querySelector('.window-action').click(); ''");
			// Download: the web app's loader servlet answers the document
			rowMenu(browser, document[1], "Download");
			String frame = "(document.querySelector('#downloadFrame') || {}).src";
			assertTrue(browser.await(frame + " || ''", null).contains("uniqueId=" + document[2]), HealthPortalTestPages.errors(browser));
			browser.eval("window.downloaded = ''; fetch(" + frame + ").then(r => r.text()).then(t => window.downloaded = t); ''");
			assertTrue(browser.await("window.downloaded", null).contains(document[1] + " of " + document[0] + " Berger"));
		}
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	@Test
	void theFilteredSearchByClassListsOnlyThatClass() throws Exception {
		portal.openWith("Berger", "Anna");
		// her lab report is of the class Laboratory report, her discharge letter and medication list of Discharge summary
		String lab = "Lab report|02.02.2024";
		String choice = "$(Array.from(document.querySelectorAll('main .combobox')).filter(c => c.querySelector('label').textContent == 'Class')[0].querySelector('select'))"
				+ ".val('CodeImpl[11502-2]').trigger('change'); ";
		assertEquals(lab, searchFiltered(portal.browser, "ModuleDocumentSearchFiltered", choice, lab), HealthPortalTestPages.errors(portal.browser));
	}

	/** Registers the KOS "CT <study>" of the patient (X-<patient> of the XDS domain) at the registry stand-in: its entry and its document, the study's images at PACS1. */
	private static void registerKos(String patient, String study, int images) throws Exception {
		registry.register(entry("urn:uuid:" + study, study, "CT " + study, "20240505100000").replace("-400^", "-" + patient + "^").replace("text/xml", "application/dicom"));
		registry.documents.put(study, kos("X-" + patient, study, "PACS1", images));
	}

	/**
	 * The documents (ExtrinsicObjects) the registry stand-in's folders hold (their HasMember associations); a folder is a
	 * registry package holding the folder classification (the stand-in keeps a submitted classification in its object).
	 */
	private static List<Element> folderDocuments() {
		Set<String> folders = new HashSet<>();
		for (Element object : registry.objects.values()) {
			NodeList classifications = object.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "Classification");
			for (int i = 0; i < classifications.getLength(); i++)
				if (((Element) classifications.item(i)).getAttribute("classificationNode").equals("urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2"))
					folders.add(object.getAttribute("id"));
		}
		return registry.objects.values().stream().filter(a -> a.getAttribute("associationType").endsWith("HasMember") && folders.contains(a.getAttribute("sourceObject")))
				.map(a -> registry.objects.get(a.getAttribute("targetObject"))).filter(d -> d != null && d.getLocalName().equals("ExtrinsicObject")).toList();
	}

	/** Deploys the shipped client configuration (cs/GwtModuleClientConfiguration.xml) with the text replaced. */
	private static void clientConfiguration(String target, String replacement) throws Exception {
		try (InputStream in = DocumentSearchPageTest.class.getResourceAsStream("/cs/GwtModuleClientConfiguration.xml")) {
			File file = Files.createTempFile("GwtModuleClientConfiguration", ".xml").toFile();
			file.deleteOnExit();
			Files.writeString(file.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(target, replacement));
			CSAccess.deploy("GwtModuleClientConfiguration", file, null);
		}
	}

	/** Deploys the shipped client configuration with the filtered search's DocumentActions (each entry) switched on, or as shipped. */
	private static void documentActions(boolean on) throws Exception {
		String filtered = "<ModuleDocumentSearchFiltered key=\"ModuleDocumentSearchFiltered\" enabled=\"true\">";
		clientConfiguration(filtered, filtered + (on ? "<DocumentActions key=\"DocumentActions\" allowConsultation=\"true\" allowConsultationAll=\"true\""
				+ " allowDicomMove=\"true\" allowMetadataOptions=\"true\" allowUpdateMetadata=\"true\" allowUpdateStatus=\"true\" allowDeleteMetadata=\"true\""
				+ " allowDeleteDocument=\"true\"/>" : ""));
	}

	/** The toast of the text, once it shows. */
	private static String toast(HeadlessChromium browser, String text) throws Exception {
		return browser.await("Array.from(document.querySelectorAll('#toast-container .toast')).map(t => t.innerText).filter(t => t == '" + text + "').join()", text);
	}

	/**
	 * With a result filter of the document titles in the filtered search, Anna Berger's documents filtered by the text "Lab
	 * report": Ctrl+C copies the filter result while the filter window is open, and leaves the copy alone once it is closed.
	 */
	@Test
	void ctrlCCopiesTheFilterResultOnlyWhileTheFilterWindowIsOpen() throws Exception {
		HeadlessChromium browser = portal.browser;
		String filtered = "<ModuleDocumentSearchFiltered key=\"ModuleDocumentSearchFiltered\" enabled=\"true\">";
		clientConfiguration(filtered, filtered + "<DocumentSearchResultFilter key=\"DocumentSearchResultFilter\">"
				+ "<DocumentSearchResultFilterItem key=\"title\" label=\"Title\" type=\"TEXT\" dtoIndex=\"2\"/></DocumentSearchResultFilter>");
		try {
			portal.openWith("Berger", "Anna");
			assertEquals(ROWS, searchFiltered(browser, "ModuleDocumentSearchFiltered", "", ROWS), HealthPortalTestPages.errors(browser));
			// the filter button toggles the window; the page's copyToClipboard notes for each copy whether the window was open
			browser.eval("window.filterButton = Array.from(document.querySelectorAll('main i')).filter(i => i.offsetParent && i.textContent == 'filter_list')[0]"
					+ ".closest('button'); window.copies = []; window.copyToClipboard = t => window.copies.push(document.querySelector('.window.open') ? 'open' : 'closed');"
					+ " window.filterButton.click(); ''");
			String box = "document.querySelector('.window.open input[placeholder=\"Search text\"]')";
			assertEquals("typed", browser.await("(b => b ? (b.value = 'Lab report', 'typed') : '')(" + box + ")", "typed"), HealthPortalTestPages.errors(browser));
			browser.eval("Array.from(document.querySelectorAll('.window.open button')).filter(b => b.textContent.trim().endsWith('Search'))[0].click(); ''");
			assertEquals("Lab report|02.02.2024", browser.await("Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent)"
					+ ".map(l => l.textContent).join('|')", "Lab report|02.02.2024"), HealthPortalTestPages.errors(browser));
			// Ctrl+C with the window closed, then open
			String ctrlC = "{\"type\":\"rawKeyDown\",\"modifiers\":2,\"windowsVirtualKeyCode\":67,\"key\":\"c\",\"code\":\"KeyC\"}";
			for (String state : new String[] { "closed", "open" }) {
				browser.eval("window.filterButton.click(); ''");
				assertEquals(state, browser.await("document.querySelector('.window.open') ? 'open' : 'closed'", state));
				browser.call("Input.dispatchKeyEvent", ctrlC);
			}
			assertEquals("open", browser.await("window.copies.join()", "open"), HealthPortalTestPages.errors(browser));
		} finally {
			// the shipped configuration again
			documentActions(false);
		}
	}

	/**
	 * With the filtered search's DocumentActions switched on, Paul Moser's empty folder (registered at the XDS registry
	 * stand-in without a class code or submission set, beside his note) changes its status: its Change folder status
	 * answers success and the registry holds the folder deprecated.
	 */
	@Test
	void aFolderWithoutClassCodeChangesItsStatus() throws Exception {
		HeadlessChromium browser = portal.browser;
		registry.register(entry("urn:uuid:d21", "1.2.3.9.50", "Folder note", "20240909100000").replace("-400^", "-421^")
				+ "<rim:RegistryPackage xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='urn:uuid:f21'><rim:Name><rim:LocalizedString value='Case folder'/></rim:Name>"
				+ "<rim:Classification classificationNode='urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2' classifiedObject='urn:uuid:f21'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a' value='X-421^^^&amp;1.2.3.4.2&amp;ISO'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a' value='1.2.3.9.50.0'/></rim:RegistryPackage>");
		portal.patient(new String[] { "H-421^1.2.3.4.1", "X-421^1.2.3.4.2" }, "Moser", "Paul", "M", "19730303");
		documentActions(true);
		try {
			portal.openWith("Moser", "Paul");
			searchFiltered(browser, "ModuleDocumentSearchFiltered", "", null);
			String link = "Array.from(document.querySelectorAll('main a')).filter(a => a.textContent.trim() == 'Change folder status')[0]";
			assertEquals("clicked", browser.await("(l => l ? (document.querySelectorAll('#toast-container .toast').forEach(t => t.remove()), l.click(), 'clicked') : '')("
					+ link + ")", "clicked"), HealthPortalTestPages.errors(browser));
			HealthPortalTestPages.click(browser, "Change");
			assertEquals("The status was changed", toast(browser, "The status was changed"), HealthPortalTestPages.errors(browser));
		} finally {
			documentActions(false);
		}
		assertEquals(XdsRegistryStandIn.DEPRECATED, registry.objects.get("urn:uuid:f21").getAttribute("status"));
	}

	/**
	 * With the filtered search's DocumentActions switched on (for this test), Clara Berger's DICOM row (a KOS of the XDS
	 * registry stand-in with its submission set, its images at the archive plug-in's AE title PACS1, without a study date) offers each
	 * switched-on entry; the DICOM move to Krankenhaus Musterstadt (the facility mapping's recipient, its department of
	 * cs/HPDCodes.xml) reaches the archive plug-in's WADO stand-in (the web app's /wado), and the consultation request
	 * opens, its recipient Krankenhaus Musterstadt; filled and sent, it reaches the registry stand-in as a folder of
	 * three documents and the XDS source's database as a row.
	 */
	@Test
	void aDicomRowsMenuOffersTheSwitchedOnActionsAndMovesItsImages() throws Exception {
		HeadlessChromium browser = portal.browser;
		registry.register(entry("urn:uuid:d5", "1.2.3.9.5", "Imaging study", "20240505100000").replace("-400^", "-402^").replace("text/xml", "application/dicom")
				+ submissionSet("5", "X-402"));
		registry.documents.put("1.2.3.9.5", kos("X-402", "1.2.3.9.5", "PACS1", 1));
		portal.cfg.replace("http://localhost:8080/wado", WebAppTestServer.licensedHealthPortal().url("/wado")).deploy();
		documentActions(true);
		try {
			portal.openWith("Berger", "Clara");
			String rows = "Imaging study|05.05.2024|Referral letter|04.04.2024";
			assertEquals(rows, searchFiltered(browser, "ModuleDocumentSearchFiltered", "", rows), HealthPortalTestPages.errors(browser));
			// each switched-on entry (the metadata, status and delete entries under "Change document": the KOS has its
			// submission set; the XDS consumer lets the user update and delete a document of the own domains)
			assertEquals("Consultation|Move images|Data|Share|Download|Change document|Change metadata|Change status|Delete document|Remove document",
					rowMenu(browser, "Imaging study", "Move images"));
			// the move window: the recipient Krankenhaus Musterstadt, its one department chosen, sent
			String window = "Array.from(document.querySelectorAll('.window.open')).filter(w => w.innerText.includes('Move images'))[0]";
			String recipient = "Array.from(" + window + ".querySelectorAll('select')).filter(s => Array.from(s.options).some(o => o.textContent == 'Krankenhaus Musterstadt'))";
			browser.await(recipient + ".length ? 'listed' : ''", "listed");
			browser.eval("$(" + recipient + "[0]).val('CodeImpl[1.2.3.9]').trigger('change'); ''");
			assertEquals("Radiology", browser.await("Array.from(" + window + ".querySelectorAll('select')).map(s => s.value == 'CodeImpl[1.2.3.9.10]' ? 'Radiology' : '').join('')",
					"Radiology"), HealthPortalTestPages.errors(browser));
			browser.eval("Array.from(" + window + ".querySelectorAll('button')).filter(b => b.textContent.trim() == 'Send')[0].click(); ''");
			assertEquals("The images were moved", toast(browser, "The images were moved"), HealthPortalTestPages.errors(browser));
			// the consultation request opens beside the rows, after the empty choice its recipient Krankenhaus Musterstadt,
			// whose department Radiology lists once it is chosen
			rowMenu(browser, "Imaging study", "Consultation");
			String options = "Array.from(document.querySelectorAll('main label')).filter(l => l.offsetParent && l.textContent == '%s *')"
					+ ".map(l => Array.from(l.parentElement.querySelectorAll('select option')).map(o => o.textContent).join('|')).join()";
			assertEquals("|Krankenhaus Musterstadt", browser.await(String.format(options, "Recipient"), "|Krankenhaus Musterstadt"), HealthPortalTestPages.errors(browser));
			browser.eval("Array.from(document.querySelectorAll('main label')).filter(l => l.offsetParent && l.textContent == 'Recipient *')"
					+ ".forEach(l => $(l.parentElement.querySelector('select')).val('CodeImpl[1.2.3.9]').trigger('change')); ''");
			assertEquals("|Radiology", browser.await(String.format(options, "Department"), "|Radiology"), HealthPortalTestPages.errors(browser));
			// Radiology chosen and a reason given, the request goes on through the details to the overview, whose Send
			// submits it (016's XdwSourceHandler): the success message shows, the registry holds the request's folder with
			// Clara Berger's accompanying data and letter and workflow document, the XDS source's database the request
			String reason = "Second opinion on the CT " + System.nanoTime();
			browser.eval("Array.from(document.querySelectorAll('main label')).filter(l => l.offsetParent && l.textContent == 'Department *')"
					+ ".forEach(l => $(l.parentElement.querySelector('select')).val('CodeImpl[1.2.3.9.10]').trigger('change'));"
					+ " Array.from(document.querySelectorAll('main label')).filter(l => l.offsetParent && l.textContent == 'Reason *').map(l => l.parentElement"
					+ ".querySelector('textarea')).forEach(t => { t.value = '" + reason + "'; t.dispatchEvent(new Event('input', {bubbles: true})); }); ''");
			// (the details step's Continue clicked once the request's fields are hidden: the request's own is visible while the stepper moves)
			HealthPortalTestPages.click(browser, "Continue");
			browser.await("Array.from(document.querySelectorAll('main label')).some(l => l.offsetParent && l.textContent == 'Reason *') ? 'shown' : ''", "");
			for (String button : new String[] { "Continue", "Send" })
				HealthPortalTestPages.click(browser, button);
			assertEquals("The document was saved", toast(browser, "The document was saved"), HealthPortalTestPages.errors(browser));
			List<Element> documents = folderDocuments();
			assertEquals("application/pdf|text/xml|text/xml", documents.stream().map(d -> d.getAttribute("mimeType")).sorted().collect(Collectors.joining("|")));
			assertEquals(List.of("H-402^^^&1.2.3.4.1&ISO"), documents.stream().map(d -> XdsRegistryStandIn.slot(d, "sourcePatientId")).distinct().toList());
			Matcher db = Pattern.compile("<XdsSourceEBP [^>]*DBConnection=\"([^\"]*)\"").matcher(portal.cfg.cfg());
			assertTrue(db.find());
			String row = "";
			try (Connection connection = DriverManager.getConnection(db.group(1), "xdw", "xdw");
					PreparedStatement query = connection.prepareStatement("SELECT STATE, PATIENT_FULL_NAME, SRC_PID, DST_AET, STUDY_UID, ACCOMPANYING_DOC_ID"
							+ " FROM IHE_TELE_2ND_OPINION_REQUEST WHERE REASON = ?")) {
				query.setString(1, reason);
				ResultSet result = query.executeQuery();
				if (result.next())
					row = String.join("|", result.getString(1), result.getString(2), result.getString(3), result.getString(4), result.getString(5), result.getString(6));
			}
			// the accompanying letter its row names is the folder's PDF
			String letter = documents.stream().filter(d -> d.getAttribute("mimeType").equals("application/pdf"))
					.map(d -> XdsRegistryStandIn.identifier(d, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")).findFirst().get();
			assertEquals("OPEN|Clara Berger|H-402|KHM_PACS|1.2.3.9.5|" + letter, row);
		} finally {
			documentActions(false);
		}
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/**
	 * The filtered search's DICOM rows open the external DICOM viewer (ModuleDocumentViewer's DicomViewer: the web app's
	 * viewer stand-in): Ida's and Jonas's KOS rows, each in the same page, the viewer closed between them (its
	 * close.viewer message); each posts its KOS's XDS-I data to the viewer (a new session, the WADO endpoint of its retrieve
	 * AE title PACS1, its study's series and instances), whose frame fills its overlay, and no session window and no error
	 * shows.
	 */
	@Test
	void theFilteredSearchsKosRowsOpenTheExternalDicomViewerOneAfterTheOther() throws Exception {
		HeadlessChromium browser = portal.browser;
		String[][] studies = { { "415", "Ida", "1.2.3.9.21" }, { "416", "Jonas", "1.2.3.9.22" } };
		for (String[] study : studies) {
			registerKos(study[0], study[2], 2);
			portal.patient(new String[] { "H-" + study[0] + "^1.2.3.4.1", "X-" + study[0] + "^1.2.3.4.2" }, "Wagner", study[1], "F", "19880808");
		}
		portal.openWith("Wagner", "Ida");
		String session = null;
		for (String[] study : studies) {
			if (study != studies[0])
				HealthPortalTestPages.selectPatient(browser, "Wagner", study[1]);
			openViewer(browser, study[2]);
			String[] posted = HealthPortalTestPages.dicomViewer(browser, study[2], session);
			assertEquals("aet=wado:" + pacs + "/wado", posted[1]);
			session = posted[posted.length - 1];
		}
		assertTrue(!browser.eval("document.body.innerText").contains("session has expired"), HealthPortalTestPages.errors(browser));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/** Opens the external DICOM viewer of the filtered search's KOS row of the study (the patient's, shown); its posted objs and sId, once it shows them. */
	private static String openViewer(HeadlessChromium browser, String study) throws Exception {
		assertTrue(searchFiltered(browser, "ModuleDocumentSearchFiltered", "", null).contains("CT " + study), HealthPortalTestPages.errors(browser));
		browser.eval("Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent && l.textContent == 'CT " + study
				+ "')[0].click(); ''");
		return viewerShows(browser, study);
	}

	/** The objs and sId the viewer's page shows, once its objs name the study. */
	private static String viewerShows(HeadlessChromium browser, String study) throws Exception {
		return browser.await("(d => d && d.getElementById('parameters') && d.body.innerText.includes('objs\t{\"" + study + "\"') ? ['objs', 'sId'].map(p => Array.from(d.querySelectorAll("
				+ "'#parameters tr')).filter(r => r.cells[0].textContent == p)[0].cells[1].textContent).join(' ') : '')((" + HealthPortalTestPages.DICOM_VIEWER + " || {}).contentDocument)", null);
	}

	/** Clicks the viewer page's button of the command (its data-c), once the host's handshake has shown it. */
	private static void viewerCommand(HeadlessChromium browser, String command) throws Exception {
		assertEquals("clicked", browser.await("(b => b && b.offsetParent ? (b.click(), 'clicked') : '')(((" + HealthPortalTestPages.DICOM_VIEWER + " || {}).contentDocument || document.createElement('p'))"
				+ ".querySelector('button[data-c=\"" + command + "\"]'))", "clicked"), HealthPortalTestPages.errors(browser));
	}

	/** The external DICOM viewer of Wagner's (the given name's) KOS row of the study: its Screenshot (the KOS's unique id typed), its page's answer once it shows. */
	private static String screenshot(HeadlessChromium browser, String given, String study) throws Exception {
		portal.openWith("Wagner", given);
		openViewer(browser, study);
		browser.eval("(" + HealthPortalTestPages.DICOM_VIEWER + ").contentDocument.getElementById('documentUniqueId').value = '" + study + "'; ''");
		viewerCommand(browser, "submit.screenshot");
		return browser.await("(" + HealthPortalTestPages.DICOM_VIEWER + ").contentDocument.getElementById('answer').textContent", null);
	}

	/**
	 * The external DICOM viewer's commands (its buttons, the messages its host serves): Karl Wagner's first KOS row's
	 * viewer's Document list shows his documents in a window, his second KOS row there loads its study into the viewer
	 * (the same session: the viewer's page shows the new study); its Close then returns to the filtered search's list.
	 */
	@Test
	void theExternalViewersDocumentListLoadsAnotherKosAndItsCloseReturnsToTheList() throws Exception {
		HeadlessChromium browser = portal.browser;
		registerKos("417", "1.2.3.9.23", 1);
		registerKos("417", "1.2.3.9.24", 1);
		portal.patient(new String[] { "H-417^1.2.3.4.1", "X-417^1.2.3.4.2" }, "Wagner", "Karl", "M", "19770707");
		portal.openWith("Wagner", "Karl");
		String session = openViewer(browser, "1.2.3.9.23").replaceAll(".* ", "");
		viewerCommand(browser, "open.documentlist");
		String window = "Array.from(document.querySelectorAll('.window.open')).filter(w => w.innerText.includes('Dokumente von Wagner Karl'))[0]";
		String rows = "Array.from(" + window + ".querySelectorAll('.documentTableRow-dataLabel')).map(l => l.textContent).join('|')";
		assertEquals("CT 1.2.3.9.23|05.05.2024|CT 1.2.3.9.24|05.05.2024", browser.await(rows, "CT 1.2.3.9.23|05.05.2024|CT 1.2.3.9.24|05.05.2024"),
				HealthPortalTestPages.errors(browser));
		browser.eval("Array.from(" + window + ".querySelectorAll('.documentTableRow-dataLabel')).filter(l => l.textContent == 'CT 1.2.3.9.24')[0].click(); ''");
		assertEquals("{\"1.2.3.9.24\":{\"1.2.3.9.24.1\":[\"1.2.3.9.24.1.1\"]}} " + session, viewerShows(browser, "1.2.3.9.24"), HealthPortalTestPages.errors(browser));
		// messages the host cannot read (not JSON text, a command without its id) are skipped, with no error in the app's frame
		browser.eval("window.frameErrors = []; for (let i = 0; i < window.frames.length; i++) try {"
				+ " window.frames[i].addEventListener('error', e => window.frameErrors.push(String(e.message))); } catch (e) {} ''");
		browser.eval("(d => { let s = d.createElement('script'); s.textContent = 'parent.postMessage(\"not json\", \"*\");"
				+ " parent.postMessage(\\'{\"c\":\"close.viewer\",\"p\":{}}\\', \"*\")'; d.body.appendChild(s); })(" + HealthPortalTestPages.DICOM_VIEWER + ".contentDocument); ''");
		viewerCommand(browser, "close.viewer");
		assertEquals("closed", browser.await(HealthPortalTestPages.DICOM_VIEWER + " ? '' : 'closed'", "closed"), HealthPortalTestPages.errors(browser));
		assertTrue(browser.eval("Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent).map(l => l.textContent).join('|')")
				.contains("CT 1.2.3.9.23"), HealthPortalTestPages.errors(browser));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
		assertEquals("[]", browser.eval("JSON.stringify(window.frameErrors)"));
	}

	/**
	 * The external DICOM viewer's Screenshot of Lena Wagner's KOS of two images (fed to the PACS, whose WADO is the
	 * screenshot server): the viewer's two images, fetched as JPEG, are registered appended to the KOS, two JPEG
	 * documents that a new search lists and whose viewer shows each image.
	 */
	@Test
	void theExternalViewersScreenshotAppendsItsImagesToTheKosAsJpegDocuments() throws Exception {
		HeadlessChromium browser = portal.browser;
		registerKos("418", "1.2.3.9.25", 2);
		feed(pacs, "X-418", "1.2.3.9.25", "40x30", "36x24");
		portal.patient(new String[] { "H-418^1.2.3.4.1", "X-418^1.2.3.4.2" }, "Wagner", "Lena", "F", "19780808");
		clientConfiguration("http://localhost:8042/wado", pacs + "/wado");
		assertEquals("submit.screenshot succeeded", screenshot(browser, "Lena", "1.2.3.9.25"), HealthPortalTestPages.errors(browser));
		// the registry: two JPEG entries, each appended (APND) to the KOS's entry
		List<String> appended = HealthPortalTestPages.appendedJpegs(registry, "urn:uuid:1.2.3.9.25");
		assertEquals(2, appended.size());
		// a new search lists the KOS and its two images; each image's row shows it in the viewer (the PACS's image as JPEG)
		assertEquals("CT 1.2.3.9.25|CT 1.2.3.9.25|CT 1.2.3.9.25", documents(browser, "ModuleDocumentSearch").replaceAll("\\|\\d\\d\\.\\d\\d\\.\\d{4}", ""),
				HealthPortalTestPages.errors(browser));
		// each row's viewer, the one before closed: the JPEG document's image (its size), or the KOS's
		String shown = "Array.from(document.querySelectorAll('img')).filter(i => !i.seen && i.offsetParent && i.complete).map(i => i.src.includes('Act=loadWado') ? 'KOS'"
				+ " : " + appended.stream().map(jpeg -> "i.src.includes('uniqueId=" + jpeg + "') ? i.naturalWidth + 'x' + i.naturalHeight").collect(Collectors.joining(" : ")) + " : '').join('')";
		List<String> viewed = new java.util.ArrayList<>();
		for (int row = 0; row < 3; row++) {
			browser.eval("document.querySelectorAll('img').forEach(i => i.seen = true); Array.from(document.querySelectorAll('i')).filter(i => i.offsetParent"
					+ " && i.textContent == 'close').forEach(i => i.click()); Array.from(document.querySelectorAll('main .documentTableRow-dataLabel'))"
					+ ".filter(l => l.textContent == 'CT 1.2.3.9.25')[" + row + "].click(); ''");
			viewed.add(browser.await(shown, null));
		}
		assertEquals("36x24|40x30|KOS", viewed.stream().sorted().collect(Collectors.joining("|")), HealthPortalTestPages.errors(browser));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/** The external DICOM viewer's Screenshot of Max Wagner's KOS that is deprecated is refused: nothing is appended to it. */
	@Test
	void theExternalViewersScreenshotOfADeprecatedKosIsRefused() throws Exception {
		HeadlessChromium browser = portal.browser;
		registerKos("419", "1.2.3.9.26", 1);
		registry.objects.get("urn:uuid:1.2.3.9.26").setAttribute("status", XdsRegistryStandIn.DEPRECATED);
		portal.patient(new String[] { "H-419^1.2.3.4.1", "X-419^1.2.3.4.2" }, "Wagner", "Max", "M", "19790909");
		assertEquals("submit.screenshot failed", screenshot(browser, "Max", "1.2.3.9.26"), HealthPortalTestPages.errors(browser));
		assertEquals(0, registry.objects.values().stream().filter(a -> a.getAttribute("targetObject").equals("urn:uuid:1.2.3.9.26")).count());
	}

	/**
	 * The PACS of the XDS consumer's WADO endpoint PACS1 (README): Orthanc (Debian's orthanc and orthanc-dicomweb, whose
	 * WADO-URI answers at /wado) in a folder of its own, its HTTP server on a free port, stopped by the configuration's
	 * close; its address. The plug-in reads its address at its first use in the log-in's session, so the configuration is
	 * given to Portal.start.
	 */
	public static String pacs(EhrBaseTestCfg cfg) throws Exception {
		Path dir = Files.createTempDirectory("orthanc");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.writeString(dir.resolve("orthanc.json"), "{\"Name\":\"pacs\",\"StorageDirectory\":\"" + dir + "\",\"IndexDirectory\":\"" + dir + "\",\"Plugins\":"
				+ "[\"/usr/share/orthanc/plugins/libOrthancDicomWeb.so\"],\"HttpPort\":" + port + ",\"RemoteAccessAllowed\":false,\"AuthenticationEnabled\":false,"
				+ "\"DicomServerEnabled\":false,\"DicomWeb\":{\"Enable\":true,\"EnableWado\":true,\"WadoRoot\":\"/wado\"}}");
		Process orthanc = new ProcessBuilder("/usr/sbin/Orthanc", dir.resolve("orthanc.json").toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("orthanc.log").toFile()).start();
		String url = "http://localhost:" + port;
		cfg.standIn((AutoCloseable) orthanc::destroy, "http://localhost:8042/wado", url + "/wado");
		for (int i = 0; i < 100 && orthanc.isAlive(); i++) {
			try {
				if (HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/system")).build(), HttpResponse.BodyHandlers.ofString()).statusCode() == 200)
					return url;
			} catch (java.io.IOException notYet) {
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Orthanc did not start: " + Files.readString(dir.resolve("orthanc.log")));
	}

	/** Feeds the PACS the patient's study of CT images (study.1.1, ... of its series study.1), of the sizes (width x height) given, gray PNGs made DICOM by Orthanc. */
	public static void feed(String pacs, String patient, String study, String... sizes) throws Exception {
		for (int i = 0; i < sizes.length; i++) {
			String[] size = sizes[i].split("x");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_BYTE_GRAY), "png", png);
			String dicom = "{\"Force\":true,\"Tags\":{\"PatientID\":\"" + patient + "\",\"StudyInstanceUID\":\"" + study + "\",\"SeriesInstanceUID\":\"" + study + ".1\",\"SOPInstanceUID\":\"" + study + ".1."
					+ (i + 1) + "\",\"Modality\":\"CT\"},\"Content\":\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}";
			HttpResponse<String> stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(pacs + "/tools/create-dicom"))
					.POST(HttpRequest.BodyPublishers.ofString(dicom)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, stored.statusCode(), stored.body());
		}
	}

	/**
	 * A KOS's images (LoaderServlet?Act=loadWado of 098's XDS consumer, from the WADO endpoint of its retrieve AE title
	 * PACS1: Orthanc, fed two patients' studies here): the viewer of each patient's KOS row in the document search shows
	 * its own study's images, one by one, at the sizes fed, and so does the filtered search's consultation request's view
	 * (the filtered search's rows open the external viewer); a KOS whose study the PACS does not hold shows none there, and
	 * the page stays usable.
	 */
	@Test
	void aKosRowsViewerAndTheConsultationShowItsStudysImagesFromThePacs() throws Exception {
		HeadlessChromium browser = portal.browser;
		// Dora's and Emil's CT studies of two images each; Dora's second KOS names a study the PACS does not hold
		String[][] studies = { { "405", "Dora", "1.2.3.9.16", "40x30", "36x24" }, { "406", "Emil", "1.2.3.9.17", "50x20", "28x44" }, { "405", "Dora", "1.2.3.9.18" } };
		for (String[] study : studies) {
			registerKos(study[0], study[2], 2);
			feed(pacs, "X-" + study[0], study[2], Arrays.copyOfRange(study, 3, study.length));
		}
		portal.patient(new String[] { "H-405^1.2.3.4.1", "X-405^1.2.3.4.2" }, "Huber", "Dora", "F", "19850101")
				.patient(new String[] { "H-406^1.2.3.4.1", "X-406^1.2.3.4.2" }, "Huber", "Emil", "M", "19820202");
		// the shown image of the viewer not seen before (marked seen by the script 'seen'): its object UID and size, once loaded
		String seen = "document.querySelectorAll('img').forEach(i => i.seen = true); ''";
		String shown = "Array.from(document.querySelectorAll('img')).filter(i => !i.seen && i.offsetParent && i.src.includes('Act=loadWado') && i.complete)"
				+ ".map(i => decodeURIComponent(i.src).match(/objectUID=([0-9.]+)/)[1] + ' ' + i.naturalWidth + 'x' + i.naturalHeight).join('|')";
		// a click on the row of the title (its viewer), the images shown before marked seen
		java.util.function.UnaryOperator<String> view = title -> seen + "; Array.from(document.querySelectorAll('main .documentTableRow-dataLabel'))"
				+ ".filter(l => l.offsetParent && l.textContent == '" + title + "')[0].click(); ''";
		documentActions(true);
		try {
			for (String[] study : Arrays.copyOf(studies, 2)) {
				portal.openWith("Huber", study[1]);
				String title = "CT " + study[2];
				assertTrue(documents(browser, "ModuleDocumentSearch").contains(title), HealthPortalTestPages.errors(browser));
				// the row's viewer: the study's first image, its second one after the next arrow
				browser.eval(view.apply(title));
				assertEquals(study[2] + ".1.1 " + study[3], browser.await(shown, study[2] + ".1.1 " + study[3]), HealthPortalTestPages.errors(browser));
				browser.eval(seen + "; Array.from(document.querySelectorAll('i')).filter(i => i.offsetParent && i.textContent == 'chevron_right')[0].click(); ''");
				assertEquals(study[2] + ".1.2 " + study[4], browser.await(shown, study[2] + ".1.2 " + study[4]), HealthPortalTestPages.errors(browser));
				// the consultation request's view: the study's first image
				assertTrue(searchFiltered(browser, "ModuleDocumentSearchFiltered", "", null).contains(title), HealthPortalTestPages.errors(browser));
				browser.eval(seen);
				rowMenu(browser, title, "Consultation");
				assertEquals(study[2] + ".1.1 " + study[3], browser.await(shown, study[2] + ".1.1 " + study[3]), HealthPortalTestPages.errors(browser));
			}
			// the consultation request's view of Dora's KOS of a study the PACS lacks: no image, the viewer shows the PACS's
			// answer (the loader servlet's error page); her other KOS's viewer then shows its study's first image
			portal.openWith("Huber", "Dora");
			searchFiltered(browser, "ModuleDocumentSearchFiltered", "", null);
			browser.eval(seen);
			rowMenu(browser, "CT 1.2.3.9.18", "Consultation");
			String none = "Array.from(document.querySelectorAll('img')).filter(i => !i.seen && i.src.includes('Act=loadWado')).length + ' '"
					+ " + document.body.innerText.includes('objectUID=1.2.3.9.18.1.1&frameNumber=1 answered 404')";
			assertEquals("0 true", browser.await(none, "0 true"), HealthPortalTestPages.errors(browser));
			documents(browser, "ModuleDocumentSearch");
			browser.eval(view.apply("CT 1.2.3.9.16"));
			assertEquals("1.2.3.9.16.1.1 40x30", browser.await(shown, "1.2.3.9.16.1.1 40x30"), HealthPortalTestPages.errors(browser));
		} finally {
			documentActions(false);
		}
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/**
	 * The plain document search's viewer (one for each row clicked) shows what the server cannot deliver: Ida Huber's KOS
	 * whose study the PACS does not hold shows the PACS's answer (the loader servlet's error page), her other KOS's viewer
	 * then its study's image; her image document that the repository does not hold shows the failed retrieve's error, her
	 * other image document's viewer then the image.
	 */
	@Test
	void thePlainSearchsViewerShowsWhatTheServerCannotDeliverAndTheNextRowOpens() throws Exception {
		HeadlessChromium browser = portal.browser;
		registerKos("430", "1.2.3.9.30", 1);
		registerKos("430", "1.2.3.9.31", 1);
		for (String photo : new String[] { "1.2.3.9.32", "1.2.3.9.33" })
			registry.register(entry("urn:uuid:" + photo, photo, "Photo " + photo, "20240505100000").replace("-400^", "-430^").replace("text/xml", "image/png"));
		feed(pacs, "X-430", "1.2.3.9.30", "40x30");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_BYTE_GRAY), "png", png);
		registry.documents.put("1.2.3.9.32", png.toByteArray());
		portal.patient(new String[] { "H-430^1.2.3.4.1", "X-430^1.2.3.4.2" }, "Huber", "Ida", "F", "19880808");
		portal.openWith("Huber", "Ida");
		assertTrue(documents(browser, "ModuleDocumentSearch").contains("CT 1.2.3.9.31"), HealthPortalTestPages.errors(browser));
		// each row's viewer, the one before closed: the text shown, or the size of its image (of the loader URI's part) once loaded
		String image = "Array.from(document.querySelectorAll('img')).filter(i => i.offsetParent && decodeURIComponent(i.src).includes('%s') && i.complete)"
				+ ".map(i => i.naturalWidth + 'x' + i.naturalHeight).join('|')";
		String text = "document.body.innerText.includes('%1$s') ? '%1$s' : ''";
		for (String[] row : new String[][] { { "CT 1.2.3.9.31", text, "objectUID=1.2.3.9.31.1.1&frameNumber=1 answered 404" },
				{ "CT 1.2.3.9.30", image, "objectUID=1.2.3.9.30.1.1", "40x30" }, { "Photo 1.2.3.9.33", text, "document 1.2.3.9.33 is not held" },
				{ "Photo 1.2.3.9.32", image, "uniqueId=1.2.3.9.32", "24x16" } }) {
			browser.eval("Array.from(document.querySelectorAll('i')).filter(i => i.offsetParent && i.textContent == 'close').forEach(i => i.click());"
					+ " Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.textContent == '" + row[0] + "')[0].click(); ''");
			String shown = row.length > 3 ? row[3] : row[2];
			assertEquals(shown, browser.await(String.format(row[1], row[2]), shown), row[0] + " " + HealthPortalTestPages.errors(browser));
		}
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/**
	 * With the filtered search's DocumentActions switched on, Dora Berger's report and letter (each registered at the XDS
	 * registry stand-in with its submission set): the report's Change status deprecates it, the letter's Change metadata
	 * saves a new subject as its version 2; each answers success (each update a submission set of its own), and a new
	 * search and the registry show the report deprecated, the letter's version 2 under its new title and its version 1
	 * deprecated.
	 */
	@Test
	void aRowsChangeStatusDeprecatesItAndChangeMetadataSavesItsNewVersion() throws Exception {
		HeadlessChromium browser = portal.browser;
		// the letter has the type, facility, confidentiality and practice setting codes the details screen asks for
		String codes = "";
		for (String[] code : new String[][] { { "f0306f51-975f-434e-a61c-c59651d9da31", "18842-5", "2.16.840.1.113883.6.1" },
				{ "f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", "22232009", "2.16.840.1.113883.6.96" }, { "f4f85eac-e6cb-4883-b524-f2705394840f", "N", "2.16.840.1.113883.5.25" },
				{ "cccf5598-8b07-4b77-a05e-ae952c785ead", "394802001", "2.16.840.1.113883.6.96" } })
			codes += "<rim:Classification classificationScheme='urn:uuid:" + code[0] + "' classifiedObject='urn:uuid:d7' nodeRepresentation='" + code[1] + "'>"
					+ slot("codingScheme", code[2]) + "</rim:Classification>";
		registry.register(entry("urn:uuid:d6", "1.2.3.9.6", "Report", "20240606100000").replace("-400^", "-403^") + submissionSet("6", "X-403")
				+ entry("urn:uuid:d7", "1.2.3.9.7", "Letter", "20240707100000").replace("-400^", "-403^").replace("</rim:ExtrinsicObject>", codes + "</rim:ExtrinsicObject>")
				+ submissionSet("7", "X-403"));
		documentActions(true);
		try {
			portal.openWith("Berger", "Dora");
			String rows = "Letter|07.07.2024|Report|06.06.2024";
			assertEquals(rows, searchFiltered(browser, "ModuleDocumentSearchFiltered", "", rows), HealthPortalTestPages.errors(browser));
			rowMenu(browser, "Report", "Change document", "Change status");
			HealthPortalTestPages.click(browser, "Change");
			assertEquals("The status was changed", toast(browser, "The status was changed"), HealthPortalTestPages.errors(browser));
			rowMenu(browser, "Letter", "Change document", "Change metadata");
			HealthPortalTestPages.type(browser, "Subject", "Letter revised");
			HealthPortalTestPages.click(browser, "Save");
			assertEquals("The metadata were updated", toast(browser, "The metadata were updated"), HealthPortalTestPages.errors(browser));
			// the new search: the new version (created now) and the deprecated ones, marked
			rows = "Letter revised|" + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + "|Letter|07.07.2024|Report|06.06.2024";
			assertEquals(rows, searchFiltered(browser, "ModuleDocumentSearchFiltered", "", rows), HealthPortalTestPages.errors(browser));
			assertEquals("Letter|Report", browser.eval("Array.from(document.querySelectorAll('main [data-tooltip=\"Deprecated\"]')).filter(i => i.offsetParent).map(i => {"
					+ " let e = i; while (!e.querySelector('.documentTableRow-dataLabel')) e = e.parentElement; return e.querySelector('.documentTableRow-dataLabel').textContent; }).join('|')"));
			// their details: the letter's versions
			for (String[] version : new String[][] { { "Letter revised", "Version 2 (" + XdsRegistryStandIn.APPROVED + ")" }, { "Letter", "Version 1 (" + XdsRegistryStandIn.DEPRECATED + ")" } }) {
				HealthPortalTestPages.openModule(browser, "ModuleDocumentSearchFiltered");
				rowMenu(browser, version[0], "Data");
				assertEquals(version[1], browser.await("location.hash == '#ModuleDocumentDetail' && document.querySelector('main').innerText.includes('" + version[1] + "') ? '"
						+ version[1] + "' : ''", version[1]), HealthPortalTestPages.errors(browser));
			}
		} finally {
			documentActions(false);
		}
		// the registry holds them as versions of one document (its logical id)
		assertEquals("1 Letter " + XdsRegistryStandIn.DEPRECATED + "|2 Letter revised " + XdsRegistryStandIn.APPROVED, registry.objects.values().stream()
				.filter(o -> o.getAttribute("lid").equals("urn:uuid:d7")).map(o -> ((Element) o.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "VersionInfo").item(0))
						.getAttribute("versionName") + " " + ((Element) o.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "LocalizedString").item(0)).getAttribute("value")
						+ " " + o.getAttribute("status")).collect(Collectors.joining("|")));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/**
	 * Ida Lechner's twelve notes in the document search and the filtered search, at the shipped client configuration's
	 * page sizes (10 of 10, 25 and 50): the pager shows the first ten, its next arrow the two after them, back the first
	 * ten again; 25 rows per page show all twelve, 10 again the first ten.
	 */
	@Test
	void bothSearchesPageByTheConfiguredPageSize() throws Exception {
		HeadlessChromium browser = portal.browser;
		String notes = "";
		for (int i = 1; i <= 12; i++)
			notes += entry("urn:uuid:note" + i, "1.2.3.9.40." + i, String.format("Note %02d", i), String.format("202401%02d100000", i)).replace("-400^", "-440^");
		registry.register(notes);
		portal.patient(new String[] { "H-440^1.2.3.4.1", "X-440^1.2.3.4.2" }, "Lechner", "Ida", "F", "19700101");
		portal.openWith("Lechner", "Ida");
		// the shown pager's range and rows-per-page choices, the numbers of the notes shown
		String pager = "Array.from(document.querySelectorAll('main .data-pager')).filter(p => p.offsetParent)[0]";
		String page = pager + ".querySelector('.action-page-panel span').textContent + ' ' + Array.from(" + pager + ".querySelectorAll('.rows-per-page-panel option'))"
				+ ".map(o => o.value).join('|') + ': ' + Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent"
				+ " && l.textContent.startsWith('Note ')).map(l => l.textContent.substring(5)).join(' ')";
		String arrow = "Array.from(" + pager + ".querySelectorAll('i')).filter(i => i.textContent == 'keyboard_arrow_%s')[0].click(); ''";
		String first = "1-10 of 12 10|25|50: 12 11 10 09 08 07 06 05 04 03";
		for (String module : new String[] { "ModuleDocumentSearch", "ModuleDocumentSearchFiltered" }) {
			if (module.equals("ModuleDocumentSearch"))
				documents(browser, module);
			else
				searchFiltered(browser, module, "", null);
			assertEquals(first, browser.await(page, first), module + " " + HealthPortalTestPages.errors(browser));
			browser.eval(String.format(arrow, "right"));
			assertEquals("11-12 of 12 10|25|50: 02 01", browser.await(page, "11-12 of 12 10|25|50: 02 01"), module);
			browser.eval(String.format(arrow, "left"));
			assertEquals(first, browser.await(page, first), module);
			browser.eval("$(" + pager + ".querySelector('.rows-per-page-panel select')).val('25').trigger('change'); ''");
			String all = "1-12 of 12 10|25|50: 12 11 10 09 08 07 06 05 04 03 02 01";
			assertEquals(all, browser.await(page, all), module);
			// (the choice is kept for the user's next search: 10 again)
			browser.eval("$(" + pager + ".querySelector('.rows-per-page-panel select')).val('10').trigger('change'); ''");
			assertEquals(first, browser.await(page, first), module);
		}
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/** A browser of its own, logged in anew as the user (a doctor): its plain search of the patient's documents. */
	private static HeadlessChromium newLogInsPlainSearch(String user, String name, String family, String given) throws Exception {
		HeadlessChromium browser = HealthPortalTestPages.browser(portal.page, user, name, "Doctor");
		HealthPortalTestPages.open(browser, portal.page);
		HealthPortalTestPages.selectPatient(browser, family, given);
		documents(browser, "ModuleDocumentSearch");
		return browser;
	}

	/**
	 * The rows per page a user chooses are kept in the user's settings (144's SettingsService), for that user alone: of
	 * Jakob Lechner's 26 notes, the plain search shows 10; 25 chosen: the filtered search, a new plain search and the
	 * search after a new log-in show 25, another user 10, whose choice of 50 stays theirs; 10 chosen again: the next
	 * search shows 10.
	 */
	@Test
	void theRowsPerPageAUserChoosesAreKeptForThatUser() throws Exception {
		String notes = "";
		for (int i = 1; i <= 26; i++)
			notes += entry("urn:uuid:kept" + i, "1.2.3.9.41." + i, "Kept note", String.format("202402%02d100000", i)).replace("-400^", "-441^");
		registry.register(notes);
		portal.patient(new String[] { "H-441^1.2.3.4.1", "X-441^1.2.3.4.2" }, "Lechner", "Jakob", "M", "19720202");
		// the choices of earlier runs go
		for (String user : new String[] { "JaneDoe", "MaxMuster" })
			Files.deleteIfExists(new File(SSysCfgImpl.instance().getCfgDirFor("settings", "settings"), "SpiritHealthPortal/" + user + ".properties").toPath());
		// the shown pager (not one of an earlier search) and the notes shown: its range and rows per page, their number
		String pager = "Array.from(document.querySelectorAll('main .data-pager')).filter(p => p.offsetParent && !p.dataset.earlier)[0]";
		String page = pager + ".querySelector('.action-page-panel span').textContent + ' ' + " + pager + ".querySelector('.rows-per-page-panel select').value"
				+ " + ': ' + Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).filter(l => l.offsetParent && l.textContent == 'Kept note').length";
		String choose = "$(" + pager + ".querySelector('.rows-per-page-panel select')).val('%d').trigger('change'); ''";
		String earlier = "document.querySelectorAll('.data-pager').forEach(p => p.dataset.earlier = 'yes'); ''";
		// (50 rows per page: all 26 on one page, which then offers only 26)
		String ten = "1-10 of 26 10: 10", twentyFive = "1-25 of 26 25: 25", fifty = "1-26 of 26 26: 26";
		HeadlessChromium browser = portal.browser;
		portal.openWith("Lechner", "Jakob");
		documents(browser, "ModuleDocumentSearch");
		assertEquals(ten, browser.await(page, ten), HealthPortalTestPages.errors(browser));
		browser.eval(String.format(choose, 25));
		assertEquals(twentyFive, browser.await(page, twentyFive));
		searchFiltered(browser, "ModuleDocumentSearchFiltered", "", null);
		assertEquals(twentyFive, browser.await(page, twentyFive), "filtered search");
		browser.eval(earlier);
		HealthPortalTestPages.selectPatient(browser, "Lechner", "Jakob");
		documents(browser, "ModuleDocumentSearch");
		assertEquals(twentyFive, browser.await(page, twentyFive), "new plain search");
		try (HeadlessChromium other = newLogInsPlainSearch("MaxMuster", "Max Muster", "Lechner", "Jakob")) {
			assertEquals(ten, other.await(page, ten), "another user");
			other.eval(String.format(choose, 50));
			assertEquals("1-26 of 26 50: 26", other.await(page, "1-26 of 26 50: 26"), "another user");
			try (HeadlessChromium again = newLogInsPlainSearch("JaneDoe", "Jane Doe", "Lechner", "Jakob")) {
				assertEquals(twentyFive, again.await(page, twentyFive), "new log-in");
				again.eval(String.format(choose, 10));
				assertEquals(ten, again.await(page, ten), "new log-in");
				searchFiltered(again, "ModuleDocumentSearchFiltered", "", null);
				assertEquals(ten, again.await(page, ten), "after 10 again");
			}
			other.eval(earlier);
			searchFiltered(other, "ModuleDocumentSearchFiltered", "", null);
			assertEquals(fifty, other.await(page, fifty), "another user's next search");
		}
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
