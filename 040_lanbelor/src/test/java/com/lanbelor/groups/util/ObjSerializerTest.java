/*
 * Round-trips objects through the serializer's implementations. The one-argument toByteContainer
 * picks the Java object form, while the XmlEncoder form gives readable text containing "<java" and
 * is named "SunXmlSerializer". The JGroups form is checked with plain byte arrays rather than
 * containers.
 */
package com.lanbelor.groups.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjSerializerTest {

	@Test
	void objectsRoundTripThroughJavaAndXmlEncoder() throws Exception {
		ObjSerializer s = ObjSerializer.instnace();
		ArrayList<String> list = new ArrayList<String>(List.of("a", "b"));
		SerializeContainer java = s.toByteContainer(list);
		assertEquals(ObjSerializer.IMPL_JavaObject, java.getType());
		assertEquals(list, s.fromByteArr(java));

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", "value");
		SerializeContainer xml = s.toByteContainer(map, ObjSerializer.IMPL_XmlEncoder);
		assertEquals(ObjSerializer.IMPL_XmlEncoder, xml.getType());
		assertTrue(new String(xml.getB()).contains("<java"));
		assertEquals(map, s.fromByteArr(xml.getB(), xml.getType()));
		assertEquals("SunXmlSerializer", s.getSerializerName(ObjSerializer.IMPL_XmlEncoder));
		// The JGroups form has no container, so the implementation constant must be passed both
		// when writing and when reading.
		assertEquals(list, s.fromByteArr(s.toByteArr(list, ObjSerializer.IMPL_JGroups), ObjSerializer.IMPL_JGroups));
	}
}
