/*
 * Checks that HL7Types reads caret-separated XCN, XON and CX values into readers with the expected
 * fields, then checks date formatting and the conversion of attachment bytes to text; the two
 * tests share no state and need no server.
 */
package com.lanbelor.cdr.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.CXiReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.HL7Types;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XCNReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XONReader;
import com.lanbelor.cdr.transformation.engines.fhir.util.Attachment2PlainText;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The HL7 v2 data types of XDS slots and the date and attachment text helpers.
 */
public class HL7TypesAndUtilTest {

	@Test
	public void xdsSlotTypesAreRead() throws Exception {
		HL7Types types = new HL7Types();
		// The fields in order are id, family name, given name, two empty fields, prefix, three
		// empty fields and the assigning authority; the authority's &-separated subcomponents hold
		// the OID second, and that OID is what getAssigningAuthorityOID answers.
		XCNReader xcn = types.getAsXCN("4711^Autor^Alois^^^Dr.^^^&1.2.40.0.34.99.4&ISO");
		assertEquals("4711", xcn.getID());
		assertEquals("Autor", xcn.getFamilyName());
		assertEquals("Alois", xcn.getGivenName());
		assertEquals("Dr.", xcn.getPrefix());
		assertEquals("1.2.40.0.34.99.4", xcn.getAssigningAuthorityOID());
		// The name is field 1 and the identifier is field 10; the OID in field 6 is a different
		// value and must not be mistaken for the identifier.
		XONReader xon = types.getAsXON("Spital^^^^^&1.2.40.0.34.99.3&ISO^^^^1.2.40.0.34.99.3.1");
		assertEquals("Spital", xon.getName());
		assertEquals("1.2.40.0.34.99.3.1", xon.getIdentifier());
		// The id is field 1, the authority OID is the second subcomponent of field 4, and the type
		// code is field 5; the getter names are used exactly as declared.
		CXiReader cx = types.getAsCXi("2.25.1^^^&1.2.3&ISO^urn:ihe:iti:xds:2013:uniqueId");
		assertEquals("2.25.1", cx.getID_1());
		assertEquals("1.2.3", cx.getAssigningAuthorityOID_4());
		assertEquals("urn:ihe:iti:xds:2013:uniqueId", cx.getdentifierTypeCode_5());
	}

	@Test
	public void datesAndAttachmentText() throws Exception {
		// A date of only eight digits comes back as midnight with a +00:00 offset.
		assertEquals("1956-05-27T00:00:00+00:00", DateTimeUtil.format("19560527"));
		Attachment2PlainText t = new Attachment2PlainText();
		// a text type is taken as UTF-8 and handed on as JSON string text; no matching type gives an empty text
		assertEquals("\"Grüße\"", t.convert("Grüße".getBytes(StandardCharsets.UTF_8), "text/plain", Set.of("text/.*"), Set.of(), new STLSysOut()));
		// image/png matches neither the text pattern nor the PDF set, so the result is the empty
		// JSON string rather than null.
		assertEquals("\"\"", t.convert(new byte[] {1}, "image/png", Set.of("text/.*"), Set.of("application/pdf"), new STLSysOut()));
		assertNull(t.convert(new byte[0], null, Set.of("text/.*"), Set.of(), new STLSysOut()), "a failure gives null");
	}
}
