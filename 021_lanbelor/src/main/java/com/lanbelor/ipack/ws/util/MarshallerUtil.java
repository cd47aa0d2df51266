/*
 * Converts between DOM elements and JAXB objects for the session and document packages, taking
 * marshallers and unmarshallers from MarshallerProvider. Marshalling writes into a new, empty DOM
 * Document.
 */
package com.lanbelor.ipack.ws.util;

import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MarshallerUtil {

    public static <T> T unmarshalSessionContext(final Element element, final Class<T> clazz) throws Exception {

        // The cast to T is unchecked, so a mismatched type only fails where the caller uses the
        // result.
        return (T) MarshallerProvider.getSessionUnmarshaller().unmarshal(element);
    }

    public static <T> T unmarshalDocumentContext(final Element element, final Class<T> clazz) throws Exception {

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
        // Namespace awareness keeps the namespace-qualified names written by the marshaller intact
        // in the built DOM.
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();

        marshaller.marshal(obj, doc);

        return doc;
    }

}
