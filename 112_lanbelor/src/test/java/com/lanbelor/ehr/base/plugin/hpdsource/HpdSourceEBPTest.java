/*
 * Boots the test application once, starts a local HTTP server that logs each request as method,
 * path and a bearer marker, and registers an R4 plugin configuration that points at that server.
 * Each test builds a session whose user is a dynamic proxy holding an empty SAML assertion,
 * obtains the plugin access from it, and compares the logged request list with the expected calls.
 * The CSV test redirects the user home property to a temporary directory so the plugin's work
 * directories land there.
 */
package com.lanbelor.ehr.base.plugin.hpdsource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The HPD source plugin through the ehr base: found by its PluginCfg.xml, configured by an HpdSourceEBP element (as
 * cs/EhrBase.xml holds it) for FHIR R4, writing to a stand-in FHIR server on 127.0.0.1 that records the requests.
 */
class HpdSourceEBPTest {

	private static HttpServer server;
	/**
	 * Cleared before each test so each assertion sees only its own calls; entries look like "POST
	 * /fhir/Organization bearer".
	 */
	private static final List<String> requests = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		EhrApplication app = EhrBaseTestApp.start();
		// Port 0 lets the system pick a free port; the chosen port is read back for the Location
		// header and for the plugin URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fhir", ex -> {
			String path = ex.getRequestURI().getPath();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// The suffix appears only when an Authorization header starts with "Bearer ", which is
			// how the tests check that a token was sent.
			requests.add(ex.getRequestMethod() + " " + path + (auth != null && auth.startsWith("Bearer ") ? " bearer" : ""));
			// The body is drained before answering; its content is never checked.
			ex.getRequestBody().readAllBytes();
			// A POST answers 201 with a Location whose id is the current request count. For
			// example, the first request gives id 1, so the Location ends with
			// Organization/1/_history/1. Every other method answers 200; a length of -1 means no
			// response body.
			if ("POST".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + path + "/" + requests.size() + "/_history/1");
				ex.sendResponseHeaders(201, -1);
			} else {
				ex.sendResponseHeaders(200, -1);
			}
			ex.close();
		});
		server.start();
		// Adds the plugin element as a child of the running base service, with fhirVersion R4 and
		// a WSE child keyed hpdSourceUrl that carries the server's base URL with its actual port.
		app.getEhrBaseService().addChild(cob("<HpdSourceEBP key=\"HpdSourceEBP\" fhirVersion=\"R4\"><WSE key=\"hpdSourceUrl\" url=\"http://127.0.0.1:"
				+ server.getAddress().getPort() + "/fhir\"/></HpdSourceEBP>"));
	}

	@AfterAll
	static void stop() {
		// A delay of 0 closes the server at once.
		server.stop(0);
	}

	@BeforeEach
	void clear() {
		requests.clear();
	}

	/** A configuration element as the code system file reader makes it. */
	private static COB cob(String xml) throws Exception {
		// Parses the XML text with a default DOM builder, then converts its root element.
		return cob(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
	}

	/**
	 * Creates the model object by tag name, copies every attribute, converts element children
	 * recursively (text nodes are skipped), and calls afterInitCS last, so children are complete
	 * before the parent is finished.
	 */
	private static COB cob(Element e) throws Exception {
		COB cob = COBClassModel.instance().newInstance(e.getTagName());
		for (int i = 0; i < e.getAttributes().getLength(); i++)
			cob.setAttribute(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) cob.addChild(cob((Element) n));
		cob.afterInitCS();
		return cob;
	}

	private static HpdSourceEBPAccess plugin(String id) throws Exception {
		// A SAML 2.0 Assertion element with no content, wrapped in a container, is what the user
		// proxy returns as its assertion.
		Element assertion = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElementNS("urn:oasis:names:tc:SAML:2.0:assertion", "saml2:Assertion");
		SAMLAssertionContainer container = new SAMLAssertionContainer(List.of(new WrappedSAMLAssertion(assertion)));
		EhrSessionBase session = new EhrPlainSession(id);
		// The proxy answers getSAMLAssertionContainer with the container and hashCode with the
		// proxy's identity hash (returning null for an int result would fail unboxing); every
		// other method returns null.
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(p, m, a) -> "getSAMLAssertionContainer".equals(m.getName()) ? container : "hashCode".equals(m.getName()) ? System.identityHashCode(p) : null));
		// The session is registered with the application before the plugin access is requested
		// from it.
		EhrApplication.getInstance().addEhrSession(session);
		return (HpdSourceEBPAccess) session.getPluginAccess(HpdSourceEBPCreator.PLUGIN_NAME);
	}

	private static String organization(String id) {
		// With a null id the XML has no id element, so the plugin creates the resource by POST;
		// with an id, the tests expect an update by PUT.
		return "<Organization xmlns=\"http://hl7.org/fhir\">" + (id != null ? "<id value=\"" + id + "\"/>" : "") + "<name value=\"Org A\"/></Organization>";
	}

	private static String practitioner(String id) {
		return "<Practitioner xmlns=\"http://hl7.org/fhir\">" + (id != null ? "<id value=\"" + id + "\"/>" : "") + "<name><family value=\"Berger\"/></name></Practitioner>";
	}

	@Test
	void newResourceAndItsReferencedResourcesAreCreatedWithTheUsersToken() throws Exception {
		// Neither resource has an id, so both are created, the main resource before its reference.
		plugin("hpd-s1").addResource(new HpdSourceRequest(organization(null), List.of(practitioner(null))));

		assertEquals(List.of("POST /fhir/Organization bearer", "POST /fhir/Practitioner bearer"), requests);
	}

	@Test
	void resourceWithIdIsUpdatedAndNewReferencesCreated() throws Exception {
		HpdSourceEBPAccess plugin = plugin("hpd-s2");
		// Organization 7 has an id and is updated by PUT, while its practitioner without an id is
		// created by POST.
		plugin.updateResource(new HpdSourceRequest(organization("7"), List.of(practitioner(null))));
		// adding a resource that already has an id updates it
		plugin.addResource(new HpdSourceRequest(organization("9")));

		assertEquals(List.of("PUT /fhir/Organization/7 bearer", "POST /fhir/Practitioner bearer", "PUT /fhir/Organization/9 bearer"), requests);
	}

	@Test
	void resourceAndItsReferencesAreDeletedInOrder() throws Exception {
		// The main resource is deleted first, then each referenced practitioner in list order.
		plugin("hpd-s3").deleteResource(new HpdDeleteRequest(organization("7"), List.of(practitioner("8"), practitioner("9"))));

		assertEquals(List.of("DELETE /fhir/Organization/7 bearer", "DELETE /fhir/Practitioner/8 bearer", "DELETE /fhir/Practitioner/9 bearer"), requests);
	}

	@Test
	void csvWorklistListsThePartsAndCsvDeleteRemovesTheWorkDirectory() throws Exception {
		HpdSourceEBPAccess plugin = plugin("hpd-s4");
		// The home property is swapped for a temporary directory and restored in finally, because
		// the paths checked below sit under that home directory.
		String home = System.getProperty("user.home");
		Path tmp = Files.createTempDirectory("hpdsource");
		System.setProperty("user.home", tmp.toString());
		try {
			// The parts directory of directory id org1 sits under a fixed folder of the home
			// directory; one CSV file is written into it.
			Path parts = tmp.resolve(".Tiani-Spirit/csv/org1/parts");
			Files.createDirectories(parts);
			Files.writeString(parts.resolve("users.csv"), "jdoe;SpiritHpdAdmin;Org A;Admin;Cardio\n");

			// The worklist returns the file names found in the parts directory, here exactly one.
			assertArrayEquals(new String[] {"users.csv"}, plugin.csvWorklist(new CsvWorklistRequest("org1")).getFileParts());
			plugin.csvDelete(new CsvWorklistRequest("org1"));
			// Delete removes the whole org1 work directory, not only its parts folder.
			assertFalse(Files.exists(tmp.resolve(".Tiani-Spirit/csv/org1")));
			// an empty directory id names the CSV base directory itself, which is kept
			assertThrows(EhrException.class, () -> plugin.csvDelete(new CsvWorklistRequest("")));
			assertTrue(Files.exists(tmp.resolve(".Tiani-Spirit/csv")));

			// a directory id leaving the CSV base directory is refused
			Files.createDirectories(tmp.resolve(".Tiani-Spirit/other"));
			// An id that climbs out of the CSV base directory is refused by both delete and
			// import, and the sibling directory survives.
			assertThrows(EhrException.class, () -> plugin.csvDelete(new CsvWorklistRequest("../other")));
			assertThrows(EhrException.class, () -> plugin.csvImport(new CsvImportRequest("../other", "users.csv")));
			assertTrue(Files.exists(tmp.resolve(".Tiani-Spirit/other")));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
