/*
 * Tests the older-API document client against StandInDocumentService, published locally: content
 * is stored through the port and read back through the client's retrieve. The service keys the
 * stored ContentCT objects by document id alone, so repository and patient arguments play no part
 * in the lookup. An unknown id yields an output with no result. Only store and retrieve are
 * implemented; the other operations throw.
 */
package com.lanbelor.ipack.ws.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ipack.ws.StandInEndpoint;
import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.document.AppendDocumentInputCT;
import com.lanbelor.ipack.ws.document.AppendDocumentOutputCT;
import com.lanbelor.ipack.ws.document.CancelDocumentInputCT;
import com.lanbelor.ipack.ws.document.CancelDocumentOutputCT;
import com.lanbelor.ipack.ws.document.ContentCT;
import com.lanbelor.ipack.ws.document.DocumentServicePortType;
import com.lanbelor.ipack.ws.document.DocumentStoreCT;
import com.lanbelor.ipack.ws.document.FindDocumentsByLocalPatientIdInputCT;
import com.lanbelor.ipack.ws.document.FindDocumentsByLocalPatientIdOutputCT;
import com.lanbelor.ipack.ws.document.FindDocumentsByRRIInputCT;
import com.lanbelor.ipack.ws.document.FindDocumentsByRRIOutputCT;
import com.lanbelor.ipack.ws.document.ReplaceDocumentInputCT;
import com.lanbelor.ipack.ws.document.ReplaceDocumentOutputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentInputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentOutputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentResultCT;
import com.lanbelor.ipack.ws.document.StoreDocumentInputCT;
import com.lanbelor.ipack.ws.document.StoreDocumentOutputCT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job: store and retrieve documents (older API) against a local stand-in document service. */
class DocumentClientTest {

	/** Stand-in document service: keeps stored documents by id; an unknown id gets no result. */
	@WebService(endpointInterface = "com.lanbelor.ipack.ws.document.DocumentServicePortType",
			serviceName = "DocumentService", portName = "DocumentServicePort", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
	public static class StandInDocumentService implements DocumentServicePortType {
		/**
		 * Holds each ContentCT as received, keyed by document id only; a later store with the same
		 * id replaces the earlier one.
		 */
		private final Map<String, ContentCT> documents = new ConcurrentHashMap<>();

		public StoreDocumentOutputCT storeDocument(StoreDocumentInputCT input) {
			// The key is the metadata's plain document id string, "doc-1" in the test.
			documents.put(input.getDocumentMetadata().getDocumentId(), input.getDocumentContent());
			AdapterResponseCT result = new AdapterResponseCT();
			result.setSuccess(true);
			StoreDocumentOutputCT output = new StoreDocumentOutputCT();
			output.setResult(result);
			return output;
		}

		public RetrieveDocumentOutputCT retrieveDocument(RetrieveDocumentInputCT input) {
			RetrieveDocumentOutputCT output = new RetrieveDocumentOutputCT();
			// The lookup uses only the id inside the request's DocumentId; its repository id and
			// the patient values are not read.
			ContentCT content = documents.get(input.getDocumentId().getId());
			// For an unknown id the output is returned with no result set, which the test's last
			// assertion depends on.
			if (content != null) {
				RetrieveDocumentResultCT result = new RetrieveDocumentResultCT();
				result.setSuccess(true);
				result.setDocumentContent(content);
				output.setResult(result);
			}
			return output;
		}

		/**
		 * Operations the test does not call throw UnsupportedOperationException.
		 */
		public ReplaceDocumentOutputCT replaceDocument(ReplaceDocumentInputCT input) { throw new UnsupportedOperationException(); }
		public AppendDocumentOutputCT appendDocument(AppendDocumentInputCT input) { throw new UnsupportedOperationException(); }
		public CancelDocumentOutputCT cancelDocument(CancelDocumentInputCT input) { throw new UnsupportedOperationException(); }
		public FindDocumentsByLocalPatientIdOutputCT findDocumentsByLocalPatientId(FindDocumentsByLocalPatientIdInputCT input) { throw new UnsupportedOperationException(); }
		public FindDocumentsByRRIOutputCT findDocumentsByRRI(FindDocumentsByRRIInputCT input) { throw new UnsupportedOperationException(); }
	}

	private static final List<Endpoint> endpoints = new ArrayList<>();
	private static String address;

	@BeforeAll
	static void publish() throws Exception {
		// Published once for the class; the address ends in "/ipack/document" on a free local
		// port.
		address = StandInEndpoint.publish(new StandInDocumentService(), "ipack/document", endpoints);
	}

	@AfterAll
	static void stop() {
		endpoints.forEach(Endpoint::stop);
	}

	/** The client with the shipped WSDL, sending to the stand-in. */
	private static DocumentClient client() throws Exception {
		DocumentClient client = new DocumentClient();
		// Overrides the request address on the port, which the test reuses through
		// getDocumentServicePort.
		StandInEndpoint.sendTo(client.getDocumentServicePort(), address);
		return client;
	}

	@Test
	void storeThenRetrieve() throws Exception {
		// In this API the bytes travel inline in ContentCT rather than through a DataHandler, and
		// they are compared byte for byte after retrieve.
		byte[] cda = "<ClinicalDocument/>".getBytes("UTF-8");
		ContentCT content = new ContentCT();
		content.setBytes(cda);
		content.setMimeType("text/xml");
		DocumentStoreCT metadata = new DocumentStoreCT();
		metadata.setDocumentId("doc-1");
		StoreDocumentInputCT store = new StoreDocumentInputCT();
		store.setSessionId("S1");
		store.setDocumentMetadata(metadata);
		store.setDocumentContent(content);
		store.setLocalPatientId("P-7");

		DocumentClient client = client();
		assertTrue(client.getDocumentServicePort().storeDocument(store).getResult().isSuccess());

		// "doc-1" matches the stored key; the service ignores the repository, patient and session
		// arguments.
		ContentCT retrieved = client.retrieve("doc-1", "1.2.3.4", "P-7", "1.2.3.5", "S1");
		assertEquals("text/xml", retrieved.getMimeType());
		assertArrayEquals(cda, retrieved.getBytes());
		// A response without a result, as for an unknown document, ends in NullPointerException.
		assertThrows(NullPointerException.class, () -> client.retrieve("doc-2", "1.2.3.4", "P-7", "1.2.3.5", "S1"));
	}
}
