package com.melvitro.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Access to the forward queue (table PFW) for the queue daemon: the groups with active orders, the
 * active orders of a group in packages (one query, read package by package until closeQuery), and
 * insert, update and delete of an order. The connection is opened on first use and kept until
 * close.
 */
public class FQDBAccess {

	/** an order the queue still has to send */
	public static final int ACTIVE = 1;

	private final DtoConnect c;
	private final ForwardDtoHandle handle = new ForwardDtoHandle();
	private DtoSqlFetcher<ForwardDto> fetcher = null;
	private int fetched = 0;
	/** the fetcher has handed out its last order (its query closed itself) */
	private boolean fetcherDone = false;

	public FQDBAccess(DtoConnect c) {
		this.c = c;
	}

	private void open() throws SException {
		if (!c.connectionOpen()) c.open();
	}

	/**
	 * A new order: created now on this node, active, retry 0, status CREATED (insert gives it its pk).
	 */
	public ForwardDto createBaseDto() throws SException {
		ForwardDto dto = new ForwardDto();
		dto.setCreationDateTime(System.currentTimeMillis());
		dto.setCreationNode(localHost());
		dto.setTouchedDateTime(new Date());
		dto.setActive(ACTIVE);
		dto.setRetry(0);
		dto.setInstCnt(0);
		dto.setOrderStatus("CREATED");
		return dto;
	}

	/**
	 * One dto (only its forward group set) for each forward group that has active orders; the
	 * connection is released afterwards.
	 */
	public List<ForwardDto> selectGroups() throws SException {
		open();
		String sql = "select distinct pfw_gr from pfw where pfw_act = ?";
		try {
			PreparedStatement prep = c.getConnect().createPrepareStatment(sql, true);
			prep.setInt(1, ACTIVE);
			List<ForwardDto> groups = new ArrayList<ForwardDto>();
			try (ResultSet rs = c.getConnect().executeSearch(new DtoStatement(c.dsService(), prep, sql))) {
				while (rs.next()) {
					ForwardDto dto = new ForwardDto();
					dto.setForwardGroup(rs.getString(1));
					groups.add(dto);
				}
			}
			c.stl().debug("forward groups with active orders :" + groups.size());
			return groups;
		} catch (Exception e) {
			throw new SException(SExceptionInfoDTO.UnableToAccessForwardQueue, e.getMessage(), "FQDBAccess.selectGroups", e);
		} finally {
			close();
		}
	}

	/**
	 * The next package (at most fetchCount) of the group's active orders, oldest first. The first
	 * call opens the query, which hands out at most maxCount orders (with useLocalHostFilter only
	 * those created on this node); later calls read on until closeQuery.
	 */
	public List<ForwardDto> nextOrdersForGroup(String group, int fetchCount, int maxCount, boolean useLocalHostFilter) throws SException {
		open();
		List<ForwardDto> orders = new ArrayList<ForwardDto>();
		try {
			if (fetcher == null) {
				Filter f = new Filter(c.dsService(), c.stl());
				FilterElement fe = f.createFetchResultAndRelation(handle);
				fe.createOrderBy(ForwardDto.CreationDateTime, true);
				FilterGroup g = fe.createANDFilterGroup(new FilterValue(ForwardDto.ForwardGroup, "=", group));
				g.setANDValue(new FilterValue(ForwardDto.Active, "=", ACTIVE));
				if (useLocalHostFilter) g.setANDValue(new FilterValue(ForwardDto.CreationNode, "=", localHost()));
				fetcher = new DtoSqlFetcher<ForwardDto>(c, f);
				fetched = 0;
				fetcherDone = false;
			}
			while (!fetcherDone && orders.size() < fetchCount && fetched < maxCount) {
				ForwardDto dto = fetcher.next();
				if (dto == null) {
					fetcherDone = true;
				} else {
					orders.add(dto);
					fetched++;
				}
			}
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoDTO.UnableToAccessForwardQueue, e.getMessage(), "FQDBAccess.nextOrdersForGroup", e);
		}
		return orders;
	}

	public int insert(ForwardDto dto) throws SException {
		open();
		try {
			return c.insert(dto, handle);
		} catch (Exception e) {
			throw new SException(SExceptionInfoDTO.UnableToAccessForwardQueue, e.getMessage(), "FQDBAccess.insert", e);
		}
	}

	public int update(ForwardDto dto) throws SException {
		open();
		try {
			return c.updateWithPk(dto, handle);
		} catch (Exception e) {
			throw new SException(SExceptionInfoDTO.UnableToAccessForwardQueue, e.getMessage(), "FQDBAccess.update", e);
		}
	}

	public int delete(ForwardDto dto) throws SException {
		open();
		try {
			return c.deleteWithPk(dto, handle);
		} catch (Exception e) {
			throw new SException(SExceptionInfoDTO.UnableToAccessForwardQueue, e.getMessage(), "FQDBAccess.delete", e);
		}
	}

	/**
	 * Ends the open query of nextOrdersForGroup (nothing when none is open).
	 */
	public void closeQuery() {
		if (fetcher != null) {
			fetcher = null;
			if (!fetcherDone) c.closeQuery();
		}
	}

	/**
	 * Releases the connection (nothing when none is open).
	 */
	public void close() throws SException {
		if (c.connectionOpen()) c.close();
	}

	private static String localHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
