/*
 * Provides one document through the SOAP host, then calls XDSRetrieve directly against the same
 * CDR through CDRPersistanceEngine. The test checks the response status, the bytes of the single
 * attachment and the XOP Include that points at it. Asking with a repository id other than the
 * local one makes retrieve throw SException.
 */
package com.lanbelor.cdr.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.retrieve.XDSRetrieve;
import com.lanbelor.cdr.transformation.engines.persistance.cdr.CDRPersistanceEngine;
import com.lanbelor.exception.SException;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Retrieve: a document provided through the handler comes back from its FHIR Binary as the
 * attachment of a retrieve response; a foreign repository id is refused.
 */
public class XDSRetrieveTest {

	@TempDir
	Path dir;

	/**
	 * Builds a namespace-aware DOM for a retrieve of one document, so the xdsb prefix resolves to
	 * urn:ihe:iti:xds-b:2007 for the request parser.
	 */
	static Element request(String repository, String uniqueId) throws Exception {
		String xml = "<xdsb:RetrieveDocumentSetRequest xmlns:xdsb='urn:ihe:iti:xds-b:2007'><xdsb:DocumentRequest><xdsb:RepositoryUniqueId>" + repository
				+ "</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>" + uniqueId + "</xdsb:DocumentUniqueId></xdsb:DocumentRequest></xdsb:RetrieveDocumentSetRequest>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void providedDocumentIsRetrievedFromBinary() throws Exception {
		// The resources close in reverse order, so the host stops before the CDR it writes to.
		try (FhirServerStandIn cdr = XdsFhirHost.cdr(); XdsFhirHost host = new XdsFhirHost(dir, cdr.url(), "<XdsFHIRDocs key='docs'/>")) {
			String doc = "urn:uuid:5e1b6a8e-0000-4000-8000-000000000022";
			// A submission set, the document entry, and a HasMember association from the set to
			// the entry; the entry's uniqueId 1.2.40.0.34.99.6.2 is the one the retrieve asks for
			// below.
			String objects = XdsMetadata.submissionSet("urn:uuid:5e1b6a8e-0000-4000-8000-000000000021", "1.2.40.0.34.99.6.1")
					+ XdsMetadata.document(doc, "1.2.40.0.34.99.6.2", "Befund")
					+ XdsMetadata.hasMember("urn:uuid:5e1b6a8e-0000-4000-8000-000000000023", "urn:uuid:5e1b6a8e-0000-4000-8000-000000000021", doc);
			// The document bytes "Hello World" travel inline as base64. A 200 status means the
			// host took the submission, and the Binary must exist before the retrieve.
			assertEquals(200, host.post("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b",
					XdsMetadata.provideAndRegister(objects, doc, "Hello World".getBytes(StandardCharsets.UTF_8))).statusCode());

			STLSysOut stl = new STLSysOut();
			// The fetcher reads from the same CDR URL the host wrote to, using an XdsOnFhir with
			// its default settings.
			CDRPersistanceEngine fetcher = new CDRPersistanceEngine(stl, new WSEImpl(cdr.url()), new XdsOnFhir());
			List<SoapAttachment> attachments = new ArrayList<>();
			// The requested repository equals the local one passed as the third argument, and it
			// is also the repositoryUniqueId slot that XdsMetadata.document writes.
			Document rsp = new XDSRetrieve().retrieve(fetcher, new XdsRetrieveRqParser(request(XdsFhirHost.REPOSITORY, "1.2.40.0.34.99.6.2")),
					XdsFhirHost.REPOSITORY, attachments, stl);
			// Only the end of the status value is compared, so any URN ending in "Success" passes.
			assertTrue(rsp.getDocumentElement().getElementsByTagNameNS("*", "RegistryResponse").item(0).getAttributes().getNamedItem("status")
					.getNodeValue().endsWith("Success"));
			assertEquals(1, attachments.size());
			// Exactly one attachment must come back, and its stream must give back the original
			// UTF-8 text unchanged.
			assertEquals("Hello World", new String(attachments.get(0).getAttachment().getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			String href = ((Element) rsp.getDocumentElement().getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include").item(0)).getAttribute("href");
			// The response must point to the attachment through an XOP Include whose href is
			// "cid:" followed by the attachment's content id.
			assertEquals("cid:" + attachments.get(0).getContentId(), href);

			// "9.9.9" does not match the local repository, so the request is refused with
			// SException; the attachment list is a fresh one.
			assertThrows(SException.class, () -> new XDSRetrieve().retrieve(fetcher, new XdsRetrieveRqParser(request("9.9.9", "1.2.40.0.34.99.6.2")),
					XdsFhirHost.REPOSITORY, new ArrayList<>(), stl));
		}
	}
}
