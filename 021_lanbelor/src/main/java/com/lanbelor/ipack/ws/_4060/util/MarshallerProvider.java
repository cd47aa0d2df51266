/*
 * Lazily builds and caches two JAXB contexts, one over the session packages and one over the
 * document packages, and hands out a new marshaller or unmarshaller from them on each call. All
 * four getters are static synchronized, so a context is built on first use and then reused; if
 * newInstance throws, the field stays null and the next call tries again. Marshallers get indented
 * output, and main marshals an empty document response to standard output.
 */
package com.lanbelor.ipack.ws._4060.util;

import com.lanbelor.ipack.ws._4060.documentmessageoutput.RetrieveDocumentResponse;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class MarshallerProvider {

	/**
	 * Colon-separated package list for JAXBContext.newInstance(String); only classes reachable
	 * from these packages can be bound by the session context.
	 */
	private static final String SESSION_JAXB_CONTEXT_PACKAGE = "com.lanbelor.ipack.ws._4060.sessionmessageinput:com.lanbelor.ipack.ws._4060.sessionmessageoutput:com.lanbelor.ipack.ws._4060.servicemodel:com.lanbelor.ipack.ws._4060.sessionmodel";
	private static final String DOCUMENT_JAXB_CONTEXT_PACKAGE = "com.lanbelor.ipack.ws._4060.documentmessageinput:com.lanbelor.ipack.ws._4060.documentmessageoutput:com.lanbelor.ipack.ws._4060.informationmodel:com.lanbelor.ipack.ws._4060.servicemodel:com.lanbelor.ipack.ws._4060.querymodel";

	/**
	 * Shared by both session getters and guarded by the class lock they hold.
	 */
	private static JAXBContext jaxbctx_session = null;
	private static JAXBContext jaxbctx_document = null;

	public synchronized static Marshaller getSessionMarshaller() throws JAXBException {
		if (jaxbctx_session == null)
			jaxbctx_session = JAXBContext.newInstance(SESSION_JAXB_CONTEXT_PACKAGE);
		return createMarshaller(jaxbctx_session);
	}

	public synchronized static Unmarshaller getSessionUnmarshaller() throws JAXBException {
		if (jaxbctx_session == null)
			jaxbctx_session = JAXBContext.newInstance(SESSION_JAXB_CONTEXT_PACKAGE);
		// Unmarshallers are made per call and left with default settings.
		return jaxbctx_session.createUnmarshaller();
	}

	public synchronized static Marshaller getDocumentMarshaller() throws JAXBException {
		if (jaxbctx_document == null)
			jaxbctx_document = JAXBContext.newInstance(DOCUMENT_JAXB_CONTEXT_PACKAGE);
		return createMarshaller(jaxbctx_document);
	}

	public synchronized static Unmarshaller getDocumentUnmarshaller() throws JAXBException {
		if (jaxbctx_document == null)
			jaxbctx_document = JAXBContext.newInstance(DOCUMENT_JAXB_CONTEXT_PACKAGE);
		return jaxbctx_document.createUnmarshaller();
	}

	/**
	 * Each caller gets its own marshaller, because JAXB marshallers must not be shared between
	 * threads.
	 */
	private static Marshaller createMarshaller(JAXBContext ctx) throws JAXBException {
		Marshaller marsh = ctx.createMarshaller();
		marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return marsh;
	}

	public static void main(String[] args) {
		try {
			// Uses the document context only, as a quick check that it builds.
			RetrieveDocumentResponse s = new RetrieveDocumentResponse();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			MarshallerProvider.getDocumentMarshaller().marshal(s, baos);
			System.out.println(new String(baos.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
