/*
 * Checks that a DTO wrapped in STLContentClientDto reaches the log only when its level is enabled,
 * and in which text form. KeptSTL collects the formatted entries in a list instead of printing
 * them, so the test can read back what the log produced.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.stl.STLContentClientDto;

class STLContentClientDtoTest {

	/** A log that keeps its entries. */
	static class KeptSTL extends STL {
		final List<String> entries = new ArrayList<>();

		KeptSTL(STLLevel level) {
			super(new STLShouldLog(level));
		}

		/**
		 * Each entry starts with its level, which the startsWith check relies on.
		 */
		protected void out(STLLevel level, String text, Throwable t) {
			entries.add(level + " " + text);
		}
	}

	@Test
	void dtoContentIsLoggedWithinTheLevel() throws Exception {
		ClientDtoBase order = TestDtos.order("A", 1);
		KeptSTL stl = new KeptSTL(STLLevel.DEBUG);

		stl.addContent(STLLevel.DEBUG, new STLContentClientDto(order, "Order to store"));
		// TRACE lies below the DEBUG threshold of this log, so this content must not reach out.
		stl.trace(new STLContentClientDto(order, "not logged at DEBUG"));

		assertEquals(1, stl.entries.size());
		String entry = stl.entries.get(0);
		assertTrue(entry.startsWith("DEBUG [DTO] Order to store:"), entry);
		assertTrue(entry.contains("*** name *** : 'A'"), entry);
	}
}
