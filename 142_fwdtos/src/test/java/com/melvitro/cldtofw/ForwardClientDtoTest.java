/*
 * Checks that a ForwardDto survives serialization. The test registers the forward creator factory,
 * builds a ForwardDto through the group lookup, sets its key, creation time, active flag and one
 * property, and converts it to bytes and back. It then checks every value on the copy.
 */
package com.melvitro.cldtofw;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.base.shared.DtoGroupDict;
import com.melvitro.cldtofw.creator.DtoCreatorFacClFW;
import com.melvitro.cldtofw.forward.ForwardClientDto;
import com.melvitro.nongwtcompliantdtoserialization.DtoBytealizer;

class ForwardClientDtoTest {

	@Test
	void forwardDtoRoundTripsAndReadsItsProperties() throws Exception {
		// Registration must come first, so that the DtosFW lookup on the next line finds this
		// factory.
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
		ForwardClientDto dto = (ForwardClientDto) DtoGroupCreatorFacCl.getCreatorFac(DtoGroupDict.DtosFW).getDtoCreatorCl("ForwardDto").getNewDto();
		dto.setPk("pk1");
		dto.setCreationDateTime(1000L);
		dto.setActive(1);
		String[] none = new String[] { "" };
		// While the property is unset, the getter hands back the very default array given to it,
		// not an equal copy.
		assertSame(none, dto.getPropStrArr("ClearingForwardType", none));
		HashMap<String, String[]> props = new HashMap<String, String[]>();
		props.put("ClearingForwardType", new String[] { "XDS" });
		dto.setPropsAsMap(props);

		ForwardClientDto back = (ForwardClientDto) DtoBytealizer.fromBytes(DtoBytealizer.toBytes(dto));
		assertEquals("pk1", back.getPk());
		assertEquals(1000L, back.getCreationDateTimeLongValue());
		assertEquals(Integer.valueOf(1), back.getActive());
		assertEquals("XDS", back.getPropStrArr("ClearingForwardType", none)[0]);
	}
}
