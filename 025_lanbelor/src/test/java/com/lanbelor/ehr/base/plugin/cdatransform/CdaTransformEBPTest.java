package com.lanbelor.ehr.base.plugin.cdatransform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.cdatransform.converter.FormularPDFCreator;
import com.lanbelor.ehr.base.plugin.cdatransform.converter.FormularSAPCreator2;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderType;
import com.lanbelor.ehr.base.plugin.cdatransform.loader.CDAStylesheetValuesLoader;
import com.lanbelor.ehr.base.plugin.cdatransform.loader.ReloadLabelsActionEntry;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
 * stylesheet; rendering real CDA documents.
 */
class CdaTransformEBPTest {

	private static final Path CDA = Path.of("116_lanbelor/src/test/resources/cda/discharge-summary.xml");

	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		// the shipped configuration, its configuration directory one as ./start prepares it (the shipped stylesheet)
		cfg = new EhrBaseTestCfg();
		app = cfg.deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static EhrSessionBase session(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return session;
	}

	private static CdaRenderRsp render(byte[] cda, CdaRenderType type) throws Exception {
		CdaTransformEBPAccess plugin = (CdaTransformEBPAccess) session("cda-" + type).getPluginAccess(CdaTransformEBPCreator.PLUGIN_NAME);
		return plugin.renderCda(new CdaRenderRq(cda, "11490-0", null, type), new STLSoapSysOut());
	}

	@Test
	void rendersTheCdaAsHtmlWithTheConfiguredStylesheet() throws Exception {
		CdaRenderRsp rsp = render(Files.readAllBytes(CDA), null);

		assertEquals("text/html", rsp.getMimeType());
		String html = new String(rsp.getTransformedCda(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<h1>Entlassungsbrief</h1>"), html);
		assertTrue(html.contains("Herbert Mustermann"), html);
		assertTrue(html.contains("<h2>Aufnahmegrund</h2>"), html);
		assertTrue(html.contains("Schmerzen im Brustbereich"), html);
	}

	@Test
	void theRequestedRenderTypeWinsAndPdfFallsBackToHtml() throws Exception {
		CdaRenderRsp xml = render(Files.readAllBytes(CDA), CdaRenderType.XML);
		assertEquals("text/xml", xml.getMimeType());
		assertTrue(new String(xml.getTransformedCda(), StandardCharsets.UTF_8).contains("<title>Entlassungsbrief</title>"));

		// the CDA2PDF converter renders no PDF of this document: the HTML rendering is answered
		CdaRenderRsp pdf = render(Files.readAllBytes(CDA), CdaRenderType.PDF);
		assertEquals("text/html", pdf.getMimeType());
		assertTrue(new String(pdf.getTransformedCda(), StandardCharsets.UTF_8).contains("<h1>Entlassungsbrief</h1>"));
	}

	@Test
	void aCdaThatCannotBeReadIsAnsweredWithTheErrorPage() throws Exception {
		CdaRenderRsp rsp = render("<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><title>broken".getBytes(StandardCharsets.UTF_8), CdaRenderType.HTML);

		assertEquals("text/html", rsp.getMimeType());
		String html = new String(rsp.getTransformedCda(), StandardCharsets.UTF_8);
		assertTrue(html.contains("Unerwarteter Fehler bei der Darstellung!"), html);
		// the message is escaped, it may hold parts of the document
		assertTrue(!html.contains("<title>broken"), html);
	}

	@Test
	void transformerRendersTheCdaAsPdfThroughTidiedXhtml() throws Exception {
		CdaTransformer transformer = new CdaTransformer();
		ByteArrayOutputStream pdf;
		try (InputStream xsl = Files.newInputStream(transformer.getConfigDirectory().toPath().resolve("CdaDocument.xsl"))) {
			pdf = transformer.transformXmlToPdf(new XmlReader().read(CDA.toFile()), transformer.getConfigDirectory().getAbsolutePath(), xsl,
					"UTF-8", null, null, "de", null);
		}

		try (PDDocument document = PDDocument.load(pdf.toByteArray())) {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text.contains("Entlassungsbrief"), text);
			assertTrue(text.contains("Essentielle Hypertonie"), text);
		}
	}

	@Test
	void servletExecuterServesItsActionOnlyAndLoadersListTheStylesheets() throws Exception {
		EhrSessionBase session = session("cda-servlet");
		session.getPluginAccess(CdaTransformEBPCreator.PLUGIN_NAME);
		LoaderData data = new LoaderData() {
			public void onSetContentType(String contentType) {
			}

			public void onSetFileName(String name) {
			}
		};
		data.setRequestParameterMap(Map.of("Act", new String[] { "OtherAction" }));
		assertThrows(EhrException.class,
				() -> session.getServletExecuter(CdaTransformServletExecuter.ACTION, new STLSoapSysOut()).executeServletRequest(data, session, new STLSoapSysOut()));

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
		File csv = Files.createTempFile("sturz", ".csv").toFile();
		csv.deleteOnExit();
		sap.write(sap.createSAP(new XmlReader().read(FormularSAPCreator2.getSturzForm()), null, null), csv);
		String rows = Files.readString(csv.toPath(), StandardCharsets.ISO_8859_1);
		// a header of the form's SAP columns, a line of their values
		assertTrue(rows.startsWith("uuid;klinikum;geschlecht;geburtsjahr;"), rows);
		assertTrue(rows.lines().skip(1).findFirst().orElse("").contains("K100.1-Musterklinik"), rows);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FormularPDFCreator().createPDF(FormularSAPCreator2.getSturzForm().getBytes(StandardCharsets.UTF_8), patient, null, out);
		try (PDDocument document = PDDocument.load(out.toByteArray())) {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text.contains("Sturzprotokoll"), text);
			assertTrue(text.contains("Mustermann"), text);
		}
	}
}
