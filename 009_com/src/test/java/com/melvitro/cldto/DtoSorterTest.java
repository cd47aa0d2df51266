/*
 * Checks how DtoSorter orders order DTOs by a field index, with and without the ascending flag,
 * and how it orders DtoSortableObject wrappers by a value inside the wrapped DTO's child.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldto.base.DtoSorter;

class DtoSorterTest {

	/**
	 * Reduces each DTO to its field 0 (the name), so a sorted list compares as a plain list.
	 */
	static List<Object> names(List<ClientDtoBase> l) {
		List<Object> r = new ArrayList<>();
		for (ClientDtoBase d : l)
			r.add(d.getValue(0));
		return r;
	}

	@Test
	void sortsByFieldDescendingByDefaultIgnoringCase() throws Exception {
		List<ClientDtoBase> l = new ArrayList<>(List.of(TestDtos.order("b", 1), TestDtos.order("C", 2), TestDtos.order("a", 3)));
		// Descending and case-blind gives C, b, a; a plain code-point order would put the capital
		// C last.
		l.sort(new DtoSorter(0));
		assertEquals(List.of("C", "b", "a"), names(l));
		// With false the count (field 1) sorts ascending: counts 1, 2 and 3 belong to b, C and a.
		l.sort(new DtoSorter(1, false));
		assertEquals(List.of("b", "C", "a"), names(l));
		// a row without a count sorts before the counted ones
		l.add(TestDtos.order("none", null));
		l.sort(new DtoSorter(1, false));
		assertEquals(List.of("none", "b", "C", "a"), names(l));
	}

	@Test
	void sortsWrappersByChildValue() throws Exception {
		ClientDtoBase o1 = TestDtos.order("o1", 1), o2 = TestDtos.order("o2", 2);
		o1.addChild(0, TestDtos.item("z"));
		o2.addChild(0, TestDtos.item("m"));
		// Lambdas are enough here because each wrapper only has to hand back its DTO.
		DtoSortableObject w1 = () -> o1, w2 = () -> o2;
		List<DtoSortableObject> l = new ArrayList<>(List.of(w1, w2));
		// dtoTag 0 is the child slot, subTag 0 the item's text
		l.sort(new DtoSorter(0, 0, false));
		// Ascending on the child text, o2's "m" comes before o1's "z".
		assertEquals(List.of(w2, w1), l);
	}
}
