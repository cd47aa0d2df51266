/*
 * Runs the XDM import plugin end to end inside a test web app whose XDS address is mapped to an
 * in-process registry, using XDM media built on the fly as a ZIP. One test follows the user's
 * path: a logged-in user posts the ZIP as a multipart form to the loader servlet, lists the
 * patient and documents on the media through the XDM import RPC service, and imports them for a
 * local patient. The test then inspects the registry's stored documents and entries. The other
 * tests take the plugin from a plain session, upload through it, and then read index, metadata and
 * content through the index servlet in an embedded Jetty server, or remove the media. The
 * configuration, registry and web app are shared by all tests and closed after them.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRq;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmIndexRequestServiceImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_XdmImport;
import com.lanbelor.exchange.XdmMedia;
import com.lanbelor.exchange.out.xdm.XdmExport;
import com.lanbelor.exchange.out.xdm.XdmExportAuthor;
import com.lanbelor.exchange.out.xdm.XdmSubset;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The XDM import plugin as the web app runs it (found by its PluginCfg.xml, configured by the XdmImportEBP element of
 * cs/EhrBase.xml): XDM media uploaded as a ZIP by a user of the web app's log-in through the loader servlet (the session
 * creates the plugin for its upload action), their patient and content listed and imported into the XDS
 * registry/repository stand-in through the XDM import RPC service.
 */
public class XdmImportEBPTest {

	private static EhrApplication app;
	private static XdsRegistryStandIn registry;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	/**
	 * Read once, then used both to build the media and to compare the stored document after the
	 * import.
	 */
	private static final String labReport = lab();

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Created with 0 and addressed afterwards only through its url().
		registry = new XdsRegistryStandIn(0);
		// Maps the configured XDS address to the registry's own URL, so the web app's XDS calls
		// reach it.
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		web = cfg.webApp();
		// The application singleton that plugin() registers its sessions with.
		app = EhrApplication.getInstance();
	}

	/**
	 * The path is resolved against the working directory; the IOException is wrapped unchecked so
	 * the result can initialise a static field.
	 */
	private static String lab() {
		try {
			return Files.readString(Path.of("116_lanbelor/src/test/resources/cda/lab-report.xml"));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Builds a plain session whose user is a proxy: fixed application name and user ids, always
	 * valid, identity-based hashCode and equals, and null for every other method. The session is
	 * added to the application and then asked for the plugin by name. Each test passes its own
	 * session id.
	 */
	private static XdmImportEBPAccess plugin(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getApplicationName" -> "SpiritHealthPortal";
					case "getUserAuditID", "getUserAuditName", "getUserID" -> "xdm-user";
					case "isUserValid" -> true;
					case "hashCode" -> System.identityHashCode(proxy);
					// Reference equality, consistent with the identity hash above.
					case "equals" -> proxy == args[0];
					default -> null;
				}));
		app.addEhrSession(session);
		return (XdmImportEBPAccess) session.getPluginAccess(XdmImportEBPCreator.PLUGIN_NAME);
	}

	/** The media of 090's test data (patient P1): a laboratory report (CDA) and a letter, as a ZIP. */
	public static byte[] media() throws Exception {
		// The export writes one submission into a temporary root; its single subset holds the lab
		// report and a small XML letter.
		Path root = Files.createTempDirectory("xdm-media");
		new XdmExport(new XdmExportAuthor("Dr. Anna Smith", "Clinic A", "Main Street 1", "Vienna")).exportSubmission(null, root.toString(),
				new XdmSubset[] { XdmMedia.subset(Files.createTempDirectory("xdm-work").toFile(), "1.2.3.100", "lab-report.xml", labReport, "letter.xml",
						"<letter>two</letter>") }, null);
		// Zips every regular file under the root, using names relative to the root with '/' as the
		// separator, which is what ZIP entry names use.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root)) {
			// The cast to Iterable lets a for-each loop run over the stream's iterator.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(p));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Uploads through the plugin directly rather than over HTTP and returns the directory id the
	 * media were stored under.
	 */
	private static String upload(XdmImportEBPAccess plugin) throws Exception {
		XdmUploadRq rq = new XdmUploadRq();
		rq.setFilename("media.zip");
		rq.setInputStream(new ByteArrayInputStream(media()));
		return plugin.uploadFile(rq, null, null).getDirectoryID();
	}

	/** The patient in the system: its local id 4711 in the hospital domain. */
	private static EhrPatientClientDto localPatient() {
		// The domain and a pid flagged as patient id and local id. The registry checks later
		// expect them in the form 4711^^^&1.2.3.4.1&ISO.
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthNamespaceID("HOSP");
		domain.setAuthUniversalID("1.2.3.4.1");
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		pid.setDomain(domain);
		pid.setFlagPI();
		pid.setFlagLocalPI();
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.addPid(pid);
		return patient;
	}

	@Test
	void mediaUploadedByALoggedInUserAreListedAndImportedForTheLocalPatient() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// the upload form of the EHR portal's screen (002's XdmUpload: multipart, field uploadFormElement) to the loader action
		// of the import plugin at the portal's module base
		String boundary = "xdm" + System.nanoTime();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		// The part's header, then the raw ZIP, then the closing delimiter with its trailing "--".
		form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFormElement\"; filename=\"media.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		form.write(media());
		form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		String uploaded = user.send(HttpRequest.newBuilder(URI.create(web.url("/EllaLin/EllaLin/LoaderServlet?Act=xdmUpload")))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(form.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(uploaded.startsWith("id=") && uploaded.contains(";encrypted=false;"), uploaded);
		// Takes the text between "id=" and the first ';'; for example, "id=abc;encrypted=false;"
		// gives "abc".
		String dir = uploaded.substring(3, uploaded.indexOf(';'));

		// The media carry a single patient, P1, and their patient id is read from the first pid.
		List<EhrPatientClientDto> patients = ((XdmPatientOnMediaRsp) web.call(user, EhrRS_XdmImport.class, "getPatientOnMedia", new XdmPatientOnMediaRq(dir)))
				.getPatients();
		assertEquals(1, patients.size());
		assertEquals("P1", patients.get(0).getPid().get(0).getPatientID());

		List<DocumentClientDto> documents = ((XdmPatientContentOnMediaRsp) web.call(user, EhrRS_XdmImport.class, "getPatientContentOnMedia",
				new XdmPatientContentOnMediaRq(dir, patients.get(0)))).getPatientContent().getDocuments();
		assertEquals(2, documents.size());
		// the CDA handled as a CDA by its format code, the letter as another document
		assertEquals(List.of(1, 0), documents.stream().map(d -> d.getDocHandlingTypeIntValue()).sorted((a, b) -> b - a).toList());

		// Imports all listed documents from the uploaded directory for the local patient.
		XdmImportPatientContentRq rq = new XdmImportPatientContentRq();
		rq.setDirectoryID(dir);
		rq.setPatientOnSystem(localPatient());
		rq.setDocuments(documents.toArray(new DocumentClientDto[0]));
		web.call(user, EhrRS_XdmImport.class, "importPatientContentFromMedia", rq);

		// both documents stored with new uniqueIds, registered for the patient's local id
		assertEquals(2, registry.documents.size());
		// One stored document must equal the lab report text exactly.
		assertTrue(registry.documents.values().stream().anyMatch(d -> new String(d, StandardCharsets.UTF_8).equals(labReport)));
		assertTrue(registry.documents.keySet().stream().allMatch(uid -> uid.startsWith("2.25.")));
		// Counts ExtrinsicObject entries whose external identifiers include the local patient id.
		// That id is built from localPatient: 4711, then ^^^&, the universal id, and &ISO.
		long entries = registry.objects.values().stream().filter(o -> "ExtrinsicObject".equals(o.getLocalName()))
				.filter(o -> patientIds(o).contains("4711^^^&1.2.3.4.1&ISO")).count();
		assertEquals(2, entries);
		// an import without the local id of the patient is refused
		rq.setPatientOnSystem(new EhrPatientClientDto());
		// An empty patient has no local id, so the RPC call must fail.
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_XdmImport.class, "importPatientContentFromMedia", rq));
	}

	/**
	 * Collects the value attribute of every ExternalIdentifier below the entry, in any namespace.
	 * Other identifiers are included too, so the contains check in the caller does the selecting.
	 */
	private static List<String> patientIds(Element entry) {
		List<String> ids = new java.util.ArrayList<String>();
		NodeList identifiers = entry.getElementsByTagNameNS("*", "ExternalIdentifier");
		for (int i = 0; i < identifiers.getLength(); i++)
			ids.add(((Element) identifiers.item(i)).getAttribute("value"));
		return ids;
	}

	@Test
	void theIndexOfUploadedMediaLinksItsFilesThroughTheIndexService() throws Exception {
		String dir = upload(plugin("xdm-s3"));
		// No port is set on the connector, so the URL is built from the port the connector reports
		// after start.
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new XdmIndexRequestServiceImpl()), "/spirit/XdmIndexRequestService");
		server.setHandler(context);
		server.start();
		// The finally block stops the server even when an assertion fails.
		try {
			String url = "http://127.0.0.1:" + connector.getLocalPort() + "/spirit/XdmIndexRequestService";
			String index;
			// The index page for the directory must link to the readme action for the same id.
			try (InputStream in = new URL(url + "?action=index&id=" + dir).openStream()) {
				index = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			assertTrue(index.contains("href=\"" + url + "?action=readme&id=" + dir + "\""), index);
			try (InputStream in = new URL(url + "?action=readme&id=" + dir).openStream()) {
				assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).isEmpty());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	void theMetadataOfUploadedMediaLinksEachDocumentOnceThroughTheIndexService() throws Exception {
		String dir = upload(plugin("xdm-s4"));
		// Port 0 lets the system pick a port. getURI ends in '/', so the path below has no leading
		// slash.
		Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new XdmIndexRequestServiceImpl()), "/spirit/XdmIndexRequestService");
		server.setHandler(context);
		server.start();
		// The subdir value is the URL-encoded form of IHE_XDM/SUBSET01/.
		try (InputStream in = new URL(server.getURI() + "spirit/XdmIndexRequestService?action=metadata&id=" + dir + "&subdir=IHE_XDM%2FSUBSET01%2F")
				.openStream()) {
			String metadata = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// the subset's two documents, each linked by its own name and mime type
			assertEquals(2, metadata.split("action=content;", -1).length - 1, metadata);
			assertTrue(metadata.contains(";DOC00001.XML;text%2Fxml<") && metadata.contains(";DOC00002.XML;text%2Fxml<"), metadata);
			// a document is served as the type the metadata gives it, a link naming another type gets none
			String content = server.getURI() + "spirit/XdmIndexRequestService?action=content;" + dir + ";IHE_XDM%2FSUBSET01%2F;DOC00001.XML;";
			assertEquals("text/xml", new URL(content + "text%2Fxml").openConnection().getContentType());
			assertEquals("application/binary", new URL(content + "text%2Fhtml").openConnection().getContentType());
		} finally {
			server.stop();
		}
	}

	@Test
	void removedMediaLeaveNoDirectoryBehind() throws Exception {
		XdmImportEBPAccess plugin = plugin("xdm-s5");
		String dir = upload(plugin);
		// One folder per directory id under the user's home directory; after the upload it must
		// hold an IHE_XDM folder.
		File media = new File(System.getProperty("user.home"), ".Example-Vendor/ehr/xdm/" + dir);
		assertTrue(new File(media, "IHE_XDM").isDirectory());
		plugin.removeFile(new com.lanbelor.ehr.base.plugin.xdm.data.XdmRq(dir), null, null);
		// After removeFile, the whole folder is gone, not only its contents.
		assertFalse(media.exists());
	}
}
