package com.lanbelor.ehr.base.plugin.cdatransform;

import com.lanbelor.cda.mimetype.MimeType;
import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaStylesheet;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.filesystem.StreamEncodingDetector;
import com.lanbelor.transform.Transform;
import com.lanbelor.transform.logo.LogoLoader;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.transformation.XmlTransformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Transform CDA into various formats
 * 
 */
public class CdaTransformer extends Transform
{
	private final static Logger sysLog = Logger.getLogger(CdaTransformer.class.getSimpleName());

	/**
	 * Constructor. Loads configuration.
	 * 
	 * @throws Exception
	 */
	public CdaTransformer() throws Exception
	{
		// Both a null result and an exception fall back to the "styles" subdirectory of the
		// "cda_CfgDir" config dir. The constructor therefore throws only if that fallback lookup
		// fails.
		try
		{
			// Get base path from Application
			configDirectory = EhrApplication.getInstance().getConfigFileCore("cda/styles");
			if (configDirectory == null)
			{
				// Get default directory
				configDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath()
						+ File.separatorChar + "styles");
			}
		}
		catch (Exception e)
		{
			// Get default directory if the application configuration cannot be read.
			configDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath()
					+ File.separatorChar + "styles");
		}
	}

	public InputStream transformCda2Html( STLSoap log, EhrSessionBase objSession,
	          Document xmlCDA, CdaStylesheet objStylesheetTemplate,
	          String strTranslationLanguage, int intStylesheetURLTimeout,
	          HashMap<String, Object> mapParameter) throws Exception
	{
	   final String cnstMethod = "transformCda2Html: ";

		log.startPart(this.getClass(), cnstMethod);
		try
		{

		// Checked before the stylesheet is resolved, so a null document never reaches the
		// transformer.
		if (xmlCDA == null)
		{
			throw new Exception("Document is null. Cannot convert document to PDF.");
		}

		InputStream objHtmlInStream = null;
		// The template's stylesheet name is taken as relative to configDirectory.
		StreamSource stylesheetStream = new StreamSource(new File(configDirectory,
		      objStylesheetTemplate.getStylesheet()));

		log.info("transformCdaToHtml");

		// Transform XML data with XSL stylesheet
		ByteArrayOutputStream objHtmlOutStream = new ByteArrayOutputStream();

		XmlTransformer transformer = new XmlTransformer();
		// The whole HTML result is buffered in memory before it is handed back as an InputStream.
		transformer.transform(xmlCDA, stylesheetStream, objHtmlOutStream, mapParameter);
		log.debug(cnstMethod + "Size of transformed OutputStream: "
		      + objHtmlOutStream.size() + " bytes");

		log.info("convertOutToInputStream");
		// Convert OutputStream to InputStream
		objHtmlInStream = FileSystemUtil.copyOutIn( objHtmlOutStream );
		objHtmlOutStream.close();

		return objHtmlInStream;
		}
		finally
		{
			log.stopActPart();
		}
	}

	/**
	 * Render PDF.
	 * The XML input document will first be transformed to
	 *  HTML and repaired with Tidy.
	 * Then the ITextRenderer will
	 *  create a PDF based on the XHTML.
	 * 
	 * @param xmlDocument XML document
	 * @param strBaseStylePath Base style path for PDF rendering
	 * @param objStylesheetStream Stylesheet stream
	 * @param strDefaultEncoding If no encoding could be detected, then this one will be used.
	 * @param strDateFormat Date format for transforming the date format.
	 * @param strTimeFormat Time format for transforming the time format.
	 * @param strTranslationLanguage language in which should be translated
	 * @param mapParameter Parameters passed to the transformation.
	 * @throws Exception
	 * @return ByteArrayOutputStream that contains the PDF
	 */
	public ByteArrayOutputStream transformXmlToPdf( Document xmlDocument,
	          String strBaseStylePath, InputStream objStylesheetStream,
	          String strDefaultEncoding, String strDateFormat,
	          String strTimeFormat, String strTranslationLanguage,
	          HashMap<String, Object> mapParameter) throws Exception
   {
		// Same as the full overload with useSaxon set to false.
		return transformXmlToPdf(xmlDocument, strBaseStylePath, objStylesheetStream,
		      strDefaultEncoding, strDateFormat,
		      strTimeFormat, strTranslationLanguage,
		      mapParameter, false);
	}

	/**
	 * Render PDF.
	 * The XML input document will first be transformed to
	 *  HTML and repaired with Tidy.
	 * Then the ITextRenderer will
	 *  create a PDF based on the XHTML.
	 * 
	 * @param xmlDocument XML document
	 * @param strBaseStylePath Base style path for PDF rendering
	 * @param objStylesheetStream Stylesheet stream
	 * @param strDefaultEncoding If no encoding could be detected, then this one will be used.
	 * @param strDateFormat Date format for transforming the date format.
	 * @param strTimeFormat Time format for transforming the time format.
	 * @param strTranslationLanguage language in which should be translated
	 * @param mapParameter Parameters passed to the transformation.
	 * @param useSaxon Indicates, if Saxon should be used to transform the
	 *  XML document.
	 * @throws Exception
	 * @return ByteArrayOutputStream that contains the PDF
	 */
	public ByteArrayOutputStream transformXmlToPdf( Document xmlDocument,
	          String strBaseStylePath, InputStream objStylesheetStream,
	          String strDefaultEncoding, String strDateFormat,
	          String strTimeFormat, String strTranslationLanguage,
	          HashMap<String, Object> mapParameter, boolean useSaxon) throws Exception
	{
	   final String cnstMethod = "transformXmlToPdf: ";
		ByteArrayOutputStream objPDFStream = new ByteArrayOutputStream();

		// The HTML is produced completely before encoding detection, because both the detector and
		// Tidy read objHtmlInStream.
		ByteArrayOutputStream objHtmlOutStream = transformXmlToHtml(xmlDocument,
				strBaseStylePath, objStylesheetStream, strDefaultEncoding, strDateFormat,
				strTimeFormat, strTranslationLanguage, mapParameter, useSaxon);
		InputStream objHtmlInStream = FileSystemUtil.copyOutIn(objHtmlOutStream);
		objHtmlOutStream.close();

		// Transform HTMl to conform HTML with Tidy
		// Detect encoding
		StreamEncodingDetector objEncodingDetector = new StreamEncodingDetector(objHtmlInStream, strDefaultEncoding);
		String strEncoding = objEncodingDetector.getEncoding();
		// objTidy is inherited state. Its encoding is set here on every call and must be in place
		// before transformHtmlToXml reads the stream.
		objTidy.setEncoding(strEncoding);
		// Repair and transform broken XHTML to XML.
		Document xmlHTML = objTidy.transformHtmlToXml(objHtmlInStream);
		sysLog.info(cnstMethod + "Transforming HTML to conform HTML is finished.");

		// The renderer uses this base URL to resolve relative resources such as CSS and images in
		// the XHTML.
		strBaseStylePath = preparePdfBaseStyleUrl(strBaseStylePath);
		sysLog.info(cnstMethod + "BaseURL for PDF rendering: " + strBaseStylePath);
		ITextRenderer renderer = new ITextRenderer();
		renderer.setDocument(xmlHTML, strBaseStylePath);
		// layout() must run before createPDF(), which writes into objPDFStream.
		renderer.layout();
		renderer.createPDF( objPDFStream );
		sysLog.info(cnstMethod + "Transforming HTML to PDF is finished.");
		// The stream is returned open and holds the whole PDF. The caller owns it.
		return objPDFStream;
	}

	/**
	 * Handle the non-XML-body in the CDA.
	 * This method tests if node nonXMLBody is available and
	 *  if it contains a Base64 encoded block. If yes and the
	 *  media embedding asks for it, then a URL to the decoded
	 *  object will be added to the text element.
	 * 
	 * @param log Logger object
	 * @param objSession Session object
	 * @param xmlCDA CDA document
	 * @param strMediaEmbedding Indicates, how proceed with the media.
	 *  Possible values:<br>
	 *  embedEncodedMedia = Show the Base64 encoded content while transforming.<br>
	 *  embedDecodedMedia = Show the contente decoded and as rendered by the
	 *   style sheet of the browser.<br>
	 *  noMediaEmbedding = Application handles media.<br>
	 * @throws Exception if an error occurs. Will stop the transformation.
	 */
	private void prepareNonXmlBodyHandling(  STLSoap log, EhrSessionBase objSession,
	          Document xmlCDA, String strMediaEmbedding) throws Exception
	{
	   final String cnstMethod = "prepareNonXmlBodyHandling: ";
		log.startPart(this.getClass(), cnstMethod);
		try
		{
			log.debug(cnstMethod + "Media embedding: " + strMediaEmbedding);

			// If noMediaEmbedding, then display nothing!
			if (strMediaEmbedding != null && strMediaEmbedding.equals("noMediaEmbedding"))
			{
				return;
			}

			log.info("prepareNonXmlBodyHandling");

			// Obtain nodes and handle data
			Element elemNonXMLBody = XmlInspector.getSpecificElementByName(xmlCDA.getDocumentElement(), "nonXMLBody", "urn:hl7-org:v3", false);
			// A CDA without nonXMLBody is left unchanged.
			if (elemNonXMLBody != null)
			{
				log.debug(cnstMethod + "nonXMLBody in CDA available.");
				Element elemText = XmlInspector.getSpecificElementByName(elemNonXMLBody, "text", "urn:hl7-org:v3");
				if (elemText == null)
				{
					// A nonXMLBody without a text child aborts the transformation.
					throw new Exception(cnstMethod + "CDA Element 'nonXMLBody' has no child element 'text'.");
				}

				// Test representation
				String strRepresentation = XmlInspector.getAttributeValue(elemText, "representation");
				log.debug(cnstMethod + "Representation: " + strRepresentation);
				// Only representation "B64" is handled. Any other representation, or none, leaves
				// the text as it is.
				if (strRepresentation != null && strRepresentation.equals("B64"))
				{
					// Decoding and storing happen only when an embedding mode is given and it is
					// not "embedEncodedMedia". A null mode adds no mediaUrl.
					if (strMediaEmbedding != null && strMediaEmbedding.equals("embedEncodedMedia") == false)
					{
						// Handle media: Store the decoded content and provide a URL to it.

						String strContent = elemText.getTextContent();
						String strMediaType = XmlInspector.getAttributeValue(elemText, "mediaType");
						byte[] byteContent = Base64Util.decodeB64ToByteA(strContent);
						log.debug(cnstMethod + "MediaType: " + strMediaType);
						String strExtension = MimeType.getFileExtensionForMimeType(strMediaType);
						log.debug("Extension: " + strExtension);
						if (strExtension != null && strExtension.equals("") == false)
						{
							// A non-empty extension gets a leading dot. For example, a MIME type
							// mapped to "pdf" gives a name like "1700000000000.pdf".
							strExtension = "." + strExtension;
						}

						DataStoreEBPAccess dataStore = (DataStoreEBPAccess)objSession.getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
						SDSMemBehavior behav   = new SDSMemBehavior( new int[] { 2, 1 } );
					     SDSServletExecStoreObjBase sdsStoreData  = new SDSServletExecStoreObjBase(byteContent, strMediaType,
		                        System.currentTimeMillis() + strExtension);
		                // The decoded bytes are stored in the session area of the data store
		                // plugin. The loader URI below points into that same area.
		                SDSStoreRq storeRq  = new SDSStoreRq( dataStore.getSessionArea(), sdsStoreData, behav, null );
		                SDSStoreRsp storeRsp= dataStore.storeData( storeRq, log );
		                String strURL 		= storeRsp.createLoaderUri( dataStore.getSessionArea(),
		                        sdsStoreData.getFileExt(), false );
		                log.debug(cnstMethod + "URL of media content: " + strURL);

						// Set new URL for the media content
						XmlCreator.addAttribute(elemText, "mediaUrl", strURL);
					}
					// Set for every B64 body whatever the mode, so the stylesheet can tell which
					// branch was taken.
					XmlCreator.addAttribute(elemText, "mediaEmbedding", strMediaEmbedding);
				}
				else
				{
					log.debug(cnstMethod + "No Base64 encoded content available. Display the content without manipulation.");
				}
			}
		}
		finally
		{
			// In finally, so the part started above is closed on the early return and on
			// exceptions too.
			log.stopActPart();
		}
	}

	/**
	 * Get a InputStream for the referenced stylesheet.
	 * If no referenced stylesheet can be found, then the stylesheetTemplate
	 *  will be used to create a InputStream for the local stylesheet file.
	 * 
	 * @param log Logger object
	 * @param xmlCDA XML document of the CDA object
	 * @param objStylesheetTemplate StylesheetTemplate object.
	 * @return InputStream of the stylesheet
	 * @param intStylesheetURLTimeout
	 * @throws Exception if anything happens
	 */
	public InputStream getStylesheetStream( STLSoap log,
	          Document xmlCDA, CdaStylesheet objStylesheetTemplate, int intStylesheetURLTimeout) throws Exception
	{
		InputStream objStylesheetStream = null;

		log.startPart( this.getClass(), "getStylesheetStream" );

		try
		{
		   // A stylesheet referenced by the CDA takes precedence. The template's local file is
		   // used only when that lookup returns null.
		   objStylesheetStream = readReferencedStylesheet( log, xmlCDA, intStylesheetURLTimeout );
			if (objStylesheetStream == null)
			{
				log.info("streamStylesheetFromFile");
				// There is no link to a style sheet in the CDA.
				// Use default stylesheet.
				objStylesheetStream = FileUtilities.readFile(getConfigDirectory().getAbsolutePath(), "styles", objStylesheetTemplate.getStylesheet());
			}

		}
		finally
		{
			log.stopActPart();
		}
		return objStylesheetStream;
	}

	/**
	 * Set stylesheet values like date format, time format and
	 *  base style URL.
	 * 
	 * @param elemCDA CDA XML element
	 * @param objStylesheetTemplate StylesheetTemplate object.
	 * @throws Exception if an error occurs or if an error occurs
	 *   while mapping the objectIdentifier to the Logo.
	 */
	private void setStylesheetValues(Element elemCDA, CdaStylesheet objStylesheetTemplate) throws Exception
	{
		// Unpacks the template's base style URL, date format and time format into the
		// attribute-setting overload.
		setStylesheetValues(elemCDA, objStylesheetTemplate.getBaseStyleUrl().url(),
				objStylesheetTemplate.getDateFormat(), objStylesheetTemplate.getTimeFormat());
	}

	/**
	 * Set stylesheet values like date format, time format and
	 *  base style URL.
	 * 
	 * @param elemCDA CDA XML element
	 * @param strBaseStyleUrl Base style URL
	 * @param strDateFormat Date format of dates
	 * @param strTimeFormat Time format of times
	 * @throws Exception if an error occurs or if an error occurs
	 *   while mapping the objectIdentifier to the logo.
	 */
	private void setStylesheetValues(Element elemCDA, String strBaseStyleUrl,
	          String strDateFormat, String strTimeFormat) throws Exception
	{
		// Stored as attributes on the CDA element so the stylesheet can read them during the
		// transformation.
		XmlCreator.addAttribute(elemCDA, "baseStyleUrl", strBaseStyleUrl);
		XmlCreator.addAttribute(elemCDA, "dateFormat", strDateFormat);
		XmlCreator.addAttribute(elemCDA, "timeFormat", strTimeFormat);

		// Get CustodianOID from the CDA.
		String strCustodianOID = getCustodianOID(elemCDA);
		sysLog.info("setStylesheetValues: CustodianOID=" + strCustodianOID);
		// The logo attribute is added only for a non-empty custodian OID. Otherwise the element
		// carries no logo attribute.
		if (strCustodianOID != null && strCustodianOID.equals("") == false)
		{
			// Get logo dynamically
			String strLogo = new LogoLoader(getConfigDirectory()).mapLogo(strCustodianOID);
			sysLog.info("setStylesheetValues: Logo=" + strLogo);

			XmlCreator.addAttribute(elemCDA, "logo", strLogo);
		}
	}
}
