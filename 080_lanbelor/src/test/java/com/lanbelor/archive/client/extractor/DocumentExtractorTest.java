/*
 * Checks how DocumentExtractor maps a search result element and a file element to
 * DocumentMetadata, what CSV record that metadata writes, and how dates are converted to UTC text
 * and day bounds.
 */
package com.lanbelor.archive.client.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.archive.client.DocumentMetadata;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * An archive search result mapped to DocumentMetadata, and its CSV record.
 */
class DocumentExtractorTest {

	/**
	 * Wraps the fragment in an ns2 root element so that sibling elements parse as one document,
	 * and returns that root.
	 */
	static Element element(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(("<ns2:x xmlns:ns2=\"http://www.icoserve.com/types\">" + xml + "</ns2:x>")
				.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/**
	 * A result with a description, a creation time, two keywords (one with a field name the
	 * mapping ignores), a patient and a visit.
	 */
	static String result(String created) {
		return "<ns2:document><ns2:description>Labor</ns2:description><ns2:documentCreatedWhen>" + created + "</ns2:documentCreatedWhen></ns2:document>"
				+ "<ns2:keywordInformations><ns2:fieldTypeName>DokumentBereich</ns2:fieldTypeName><ns2:keywordPath>Innere</ns2:keywordPath></ns2:keywordInformations>"
				+ "<ns2:keywordInformations><ns2:fieldTypeName>Unbekannt</ns2:fieldTypeName><ns2:keywordPath>x</ns2:keywordPath></ns2:keywordInformations>"
				+ "<ns2:patient><ns2:patientId>P-7</ns2:patientId><ns2:lastName>Muster</ns2:lastName><ns2:sex>F</ns2:sex></ns2:patient>"
				+ "<ns2:visit><ns2:visitId>V-1</ns2:visitId></ns2:visit>";
	}

	/**
	 * mimeType and extension are joined as "application/pdf", and fileName and extension as
	 * "lab.pdf".
	 */
	static final String FILE = "<ns2:id>file-9</ns2:id><ns2:fileName>lab</ns2:fileName><ns2:mimeType>application</ns2:mimeType><ns2:extension>.pdf</ns2:extension>";

	@Test
	void mapsAGenericFileResultAndWritesItsCsvRecord() throws Exception {
		DocumentMetadata m = DocumentExtractor.extractGenericDocumentMetadata(element(result("2024-02-29T12:00:00Z")), element(FILE));
		assertNull(m.getException());
		assertEquals("application/pdf", m.getMimeType());
		assertEquals("lab.pdf", m.getFilePath());
		assertEquals("Innere", m.getDocumentSector());
		// DokumentBereich fills the sector; with no DokumentTyp keyword the document type stays
		// null.
		assertNull(m.getDocumentType());

		StringWriter csv = new StringWriter();
		try (CSVPrinter printer = new CSVPrinter(csv, CSVFormat.DEFAULT)) {
			m.writeRecord(printer);
		}
		// One record per metadata; the creation time 2024-02-29T12:00:00Z appears as "20240229",
		// and empty fields are written as empty columns.
		assertEquals(",,P-7,V-1,,20240229,,DEFAULT,lab.pdf,Innere,,Labor,,Muster,,,F,,application/pdf,file-9,", csv.toString().trim());
	}

	@Test
	void aDateWithoutOffsetLeavesOnlyTheFileIdAndTheException() throws Exception {
		// Without a zone offset the creation time can't be mapped. The metadata then keeps the
		// exception and the file id, and the patient fields stay unset.
		DocumentMetadata m = DocumentExtractor.extractGenericDocumentMetadata(element(result("2024-02-29T12:00:00")), element(FILE));
		assertNotNull(m.getException());
		assertEquals("file-9", m.getFileId());
		assertNull(m.getPatientId());
	}

	@Test
	void convertsDatesToUtcAndDayBounds() throws Exception {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
		c.clear();
		// Month 0 is January, so 01:30 at GMT+02:00 on 1 January 2024 is 23:30 UTC on 31 December
		// 2023, written as yyyyMMddHHmmss.
		c.set(2024, 0, 1, 1, 30, 0);
		assertEquals("20231231233000", DocumentExtractor.convertDate(c));
		// With false, the day becomes its last nanosecond; characters 11 to 29 of the text hold
		// that time.
		assertEquals("23:59:59.999999999", ConversionUtils.toString(java.time.LocalDate.of(2024, 5, 6), false).substring(11, 29));
	}
}
