/*
 * Checks ClientDtoBase on DTOs built by TestDtos: field values, the modified flags, child and
 * parent links, Java serialization, and equalsDto with a template and with blank strings.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;

class ClientDtoBaseTest {

	@Test
	void valuesAndChildParentLinks() throws Exception {
		ClientDtoBase order = TestDtos.order("A", 2);
		ClientDtoBase item = TestDtos.item("x");
		// no parent yet
		assertNull(item.getParentDto(TestDtos.ORDER));
		assertTrue(order.isFieldModified(1));
		assertFalse(order.isFieldModified(2));

		// Adding the item under child index 0 makes the order the item's parent.
		order.addChild(0, item);

		assertEquals(List.of(item), order.getChildParent(0));
		// adding the child sets the order as the item's parent
		assertSame(order, item.getParentDto());
		assertSame(order, item.getParentDto(TestDtos.ORDER));
		assertEquals("A, 2", order.toStringNotNullValues().toString());
	}

	@Test
	void javaSerializationKeepsValuesAndChildren() throws Exception {
		ClientDtoBase order = TestDtos.order("A", 2);
		order.addChild(0, TestDtos.item("x"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(order);
		}
		// Round trip through Java serialization. The item's parent must be the deserialized order
		// itself, not a separate copy.
		ClientDtoBase back = (ClientDtoBase) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("A, 2", back.toStringNotNullValues().toString());
		ClientDtoBase item = (ClientDtoBase) ((List<?>) back.getChildParent(0)).get(0);
		assertEquals("x", item.getValue(0));
		assertSame(back, item.getParentDto());
	}

	@Test
	void equalsDtoSkipsTemplateTagsAndBlankStrings() throws Exception {
		ClientDtoBase a = TestDtos.order("A", 1);
		ClientDtoBase b = TestDtos.order("A", 2);
		assertFalse(a.equalsDto(b));
		// Used as a template: its count of 0 and null name make equalsDto skip those fields, so a
		// and b, which differ only in count, compare equal.
		ClientDtoBase skipCount = TestDtos.order(null, 0);
		assertTrue(a.equalsDto(b, skipCount));

		ClientDtoBase blank = TestDtos.order(" ", 1);
		ClientDtoBase none = TestDtos.order(null, 1);
		assertFalse(blank.equalsDto(none));
		// With true, " " and null count as equal; without it they don't.
		assertTrue(blank.equalsDto(none, true));
	}
}
