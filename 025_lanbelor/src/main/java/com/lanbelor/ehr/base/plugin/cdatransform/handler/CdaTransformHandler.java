/*
 * Turns a CDA document carried in a request into an XML, HTML or PDF response, using plugin
 * configuration for stylesheets, the default render type and PDF options. Calls come in through
 * the renderCda executor. It looks up a stylesheet by class and type code, Base64-decodes the CDA
 * bytes when required, and parses them into one DOM Document that every later branch shares. A
 * render type in the request takes precedence over the configured one. HTML is produced by an XSLT
 * file from the config directory and PDF by the CDA2PDF builder and converter; when either step
 * yields null, the response drops to a simpler format. Exceptions raised while rendering become an
 * HTML error page, and main is a standalone trial run on local files.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.handler;

import at.gv.elga.cda2pdflib.CDA2PDFConverter;
import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPCfg;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderType;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaStylesheet;
import com.lanbelor.ehr.base.plugin.cdatransform.data.PDFParameter;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.transformation.XmlTransformer;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides functionality to render CDA-Content to XML, HTML or PDF.
 */

public class CdaTransformHandler extends EhrBasePluginHandler<CdaTransformEBPCfg> {

	/** Handlername for identification */
	public final static String HANDLER_NAME = "CdaTransformHandler";

	/**
	 * Returns the fixed HANDLER_NAME, so every instance identifies itself under the same name.
	 */
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	// ***********************************************************************
	// *	Execution
	// ***********************************************************************
	private SHandlerExecRspRq< CdaRenderRsp, CdaRenderRq > renderCda
		= new SHandlerExecRspRq< CdaRenderRsp, CdaRenderRq >( this, "renderCda" ) {
		// Only forwards to the private renderCda, which catches its own exceptions and turns them
		// into an error page.
		@Override
		protected CdaRenderRsp exec( CdaRenderRq rq, STLSoap log ) throws Exception {
			return renderCda( rq, log );
		}
	};
	/**
	 * Hands out the one executor instance built with this handler under the name renderCda;
	 * callers start rendering through it.
	 */
	public SHandlerExecRspRq< CdaRenderRsp, CdaRenderRq > getRenderCdaExec() { return renderCda; }

	/**
	 * Render the cda document according to the configured parameters.
	 */
	private CdaRenderRsp renderCda(CdaRenderRq renderRequest, STLSoap log) throws Exception {

		// Prefix for log lines and the name of the log part opened next; the finally block closes
		// that part on every return path.
		final String cnstMethod = "CdaRenderHandler.renderCda: ";
		log.startPart(this.getClass(), cnstMethod );

		try {
			// convert cda string to XML document
			Document xmlCDA = null;
	
			// read stylesheet from config
			CdaStylesheet objStylesheetTemplate = readStylesheetFromConfig(log, renderRequest.getClassCode(), renderRequest.getTypeCode());
			
			// With no stylesheet for these codes, the CDA is returned as serialized XML whatever
			// render type was requested. Here the payload is decoded whenever it looks like
			// Base64.
			if (objStylesheetTemplate == null) {
				log.info("CdaStylesheet is null fallback to XML");
				// Commons-codec isBase64 accepts only Base64 alphabet and whitespace, so plain XML
				// starting with '<' is left untouched.
				if(Base64.isBase64(renderRequest.getCda())) {
					renderRequest.setCda((Base64.decodeBase64(renderRequest.getCda())));
				}
				xmlCDA = XmlCreator.createDocument(renderRequest.getCda());
				return createXMLResponse(xmlCDA);
			}
			
			// Once a stylesheet exists, decoding happens only if that stylesheet is flagged as
			// Base64 content; otherwise the bytes are parsed exactly as received.
			if(objStylesheetTemplate.isBase64Content() && Base64.isBase64(renderRequest.getCda())) {
				renderRequest.setCda((Base64.decodeBase64(renderRequest.getCda())));
			}
			// This Document is passed to every output path, and createPDFResponse may add an
			// element to it.
			xmlCDA = XmlCreator.createDocument(renderRequest.getCda());
			
			// display only embedded content
			boolean bolDisplayOnlyEmbeddedContent = ((CdaTransformEBPCfg) getCfg()).isDisplayEmbeddedContentOnly();
			// In embedded-only mode, a Base64 nonXMLBody text is returned decoded with its own
			// media type, skipping all stylesheet rendering.
			if (bolDisplayOnlyEmbeddedContent) {
				log.info("getEmbeddedContent");
				// Suche Element "nonXMLBody" in CDA
				Element elemNonXMLBody = XmlInspector.getSpecificElementByName(xmlCDA.getDocumentElement(), "nonXMLBody", "urn:hl7-org:v3", false);
				if (elemNonXMLBody != null) {
					log.debug(cnstMethod + "nonXMLBody in CDA available.");
					// text data
					Element elemText = XmlInspector.getSpecificElementByName(elemNonXMLBody, "text", "urn:hl7-org:v3");
					// A nonXMLBody without a text child counts as malformed; the exception is
					// caught below and becomes the error page.
					if (elemText == null)
						throw new Exception(cnstMethod + "CDA Element 'nonXMLBody' has no child element 'text'.");
					// representation
					String strRepresentation = XmlInspector.getAttributeValue(elemText, "representation");
					log.debug(cnstMethod + "Representation: " + strRepresentation );
					// Only the exact, case-sensitive value "B64" is unpacked; any other value, or
					// none, falls through to rendering the whole CDA.
					if (strRepresentation != null && strRepresentation.equals("B64")) {
						// getB64Element
						String strContent = elemText.getTextContent();
						// mediaType
						String strMediaType = XmlInspector.getAttributeValue(elemText, "mediaType");
						log.debug(cnstMethod + "MediaType: " + strMediaType );
	
						// Response erzeugen
						CdaRenderRsp objCdaRenderRsp = new CdaRenderRsp();
						// The response holds the decoded bytes and the mediaType attribute as
						// found. For example, an embedded PDF is returned as raw PDF bytes with
						// that type.
						objCdaRenderRsp.setTransformedCda(Base64Util.decodeB64ToByteA( strContent ));
						objCdaRenderRsp.setMimeType(strMediaType);
						return objCdaRenderRsp;
					} else {
						log.info(cnstMethod + "No Base64 encoded content available. Display the content without manipulation.");
					}
				}
			}
	
			// parse the parameters for the transformation
			if (renderRequest.getCdaRenderType() == null) {
	
				// The request names no render type, so the configured one decides. A null
				// configured type throws on equals and ends in the error page. A value other than
				// XML, HTML or PDF drops through to the page after the try.
				CdaRenderType cdaRenderType = ((CdaTransformEBPCfg) getCfg()).getRenderType();
	
				if (cdaRenderType.equals(CdaRenderType.XML))
					return createXMLResponse(xmlCDA);
	
				else if (cdaRenderType.equals(CdaRenderType.HTML))
					return createHTMLResponse(renderRequest, xmlCDA, log);
	
				else if (cdaRenderType.equals(CdaRenderType.PDF))
					return createPDFResponse(renderRequest, xmlCDA, log);
	
			} else {
				// A render type in the request overrides the configured default.
				if (renderRequest.getCdaRenderType().equals(CdaRenderType.XML))
					return createXMLResponse(xmlCDA);
	
				else if (renderRequest.getCdaRenderType().equals(CdaRenderType.HTML))
					return createHTMLResponse(renderRequest, xmlCDA, log);
	
				else if (renderRequest.getCdaRenderType().equals(CdaRenderType.PDF))
					return createPDFResponse(renderRequest, xmlCDA, log);
	
			}
		} catch (Exception e) {
			// The failure is printed and also recorded in the transaction log before the error
			// page is built.
			e.printStackTrace();
			log.error( e );
			// escape the message, it may contain parts of the rendered document
			String strMessage = String.valueOf(e.getMessage())
					.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			// The message is escaped before it goes into the page. For example, "bad <x>" is shown
			// as "bad &lt;x&gt;", and a null message prints as "null". The page is returned as
			// text/html.
			return createHTMLResponse( (
					"<!DOCTYPE html><html><body><h2>Unerwarteter Fehler bei der Darstellung!</h2><h3>" + 
					strMessage + "</h3></body></html>" 
				).getBytes() );
		} finally { log.stopActPart(); }
			// Reached only when neither the requested nor the configured render type equals XML,
			// HTML or PDF. The finally block has already closed the log part.
			return createXMLResponse(
				"<!DOCTYPE html><html><body><h2>Kein CDA zur Darstellung verf\u00fcgbar!</h2></body></html>".getBytes()
			);
	}

	/**
	 * Serializes the whole Document into memory, then delegates to the byte overload, which sets
	 * the MIME type.
	 */
	private CdaRenderRsp createXMLResponse(Document xmlCDA) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(xmlCDA, baos);

		return createXMLResponse(baos.toByteArray());
	}

	/**
	 * Wraps the given bytes and labels them text/xml whatever they contain.
	 */
	private CdaRenderRsp createXMLResponse(byte[] xmlCDA) throws Exception {
		CdaRenderRsp objCdaRenderRsp = createResponse(xmlCDA);
		objCdaRenderRsp.setMimeType("text/xml");
		return objCdaRenderRsp;
	}

	/**
	 * Repeats the stylesheet lookup on the request's class and type codes, and passes the
	 * request's transformation parameters through to the XSLT.
	 */
	private CdaRenderRsp createHTMLResponse(CdaRenderRq renderRequest, Document xmlCDA, STLSoap log) throws Exception {
		HashMap<String, Object> transformationParameters = renderRequest.getTransformationParameters();
		// read stylesheet from config
		CdaStylesheet objStylesheetTemplate = readStylesheetFromConfig(log, renderRequest.getClassCode(), renderRequest.getTypeCode());
		// A missing stylesheet gives serialized XML instead of HTML.
		if (objStylesheetTemplate == null) {
			log.info("CdaStylesheet is null fallback to XML");
			return createXMLResponse(xmlCDA);
		}
		// transform cda to html
		InputStream objHtmlStream = transformCda2Html(log, getSession(), xmlCDA, objStylesheetTemplate, transformationParameters);
		// A null transform result also falls back to serialized XML.
		if (objHtmlStream == null) {
			log.info("CdaTransformer returned null fallback to XML");
			return createXMLResponse(xmlCDA);
		}
		// Transform InputStream to byte[]
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies the HTML stream in 64 KiB chunks until read returns -1; a 150 KiB result takes
		// three reads plus the final -1.
		byte[] buffer = new byte[64 * 1024];
		int bytes = 0;
		while ((bytes = objHtmlStream.read(buffer)) != -1) {
			baos.write(buffer, 0, bytes);
		}
		// return transformed html
		return createHTMLResponse(baos.toByteArray());
	}

	/**
	 * The parameter holds HTML bytes despite its name; the response is labelled text/html.
	 */
	private CdaRenderRsp createHTMLResponse(byte[] xmlCDA) throws Exception {
		CdaRenderRsp objCdaRenderRsp = createResponse(xmlCDA);
		objCdaRenderRsp.setMimeType("text/html");
		return objCdaRenderRsp;
	}

	/**
	 * Shared factory for all responses; each caller sets the MIME type afterwards.
	 */
	private CdaRenderRsp createResponse(byte[] xmlCDA) throws Exception {
		CdaRenderRsp objCdaRenderRsp = new CdaRenderRsp();
		objCdaRenderRsp.setTransformedCda(xmlCDA);
		return objCdaRenderRsp;
	}

	/**
	 * Transforms the cda document to html
	 */
	private InputStream transformCda2Html(STLSoap log, EhrSessionBase objSession, Document xmlCDA, CdaStylesheet objStylesheetTemplate, HashMap<String, Object> transformationParameters) throws Exception {
		// Label for this method's log part, which the finally block closes.
		final String cnstMethod = "transformCda2Html: ";
		log.startPart(this.getClass(), cnstMethod );
		try {
			// Guards against a null Document before any directory lookup or transform.
			if (xmlCDA == null) {
				throw new Exception("Document is null. Cannot convert document to HTML.");
			}
	
			// Resolves the styles directory from the application's "cda/styles" core config. If
			// that yields null or throws, the directory comes from SSysCfgImpl's "cda_CfgDir" with
			// "styles" appended.
			File configDirectory = null;
			try {
				configDirectory = EhrApplication.getInstance().getConfigFileCore("cda/styles");
				if (configDirectory == null) {
					// fallback
					configDirectory = new File(
							SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath()
							+ File.separatorChar + "styles");
				}
			}
			catch (Exception e) {
				// fallback
				configDirectory = new File(
						SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath()
						+ File.separatorChar + "styles");
			}
			// The configured stylesheet name is resolved relative to that directory, so a name
			// "a.xsl" maps to styles/a.xsl.
			StreamSource stylesheetStream
					= new StreamSource( new File(configDirectory, objStylesheetTemplate.getStylesheet()));
			
			log.info("transformCdaToHtml");
			ByteArrayOutputStream objHtmlOutStream = new ByteArrayOutputStream();
			XmlTransformer transformer = new XmlTransformer();
			// The transform writes fully into memory, with the request's parameters passed as
			// stylesheet parameters.
			transformer.transform(xmlCDA, stylesheetStream, objHtmlOutStream, transformationParameters);
			log.debug(cnstMethod + "Size of transformed OutputStream: " + objHtmlOutStream.size() + " bytes");
			// convert to inputstream
			log.info("convertOutToInputStream");
			// Hands the buffered HTML back as an InputStream. Closing a ByteArrayOutputStream has
			// no effect per the JDK, so the order here does not matter.
			InputStream objHtmlInStream = FileSystemUtil.copyOutIn(objHtmlOutStream);
			objHtmlOutStream.close();
			return objHtmlInStream;
		} finally { log.stopActPart(); }
	}

	/**
	 * Builds the PDF through a CDA2PDFBuilder configured from the session user, the optional PDF
	 * parameters and the request's deprecated flag, then converts the serialized Document.
	 */
	private CdaRenderRsp createPDFResponse(CdaRenderRq renderRequest, Document xmlCDA, STLSoap log) throws Exception {
		CDA2PDFBuilder builder = new CDA2PDFBuilder();
		// Uses the session user's full name only when it is present and non-empty; otherwise a
		// fixed label is the author.
		if (getSession().getUsr() != null &&  getSession().getUsr().getUserFullName() != null && !getSession().getUsr().getUserFullName().isEmpty()) {
			builder.setAuthUser(getSession().getUsr().getUserFullName());
		}else {
			builder.setAuthUser("SpiritHealthPortal");
		}
		// Without PDF parameters, only the author and the deprecated flag affect the builder.
		if (((CdaTransformEBPCfg) getCfg()).getPDFParameter() != null) {
			PDFParameter pdfParameter = ((CdaTransformEBPCfg) getCfg()).getPDFParameter();
			Element rootNode = xmlCDA.getDocumentElement();

			if (pdfParameter.addElgaTemplateId()) {
				// The element is created in the HL7 v3 namespace and appended as the last child of
				// the root. The namespaced search below therefore finds it. The change stays
				// in xmlCDA, including for the HTML fallback.
				Element templateId = xmlCDA.createElementNS("urn:hl7-org:v3", "templateId");
				templateId.setAttribute("root", "1.2.40.0.34.11.1");
				templateId.setAttribute("assigningAuthorityName", "ELGA");
				rootNode.appendChild(templateId);
			}
			
			// Set when any templateId carries the root value compared below. It gates only
			// disableVaccinationDetails.
			boolean isVaccinationCDA = false;
			// getElementsByTagNameNS returns all descendants, not just direct children, so nested
			// templateIds count too, including one appended above.
			NodeList nl = rootNode.getElementsByTagNameNS("urn:hl7-org:v3", "templateId");
			if (nl != null) {
				for (int i=0; i < nl.getLength(); i++) {
					// DOM getAttribute returns an empty string for a missing attribute, which
					// simply fails the comparison.
					String root = ((Element)nl.item(i)).getAttribute("root");
					if (root != null && root.equals("1.2.40.0.34.7.19")) {
						isVaccinationCDA = true;
					}
				}
			}
			
			// apply configured PDF parameters
			if (pdfParameter.showRevisionMarks() != null && pdfParameter.showRevisionMarks()) {
				builder.showRevisionMarks();
			}
			if (pdfParameter.attachCDAToPDF() != null && pdfParameter.attachCDAToPDF()) {
				builder.attachCDAToPDF();
			}
			if (pdfParameter.hideFooterLogo() != null && pdfParameter.hideFooterLogo()) {
				builder.hideFooterLogo();
			}
			if (pdfParameter.setStrictModeDisabled() != null && pdfParameter.setStrictModeDisabled()) {
				builder.setStrictModeDisabled();
			}
			if (pdfParameter.repeatTableHeaderOnPageBreak() != null && pdfParameter.repeatTableHeaderOnPageBreak()) {
				builder.repeatTableHeaderOnPageBreak();
			}
			// The scale factor is applied whenever it is set, with no range check here.
			if (pdfParameter.setFontScaleFactor() != null) {
				builder.setFontScaleFactor(pdfParameter.setFontScaleFactor());
			}
			if (pdfParameter.unstructuredBodyLast() != null && pdfParameter.unstructuredBodyLast()) {
				builder.enableUnstructuredBodyLast();
			}
			if (pdfParameter.excludeAttachments() != null && pdfParameter.excludeAttachments()) {
				builder.enableExcludeAttachments();
			}
			if (pdfParameter.addAddressForLetterService() != null && pdfParameter.addAddressForLetterService()) {
				builder.enableAddAddressForLetterService();
			}
			if (pdfParameter.enableFullDocument() != null &&  pdfParameter.enableFullDocument()){
				builder.enableFullDocument();
			}
			if (pdfParameter.enableSectionTitleWhiteBackgroundColor() != null &&  pdfParameter.enableSectionTitleWhiteBackgroundColor()){
				builder.enableSectionTitleWhiteBackgroundColor();
			}
			if (pdfParameter.showPDFCreationInformation() != null &&  pdfParameter.showPDFCreationInformation()){
				builder.showPDFCreationInformation();
			}
			// Text options apply only when non-empty, so an empty banner text is ignored.
			if (pdfParameter.setBannerText() != null && !pdfParameter.setBannerText().isEmpty()) {
				builder.setBannerText(pdfParameter.setBannerText());
			}
			// Takes effect only if the option is true and the template scan above matched.
			if (pdfParameter.disableVaccinationDetails() != null &&  pdfParameter.disableVaccinationDetails() && isVaccinationCDA){
				builder.disableVaccinationDetails();
			}
			if (pdfParameter.enableRecommendationView() != null &&  pdfParameter.enableRecommendationView()){
				builder.enableRecommendationView();
			}
			if (pdfParameter.conclusion() != null && !pdfParameter.conclusion().isEmpty()) {
				builder.setConclusionText(pdfParameter.conclusion());
			}
			if (pdfParameter.showSignatureBox() != null && pdfParameter.showSignatureBox()) {
				builder.showSignatureBox();
			}
			// Signature box dimensions are applied on their own, whether or not showSignatureBox
			// is set.
			if (pdfParameter.signatureBoxHeightInCM() != null) {
				builder.setSignatureBoxHeightInCM(pdfParameter.signatureBoxHeightInCM());
			}
			if (pdfParameter.signatureBoxWidthInCM() != null) {
				builder.setSignatureBoxWidthInCM(pdfParameter.signatureBoxWidthInCM());
			}
			if (pdfParameter.showMarkerInSignatureBox() != null && pdfParameter.showMarkerInSignatureBox()) {
				builder.showMarkerInSignatureBox();
			}
			if (pdfParameter.hideDocumentInformation() != null && pdfParameter.hideDocumentInformation()) {
				builder.hideDocumentInformation();
			}
			if (pdfParameter.hideAllergyAndRiskSummary() != null && pdfParameter.hideAllergyAndRiskSummary()){
				builder.hideAllergyAndRiskSummary();
			}
			if (pdfParameter.enableShowTableInBestGuess() != null && pdfParameter.enableShowTableInBestGuess()){
				builder.enableShowTableInBestGuess();
			}
		}

		// The request parameter must be a String equal to "true" in any case, such as "TRUE". A
		// non-String value throws ClassCastException, which renderCda turns into the error page.
		if (renderRequest.getTransformationParameters() != null && renderRequest.getTransformationParameters().get("param_isdeprecated") != null
				&& ((String) renderRequest.getTransformationParameters().get("param_isdeprecated")).equalsIgnoreCase("true")) {
			builder.setDocumentDeprecated();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Serializes the Document, including any templateId appended above, as the converter's
		// input.
		new XmlSerializer().serialize(xmlCDA, baos);

		CDA2PDFConverter converter = new CDA2PDFConverter(builder);
		ByteArrayOutputStream convertedPDF = converter.xmlToPdfPerXsl(new ByteArrayInputStream(baos.toByteArray()));

		// A null PDF falls back to the HTML path, which can itself fall back to XML. The Document
		// keeps any added templateId.
		if(convertedPDF == null) {
			log.info("CDA2PDFConverter returned null fallback to HTML");
			return createHTMLResponse(renderRequest, xmlCDA, log);
		}
			
		// Returns the PDF bytes labelled application/pdf.
		CdaRenderRsp objCdaRenderRsp = createResponse(convertedPDF.toByteArray());
		objCdaRenderRsp.setMimeType("application/pdf");
		return objCdaRenderRsp;
	}

	/**
	 * Returns the stylesheet configured for this class and type code pair, or null. Callers treat
	 * null as "render as XML".
	 */
	private CdaStylesheet readStylesheetFromConfig(STLSoap log, String classCode, String typeCode) throws Exception {
		final String cnstMethod = "readStylesheetFromConfig: ";
		log.startPart(this.getClass(), cnstMethod);
		try {
			log.info( cnstMethod + "ClassCode: " + classCode );
			log.info( cnstMethod + "TypeCode: " + typeCode );
	
			CdaStylesheet objStylesheetTemplate = ((CdaTransformEBPCfg) getCfg()).getStylesheetWithClassCode(classCode, typeCode);
	
			log.debug(cnstMethod + "Read following stylesheet: \n"
					+ (objStylesheetTemplate != null ? objStylesheetTemplate.toString() : "NULL") );
	
			return objStylesheetTemplate;
		} finally { log.stopActPart(); }
	}

	/**
	 * Manual trial run: transforms a local CDA file to HTML with a local XSLT, then converts
	 * another local CDA to PDF and prints elapsed milliseconds. Failures in the HTML part are
	 * printed and skipped; failures in the PDF part propagate out of main.
	 */
	public static void main( String[] args ) throws Exception {
		System.out.println( "hallo");

		// enable status logger if needed
		System.setProperty("org.apache.logging.log4j.simplelog.StatusLogger.level", "TRACE");

		try {
			File fileXml = new File("C:\\Users\\Jane Doe\\Downloads\\06-08-2021.SAMPLE Patient Summary.TEST PATIENT.xml");
			File fileXslt = new File("C:\\Users\\Jane Doe\\Downloads\\patientSummaryV3.15.xsl");
			File fileXHtml = new File("C:\\Users\\Jane Doe\\Desktop\\SAMPLE Patient.html");
			// get document
			Document xmlCDA = new XmlReader().read(fileXml);
			// transform cda to html
			XmlTransformer transformer = new XmlTransformer();
			// parse xsl file
			StreamSource stylesheetStream = new StreamSource(fileXslt);
			// Try-with-resources closes the HTML output file even when the transform throws.
			try (FileOutputStream fos = new FileOutputStream( fileXHtml )) {
				transformer.transform(xmlCDA, stylesheetStream, fos, (HashMap)null );
			}
		} catch ( Exception e ) { e.printStackTrace(); }
		
		// The timer starts before the builder is created, so the first figure covers parsing,
		// serialization and PDF conversion.
		long start = System.currentTimeMillis();
		CDA2PDFBuilder builder = new CDA2PDFBuilder();
		builder.setAuthUser("Jane");
		 Document xmlCDA;
		 // The input stream is closed once the Document has been parsed.
		 try (FileInputStream in = new FileInputStream(new File("C:\\Users\\Jane Doe\\Desktop\\ems-cda.xml"))) {
			 xmlCDA = XmlCreator.createDocument(in);
		 }


			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new XmlSerializer().serialize(xmlCDA, baos);

			CDA2PDFConverter converter = new CDA2PDFConverter(builder);
			ByteArrayOutputStream convertedPDF = converter.xmlToPdfPerXsl(new ByteArrayInputStream(baos.toByteArray()));
		 
		
		System.out.println("XmlTransformer 2 " + (System.currentTimeMillis() - start));
		// The output name is the input name with ".pdf" appended, giving "ems-cda.xml.pdf".
		File out = new File("C:\\Users\\Jane Doe\\Desktop", "ems-cda.xml" + ".pdf");
		  try (OutputStream outputStream = new FileOutputStream(out)) {
			  // Writes the whole in-memory PDF to the file.
			  convertedPDF.writeTo(outputStream);
			  outputStream.flush();
		  }
		System.out.println("XmlTransformer ready " + (System.currentTimeMillis() - start));
		
	
		 // The timer is reset just before printing, so this last figure measures almost nothing.
		 start = System.currentTimeMillis();
		System.out.println("XmlTransformer ready " + (System.currentTimeMillis() - start));
	}

}
