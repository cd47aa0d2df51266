/*
 * Tests XdmImport against media written by XdmMedia.export. The import asks its patient id
 * listener for a local id, puts that id into the submission, and sends everything to an
 * XdsRegistryStandIn, whose recorded requests and documents are then inspected. A second test
 * changes a document on the media after export and expects readSubsets to refuse it, and also to
 * refuse a path that does not exist.
 */
package com.lanbelor.exchange.in.xdm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.exchange.XdmMedia;
import com.lanbelor.exchange.in.xdm.exception.XdmImportException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdmImportTest {

	/**
	 * The ebRIM 3.0 namespace in which submission objects and identifiers are looked up.
	 */
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	@TempDir
	File tmp;

	@Test
	public void submitsEachSubsetWithTheLocalPatientId() throws Exception {
		File media = new File(tmp, "media");
		XdmMedia.export(media, tmp);
		// Records each listener call as xdm id, exchange id and pids, so the test can check how
		// often the listener was asked and with what.
		List<String> asked = new ArrayList<String>();
		XdmImport xdmImport = new XdmImport();
		xdmImport.setPatientIdRequestListener((xdmPatientId, exchangePatientId, pids) -> {
			asked.add(xdmPatientId + " " + exchangePatientId + " " + String.join(",", pids));
			// Every call returns the same local id, which every entry and the submission set must
			// then carry.
			return "L77^^^&9.9.9&ISO";
		});
		try (XdsRegistryStandIn repository = new XdsRegistryStandIn(0)) {
			xdmImport.importAllSubsets(media.getPath(), new SoapEndpoint(repository.url(), null), null, new STLSoapSysOut());

			// A single call for the single subset: the source record target id and the patient id
			// from XdmMedia's metadata, with the author institution as the only pid.
			assertEquals(List.of("4711^^^&1.2.40.1&ISO P1^^^&1.2.3&ISO Clinic A^^^^^^^^^1.2.3.4"), asked);
			assertEquals(1, repository.requests.size());
			assertEquals(2, repository.documents.size());
			Element pnr = repository.requests.get(0);
			NodeList eos = pnr.getElementsByTagNameNS(RIM, "ExtrinsicObject");
			assertEquals(2, eos.getLength());
			NodeList documents = pnr.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "Document");
			assertEquals(2, documents.getLength());
			for (int i = 0; i < eos.getLength(); i++) {
				Element eo = (Element) eos.item(i);
				assertEquals("L77^^^&9.9.9&ISO", identifier(eo, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427"));
				// Each ExtrinsicObject is paired by position with the Document element that
				// carries the same id.
				assertEquals(((Element) documents.item(i)).getAttribute("id"), eo.getAttribute("id"));
				NodeList slots = eo.getElementsByTagNameNS(RIM, "Slot");
				for (int s = 0; s < slots.getLength(); s++) {
					// No slot named URI may appear, since file names on the media must not reach
					// the submission.
					assertTrue(!"URI".equals(((Element) slots.item(s)).getAttribute("name")), "no media file names in the submission");
				}
			}
			// Only the first document's content is compared, after decoding it from the base64
			// text of its Document element.
			assertArrayEquals("<report>one</report>".getBytes(StandardCharsets.UTF_8),
					Base64.getDecoder().decode(documents.item(0).getTextContent()));
			Element submissionSet = (Element) pnr.getElementsByTagNameNS(RIM, "RegistryPackage").item(0);
			assertEquals("L77^^^&9.9.9&ISO", identifier(submissionSet, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446"));
			assertEquals("1.2.3.100", identifier(submissionSet, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8"));

			// the same media again: the registry refuses the submission set it holds, the import fails
			assertThrows(Exception.class,
					() -> xdmImport.importAllSubsets(media.getPath(), new SoapEndpoint(repository.url(), null), null, new STLSoapSysOut()));
		}
	}

	@Test
	public void changedDocumentOnTheMediaIsRefused() throws Exception {
		File media = new File(tmp, "media");
		XdmMedia.export(media, tmp);
		// Overwrites the second document after export, so readSubsets must throw an exception
		// whose message names that file.
		Files.write(new File(media, "IHE_XDM/SUBSET01/DOC00002.XML").toPath(), "<letter>changed</letter>".getBytes(StandardCharsets.UTF_8));
		XdmImportException e = assertThrows(XdmImportException.class, () -> new XdmImport().readSubsets(media.getPath()));
		assertTrue(e.getMessage().contains("DOC00002.XML"), e.getMessage());
		assertThrows(XdmImportException.class, () -> new XdmImport().readSubsets(tmp.getPath() + File.separator + "none"));
	}

	/**
	 * Returns the value of the first ExternalIdentifier under object with the given scheme, or
	 * null when none matches; getElementsByTagNameNS searches all descendants, not only direct
	 * children.
	 */
	private static String identifier(Element object, String scheme) {
		NodeList eis = object.getElementsByTagNameNS(RIM, "ExternalIdentifier");
		for (int i = 0; i < eis.getLength(); i++) {
			Element ei = (Element) eis.item(i);
			if (scheme.equals(ei.getAttribute("identificationScheme"))) {
				return ei.getAttribute("value");
			}
		}
		return null;
	}
}
