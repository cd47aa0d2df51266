/*
 * Finds the files a stylesheet or schema refers to, for XSLT processors (URIResolver) and schema
 * loaders (LSResourceResolver). Both methods resolve the location through file: an absolute path
 * is used as it is, and a relative path is taken under baseDir. When the file does not exist they
 * return null, which leaves the lookup to the processor's default resolution.
 */
package com.lanbelor.xml.validation.schematron;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the files a schema or schematron includes or imports (by a relative location) in a base
 * folder.
 */
public class CustomerURIResolver implements URIResolver, LSResourceResolver
{
	/**
	 * If this is null, new File(null, location) behaves like new File(location), so relative paths
	 * resolve against the working directory.
	 */
	private final String baseDir;

	public CustomerURIResolver(String baseDir)
	{
		this.baseDir = baseDir;
	}

	private File file(String location)
	{
		File f = new File(location);
		// For example, with baseDir "/conf/sch", "common/types.sch" becomes
		// /conf/sch/common/types.sch, while "/abs/x.xsd" stays as it is.
		return f.isAbsolute() ? f : new File(baseDir, location);
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException
	{
		File f = file(href);
		// The base argument is not used, so a relative href resolves against baseDir and not
		// against the folder of the including file.
		return f.exists() ? new StreamSource(f) : null;
	}

	@Override
	public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI)
	{
		// With no system id there is no location to look up.
		if (systemId == null) return null;
		File f = file(systemId);
		if (!f.exists()) return null;
		return new LSInput()
		{
			public Reader getCharacterStream() { return null; }
			public void setCharacterStream(Reader characterStream) { }
			public InputStream getByteStream()
			{
				try
				{
					// Each call opens a new stream, which the reader must close; if the file has
					// vanished since the exists check, null is returned.
					return new FileInputStream(f);
				}
				catch (FileNotFoundException e)
				{
					return null;
				}
			}
			public void setByteStream(InputStream byteStream) { }
			public String getStringData() { return null; }
			public void setStringData(String stringData) { }
			// A file URI lets the loader resolve relative references inside this resource against
			// its own location.
			public String getSystemId() { return f.toURI().toString(); }
			public void setSystemId(String systemId) { }
			public String getPublicId() { return publicId; }
			public void setPublicId(String publicId) { }
			public String getBaseURI() { return baseURI; }
			public void setBaseURI(String baseURI) { }
			public String getEncoding() { return null; }
			public void setEncoding(String encoding) { }
			public boolean getCertifiedText() { return false; }
			public void setCertifiedText(boolean certifiedText) { }
		};
	}
}
