/*
 * Tests the 4060 document client end to end over SOAP. A StandInDocumentService that implements
 * the port type is published once for the class on a local port. The client, built with its
 * shipped WSDL, is redirected to that address, and a PDF is stored and then retrieved through it.
 * The service keeps bytes and MIME type in two maps under the same "repositoryId/id" key, so a
 * retrieve finds only what a store with the same repository id and document id put there. Only
 * store and retrieve are implemented; every other operation throws.
 */
package com.lanbelor.ipack.ws._4060.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ipack.ws.StandInEndpoint;
import com.lanbelor.ipack.ws._4060.document.DocumentServicePortType;
import com.lanbelor.ipack.ws._4060.documentmessageinput.AppendDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.CancelDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.CancelDocumentWithMetadataRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.FindDocumentsByLocalPatientIdRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.FindDocumentsByRRIRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.GetDocumentHistoriesRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.GetMetadataRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.ReplaceDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.RetrieveDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.StoreDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.AppendDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.CancelDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.CancelDocumentWithMetadataResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.FindDocumentsByLocalPatientIdResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.FindDocumentsByRRIResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.GetDocumentHistoriesResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.GetMetadataResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.ReplaceDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.RetrieveDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.StoreDocumentResponse;
import com.lanbelor.ipack.ws._4060.informationmodel.Content;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.NewDocumentMetadata;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: store and retrieve documents (4060 API) against a local stand-in document service. */
class DocumentClientTest {

	/** Stand-in document service: keeps stored documents by repository and id. */
	@WebService(endpointInterface = "com.lanbelor.ipack.ws._4060.document.DocumentServicePortType",
			serviceName = "DocumentService", portName = "DocumentServicePort", targetNamespace = "urn:cgm:ihe:ipack:ws:document:4060")
	public static class StandInDocumentService implements DocumentServicePortType {
		private final Map<String, byte[]> documents = new ConcurrentHashMap<>();
		private final Map<String, String> mimeTypes = new ConcurrentHashMap<>();

		/**
		 * Builds the AdapterResponse that both implemented operations return; the success flag is
		 * the only field set.
		 */
		private static AdapterResponse status(boolean success) {
			AdapterResponse status = new AdapterResponse();
			status.setSuccess(success);
			return status;
		}

		public StoreDocumentResponse storeDocument(StoreDocumentRequest rq) {
			DocumentId id = rq.getDocumentMetadata().getDocumentId();
			try {
				// The attachment's stream is read fully, so the map holds plain bytes and not the
				// DataHandler. storeDocument declares no checked exception, so an IOException
				// while reading is rethrown as IllegalStateException.
				documents.put(id.getRepositoryId() + "/" + id.getId(), rq.getDocumentContent().getBytes().getInputStream().readAllBytes());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// Written after the bytes, so a failed read stores neither entry; a second store under
			// the same key overwrites both.
			mimeTypes.put(id.getRepositoryId() + "/" + id.getId(), rq.getDocumentContent().getMimeType());
			StoreDocumentResponse rsp = new StoreDocumentResponse();
			rsp.setStatus(status(true));
			return rsp;
		}

		public RetrieveDocumentResponse retrieveDocument(RetrieveDocumentRequest rq) {
			String key = rq.getDocumentId().getRepositoryId() + "/" + rq.getDocumentId().getId();
			RetrieveDocumentResponse rsp = new RetrieveDocumentResponse();
			// Success mirrors whether the key is present; an unknown key gives a false status and
			// a response with no content.
			rsp.setStatus(status(documents.containsKey(key)));
			if (documents.containsKey(key)) {
				Content content = new Content();
				// Each call wraps the stored bytes in a new data source that carries the stored
				// MIME type, so the attachment goes back typed.
				content.setBytes(new DataHandler(new com.sun.xml.ws.util.ByteArrayDataSource(documents.get(key), mimeTypes.get(key))));
				content.setMimeType(mimeTypes.get(key));
				rsp.setDocumentContent(content);
			}
			return rsp;
		}

		/**
		 * Operations the test does not use throw UnsupportedOperationException, which the JAX-WS
		 * runtime returns to the caller as a SOAP fault.
		 */
		public ReplaceDocumentResponse replaceDocument(ReplaceDocumentRequest rq) { throw new UnsupportedOperationException(); }
		public AppendDocumentResponse appendDocument(AppendDocumentRequest rq) { throw new UnsupportedOperationException(); }
		public CancelDocumentResponse cancelDocument(CancelDocumentRequest rq) { throw new UnsupportedOperationException(); }
		public CancelDocumentWithMetadataResponse cancelDocumentWithMetadata(CancelDocumentWithMetadataRequest rq) { throw new UnsupportedOperationException(); }
		public FindDocumentsByLocalPatientIdResponse findDocumentsByLocalPatientId(FindDocumentsByLocalPatientIdRequest rq) { throw new UnsupportedOperationException(); }
		public FindDocumentsByRRIResponse findDocumentsByRRI(FindDocumentsByRRIRequest rq) { throw new UnsupportedOperationException(); }
		public GetMetadataResponse getMetadata(GetMetadataRequest rq) { throw new UnsupportedOperationException(); }
		public GetDocumentHistoriesResponse getDocumentHistories(GetDocumentHistoriesRequest rq) { throw new UnsupportedOperationException(); }
	}

	private static final List<Endpoint> endpoints = new ArrayList<>();
	private static String address;

	@BeforeAll
	static void publish() throws Exception {
		address = StandInEndpoint.publish(new StandInDocumentService(), "ipack4060/document", endpoints);
	}

	@AfterAll
	static void stop() {
		// Stops each published endpoint so its port is freed after the class.
		endpoints.forEach(Endpoint::stop);
	}

	/** The client with the shipped WSDL, sending to the stand-in. */
	private static DocumentClient client() throws Exception {
		// sendTo overrides the request address on the port object returned here. The test later
		// calls getDocumentServicePort again and expects its calls to reach the local service, so
		// it relies on the client returning that same port object.
		DocumentClient client = new DocumentClient();
		StandInEndpoint.sendTo(client.getDocumentServicePort(), address);
		return client;
	}

	@Test
	void storeThenRetrieve(@TempDir Path dir) throws Exception {
		// These bytes are written to the file and are also the expected result of the retrieve
		// below.
		byte[] pdf = "%PDF-1.4 report".getBytes("US-ASCII");
		Path file = Files.write(dir.resolve("report.pdf"), pdf);
		DocumentId id = new DocumentId();
		id.setId("doc-1");
		id.setRepositoryId("1.2.3.4");
		NewDocumentMetadata metadata = new NewDocumentMetadata();
		metadata.setDocumentId(id);
		Content content = new Content();
		// FileDataSource streams the file; storeDocument reads it back into a byte array on the
		// service side.
		content.setBytes(new DataHandler(new FileDataSource(file.toFile())));
		content.setMimeType("application/pdf");
		StoreDocumentRequest store = new StoreDocumentRequest();
		store.setDocumentMetadata(metadata);
		store.setDocumentContent(content);
		// Local patient id and session id are set on the request, but the service does not read
		// them.
		store.setLocalPatientId("P-7");
		store.setSessionId("S1");

		DocumentClient client = client();
		// The store goes straight through the port; only the retrieval uses the client's retrieve
		// helper.
		assertTrue(client.getDocumentServicePort().storeDocument(store).getStatus().isSuccess());

		Content retrieved = client.retrieve("doc-1", "1.2.3.4", "P-7", "1.2.3.5", "S1");
		assertEquals("application/pdf", retrieved.getMimeType());
		// Compares the bytes after their round trip as a SOAP attachment, which shows that
		// storeDocument kept exactly the file's content.
		assertArrayEquals(pdf, retrieved.getBytes().getInputStream().readAllBytes());
	}
}
