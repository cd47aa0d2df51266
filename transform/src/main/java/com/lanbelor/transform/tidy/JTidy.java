package com.lanbelor.transform.tidy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.tidy.Tidy;
import org.xml.sax.InputSource;

/**
 * Repairs HTML into well-formed XHTML with JTidy, configured from the Tidy properties file
 * (jtidy.properties) of the configuration directory.
 */
public class JTidy
{
	/** Name of the Tidy configuration file in the configuration directory. */
	public static final String PropertiesFile = "jtidy.properties";

	protected Tidy objTidy;
	protected File configDirectory = null;

	public JTidy()
	{
		this.objTidy = new Tidy();
		this.objTidy.setQuiet(true);
		this.objTidy.setShowWarnings(false);
	}

	/**
	 * Loads the Tidy configuration (the JTidy option names, e.g. "indent", "output-xhtml").
	 *
	 * @throws Exception if there is no configuration directory or the file can't be read
	 */
	protected Properties loadProperties() throws Exception
	{
		if (this.configDirectory == null)
		{
			throw new Exception("JTidy: no configuration directory for " + PropertiesFile);
		}
		Properties objProps = new Properties();
		try (InputStream in = new FileInputStream(new File(this.configDirectory, PropertiesFile)))
		{
			objProps.load(in);
		}
		return objProps;
	}

	/**
	 * Sets the character encoding of the HTML that is read and of the XHTML written.
	 */
	public void setEncoding(String strEncoding)
	{
		this.objTidy.setInputEncoding(strEncoding);
		this.objTidy.setOutputEncoding(strEncoding);
	}

	/**
	 * Repairs the HTML into XHTML and parses it.
	 *
	 * @return the XHTML as namespace-aware DOM document
	 */
	public Document transformHtmlToXml(InputStream objHtml) throws Exception
	{
		this.objTidy.setXHTML(true);
		ByteArrayOutputStream objXhtml = new ByteArrayOutputStream();
		this.objTidy.parse(objHtml, objXhtml);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The XHTML doctype Tidy writes is not loaded.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		InputSource source = new InputSource(new ByteArrayInputStream(objXhtml.toByteArray()));
		// Tidy names the encoding as Java does ("UTF8"), the parser wants its IANA name
		source.setEncoding(Charset.forName(this.objTidy.getOutputEncoding()).name());
		return factory.newDocumentBuilder().parse(source);
	}
}
