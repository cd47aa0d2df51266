package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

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

		order.addChild(0, item);

		assertEquals(List.of(item), order.getChildParent(0));
		// adding the child sets the order as the item's parent
		assertSame(order, item.getParentDto());
		assertSame(order, item.getParentDto(TestDtos.ORDER));
		assertEquals("A, 2", order.toStringNotNullValues().toString());
	}

	@Test
	void equalsDtoSkipsTemplateTagsAndBlankStrings() throws Exception {
		ClientDtoBase a = TestDtos.order("A", 1);
		ClientDtoBase b = TestDtos.order("A", 2);
		assertFalse(a.equalsDto(b));
		ClientDtoBase skipCount = TestDtos.order(null, 0);
		assertTrue(a.equalsDto(b, skipCount));

		ClientDtoBase blank = TestDtos.order(" ", 1);
		ClientDtoBase none = TestDtos.order(null, 1);
		assertFalse(blank.equalsDto(none));
		assertTrue(blank.equalsDto(none, true));
	}
}
