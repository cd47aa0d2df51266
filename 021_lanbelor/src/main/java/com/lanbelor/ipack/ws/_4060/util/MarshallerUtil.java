/*
 * Static helpers that turn an object into a new DOM Document, or a DOM element into an object,
 * using the session or document JAXB context from MarshallerProvider.
 */
package com.lanbelor.ipack.ws._4060.util;

import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MarshallerUtil {

	public static <T> T unmarshalSessionContext(Element element, Class<T> clazz) throws Exception {
		// The clazz argument only fixes T; the cast is unchecked, so a mismatched type fails later
		// with ClassCastException where the result is assigned.
		return (T)MarshallerProvider.getSessionUnmarshaller().unmarshal(element);
	}
	
	public static <T> T unmarshalDocumentContext(Element element, Class<T> clazz) throws Exception {
		return (T) MarshallerProvider.getDocumentUnmarshaller().unmarshal(element);
	}
	
	public static Document marshalSessionContext(Object obj) throws Exception {
		return marshal(obj, MarshallerProvider.getSessionMarshaller());
	}
	
	public static Document marshalDocumentContext(Object obj) throws Exception {
		return marshal(obj, MarshallerProvider.getDocumentMarshaller());
	}

	public static Document marshal(Object obj, Marshaller marshaller) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document doc = db.newDocument();
    // The marshaller writes the root element into the empty document.
    marshaller.marshal(obj, doc);
    return doc;
	}

}
