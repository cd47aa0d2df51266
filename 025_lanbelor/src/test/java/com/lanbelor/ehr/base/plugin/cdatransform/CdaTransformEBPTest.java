/*
 * Exercises the CDA rendering plugin both through the running web app and by calling its classes
 * directly. The @BeforeAll builds the shipped configuration with an XdsRegistryStandIn holding
 * three registered documents: two readable CDAs and one cut-off XML. It then starts the web app,
 * whose loader servlet a logged-in HttpClient calls over HTTP. Other tests use CdaTransformer, the
 * servlet executer, the stylesheet and label loaders, and the fall-protocol form creators
 * directly, reading PDFs back with PDFBox's text stripper. The static state lives for the whole
 * class and is released by cfg.close in @AfterAll.
 */
package com.lanbelor.ehr.base.plugin.cdatransform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.cdatransform.converter.FormularPDFCreator;
import com.lanbelor.ehr.base.plugin.cdatransform.converter.FormularSAPCreator2;
import com.lanbelor.ehr.base.plugin.cdatransform.loader.CDAStylesheetValuesLoader;
import com.lanbelor.ehr.base.plugin.cdatransform.loader.ReloadLabelsActionEntry;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CDA rendering plugin as the web app runs it: found by its PluginCfg.xml, configured by the shipped
 * CdaTransformEBP element of the EhrBase configuration, its configuration directory holding the shipped
 * stylesheet; rendering real CDA documents that a user of the web app's log-in loads from the XDS registry/repository
 * stand-in as the document screens do (the loader servlet's "loadDoc" of the XDS consumer plugin).
 */
class CdaTransformEBPTest {

	/**
	 * A relative path, resolved against the working directory, so the tests only find the file
	 * when run from the directory that holds 116_lanbelor.
	 */
	private static final Path CDA = Path.of("116_lanbelor/src/test/resources/cda/discharge-summary.xml");
	/**
	 * An HL7 CX identifier: id 4711, assigning authority 1.2.3.4.2, type ISO. It goes into each
	 * entry's patient identifier with its & escaped, and URL-encoded into every loadDoc query.
	 */
	private static final String PATIENT = "4711^^^&1.2.3.4.2&ISO";

	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	@BeforeAll
	static void start() throws Exception {
		// the shipped configuration, its configuration directory one as ./start prepares it (the shipped stylesheet)
		cfg = new EhrBaseTestCfg();
		// The real address from url() is handed to cfg.standIn below together with the configured
		// address.
		XdsRegistryStandIn registry = new XdsRegistryStandIn(0);
		// All three entries are registered in one call. Their unique ids 1.2.3.9.1 to 1.2.3.9.3
		// are also the keys under which the documents map holds the content served for them.
		registry.register(entry("urn:uuid:c1", "1.2.3.9.1") + entry("urn:uuid:c2", "1.2.3.9.2") + entry("urn:uuid:c3", "1.2.3.9.3"));
		registry.documents.put("1.2.3.9.1", Files.readAllBytes(CDA));
		registry.documents.put("1.2.3.9.2", Files.readAllBytes(Path.of("116_lanbelor/src/test/resources/cda/lab-report.xml")));
		// Cut off inside the title element, so this document cannot be parsed; the first test
		// expects the error page for it.
		registry.documents.put("1.2.3.9.3", "<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><title>broken".getBytes(StandardCharsets.UTF_8));
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		// Started only after the registry is entered in cfg, so the web app is built from a
		// configuration that already includes it.
		web = cfg.webApp();
		// The application singleton with which session() registers its plain sessions.
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** A CDA document entry of the patient (from the hospital) in the stand-in's repository 1.2.3.4.5. */
	private static String entry(String id, String uniqueId) {
		// Built by string concatenation with single-quoted attributes, so the Java literals need
		// no escaping. Every & inside a value must be written as &amp; because the result is XML.
		// Each entry carries the hospital id H1 as sourcePatientId and PATIENT as its patient
		// identifier. Both ids are passed by the document-list query.
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' mimeType='text/xml'"
				+ " objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ "<rim:Slot name='repositoryUniqueId'><rim:ValueList><rim:Value>1.2.3.4.5</rim:Value></rim:ValueList></rim:Slot>"
				+ "<rim:Slot name='sourcePatientId'><rim:ValueList><rim:Value>H1^^^&amp;1.2.3.4.1&amp;ISO</rim:Value></rim:ValueList></rim:Slot>"
				+ "<rim:Classification classificationScheme='urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a' classifiedObject='" + id
				+ "' nodeRepresentation='18842-5'><rim:Slot name='codingScheme'><rim:ValueList><rim:Value>2.16.840.1.113883.6.1</rim:Value></rim:ValueList></rim:Slot></rim:Classification>"
				+ "<rim:Classification classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' classifiedObject='" + id
				+ "' nodeRepresentation='urn:ihe:lab:xd-lab:2008'><rim:Slot name='codingScheme'><rim:ValueList><rim:Value>1.3.6.1.4.1.19376.1.2.3</rim:Value></rim:ValueList></rim:Slot></rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + PATIENT.replace("&", "&amp;") + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='" + uniqueId + "'/>"
				+ "</rim:ExtrinsicObject>";
	}

	/**
	 * Creates a plain session under the given id and registers it with the application before
	 * returning it. This serves tests that reach plugin code without going through HTTP.
	 */
	private static EhrSessionBase session(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return session;
	}

	/** The document as the screen loads it through the loader servlet, in the render type given (the configured one: null). */
	private static HttpResponse<String> load(HttpClient user, String uniqueId, String renderType) throws Exception {
		// Only PATIENT is URL-encoded, because its ^ and & would otherwise split the query. For
		// example, 4711^^^&1.2.3.4.2&ISO becomes 4711%5E%5E%5E%261.2.3.4.2%26ISO. The renderType
		// parameter is left out entirely when null, so the servlet falls back to the configured
		// render type.
		String query = "Act=loadDoc&repUid=1.2.3.4.5&uniqueId=" + uniqueId + "&xdsPatId=" + URLEncoder.encode(PATIENT, StandardCharsets.UTF_8)
				+ "&mimeType=text/xml" + (renderType != null ? "&renderType=" + renderType : "");
		// The body is always read as a string, even when PDF is requested, because the tests only
		// search it for text.
		return user.send(HttpRequest.newBuilder(URI.create(web.url("/spirit/LoaderServlet?" + query))).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void loadedCdasAreRenderedAsHtmlWithTheConfiguredStylesheetOrAsXml() throws Exception {
		// A client logged in as a doctor; every later RPC and loader request goes through it.
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// the document list of the patient, as the screen queries it first
		ArrayList<EhrPIDClientDto> ids = new ArrayList<>();
		// The hospital id and PATIENT as two identifiers, each with an ISO-type assigning
		// authority.
		for (String[] id : new String[][] { { "H1", "1.2.3.4.1" }, { "4711", "1.2.3.4.2" } }) {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(id[0]);
			pid.setDomain(new EhrDomainClientDto());
			pid.getDomain().setAuthUniversalID(id[1]);
			pid.getDomain().setAuthUniversalIDType("ISO");
			ids.add(pid);
		}
		// Expects three documents, one per registered entry. The cut-off document is listed too,
		// because listing works on registry metadata only.
		EhrXdsQRsp documents = (EhrXdsQRsp) web.call(user, EhrRS_XdsConsumer.class, "queryPatientContent", new EhrXdsQArgsReq(ids, null));
		assertEquals(3, documents.getResponseData().getDocuments().size());

		// With no render type, the configured stylesheet renders the discharge summary as HTML.
		// The assertions check its heading, a section heading and the text under it.
		String html = load(user, "1.2.3.9.1", null).body();
		assertTrue(html.contains("<h1>Entlassungsbrief</h1>"), html);
		assertTrue(html.contains("Herbert Mustermann"), html);
		assertTrue(html.contains("<h2>Aufnahmegrund</h2>"), html);
		assertTrue(html.contains("Schmerzen im Brustbereich"), html);
		assertTrue(load(user, "1.2.3.9.2", null).body().contains("<h1>Laborbefund</h1>"));

		// the requested render type wins: the CDA itself as XML; the CDA2PDF converter renders no PDF, the HTML is answered
		HttpResponse<String> xml = load(user, "1.2.3.9.1", "XML");
		// The header value may carry parameters, e.g. "text/xml;charset=UTF-8", from which
		// split(";")[0] keeps "text/xml". With orElse(""), a missing header fails the assertion
		// instead of throwing.
		assertEquals("text/xml", xml.headers().firstValue("Content-Type").orElse("").split(";")[0]);
		assertTrue(xml.body().contains("<title>Entlassungsbrief</title>"), xml.body());
		assertTrue(load(user, "1.2.3.9.1", "PDF").body().contains("<h1>Entlassungsbrief</h1>"));

		// a CDA that cannot be read is answered with the error page; the message is escaped, it may hold parts of the document
		String broken = load(user, "1.2.3.9.3", null).body();
		assertTrue(broken.contains("Unerwarteter Fehler bei der Darstellung!"), broken);
		assertTrue(!broken.contains("<title>broken"), broken);
	}

	@Test
	void transformerRendersTheCdaAsPdfThroughTidiedXhtml() throws Exception {
		// The stylesheet is read from this transformer's own configuration directory, so that
		// directory must hold CdaDocument.xsl.
		CdaTransformer transformer = new CdaTransformer();
		ByteArrayOutputStream pdf;
		try (InputStream xsl = Files.newInputStream(transformer.getConfigDirectory().toPath().resolve("CdaDocument.xsl"))) {
			pdf = transformer.transformXmlToPdf(new XmlReader().read(CDA.toFile()), transformer.getConfigDirectory().getAbsolutePath(), xsl,
					"UTF-8", null, null, "de", null);
		}

		// Loading the produced bytes and extracting their text shows the PDF is well-formed and
		// that the CDA's title and a diagnosis survived the tidied XHTML step.
		try (PDDocument document = PDDocument.load(pdf.toByteArray())) {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text.contains("Entlassungsbrief"), text);
			assertTrue(text.contains("Essentielle Hypertonie"), text);
		}
	}

	@Test
	void servletExecuterServesItsActionOnlyAndLoadersListTheStylesheets() throws Exception {
		// Loads the plugin into this session before its servlet executer is requested; the
		// returned access object is not used.
		EhrSessionBase session = session("cda-servlet");
		session.getPluginAccess(CdaTransformEBPCreator.PLUGIN_NAME);
		// The content-type and file-name callbacks do nothing, because only the request parameters
		// matter to this check.
		LoaderData data = new LoaderData() {
			public void onSetContentType(String contentType) {
			}

			public void onSetFileName(String name) {
			}
		};
		// An Act value other than the executer's ACTION, which executeServletRequest must refuse
		// with an EhrException.
		data.setRequestParameterMap(Map.of("Act", new String[] { "OtherAction" }));
		assertThrows(EhrException.class,
				() -> session.getServletExecuter(CdaTransformServletExecuter.ACTION, new STLSoapSysOut()).executeServletRequest(data, session, new STLSoapSysOut()));

		// Each labeled value is an array whose second element is the stylesheet file name, so the
		// shipped CdaDocument.xsl must be among them.
		assertTrue(Arrays.stream(new CDAStylesheetValuesLoader().getLabeledMultiValues()).anyMatch(v -> v[1].equals("CdaDocument.xsl")));
		assertEquals("Reloading language files for labels and logos was successful.", new ReloadLabelsActionEntry().action("s1", null));
	}

	@Test
	void fallProtocolBecomesSapRowsAndPdf() throws Exception {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("Mustermann");
		patient.setGivenName("Herbert");
		patient.setBirthdate("19701224");
		FormularSAPCreator2 sap = new FormularSAPCreator2();
		// A temporary target for the CSV, removed when the JVM exits.
		File csv = Files.createTempFile("sturz", ".csv").toFile();
		csv.deleteOnExit();
		sap.write(sap.createSAP(new XmlReader().read(FormularSAPCreator2.getSturzForm()), null, null), csv);
		// Read as ISO-8859-1; the asserted header and clinic value are plain ASCII, so the check
		// holds whatever single-byte encoding the writer used.
		String rows = Files.readString(csv.toPath(), StandardCharsets.ISO_8859_1);
		// a header of the form's SAP columns, a line of their values
		assertTrue(rows.startsWith("uuid;klinikum;geschlecht;geburtsjahr;"), rows);
		// skip(1) passes over the header line to the first value row; orElse("") lets a missing
		// row fail the assertion rather than throw.
		assertTrue(rows.lines().skip(1).findFirst().orElse("").contains("K100.1-Musterklinik"), rows);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FormularPDFCreator().createPDF(FormularSAPCreator2.getSturzForm().getBytes(StandardCharsets.UTF_8), patient, null, out);
		try (PDDocument document = PDDocument.load(out.toByteArray())) {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text.contains("Sturzprotokoll"), text);
			assertTrue(text.contains("Mustermann"), text);
		}
	}

	@Test
	void fallProtocolPdfShowsALongEnteredTextWhole() throws Exception {
		// Long enough to need wrapping in the PDF field, and holding an en dash, a character
		// outside ASCII.
		String entered = "Rollator nicht in Reichweite, Bremsen des Bettes nicht festgestellt, Beleuchtung ausgeschaltet, Schuhe nicht angezogen \u2013 Klingel nicht erreichbar";
		// If the shipped form ever lacks the "Weiter Info" value, replace changes nothing and the
		// text assertions below fail.
		String form = FormularSAPCreator2.getSturzForm().replace("value=\"Weiter Info\"", "value=\"" + entered + "\"");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FormularPDFCreator().createPDF(form.getBytes(StandardCharsets.UTF_8), null, null, out);
		try (PDDocument document = PDDocument.load(out.toByteArray())) {
			String text = new PDFTextStripper().getText(document);
			// The span across the dash shows the non-ASCII character was rendered in place. The
			// final word shows the end of the text was not cut off.
			assertTrue(text.contains("angezogen \u2013 Klingel nicht"), text);
			assertTrue(text.contains("erreichbar"), text);
		}
	}
}
