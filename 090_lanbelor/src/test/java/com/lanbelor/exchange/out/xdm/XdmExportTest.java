/*
 * Checks XdmExport's media layout through the zip it produces. XdmMedia.export writes the first
 * subset, a second export to the same root adds another, and zipXdm packs the root. The test then
 * reads every zip entry into a map by name and checks the index page, the document files and the
 * first subset's METADATA.XML. slot and identifier are lookup helpers that XdmSubsetCreatorTest
 * also uses.
 */
package com.lanbelor.exchange.out.xdm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.exchange.XdmMedia;
import com.lanbelor.xds.util.DocumentHashCreator;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdmExportTest {

	@TempDir
	File tmp;

	@Test
	public void exportsSubsetsWithIndexMetadataAndDocumentsAndZipsThem() throws Exception {
		File root = new File(tmp, "media");
		XdmMedia.export(root, tmp);
		// a second export to the same media adds SUBSET02 and its row to the index
		new XdmExport().exportSubmission(null, root.getPath(), new XdmSubset[] {XdmMedia.subset(tmp, "1.2.3.200", "note.txt", "plain")}, null);

		// The zip is written to tmp, outside the media root it packs.
		File zip = new File(tmp, "media.zip");
		new XdmExport().zipXdm(root.getPath(), zip.getPath());
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			// Loops until getNextEntry returns null; readAllBytes reads only the current entry's
			// data.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.put(e.getName(), in.readAllBytes());
			}
		}
		assertTrue(entries.containsKey("README.TXT"));
		assertTrue(entries.containsKey("metadata.xsl"));
		String index = new String(entries.get("INDEX.HTM"), StandardCharsets.UTF_8);
		// The index shows the XdmExportAuthor name and the source record target data from
		// XdmMedia: Doe^John as John Doe, M as Male, and the birth date 19700101.
		assertTrue(index.contains("Dr. Anna Smith") && index.contains("John Doe") && index.contains("Male") && index.contains("19700101"), index);
		assertTrue(index.contains("IHE_XDM/SUBSET01/METADATA.XML") && index.contains("IHE_XDM/SUBSET02/METADATA.XML"));
		assertTrue(index.endsWith("</body></html>"));
		// Documents are renamed DOC0000n, numbered within each subset, with the upper-cased
		// extension of the original name: report.xml becomes DOC00001.XML, and note.txt in
		// SUBSET02 becomes DOC00001.TXT.
		assertArrayEquals("<report>one</report>".getBytes(StandardCharsets.UTF_8), entries.get("IHE_XDM/SUBSET01/DOC00001.XML"));
		assertArrayEquals("<letter>two</letter>".getBytes(StandardCharsets.UTF_8), entries.get("IHE_XDM/SUBSET01/DOC00002.XML"));
		assertArrayEquals("plain".getBytes(StandardCharsets.UTF_8), entries.get("IHE_XDM/SUBSET02/DOC00001.TXT"));

		// METADATA.XML: the submission in ebRIM 3.0 with the stylesheet, file names on the media, hash and size
		String text = new String(entries.get("IHE_XDM/SUBSET01/METADATA.XML"), StandardCharsets.UTF_8);
		// The stylesheet path goes up two directories from IHE_XDM/SUBSET01 to the media root,
		// where metadata.xsl lies.
		assertTrue(text.contains("<?xml-stylesheet type=\"text/xsl\" href=\"../../metadata.xsl\"?>"));
		Document metadata = new XmlReader().read(entries.get("IHE_XDM/SUBSET01/METADATA.XML"));
		assertEquals("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", metadata.getDocumentElement().getNamespaceURI());
		NodeList eos = metadata.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject");
		assertEquals(2, eos.getLength());
		Element first = (Element) eos.item(0);
		assertEquals("DOC00001.XML", slot(first, "URI"));
		// 20 is the byte count of <report>one</report>: 8 for the start tag, 3 for the text and 9
		// for the end tag.
		assertEquals("20", slot(first, "size"));
		File original = new File(tmp, "report.xml");
		// The expected hash comes from DocumentHashCreator over the file XdmMedia wrote before the
		// export.
		assertEquals(DocumentHashCreator.createHash(original), slot(first, "hash"));
		assertEquals(XdmMedia.PATIENT, identifier(first, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427"));
	}

	@Test
	public void exportWithoutSubsetsFails() {
		// An empty subset array must throw XdmStructuralException.
		assertThrows(XdmStructuralException.class, () -> new XdmExport().exportSubmission(null, tmp.getPath(), new XdmSubset[0], null));
	}

	/**
	 * Returns the text of the first Value under the first Slot called name, in any namespace, or
	 * null when no slot matches.
	 */
	static String slot(Element object, String name) {
		NodeList slots = object.getElementsByTagNameNS("*", "Slot");
		for (int i = 0; i < slots.getLength(); i++) {
			Element slot = (Element) slots.item(i);
			if (name.equals(slot.getAttribute("name"))) {
				return slot.getElementsByTagNameNS("*", "Value").item(0).getTextContent();
			}
		}
		return null;
	}

	/**
	 * Like the helper in XdmImportTest, but it matches ExternalIdentifier in any namespace; it
	 * returns the first match's value, or null.
	 */
	static String identifier(Element object, String scheme) {
		NodeList eis = object.getElementsByTagNameNS("*", "ExternalIdentifier");
		for (int i = 0; i < eis.getLength(); i++) {
			Element ei = (Element) eis.item(i);
			if (scheme.equals(ei.getAttribute("identificationScheme"))) {
				return ei.getAttribute("value");
			}
		}
		return null;
	}
}
