package com.lanbelor.transform;

import com.lanbelor.transform.tidy.JTidy;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.tidy.Tidy;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Transformations of documents into HTML and PDF: HTML is repaired into XHTML with Tidy and
 * rendered as PDF with Flying Saucer's ITextRenderer.
 */
public class Transform
{
	/**
	 * Embeds the content in an HTML document: content that already is an HTML document stays as it
	 * is, any other content becomes the body of a new one.
	 */
	public String embedContentInHtml(String content)
	{
		if (content.toLowerCase().contains("<html"))
		{
			return content;
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body>" + content + "</body></html>";
	}

	/**
	 * Renders HTML as PDF.
	 *
	 * @param html the HTML
	 * @param baseUrl the URL relative resources (CSS, images) of the HTML are resolved against, may be null
	 * @param encoding the character encoding of the HTML
	 * @param out receives the PDF
	 */
	public void transformHtmlToPdf(InputStream html, String baseUrl, String encoding, OutputStream out) throws Exception
	{
		// Repair the HTML into well-formed XHTML, which the renderer needs.
		Tidy tidy = new Tidy();
		tidy.setInputEncoding(encoding);
		tidy.setOutputEncoding("UTF-8");
		tidy.setXHTML(true);
		tidy.setQuiet(true);
		tidy.setShowWarnings(false);
		tidy.setShowErrors(0);
		tidy.setNumEntities(true);
		ByteArrayOutputStream xhtml = new ByteArrayOutputStream();
		tidy.parse(html, xhtml);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The XHTML doctype Tidy writes is not loaded.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xhtml.toByteArray()));

		ITextRenderer renderer = new ITextRenderer();
		renderer.setDocument(document, baseUrl);
		renderer.layout();
		renderer.createPDF(out);
	}

	private static final String HL7_V3_NS = "urn:hl7-org:v3";

	/** The configuration directory: stylesheets, logo mapping. */
	protected File configDirectory = null;

	/** Repairs the transformed HTML into XHTML before it is rendered as PDF. */
	protected JTidy objTidy = new JTidy();

	public File getConfigDirectory()
	{
		return configDirectory;
	}

	/**
	 * Transforms the XML document with the XSLT stylesheet into HTML. The base style path, date and
	 * time format and language are handed to the stylesheet as the parameters baseStyleUrl,
	 * dateFormat, timeFormat and language (where given), besides the parameters of mapParameter.
	 *
	 * @param strDefaultEncoding the encoding of the HTML where the stylesheet names none
	 * @param useSaxon transform with Saxon instead of the JDK's XSLT processor
	 * @return the HTML
	 */
	public ByteArrayOutputStream transformXmlToHtml(Document xmlDocument, String strBaseStylePath, InputStream objStylesheetStream,
			String strDefaultEncoding, String strDateFormat, String strTimeFormat, String strTranslationLanguage,
			HashMap<String, Object> mapParameter, boolean useSaxon) throws Exception
	{
		TransformerFactory factory = useSaxon ? new net.sf.saxon.TransformerFactoryImpl() : TransformerFactory.newDefaultInstance();
		Transformer transformer = factory.newTransformer(new StreamSource(objStylesheetStream));
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("baseStyleUrl", strBaseStylePath);
		parameters.put("dateFormat", strDateFormat);
		parameters.put("timeFormat", strTimeFormat);
		parameters.put("language", strTranslationLanguage);
		if (mapParameter != null)
		{
			parameters.putAll(mapParameter);
		}
		for (Map.Entry<String, Object> parameter : parameters.entrySet())
		{
			if (parameter.getValue() != null)
			{
				transformer.setParameter(parameter.getKey(), parameter.getValue());
			}
		}
		if (strDefaultEncoding != null && transformer.getOutputProperties().get("encoding") == null)
		{
			transformer.setOutputProperty("encoding", strDefaultEncoding);
		}
		ByteArrayOutputStream objHtml = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(xmlDocument), new StreamResult(objHtml));
		return objHtml;
	}

	/**
	 * The URL relative resources of the rendered HTML are resolved against: a URL stays as it is, a
	 * file path becomes its file URL; both end with "/".
	 *
	 * @return the URL, null for no path
	 */
	protected String preparePdfBaseStyleUrl(String strBaseStylePath)
	{
		if (strBaseStylePath == null || strBaseStylePath.trim().isEmpty())
		{
			return null;
		}
		String strUrl = strBaseStylePath.trim();
		// a scheme of two or more letters: a drive letter such as "C:" is a file path
		if (!strUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
		{
			strUrl = new File(strUrl).toURI().toString();
		}
		return strUrl.endsWith("/") ? strUrl : strUrl + "/";
	}

	/**
	 * Opens the stylesheet the document references in its xml-stylesheet processing instruction,
	 * resolved against the document's URI where the reference is relative.
	 *
	 * @param intTimeout connect and read timeout in milliseconds
	 * @return the stylesheet; null when the document references none or it can't be read
	 */
	protected InputStream readReferencedStylesheet(STLSoap log, Document xmlDocument, int intTimeout)
	{
		for (Node node = xmlDocument.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE || !"xml-stylesheet".equals(((ProcessingInstruction) node).getTarget()))
			{
				continue;
			}
			Matcher href = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']").matcher(((ProcessingInstruction) node).getData());
			if (!href.find())
			{
				continue;
			}
			try
			{
				String strBase = xmlDocument.getDocumentURI();
				URL url = strBase != null ? new URL(new URL(strBase), href.group(1)) : new URL(href.group(1));
				log.info("readReferencedStylesheet: " + url);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(intTimeout);
				connection.setReadTimeout(intTimeout);
				return connection.getInputStream();
			}
			catch (Exception e)
			{
				log.info("readReferencedStylesheet: the referenced stylesheet '" + href.group(1) + "' can't be read: " + e);
			}
		}
		return null;
	}

	/**
	 * @return the id (root) of the custodian's organisation of the CDA, null when it has none
	 */
	protected String getCustodianOID(Element elemCDA)
	{
		NodeList organisations = elemCDA.getElementsByTagNameNS(HL7_V3_NS, "representedCustodianOrganization");
		if (organisations.getLength() == 0)
		{
			return null;
		}
		NodeList ids = ((Element) organisations.item(0)).getElementsByTagNameNS(HL7_V3_NS, "id");
		return ids.getLength() == 0 ? null : ((Element) ids.item(0)).getAttribute("root");
	}
}
