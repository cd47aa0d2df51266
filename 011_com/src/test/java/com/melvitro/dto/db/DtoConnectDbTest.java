/*
 * Runs against the database of DtoTestDS through DtoConnect, using CDMOrderDto rows tagged with a
 * random lpid so each run finds only its own rows. The first test inserts two orders, reads them
 * in blocks of one with SQLInit and SQLMore, fetches all of them with DtoSqlFetcher, updates one
 * by primary key, counts with a filter of two conditions, and deletes both. The second test opens
 * a transaction for each case and registers a DBCommitRollbackHandler on a transaction instance,
 * with or without a recorded exception. It runs the handler's FINALIZE callback and then expects
 * only the row of the case without an exception to remain.
 */
package com.melvitro.dto.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.cdm.CDMOrderDtoHandle;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.susi.DBCommitRollbackHandler;
import com.melvitro.dto.susi.DtoDSService;

/**
 * DTO rows written to and read from the local PostgreSQL database (cs/DtosBase.xml).
 */
class DtoConnectDbTest {

	/**
	 * Only lpid and status vary; the order id is built from lpid, and type and timestamp are
	 * fixed.
	 */
	private static CDMOrderDto order(String lpid, int status) {
		CDMOrderDto dto = new CDMOrderDto();
		dto.setOrderid("o-" + lpid);
		dto.setLpid(lpid);
		dto.setStatus(status);
		dto.setType(1);
		dto.setTimestamp(new Date(1700000000000L));
		return dto;
	}

	/**
	 * Builds a filter over one relation with the single condition lpid = value; both tests call it
	 * on an opened connection.
	 */
	private static ArrayList<CDMOrderDto> byLpid(DtoConnect c, String lpid) throws Exception {
		Filter f = new Filter(c.dsService(), c.stl());
		f.createFetchResultAndRelation(new CDMOrderDtoHandle()).createANDFilterGroup(new FilterValue(CDMOrderDto.Lpid, "=", lpid));
		return new DtoSqlFetcher<CDMOrderDto>(c, f).all();
	}

	@Test
	void insertSearchUpdateCountDelete() throws Exception {
		DtoDSService ds = DtoTestDS.service(true);
		DtoConnect c = new DtoConnect(ds, DtoTestDS.stl());
		c.open();
		try {
			String lpid = UUID.randomUUID().toString();
			CDMOrderDto a = order(lpid, 1);
			// insert returns the row count and fills the generated id into the DTO.
			assertEquals(1, c.insert(a, new CDMOrderDtoHandle()));
			assertNotNull(a.getId(), "key generated on insert");
			c.insert(order(lpid, 2), new CDMOrderDtoHandle());
			Filter block = new Filter(ds, c.stl());
			// With a fetch size of 1, the first SQLMore block holds one of the two matching rows.
			block.setFetchDTORows(1);
			block.createFetchResultAndRelation(new CDMOrderDtoHandle()).createANDFilterGroup(new FilterValue(CDMOrderDto.Lpid, "=", lpid));
			c.SQLInit(block);
			assertEquals(1, c.SQLMore().getRootDataV().size(), "a block holds the fetch size");
			// Ends the block read before the next statement runs on the same connection.
			c.closeQuery();

			ArrayList<CDMOrderDto> found = byLpid(c, lpid);
			assertEquals(2, found.size());
			// The filter adds no ORDER BY, so the row order is not fixed and the inserted DTO is
			// picked by its id.
			CDMOrderDto read = found.get(0).getId().equals(a.getId()) ? found.get(0) : found.get(1);
			assertEquals(new Date(1700000000000L), read.getTimestamp());
			// A DTO freshly read from the database carries no modified mark.
			assertFalse(read.isDtoModified());

			read.setStatus(5);
			assertEquals(1, c.updateWithPk(read, new CDMOrderDtoHandle()));
			Filter count = new Filter(ds, c.stl());
			// setANDValue adds status = 5 to the same AND group, so the count needs lpid and
			// status to match together.
			count.createFetchResultAndRelation(new CDMOrderDtoHandle()).createANDFilterGroup(new FilterValue(CDMOrderDto.Lpid, "=", lpid))
					.setANDValue(new FilterValue(CDMOrderDto.Status, "=", 5));
			assertEquals(1, c.count(count, new CDMOrderDtoHandle()));

			// Deletes by the keys of both DTOs read, which gives 2.
			assertEquals(2, c.deleteWithPks(found, new CDMOrderDtoHandle()));
			assertEquals(0, byLpid(c, lpid).size());
		} finally {
			c.close();
		}
	}

	@Test
	void commitRollbackHandlerEndsTheTransaction() throws Exception {
		DtoDSService ds = DtoTestDS.service(true);
		STL stl = DtoTestDS.stl();
		String lpid = UUID.randomUUID().toString();
		// The failing case runs first; status 9 marks the row that must vanish and status 0 the
		// row that must stay.
		for (boolean failed : new boolean[] {true, false}) {
			DtoConnect c = new DtoConnect(ds, stl);
			c.openTransaction();
			c.insert(order(lpid, failed ? 9 : 0), new CDMOrderDtoHandle());
			SusiTransactionInstanceImpl<SusiTransactionData> trans = new SusiTransactionInstanceImpl<SusiTransactionData>(stl, null);
			trans.transaction(new SusiTransactionImpl());
			// With an exception recorded, the FINALIZE callback must roll back; without one, the
			// insert must be committed.
			if (failed) trans.exceptions().add(new SException(SExceptionInfo.UnexpectedError, "test"));
			new DBCommitRollbackHandler(c).addCommitRollbackCallBack(trans);
			// Registration adds exactly one FINALIZE callback.
			assertEquals(1, trans.additionalCallBacks("FINALIZE").size());
			((DBCommitRollbackHandler) trans.additionalCallBacks("FINALIZE").get(0)).execute(trans);
			// Whether it commits or rolls back, the callback leaves the connection closed.
			assertFalse(c.connectionOpen());
		}
		DtoConnect c = new DtoConnect(ds, stl);
		c.open();
		try {
			ArrayList<CDMOrderDto> left = byLpid(c, lpid);
			assertEquals(1, left.size(), "the failed transaction's row is rolled back");
			assertEquals(0, left.get(0).getStatusIntValue());
			// Removes the committed row, so the random lpid leaves nothing behind.
			c.deleteWithPks(left, new CDMOrderDtoHandle());
		} finally {
			c.close();
		}
	}
}
