/*
 * Covers the static registry of creator factories per DTO group. After TestDtos.register, the
 * factory is found both by the group's short index and by its name "Test", and the creators it
 * hands out build DTOs that carry the requested dict index. Looking up a group that was never
 * registered, by index or by name, must throw.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorHolderCl;
import com.melvitro.cldto.base.shared.DtoGroupDict;

class DtoGroupCreatorFacClTest {

	@Test
	void registerAndLookUpByIndexAndName() throws Exception {
		TestDtos.register();
		DtoCreatorFacCl fac = DtoGroupCreatorFacCl.getCreatorFac(TestDtos.GROUP);
		assertSame(fac, DtoGroupCreatorFacCl.getCreatorFac("Test"));
		ClientDtoBase dto = fac.getDtoCreatorCl(TestDtos.ITEM).getNewDto();
		assertEquals(TestDtos.ITEM, dto.getDtoDictIndex());

		// a holder makes its own copy of the registered factory once and keeps it
		DtoGroupCreatorHolderCl holder = new DtoGroupCreatorHolderCl();
		DtoCreatorFacCl own = holder.getCreatorFac(TestDtos.GROUP);
		// The test group's CreatorFac answers getNewDtoCreatorFacCl with a fresh instance, so the
		// holder's copy can be told apart from the registered one.
		assertNotSame(fac, own);
		assertSame(own, holder.getCreatorFac(TestDtos.GROUP));
	}

	@Test
	void unregisteredGroupFails() {
		assertThrows(Exception.class, () -> DtoGroupCreatorFacCl.getCreatorFac(DtoGroupDict.DtosPAP));
		assertThrows(Exception.class, () -> DtoGroupCreatorFacCl.getCreatorFac("NoSuchGroup"));
	}
}
