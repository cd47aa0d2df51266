/*
 * Gives XdmSubsetCreator a PatientContent of three documents in two submission sets, whose
 * contents an XdsRegistryStandIn holds and an XdsStoredQuery retrieves. The test expects one
 * XdmSubset per submission set, with the retrieved sizes and hashes in its SubmitObjectsRequest.
 * It also checks that the subset converts back to PatientContent, and that a document the
 * repository lacks makes createSubset throw DocumentAvailabilityException.
 */
package com.lanbelor.exchange.out.xdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.exception.DocumentAvailabilityException;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdmSubsetCreatorTest {

	private static final String PATIENT = "P1^^^&1.2.3&ISO";

	@Test
	public void retrievesTheDocumentsIntoOneSubsetPerSubmissionSet() throws Exception {
		try (XdsRegistryStandIn repository = new XdsRegistryStandIn(0)) {
			// Contents are keyed by the documents' unique ids 1.2.3.n, which document(n, ...)
			// sets.
			repository.documents.put("1.2.3.1", "<doc>one</doc>".getBytes(StandardCharsets.UTF_8));
			repository.documents.put("1.2.3.2", "<doc>two</doc>".getBytes(StandardCharsets.UTF_8));
			repository.documents.put("1.2.3.3", "<doc>three</doc>".getBytes(StandardCharsets.UTF_8));
			SubmissionSetItem a = submissionSet("1.2.3.100");
			SubmissionSetItem b = submissionSet("1.2.3.200");
			PatientContent content = new PatientContent(PATIENT);
			// Documents 1 and 2 belong to submission set a and document 3 to b, which gives the
			// expected subset sizes of 2 and 1.
			content.addDocument(document("1", a));
			content.addDocument(document("2", a));
			content.addDocument(document("3", b));
			XdsStoredQuery query = new XdsStoredQuery(new SoapEndpoint(repository.url(), null), new STLSoapSysOut());

			XdmSubset[] subsets = new XdmSubsetCreator(query).createSubset("user", content, null, new STLSoapSysOut());

			assertEquals(2, subsets.length);
			// The subsets' order is not fixed by the test, so they are sorted by submission set
			// UID before being indexed.
			Arrays.sort(subsets, Comparator.comparing(XdmSubset::getSubmissionSetUID));
			assertEquals("1.2.3.100", subsets[0].getSubmissionSetUID());
			assertEquals(PATIENT, subsets[0].getPatientId());
			assertEquals(2, subsets[0].getSourceDocumentItems().length);
			assertEquals(1, subsets[1].getSourceDocumentItems().length);
			// the SubmitObjectsRequest of the subset: the entries with size and hash of the retrieved content
			NodeList eos = subsets[0].getSubmitObjectsRequest().getElementsByTagName("ExtrinsicObject");
			assertEquals(2, eos.getLength());
			Element first = (Element) eos.item(0);
			assertEquals("urn:uuid:doc-1", first.getAttribute("id"));
			// 14 is the byte count of <doc>one</doc>: 5 for the start tag, 3 for the text and 6
			// for the end tag.
			assertEquals("14", XdmExportTest.slot(first, "size"));
			assertEquals("8a60a7df6d91da8b4db1d4e37afc962e73bd2fce", XdmExportTest.slot(first, "hash"));
			// The external identifier of this scheme on the first entry holds document 1's unique
			// id.
			assertEquals("1.2.3.1", XdmExportTest.identifier(first, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"));
			// the subset read back as query result: its entries in their submission set, with the file slots
			PatientContent back = subsets[0].toPatientContent();
			assertEquals(2, back.getDocuments().size());
			assertEquals("1.2.3.100", back.getDocuments().get(0).getSubmissionSet().getUniqueID());
			// The size read back is a Long with the same 14 bytes as above.
			assertEquals(Long.valueOf(14), back.getDocuments().get(0).getSize());

			// a document the repository does not have stops the export
			PatientContent missing = new PatientContent(PATIENT);
			missing.addDocument(document("9", a));
			assertThrows(DocumentAvailabilityException.class,
					() -> new XdmSubsetCreator(query).createSubset("user", missing, null, new STLSoapSysOut()));
		}
	}

	/**
	 * A submission set with the given unique id, a uuid built from it, patient PATIENT and source
	 * id 1.2.3.
	 */
	private static SubmissionSetItem submissionSet(String uniqueId) {
		SubmissionSetItem ss = new SubmissionSetItem("urn:uuid:ss-" + uniqueId);
		ss.setUniqueID(uniqueId);
		ss.setPatientID(PATIENT);
		ss.setSourceID("1.2.3");
		return ss;
	}

	private static DocumentItem document(String n, SubmissionSetItem ss) {
		DocumentItem d = new DocumentItem("urn:uuid:doc-" + n);
		d.setUniqueID("1.2.3." + n);
		d.setPatientID(PATIENT);
		d.setRepositoryUniqueID("1.2.3.9");
		d.setMimeType(new MimeType("text/xml", "text/xml"));
		d.setSubmissionSet(ss);
		return d;
	}
}
