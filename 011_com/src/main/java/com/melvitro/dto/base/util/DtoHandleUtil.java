/*
 * Forwards DTO writes, deletes, counts and table create/drop calls to DTOBaseHandle objects,
 * always passing the one DBConnect given to the constructor. In the Vector-based methods only
 * element 0 of the handle vector runs the operation, while Utilities reads the whole vector for
 * the name vector and field list. Batch methods loop over the list and add up the counts returned
 * for each DTO. Tree deletes go through DtoDeleter, and sortDtos is a static helper that needs no
 * connection.
 */
package com.melvitro.dto.base.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.base.delete.DeleteHandle;
import com.melvitro.dto.base.delete.DtoDeleter;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class DtoHandleUtil
{
	/**
	 * Set once by the constructor and never reassigned, so every call on this instance runs on the
	 * same connection and under its autoCommit setting.
	 */
	private DBConnect con = null;

	public DtoHandleUtil(DBConnect con) throws Exception
	{
		if (con == null)
		{
			// Failing here means an instance never exists without a connection, so no method
			// checks con again.
			throw new SException(SExceptionInfoDTO.DBConnectionNotOpened, "DtoHandleUtil");
		}
		this.con = con;
	}

	/**
	 * Sorts the given list in place and returns that same list. The order comes from a DtoSorter
	 * built with sortField and the flag true.
	 */
	public static ArrayList sortDtos(ArrayList dtos, int sortField)
	{
		// Sort it
		DtoSorter sorter = new DtoSorter(sortField, true);
		Collections.sort(dtos, sorter);
		return dtos;
	}

	public int updateWithPk(DtoBase dto, Vector dtoHandles) throws Exception
	{
		DBConnect dbconn = con;
		// An empty dtoHandles makes elementAt(0) throw ArrayIndexOutOfBoundsException before any
		// database call is made.
		return ((DTOBaseHandle) dtoHandles.elementAt(0)).updateWithPk(dbconn, dto, Utilities.getDtoNameVector(dtoHandles), Utilities.getDtoFields(dtoHandles));
	}



	public int insert(DtoBase dto, Vector dtoHandles) throws Exception
	{
		DBConnect dbconn = con;
		return ((DTOBaseHandle) dtoHandles.elementAt(0)).insert(dbconn, dto, Utilities.getDtoNameVector(dtoHandles), Utilities.getDtoFields(dtoHandles));
	}

	public int insertOrUpdate(DtoBase dto, Vector dtoHandles) throws Exception
	{
		DBConnect dbconn = con;
		return ((DTOBaseHandle) dtoHandles.elementAt(0)).insertOrUpdate(dbconn, dto, Utilities.getDtoNameVector(dtoHandles), Utilities.getDtoFields(dtoHandles));
	}
	
	public int deleteWithPk(DtoBase dto, Vector dtoHandles) throws Exception
	{
		DBConnect dbconn = con;
		return ((DTOBaseHandle) dtoHandles.elementAt(0)).deleteWithPk(dbconn, dto, Utilities.getDtoNameVector(dtoHandles), Utilities.getDtoFields(dtoHandles));
	}

	public int updateWithPks(ArrayList dtos, Vector dtoHandles) throws Exception
	{
		DBConnect dbconn = con;
		int modified = 0;
		for (int i = 0; i < dtos.size(); i++)
		{
			// Each iteration asks Utilities again for the name vector (passing its cloneMe()
			// result) and the field list. An exception from one DTO ends the loop and propagates,
			// so the running total is never returned.
			modified += ((DTOBaseHandle) dtoHandles.elementAt(0)).updateWithPk(dbconn, (DtoBase) dtos.get(i), Utilities.getDtoNameVector(dtoHandles).cloneMe(), Utilities.getDtoFields(dtoHandles));
		}
		// Sum of the counts returned for each DTO; for example, three DTOs that each return 1 give
		// 3.
		return modified;
	}

	/**
	 * @param dtoOrList  <T extends DtoBase>
	 * @param dtoChanged
	 * @param handle
	 * @throws Exception
	 */
	public int updateWithPkOrList(ArrayList<? extends DtoBase> dtoOrList, DtoBase dtoChanged, DTOBaseHandle handle) throws Exception
	{
		DBConnect dbconn = con;
		// The handle is passed in directly instead of being taken from a Vector, and it receives
		// the whole list together with dtoChanged.
		return handle.updateWithPkOrList(dbconn, dtoOrList, dtoChanged);
	}

	public int deleteAll(DTOBaseHandle handle, String passwd) throws Exception
	{
		DBConnect dbconn = con;
		// passwd is passed to the handle unchanged; this class does not check it.
		return handle.deleteAll(dbconn, passwd);
	}	

	/**
	 * @param dtoOrList <T extends DtoBase>
	 * @throws Exception
	 */
	public int deleteWithPkOrList(ArrayList<? extends DtoBase> dtoOrList, DTOBaseHandle handle) throws Exception
	{
		DBConnect dbconn = con;
		return handle.deleteWithPkOrList(dbconn, dtoOrList);
	}	
	
	public int inserts(ArrayList dtos, Vector dtoHandles) throws Exception
	{
		DBConnect dbconn = con;
		int modified = 0;
		for (int i = 0; i < dtos.size(); i++)
		{
			// Same loop as updateWithPks: the counts are summed, and the first exception stops the
			// remaining inserts.
			modified += ((DTOBaseHandle) dtoHandles.elementAt(0)).insert(dbconn, (DtoBase) dtos.get(i), Utilities.getDtoNameVector(dtoHandles).cloneMe(), Utilities.getDtoFields(dtoHandles));
		}
		return modified;
	}

	/**
	 * Tries to insert or update all dtos; an exception does not stop processing,
	 * the last thrown exception is rethrown after all dtos were handled.
	 */
	public int insertsOrUpdates( ArrayList dtos, Vector dtoHandles) throws Exception
	{
		int modified = 0;
		DBConnect dbconn = con;
		Exception lastEx =null;
		for (int i = 0; i < dtos.size(); i++)
		{
			try
			{
				// A failure here does not stop the loop, so later DTOs are still attempted.
				modified += ((DTOBaseHandle) dtoHandles.elementAt(0)).insertOrUpdate(dbconn, (DtoBase) dtos.get(i), Utilities.getDtoNameVector(dtoHandles).cloneMe(), Utilities.getDtoFields(dtoHandles));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Only the latest exception is kept. Earlier ones are only printed; for example,
				// if B and C fail in A, B, C, then C's exception is thrown.
				lastEx=ex;
			}
		}
			
		if (lastEx!=null)
			throw lastEx;
		
		return modified;
	}
	
	public int deleteWithPks(ArrayList dtos, Vector dtoHandles) throws Exception
	{
		int modified = 0;
		DBConnect dbconn = con;
		for (int i = 0; i < dtos.size(); i++)
		{
			modified += ((DTOBaseHandle) dtoHandles.elementAt(0)).deleteWithPk(dbconn, (DtoBase) dtos.get(i), Utilities.getDtoNameVector(dtoHandles).cloneMe(), Utilities.getDtoFields(dtoHandles));
		}
		return modified;
	}

	/**
	 * <br>
	 * Remove recursive all sub dtos from given root DtoBase (list should contain root-DTOs,
	 * their children and the deleteHandle need to know database tables 
	 * and relations for cleaning)
	 * 
	 * @param list
	 * @param deleteHandle
	 * @throws Exception
	 */
	public void deleteTrees(ArrayList list, DeleteHandle deleteHandle) throws Exception
	{
		DBConnect dbconn = con;
		// One DtoDeleter serves all roots in list order. An exception stops at that root, and
		// later roots are not visited.
		DtoDeleter del = new DtoDeleter(dbconn);
		for (int i = 0; i < list.size(); i++)
		{
			del.deleteTree((DtoBase) list.get(i), deleteHandle);
		}
	}

	
	/**
	 * <br>
	 * Remove recursive all sub dtos from given root DtoBase (list should contain root-DTOs, 
	 * their children and the deleteHandle need to know database tables 
	 * and relations for cleaning)
	 *
	 * @param dto
	 * @param deleteHandle
	 * @throws Exception
	 */
	public void deleteTree(DtoBase dto, DeleteHandle deleteHandle) throws Exception
	{
		DBConnect dbconn = con;
		// A new DtoDeleter is built for each call, on the shared connection.
		DtoDeleter del = new DtoDeleter(dbconn);
		del.deleteTree(dto, deleteHandle);
	}

	public int count(Filter file, DTOBaseHandle handle) throws Exception
	{			
		DBConnect dbconn = con;
		
		// The filter is passed to the handle as is; the count is whatever the handle returns.
		int cnt = handle.count(dbconn, file);

		return cnt;
	}
	
	public void createTable(DTOBaseHandle handle) throws Exception
	{
		handle.createTable(con);
	}

	public void createTables(Vector handles) throws Exception
	{

		// Tables are created in vector order. A failure stops the loop, but the createTable calls
		// already made are not undone.
		for (int i = 0; i < handles.size(); i++)
		{
			((DTOBaseHandle) handles.elementAt(i)).createTable(con);
		}
	}
	
	public void dropTable(DTOBaseHandle handle) throws Exception
	{
		handle.dropTable(con);
	}

	public void dropTables(Vector handles) throws Exception
	{
		// Tables are dropped in the order given, not reversed, so any ordering between tables is
		// up to the caller.
		for (int i = 0; i < handles.size(); i++)
		{
			((DTOBaseHandle) handles.elementAt(i)).dropTable(con);
		}
	}

}
