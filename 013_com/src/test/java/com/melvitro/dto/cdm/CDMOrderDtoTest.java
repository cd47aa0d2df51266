/*
 * Checks that a CDM order made by the creator factory can be inserted and found again through an
 * example whose set fields, lpid and status, become the filter. It then maps the order to its
 * client DTO and back without losing its id. The connection is closed in finally.
 */
package com.melvitro.dto.cdm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.shared.DtoInfoFacCDM;
import com.melvitro.cldtocdm.cdm.CDMOrderClientDto;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.base.mapping.ClientDtoToDto;
import com.melvitro.dto.base.mapping.DtoToClientDto;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;

/**
 * CDM orders: created by the group's creator factory, stored in and searched (by example) from the
 * local PostgreSQL database, mapped to the client DTO and back.
 */
class CDMOrderDtoTest {

	@Test
	void createStoreSearchByExampleAndMapToClientDto() throws Exception {
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		// the client group's field info, registered by its users (as CDDService does)
		DtoInfoFacCDM.getInstance();
		// The creator is looked up by group "CDM" and name "CDMOrderDto"; the cast fails if it
		// returns any other type.
		CDMOrderDto order = (CDMOrderDto) DtoGroupCreatorFac.getCreatorFac("CDM").getDtoCreator("CDMOrderDto").getNewDto();
		// A random lpid makes the example search match only this run's row, so exactly one result
		// is expected.
		String lpid = UUID.randomUUID().toString();
		order.setLpid(lpid);
		order.setBpkgh("GH:123");
		order.setStatus(2);
		order.setTimestamp(new Date(1700000000123L));
		c.open();
		try {
			c.insert(order, new CDMOrderDtoHandle());
			CDMOrderDto example = new CDMOrderDto();
			example.setLpid(lpid);
			example.setStatus(2);
			Filter f = new Filter(c.dsService(), c.stl());
			example.createFilterElement(f, null, false);
			ArrayList<CDMOrderDto> found = new DtoSqlFetcher<CDMOrderDto>(c, f).all();
			assertEquals(1, found.size());
			assertEquals("GH:123", found.get(0).getBpkgh());
			// The timestamp carries milliseconds (1700000000123), and the test expects them to
			// survive the database round trip.
			assertEquals(new Date(1700000000123L), found.get(0).getTimestamp());

			ClientDtoBase client = DtoToClientDto.convert(found.get(0), false);
			assertInstanceOf(CDMOrderClientDto.class, client);
			assertEquals(lpid, client.getValue(CDMOrderClientDto.Lpid));
			DtoBase back = ClientDtoToDto.convert(client);
			assertInstanceOf(CDMOrderDto.class, back);
			// The converted-back object must be a CDMOrderDto with the inserted order's id, since
			// it then serves as the key for the delete.
			assertEquals(order.getId(), ((CDMOrderDto) back).getId());
			c.deleteWithPk(back, new CDMOrderDtoHandle());
		} finally {
			c.close();
		}
	}
}
