/*
 * Reads the shipped COBOWL configuration from the classpath, rewrites its port to 0, writes it
 * into a temporary directory and starts a host with it; two small code systems are then deployed
 * from XML files in the same directory. Each test sends an HTTP GET whose query names code systems
 * and options, parses the OWL reply into an in-memory Jena model, and checks individuals by their
 * English labels, properties and class hierarchy. An unknown code system must give status 500 with
 * an error text.
 */
package com.lanbelor.codesystem.owl;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.COBClassModelHttp;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.obj.STLHost;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.jena.ontology.Individual;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped COBOWL configuration in the susi stand-in host and asks it for code systems as OWL.
 */
class HttpOWLCallBackHandlerTest {

	/**
	 * Namespace prefix under which the reply's properties and classes are looked up.
	 */
	private static final String NS = "http://acme.example/owl/";

	/**
	 * JUnit fills this static field with a temporary directory before the BeforeAll method runs,
	 * so one directory is shared by the whole class.
	 */
	@TempDir
	static Path dir;

	private static SusiMain<SusiBaseService> host = null;
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		String cfg;
		try (InputStream in = HttpOWLCallBackHandlerTest.class.getClassLoader().getResourceAsStream("cs/COBOWL.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		COBClassModelHttp.init();
		// Replacing port 8091 with 0 lets the system choose a free port; this relies on the
		// shipped file containing exactly that attribute text.
		host = new SusiMain<SusiBaseService>(new String[] {write("COBOWL.xml", cfg.replace("port=\"8091\"", "port=\"0\"")).toString()}, SusiBaseService.class, "COBOWL");
		host.start();
		// The first service of the host is cast to the HTTP service, and its bound port is read
		// after start.
		port = ((SusiHttpService) host.services().get(0)).port();
		// Colours nests red and blue under colors. A label joins key and value when they differ:
		// key blue with value 0000FF gives CI#blue0000FF, while red with value red gives CI#red.
		CSAccess.deploy("OWLTestColors", write("OWLTestColors.xml", "<CodeSystem key=\"OWLTestColors\">"
				+ "<CI key=\"colors\" value=\"Colours\"><CI key=\"red\" value=\"red\" display=\"Red colour\"/><CI key=\"blue\" value=\"0000FF\"/></CI>"
				+ "</CodeSystem>").toFile(), null);
		CSAccess.deploy("OWLTestShapes", write("OWLTestShapes.xml", "<CodeSystem key=\"OWLTestShapes\"><CI key=\"circle\" value=\"circle\"/></CodeSystem>").toFile(), null);
	}

	@AfterAll
	static void stop() {
		// Guarded because start may fail before the host is assigned.
		if (host != null) host.stop();
	}

	@Test
	void answersOneSeveralAndAllCodeSystems() throws Exception {
		HttpResponse<byte[]> rsp = get("?cs=OWLTestColors");
		assertEquals(200, rsp.statusCode());
		// The download name is the local host name, an underscore, then the requested code system.
		assertEquals("attachment; filename=\"" + STLHost.localHostName() + "_OWLTestColors.owl\"", rsp.headers().firstValue("Content-Disposition").get());
		Set<String> labels = labels(owl(rsp));
		assertTrue(labels.containsAll(Set.of("SpiritCodeSystem#OWLTestColors", "CI#colorsColours", "CI#red", "CI#blue0000FF")), labels.toString());
		assertFalse(labels.contains("CI#circle"), labels.toString());

		labels = labels(owl(get("?cs=OWLTestColors,OWLTestShapes")));
		assertTrue(labels.containsAll(Set.of("CI#red", "CI#circle")), labels.toString());

		// no cs: every loaded code system, the host's own configuration too
		rsp = get("");
		// Without cs the file name suffix is ALL.
		assertTrue(rsp.headers().firstValue("Content-Disposition").get().endsWith("_ALL.owl\""));
		labels = labels(owl(rsp));
		assertTrue(labels.containsAll(Set.of("CI#red", "CI#circle", "SusiHttpService#OWLService")), labels.toString());
	}

	@Test
	void individualsCarryPathAttributesAndParent() throws Exception {
		OntModel m = owl(get("?cs=OWLTestColors"));
		Individual red = individual(m, "CI#red");
		Individual colors = individual(m, "CI#colorsColours");
		assertEquals("Red colour", red.getPropertyValue(m.getProperty(NS + "display")).asLiteral().getString());
		// COBPath is the slash-joined chain of keys from the code system down to the element.
		assertEquals("OWLTestColors/colors/red", red.getPropertyValue(m.getProperty(NS + "COBPath")).asLiteral().getString());
		// childOf and parentOf link the same pair of individuals in opposite directions.
		assertEquals(colors, red.getPropertyValue(m.getProperty(NS + "childOf")));
		assertTrue(colors.hasProperty(m.getProperty(NS + "parentOf"), red));
		// an element without a class of its own is a CI
		OntClass ci = m.getOntClass(NS + "com.lanbelor.codesystem.model.CI");
		assertTrue(red.hasOntClass(ci));
	}

	@Test
	void classModelAddsRegisteredClassesWithTheirSuperClassesAndElements() throws Exception {
		// addCOBClassModel adds the registered Java classes as OWL classes, and
		// useEquivalentForElements makes a service class equivalent to its element class, as the
		// assertions below check.
		OntModel m = owl(get("?cs=COBOWL&addCOBClassModel=true&useEquivalentForElements=true"));
		OntClass service = m.getOntClass(NS + "com.lanbelor.susi.http.SusiHttpService");
		// An element class is named by the Java class, an @ sign and the element tag.
		OntClass element = m.getOntClass(NS + "com.lanbelor.susi.http.SusiHttpService@HttpService");
		assertEquals(m.getOntClass(NS + "com.lanbelor.susi.core.service.SusiServiceImpl"), service.getSuperClass());
		assertTrue(element.hasSuperClass(service));
		assertTrue(service.hasEquivalentClass(element));
		// COBType is a literal on the class itself; for the service class its value is CP.
		assertEquals("CP", service.getPropertyValue(m.getProperty(NS + "COBType")).asLiteral().getString());
		// a registered class's superclasses come in with it
		assertTrue(m.getOntClass(NS + "com.lanbelor.codesystem.access.SpiritCodeSystem").hasSuperClass(m.getOntClass(NS + "com.lanbelor.codesystem.model.CS")));
		assertTrue(m.getOntClass(NS + "com.lanbelor.codesystem.model.CS").hasSuperClass(m.getOntClass(NS + "com.lanbelor.codesystem.model.CI")));

		Individual svc = individual(m, "SusiHttpService#OWLService");
		assertTrue(svc.hasOntClass(element));
		// Service individuals carry an isService marker and a property named service_ followed by
		// the element tag.
		assertTrue(svc.hasProperty(m.getProperty(NS + "isService")));
		assertTrue(svc.hasProperty(m.getProperty(NS + "service_HttpService")));
	}

	@Test
	void unknownCodeSystemIsAnErrorAnswer() throws Exception {
		HttpResponse<byte[]> rsp = get("?cs=NoSuchCodeSystem");
		assertEquals(500, rsp.statusCode());
		String body = new String(rsp.body(), StandardCharsets.UTF_8);
		// The error body begins with a bracketed code.
		assertTrue(body.startsWith("[soap-7]"), body);
	}

	private static Path write(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content);
	}

	private static HttpResponse<byte[]> get(String query) throws Exception {
		// A new client is used per call; the query is appended to the root path on the chosen
		// port.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + query)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static OntModel owl(HttpResponse<byte[]> rsp) {
		// Asserting 200 first puts the error body into the failure message instead of a later
		// parse error.
		assertEquals(200, rsp.statusCode(), new String(rsp.body(), StandardCharsets.UTF_8));
		OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		// With a null base URI and no language argument, Jena reads the body as RDF/XML.
		m.read(new ByteArrayInputStream(rsp.body()), null);
		return m;
	}

	private static Set<String> labels(OntModel m) {
		Set<String> labels = new HashSet<String>();
		// Each individual adds its English label; an individual without one adds null.
		m.listIndividuals().forEachRemaining(i -> labels.add(i.getLabel("EN")));
		return labels;
	}

	private static Individual individual(OntModel m, String label) {
		// next() throws when no individual has the label, which fails the test.
		return m.listIndividuals().filterKeep(i -> label.equals(i.getLabel("EN"))).next();
	}
}
