package com.lanbelor.xml.transformation;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Writes XML documents (the identity transformation) to a result, for example a stream or string.
 */
public class XmlTransformer
{
	public void transform(Document doc, Result result) throws TransformerException
	{
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), result);
	}

	/**
	 * Transforms the document with the XSLT stylesheet of the file and writes the result to the stream.
	 */
	public void transform(Document doc, java.io.File stylesheet, java.io.OutputStream out) throws TransformerException
	{
		TransformerFactory.newInstance().newTransformer(new javax.xml.transform.stream.StreamSource(stylesheet))
				.transform(new DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
	}

	/**
	 * Transforms the document with the XSLT stylesheet and writes the result to the stream; the
	 * parameters (null for none) are the stylesheet's parameters.
	 */
	public void transform(Document doc, javax.xml.transform.Source stylesheet, java.io.OutputStream out, java.util.Map<String, ?> parameters)
			throws TransformerException
	{
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer(stylesheet);
		if (parameters != null)
			for (java.util.Map.Entry<String, ?> p : parameters.entrySet())
				if (p.getValue() != null)
					transformer.setParameter(p.getKey(), p.getValue());
		transformer.transform(new DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
	}
}
