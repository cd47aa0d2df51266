/*
 * Checks that DtoBytealizer turns an order with two child items and one additional-data entry into
 * bytes and back into an equal DTO.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.nongwtcompliantdtoserialization.DtoBytealizer;

class DtoBytealizerTest {

	@Test
	void dtoWithChildrenRoundTripsThroughBytes() throws Exception {
		ClientDtoBase order = TestDtos.order("A", 3);
		order.addChild(0, TestDtos.item("first"));
		// Both items go into child slot 0, so they form one list in the order added, and index 1
		// is "second".
		order.addChild(0, TestDtos.item("second"));
		order.addAdditionalData("k", "v");

		ClientDtoBase back = DtoBytealizer.fromBytes(DtoBytealizer.toBytes(order));

		assertTrue(order.equalsDto(back));
		assertEquals("v", back.getAdditionalData("k"));
		List<?> items = (List<?>) back.getChildParent(0);
		assertEquals(2, items.size());
		ClientDtoBase second = (ClientDtoBase) items.get(1);
		assertEquals("second", second.getValue(0));
		// the back link to the parent is rebuilt on reading
		assertSame(back, second.getParentDto());
	}
}
