/*
 * Runs three independent tests of the forward-queue plugin: a database query built the way the
 * queue handler builds it, checked against two inserted rows and mapped to the client DTO; the
 * rewrite of a stored SOAP data file into length-prefixed parts; and the in-memory mock service's
 * filter and delete. Only the first test uses the database. It opens its own connection and
 * removes its rows in a finally block; the other two tests need only new objects.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.datafileupdater.DataFileUpdater;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.server.EhrRS_ForwardQueueMockImpl;
import com.melvitro.cldtofw.creator.DtoCreatorFacClFW;
import com.melvitro.cldtofw.forward.ForwardClientDto;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.base.mapping.DtoToClientDto;
import com.melvitro.dto.creator.DtoCreatorFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The forward-queue plugin's jobs that need no ehr base configuration: the queue query on table pfw with the
 * handler's field numbers (local PostgreSQL, 142_fwdtos sql/fw.sql), the SOAP data file rewrite and the in-memory mock.
 */
class ForwardQueueTest {

	@Test
	void filterQueryFieldsSelectTheQueuedForwardAndMapToTheClientDto() throws Exception {
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		// The server and client creator factories are registered, and the info singleton is
		// touched, before any row is inserted or converted below.
		DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
		DtoInfoFacFW.getInstance();
		// A random group keeps this run's rows apart from every other row in the table, so the
		// group condition below sees only the two inserted here.
		String group = "grp-" + UUID.randomUUID();
		ForwardDto waiting = new ForwardDto();
		waiting.setForwardGroup(group);
		waiting.setActive(1);
		waiting.setOrderStatus("ERROR");
		waiting.setRetry(3);
		waiting.setDestination("http://localhost:8090/xds");
		waiting.setDataFile("<soap/>".getBytes(StandardCharsets.UTF_8));
		// This row matches the first in group, status and retry but is inactive and has no
		// destination or data file, so the conditions must drop it for the single hit asserted
		// below.
		ForwardDto done = new ForwardDto();
		done.setForwardGroup(group);
		done.setActive(0);
		done.setOrderStatus("ERROR");
		done.setRetry(3);
		c.open();
		try {
			c.insert(waiting, new ForwardDtoHandle());
			c.insert(done, new ForwardDtoHandle());

			// as ForwardQueueHandler.queueFilterQuery: without data file (15) and props (24)
			ForwardDtoHandle handle = new ForwardDtoHandle();
			handle.addAllToTmpReturnFields();
			handle.removeFromTmpReturnFields(15);
			handle.removeFromTmpReturnFields(24);
			Filter filter = new Filter(c.dsService(), c.stl());
			FilterElement fe = filter.createFetchResultAndRelation(handle);
			// Orders by the same field the group condition uses; with one hit the order itself is
			// never checked.
			fe.createOrderBy(9, true);
			FilterGroup g = fe.createANDFilterGroup(new FilterValue(9, "=", group));
			g.setANDValue(new FilterValue(25, "=", 1));
			g.setANDValue(new FilterValue(13, "=", "ERROR"));
			g.setANDValue(new FilterValue(22, "IS", null));
			g.setANDValue(new FilterValue(11, "=", 3));
			// Fetches all matching rows as one list through the filter built above.
			ArrayList<ForwardDto> found = new DtoSqlFetcher<ForwardDto>(c, filter).all();

			// Only the active row remains; the inactive row with the same group is filtered out.
			assertEquals(1, found.size());
			ForwardClientDto client = (ForwardClientDto) DtoToClientDto.convert(found.get(0), false);
			assertEquals(waiting.getPk(), client.getPk());
			assertEquals(group, client.getForwardGroup());
			assertEquals(Integer.valueOf(1), client.getActive());
			assertEquals(Integer.valueOf(3), client.getRetry());
			assertEquals("http://localhost:8090/xds", client.getDestination());
			// The data file was set on insert, but its field was removed from the return fields,
			// so the client DTO carries null.
			assertEquals(null, client.getDataFile());
		} finally {
			// Both rows are deleted by the primary keys set on insert, even when an assertion
			// failed, and the connection is closed last.
			c.deleteWithPk(waiting, new ForwardDtoHandle());
			c.deleteWithPk(done, new ForwardDtoHandle());
			c.close();
		}
	}

	@Test
	void soapDataFileIsRewrittenWithLengthPrefixesAndNewContentLength() throws Exception {
		// A properties XML header followed directly by the SOAP envelope, with a Content-Length
		// that does not fit the body.
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><properties><entry key=\"SOAPAction\">urn:x</entry>"
				+ "<entry key=\"Content-Length\">999</entry></properties>";
		// The ä is two bytes in UTF-8, so the body's byte length is one more than its char count;
		// this shows whether lengths are counted in bytes.
		String body = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>\u00e4</env:Body></env:Envelope>";
		String bodyLen = "" + body.getBytes(StandardCharsets.UTF_8).length;

		byte[] out = new DataFileUpdater().handleSOAPMessage((header + body).getBytes(StandardCharsets.UTF_8), null);

		String newHeader = header.replace("999", bodyLen);
		String s = new String(out, StandardCharsets.UTF_8);
		// Expected layout: the rewritten header's decimal byte length, a NUL, the header, the
		// body's byte length, a NUL, then the body.
		assertTrue(s.startsWith(newHeader.getBytes(StandardCharsets.UTF_8).length + "\0"));
		assertTrue(s.contains(newHeader + bodyLen + "\0"));
		assertTrue(s.endsWith(body));
		// a data file rewritten before is rewritten to the same bytes
		assertArrayEquals(out, new DataFileUpdater().handleSOAPMessage(out, null));
		byte[] plain = "no soap".getBytes(StandardCharsets.UTF_8);
		// Input that lacks the header-and-envelope form comes back as the same array instance, not
		// as a copy.
		assertSame(plain, new DataFileUpdater().handleSOAPMessage(plain, null));
	}

	@Test
	void mockServiceFiltersAndDeletesItsInMemoryQueue() throws Exception {
		EhrRS_ForwardQueueMockImpl mock = new EhrRS_ForwardQueueMockImpl();
		ArrayList<ForwardClientDto> all = new ArrayList<ForwardClientDto>();
		// The overview query with null lists the groups; every group except "ForwardGroupError" is
		// queried for its entries, and all entries are collected.
		for (com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto o : mock.queueOverviewQuery(null).getListForwardQueueOverviewClientDto()) {
			if (!o.getForwardGroup().equals("ForwardGroupError"))
				all.addAll(mock.queueFilterQuery(new ForwardQueueFilterQueryRq(o)).getListForwardClientDto());
		}
		// At least two entries are needed for the subList(0, 2) below.
		assertTrue(all.size() > 1);
		ArrayList<ForwardClientDto> two = new ArrayList<ForwardClientDto>(all.subList(0, 2));
		assertEquals(2, mock.deleteFq(new ForwardQueueDeleteRq(two)).getAffectedRows());
		// Deleting the same two entries again affects no rows, because the first delete removed
		// them from the mock's queue.
		assertEquals(0, mock.deleteFq(new ForwardQueueDeleteRq(two)).getAffectedRows());
	}
}
