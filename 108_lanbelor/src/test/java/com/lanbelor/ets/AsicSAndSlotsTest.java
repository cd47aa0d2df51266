/*
 * Round-trips an ASiC-S container through the creator/reader pair and through the streaming
 * writer/reader pair, checking that document and signature bytes come back unchanged. The second
 * test stores a compressed, base64 timestamp token in XDS slot values split into chunks, reads it
 * back, and passes token info for two documents through a retrieve response's slot list.
 */
package com.lanbelor.ets;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ets.etsi.asic.asic_s.ASIC_SCreator;
import com.lanbelor.ets.etsi.asic.asic_s.ASIC_SReader;
import com.lanbelor.ets.etsi.asic.io.AsicSReaderStream;
import com.lanbelor.ets.etsi.asic.io.AsicSWriterStream;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.parser.obj.XdsDoc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ASiC-S containers written and read back, and the signature token kept in XDS slots of at most 252
 * characters.
 */
class AsicSAndSlotsTest {

	private final STL log = new STLSoap();

	@Test
	void asicSContainerRoundTrip() throws Exception {
		byte[] doc = "<ClinicalDocument>asic</ClinicalDocument>".getBytes(StandardCharsets.UTF_8);
		// Arbitrary fixed bytes; the container only has to carry them back unchanged.
		byte[] sig = { 0x30, 0x03, 0x02, 0x01, 0x07 };
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The creator answers the number of document bytes it wrote, so this must equal the input
		// length.
		assertEquals(doc.length, new ASIC_SCreator().createAsic_S(new ByteArrayInputStream(doc), zip, "text/xml", sig, 1024, 9, log));

		ASIC_SReader reader = new ASIC_SReader();
		try (InputStream in = reader.getSignedDataInputStream(new ByteArrayInputStream(zip.toByteArray()), log)) {
			assertArrayEquals(doc, in.readAllBytes());
		}
		// The signature is fetched only after the data stream has been read and closed.
		assertArrayEquals(sig, reader.geteSignature());

		ByteArrayOutputStream zip2 = new ByteArrayOutputStream();
		AsicSWriterStream writer = new AsicSWriterStream(new ByteArrayInputStream(doc), zip2, "text/xml", sig, 1024, 0, log);
		assertTrue(writer.isSignatureIncluded());
		AsicSReaderStream stream = new AsicSReaderStream();
		try (InputStream in = stream.getSignedDataInputStream(new ByteArrayInputStream(zip2.toByteArray()), log)) {
			assertArrayEquals(doc, in.readAllBytes());
		}
		assertArrayEquals(sig, stream.getESignature());
	}

	@Test
	void tokenSurvivesTheSlotChunksAndTheResponseSlotList() throws Exception {
		byte[] token = new byte[3000];
		// Random bytes from a fixed seed barely compress, so the base64 text is far longer than
		// one 252-character slot value and has to be split, as the next assertion checks.
		new Random(7).nextBytes(token);
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		d.setXmlStandalone(true);
		Element eo = d.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ExtrinsicObject");
		eo.setAttribute("id", "Document01");
		d.appendChild(eo);
		XdsDoc xdsDoc = new XdsDoc(eo);
		XdsESignature es = new XdsESignature(log);

		String compressed = es.addCompressedBase64TokenToXdsMetadata(token, xdsDoc);
		assertTrue(compressed.length() > 252);
		// Each stored chunk may exceed 252 characters by at most 3.
		for (String v : XdsDoc.T_TsToken.read(xdsDoc, true).value())
			assertTrue(v.length() <= 252 + 3, v);
		// Adding the token a second time replaces the slot values, so reading still gives exactly
		// the first compressed string.
		es.addCompressedBase64TokenToXdsMetadata(token, xdsDoc);
		assertEquals(compressed, es.readESStringValue(xdsDoc));
		assertArrayEquals(token, es.readCompressedTokenBase64(es.readESStringValue(xdsDoc)));

		Document rsp = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = rsp.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:RetrieveDocumentSetResponse");
		rsp.appendChild(root);
		root.appendChild(rsp.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "rs:RegistryResponse"));
		es.appendRetrieveResponseXmlWithResponseSlotList(rsp, new StringBuffer(es.createTokenInfo("1.2.3", compressed)), XdsDoc.T_TsTokenInfo.getId(), false);
		es.appendRetrieveResponseXmlWithResponseSlotList(rsp, new StringBuffer(es.createTokenInfo("4.5.6", "QUJD")), XdsDoc.T_TsTokenInfo.getId(), true);
		// Both append calls write into the same response's slot list, and the map is keyed by the
		// unique id given to createTokenInfo.
		HashMap<String, String[]> infos = es.readTokenInfoSlotFromResponseSlotList(root);
		assertEquals(compressed, infos.get("1.2.3")[0]);
		assertEquals("QUJD", infos.get("4.5.6")[0]);
	}
}
