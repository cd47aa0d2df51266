/*
 * Exercises parsing and formatting of composite patient identifiers, whose patient ID, namespace,
 * domain root and domain type are separated by carets and ampersands, and the generator of new
 * patient IDs.
 */
package com.lanbelor.ehr.base.mapper.hl7;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.translog.log.msg.STLSysOut;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class Hl7PatIdTest {

	@Test
	void xdsAndNamespacePatientIdsParseAndFormat() throws Exception {
		Hl7PatId id = Hl7PatId.createHl7PatIdFromXdsPatID("4711^^^&1.2.3&ISO");
		assertEquals("4711", id.getPatId());
		assertEquals("1.2.3", id.getDomainId());
		assertEquals("4711^^^&1.2.3&ISO", id.createXdsPatId());
		// A domain given without ampersands still comes back with the domain type ISO.
		assertEquals("ISO", Hl7PatId.createHl7PatIdFromXdsPatID("4711^^^1.2.3").getDomainType());

		Hl7PatId ns = Hl7PatId.createHl7PatIdFromNameSpacePatID("4711^^^HOSP&1.2.3&ISO");
		assertEquals("HOSP", ns.getNameSpace());
		assertEquals("4711^^^HOSP&1.2.3&ISO", ns.createBestPatId());
		assertEquals("HOSP", ns.createPix().getDomain().getAuthNamespaceID());
		// A namespace identifier whose type part is empty is refused.
		assertThrows(Exception.class, () -> Hl7PatId.createHl7PatIdFromNameSpacePatID("4711^^^&1.2.3&"));
		// An XDS ID without its type part fails validation.
		assertThrows(Exception.class, () -> Hl7PatId.validateXdsPID("4711^^^&1.2.3", "test"));
	}

	@Test
	void newPatientIdsAreUniqueAndFitTheirLength() throws Exception {
		STLSysOut log = new STLSysOut();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 150; i++) {
			String id = Hl7PatIDCreator.createNewPatID("HEX,001,2,15", log);
			assertTrue(id.length() <= 15, id);
			assertTrue(id.matches("[0-9A-Z]+"), id);
			ids.add(id);
		}
		assertEquals(150, ids.size());
		// 100 in base 36 is 2*36+28, and digit 28 after 0-9 and A-Z is S, which gives "2S".
		assertEquals("2S", Hl7PatIDCreator.toHarryHEX(36, 100));
		assertThrows(Exception.class, () -> Hl7PatIDCreator.createNewPatID("LONG,001.,2", log));
	}
}
