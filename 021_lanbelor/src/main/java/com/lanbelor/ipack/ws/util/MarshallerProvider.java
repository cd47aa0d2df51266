/*
 * Lazily builds and caches one JAXB context for the session package and one for the document
 * package, then hands out marshallers and unmarshallers created from them. Each getter is
 * synchronized on the class, so a context's null check and creation run one caller at a time, and
 * each context is built at most once. The cached context is shared, but every call returns a new
 * marshaller or unmarshaller, so callers never share one.
 */
package com.lanbelor.ipack.ws.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class MarshallerProvider {

    /**
     * Stays null until the first session getter runs; both session getters then reuse it.
     */
    static private JAXBContext jaxbctx_session = null;
    static private JAXBContext jaxbctx_document = null;

    public static synchronized Marshaller getSessionMarshaller() throws JAXBException {

        if (jaxbctx_session == null) {
            jaxbctx_session = JAXBContext.newInstance("com.lanbelor.ipack.ws.session");
        }

        return createMarshaller(jaxbctx_session);
    }

    public static synchronized Unmarshaller getSessionUnmarshaller() throws JAXBException {

        if (jaxbctx_session == null) {
            jaxbctx_session = JAXBContext.newInstance("com.lanbelor.ipack.ws.session");
        }

        return jaxbctx_session.createUnmarshaller();
    }

    public static synchronized Marshaller getDocumentMarshaller() throws JAXBException {

        if (jaxbctx_document == null) {
            jaxbctx_document = JAXBContext.newInstance("com.lanbelor.ipack.ws.document");
        }

        return createMarshaller(jaxbctx_document);
    }

    public static synchronized Unmarshaller getDocumentUnmarshaller() throws JAXBException {

        if (jaxbctx_document == null) {
            jaxbctx_document = JAXBContext.newInstance("com.lanbelor.ipack.ws.document");
        }

        return jaxbctx_document.createUnmarshaller();
    }

    /**
     * Marshallers created here write indented output, while the unmarshallers returned above get
     * no properties set.
     */
    private static Marshaller createMarshaller(JAXBContext context) throws JAXBException {
        Marshaller marsh = context.createMarshaller();
        marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

        return marsh;
    }
}
