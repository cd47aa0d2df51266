/*
 * Exercises export of DTOs to XML. An order with one child item goes through Dto2Xml with null
 * values left out, and the test checks element names, value attributes, the text round trip
 * through readXml and xmlToString, and the attribute layout written as bytes by writeXml. The
 * second test sets the global spiritEncoding property around one export, then puts back its
 * earlier value or clears it, so later tests see it unchanged.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.xml.Dto2Xml;

class Dto2XmlTest {

	@Test
	void exportsFieldsAndChildren() throws Exception {
		ClientDtoBase order = TestDtos.order("A&B", 5);
		order.addChild(0, TestDtos.item("first"));

		Dto2Xml d2x = new Dto2Xml();
		// With null export off, the unset born field (index 2) gets no element, so the XML must
		// not contain a born tag.
		d2x.setExportNullValues(false);
		Document doc = d2x.createDtoXml(order, true);
		String xml = Dto2Xml.xmlToString(doc);

		assertEquals("Order", doc.getDocumentElement().getNodeName());
		assertTrue(xml.contains("<count value=\"5\"/>"), xml);
		assertFalse(xml.contains("<born"), xml);
		assertTrue(xml.contains("<text value=\"first\"/>"), xml);
		// the round trip through readXml gives the same document
		Document back = Dto2Xml.readXml(new java.io.ByteArrayInputStream(xml.getBytes()));
		assertEquals(xml, Dto2Xml.xmlToString(back));
		// the value as given, escaped once
		assertEquals("A&B", ((org.w3c.dom.Element) back.getElementsByTagName("name").item(0)).getAttribute("value"));

		// fields as attributes of the dto's element
		Document attributes = new Dto2Xml(false, false, false, true).createDtoXml(TestDtos.order("<Müller>", 1), false);
		// The document goes out through writeXml and comes back from its bytes, so the umlaut and
		// the angle brackets have to survive both the encoding and the escaping.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		Dto2Xml.writeXml(attributes, out);
		back = Dto2Xml.readXml(new java.io.ByteArrayInputStream(out.toByteArray()));
		assertEquals("<Müller>", back.getDocumentElement().getAttribute("name"));
	}

	@Test
	void xmlStringKeepsTextInTheConfiguredEncoding() throws Exception {
		// Kept so the finally block can restore the property, which the whole JVM shares.
		String encoding = System.getProperty("spiritEncoding");
		System.setProperty("spiritEncoding", "ISO-8859-1");
		try {
			Document doc = new Dto2Xml().createDtoXml(TestDtos.order("Müller", 1), false);
			assertTrue(Dto2Xml.xmlToString(doc).contains("<name value=\"Müller\"/>"), Dto2Xml.xmlToString(doc));
		} finally {
			if (encoding == null)
				System.clearProperty("spiritEncoding");
			else
				System.setProperty("spiritEncoding", encoding);
		}
	}
}
