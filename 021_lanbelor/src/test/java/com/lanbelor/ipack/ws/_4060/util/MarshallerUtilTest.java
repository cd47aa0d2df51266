/*
 * Checks the 4060 marshalling helpers by round trips. A document request wrapped in a JAXBElement,
 * and a session LoginResponse, are each marshalled to a DOM Document and unmarshalled back, and
 * their fields are compared. A second test captures standard output while two main methods run and
 * checks the printed text.
 */
package com.lanbelor.ipack.ws._4060.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ipack.ws._4060.documentmessageinput.ObjectFactory;
import com.lanbelor.ipack.ws._4060.documentmessageinput.RetrieveDocumentRequest;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LoginResponse;
import com.lanbelor.releaseinfo.ipackxmlmodel.AppReleaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Jobs: the 4060 JAXB marshaller/unmarshaller providers, and the mains (release info, MarshallerProvider sample). */
class MarshallerUtilTest {

	@Test
	void documentAndSessionMessagesRoundTrip() throws Exception {
		DocumentId documentId = new DocumentId();
		documentId.setId("doc-1");
		documentId.setRepositoryId("1.2.3.4");
		PatientId patientId = new PatientId();
		patientId.setValue("P-7");
		patientId.setOid("1.2.3.5");
		RetrieveDocumentRequest rq = new RetrieveDocumentRequest();
		rq.setDocumentId(documentId);
		rq.setPatientId(patientId);
		rq.setSessionId("S1");

		// The input package's ObjectFactory wraps the request, which supplies the element name;
		// the root element's namespace is checked next.
		Document xml = MarshallerUtil.marshalDocumentContext(new ObjectFactory().createRetrieveDocumentRequest(rq));
		assertEquals("urn:cgm:ihe:ipack:ws:documentMessageInput:4060", xml.getDocumentElement().getNamespaceURI());
		// Asking for JAXBElement returns the wrapper, and getValue gives the request back; the
		// fields checked cover the document id, the patient OID and the session.
		JAXBElement<RetrieveDocumentRequest> back = MarshallerUtil.unmarshalDocumentContext(xml.getDocumentElement(), JAXBElement.class);
		assertEquals("doc-1", back.getValue().getDocumentId().getId());
		assertEquals("1.2.3.5", back.getValue().getPatientId().getOid());
		assertEquals("S1", back.getValue().getSessionId());

		LoginResponse rsp = new LoginResponse();
		rsp.setStatus(new AdapterResponse());
		rsp.getStatus().setSuccess(true);
		rsp.setSessionId("S1");
		// LoginResponse is marshalled and unmarshalled directly, with no JAXBElement wrapper,
		// starting from the document element.
		LoginResponse login = MarshallerUtil.unmarshalSessionContext(MarshallerUtil.marshalSessionContext(rsp).getDocumentElement(), LoginResponse.class);
		assertEquals("S1", login.getSessionId());
		assertTrue(login.getStatus().isSuccess());
	}

	@Test
	void mainsPrintReleaseInfoAndSample() throws Exception {
		// Keeps the original stream so the finally block restores it even if one of the mains
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			AppReleaseInfo.main(new String[] {"-t"});
			MarshallerProvider.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buf.toString();
		// Both mains write into one buffer; the text must hold the release-info name and version
		// and the sample's element name.
		assertTrue(text.contains("IPackXmlModel") && text.contains("6.1.0"), text);
		assertTrue(text.contains("retrieveDocumentResponse"), text);
	}
}
