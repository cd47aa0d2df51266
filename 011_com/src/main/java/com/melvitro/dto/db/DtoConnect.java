/*
 * Wraps one database connection obtained for a DtoDSService and routes DTO writes, deletes,
 * counts, table setup and queries through it, timing each call as an STL communication part. A
 * caller opens it in auto-commit mode with open or in transaction mode with openTransaction, runs
 * operations, then ends with close for auto-commit or closeAndCommit for a transaction. Each of
 * the two ending methods rejects the other mode, releasing the connection before it throws. Every
 * data operation builds a new DtoHandleUtil on the current connection, and the single-handle
 * overloads wrap the handle in a one-element Vector. SQLInit, SQLMore and closeQuery share one
 * query cursor whose STL part stays open across calls.
 */
package com.melvitro.dto.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.delete.DeleteHandle;
import com.melvitro.dto.base.util.DtoHandleUtil;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class DtoConnect
{
	/**
	 * Fixed by the constructor; supplies the connection settings and the key used in every error
	 * and debug message.
	 */
	private DtoDSService dsService = null;
	/**
	 * Null until open or openTransaction succeeds, and set back to null by a successful close or
	 * closeAndCommit; a non-null value is what makes a second open fail.
	 */
	private DBConnect connect = null;
	private STL stl;
	/**
	 * Set only after a connection is obtained and cleared at the start of close and
	 * closeAndCommit, even when they go on to throw; the data operations do not check it.
	 */
	private boolean open = false;
	
//***************************************************************	
	public DtoConnect(DtoDSService dsService, STL stl) throws SException {
		// Checks run in the order null data service, data service not started, null STL, so the
		// first failing condition decides which error is raised.
		if(dsService == null)
			throw new SException(SExceptionInfoDTO.DtoDsIsNull, "DtoConnect");
		if(dsService.started() == false)
			throw new SException(SExceptionInfoDTO.DtoDsNotStarted, "DtoConnect/" + dsService.getKey());
		if(stl == null)
			throw new SException(SExceptionInfoDTO.STLPassedIsNull, "DtoConnect/" + dsService.getKey());
		this.dsService = dsService;
		this.stl = stl;
	}
//***************************************************************	
	/**
	 * Den dsService angeforderten Verbindungspool holen ,
	 * eine Verbindung als AutoCommit beziehen
	 */
	public void open() throws SException {
		if(stl.shouldLog().debug()) stl.debug("opening connection for dsService :" + dsService.getKey() + "[" + dsService.getDatasource() + "/" + dsService.getDatabaseName() + "]");
		// Rejects opening while a connection is held; once close or closeAndCommit has nulled it,
		// the same object can be opened again.
		if(connect != null)
			throw new SException(SExceptionInfoDTO.DtoConnectReOpened, dsService.getKey());
		try {
			connect = new DBConnect(dsService,stl);
			connect.setAutoCommit(true);
		} catch(Exception e) {
			// Reached when DBConnect was built but switching auto-commit failed; the quiet close
			// and the reset to null keep a later open from being rejected as a reopen, and the
			// original exception stays the one reported.
			if(connect != null) {
				try { connect.CloseConnection(); } catch(Exception ce) { }
				connect = null;
			}
			throw new SException(SExceptionInfoDTO.UnableToOpenDtoDbConnection,e.getMessage(),dsService.getKey(),e);
		}
		open = true;
	}	
//***************************************************************	
	/**
	 * Den dsService angeforderten Verbindungspool holen ,
	 * eine Verbindung als Transaction beziehen
	 */
	public void openTransaction() throws SException {
		if(stl.shouldLog().debug()) stl.debug("opening transaction for dsService :" + dsService.getKey() + "[" + dsService.getDatasource() + "/" + dsService.getDatabaseName() + "]");
		if(connect != null)
			throw new SException(SExceptionInfoDTO.DtoConnectReOpened, dsService.getKey());
		try {
			connect = new DBConnect(dsService,stl);
			// Same steps as open except auto-commit is off, so changes wait for closeAndCommit or
			// rollback.
			connect.setAutoCommit(false);
		} catch(Exception e) {
			if(connect != null) {
				try { connect.CloseConnection(); } catch(Exception ce) { }
				connect = null;
			}
			throw new SException(SExceptionInfoDTO.UnableToOpenDtoDbConnection,e.getMessage(),dsService.getKey(),e);
		}
		open = true;
	}	
//***************************************************************	
	/**
	 * Transaction persistieren, Transaction wird automatisch geschlossen
	 */
	public void closeAndCommit() throws SException {
		stl.startPart(getClass(), "closeAndCommitTransaction");
		stl.getActPart().setIsCommunicationPart();

		if(stl.shouldLog().debug()) stl.debug("close and commit transaction for dsService :" + dsService.getKey() + "[" + dsService.getDatasource() + "/" + dsService.getDatabaseName() + "]");
		// Cleared before the mode check, so connectionOpen reports false even when this method
		// throws.
		open = false;
		// An auto-commit connection has nothing to commit; the part is stopped here because the
		// throw below lies outside the try whose finally would stop it, and close releases the
		// connection before the error is raised.
		if(connect != null && connect.isAutoCommit()) {
			stl.stopActPart();
			this.close();
			throw new SException(SExceptionInfoDTO.CloseAndCommitonAutoCommitConnection, dsService.getKey());
			
		}
		try {
			// Any open query is closed before the commit so no cursor outlives the connection.
			if(query != null)
				query.close();
			query = null;
			try {
				// Without a connection there is nothing to commit, and the method returns without
				// error.
				if(connect != null)
					connect.commitAndClose();
			} catch(SQLException e) {
				throw new SException(SExceptionInfoDTO.UnableToCommitAndCloseDtoDbConnection,e.getMessage(),dsService.getKey(),e);
			}
			// Reached only when commitAndClose returned normally.
			connect = null;
		} finally {
			stl.stopActPart();
		}
	}	
	
//***************************************************************	
	/**
	 * Alle im Verbindungskontext durchgeführten Änderungen , Löschungen ,
	 * Einfügungen rückgängig machen ( bei einer Transaction )
	 */
	public void rollback() throws SException {
		if(stl.shouldLog().debug()) stl.debug("rollback transaction for dsService :" + dsService.getKey() + "[" + dsService.getDatasource() + "/" + dsService.getDatabaseName() + "]");
		
		stl.startPart(getClass(), "rollbackTransaction");
		stl.getActPart().setIsCommunicationPart();
		
		try { 
			// Calling rollback before any open is reported as a rollback failure; this SException
			// is not caught by the SQLException clause below.
			if(connect == null)
				throw new SException(SExceptionInfoDTO.UnableToRollBackDtoDbConnection, dsService.getKey());
			// The connection stays held and in transaction mode after rolling back, so the caller
			// still ends it with closeAndCommit.
			connect.rollback();
		} catch(SQLException e) {
			throw new SException(SExceptionInfoDTO.UnableToRollBackDtoDbConnection,e.getMessage(),dsService.getKey(),e);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
	/**
	 * Verbindung schließen
	 */
	public void close() throws SException {
		if(stl.shouldLog().debug()) stl.debug("close connection for dsService :" + dsService.getKey() + "[" + dsService.getDatasource() + "/" + dsService.getDatabaseName() + "]");
		open = false;
		stl.startPart(getClass(), "closeDBConnection");
		try {
			// A transactional connection is committed and closed through closeAndCommit, and
			// CloseNOAutoCommitConnection is thrown afterwards anyway, so transactions should be
			// ended with closeAndCommit directly; the two methods cannot call each other in a loop
			// because each hands over only for the opposite mode.
			if(connect != null && !connect.isAutoCommit()) {
				closeAndCommit();
				throw new SException(SExceptionInfoDTO.CloseNOAutoCommitConnection, dsService.getKey());					
			} else {
				if(query != null)
					query.close();
				query = null;
				// With no connection held, close only logs and times an empty part.
				if(connect != null) {
					try  {
						connect.CloseConnection();
					} catch(SQLException e) {
						throw new SException(SExceptionInfoDTO.UnableToCloseDtoDbConnection,e.getMessage(),dsService.getKey(),e);
					}
					connect = null;
				}
			}
		} finally {			
			stl.stopActPart();	
		}
	}
	
//***************************************************************	
//***************************************************************	
//***************************************************************	
	public int updateWithPk(DtoBase dto, DTOBaseHandle handle) throws Exception {
		// The handle becomes the only element of the Vector passed to the list form; every other
		// single-handle overload in this class does the same.
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.updateWithPk(dto, v);
	}
	
//***************************************************************	
	/**
	 * UPDATE : 
	 * Das übergebene Object wird updatet. Es wird
	 * jeweils über die Schlüsselfelder aktualisiert
	 * 
	 * return : 0 , wenn der Datensatz nicht gefunden wurde
	 * 			<>0 , wenn der/die Datensatz/e gefunden wurde/n
	 */
	public int updateWithPk(DtoBase dto, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		// Every operation from here on brackets its work with startPart and a stopActPart in
		// finally, so the part ends even when the helper throws.
		stl.startPart(getClass(), "updateWithPk");
		stl.getActPart().setIsCommunicationPart();
		
		try {
			// A new helper per call, bound to whatever connection is current; if neither open nor
			// openTransaction has run, it receives null.
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.updateWithPk(dto, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
	public int insert(DtoBase dto, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.insert(dto, v);
	}
	
//***************************************************************	
	/**
	 * INSERT :
	 * Das übergebene Object wird eingefügt.
	 */
	public int insert(DtoBase dto, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "insert");
		stl.getActPart().setIsCommunicationPart();
		
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.insert(dto, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}

//***************************************************************	
	public int insertOrUpdate(DtoBase dto, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.insertOrUpdate(dto, v);
	}
	
//***************************************************************	
	/**
	 * INSERT oder UPDATE :
	 * Das übergebene Object wird eingefügt oder aktualisiert.
	 */
	public int insertOrUpdate(DtoBase dto, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "insertOrUpdate");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.insertOrUpdate(dto, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}
//***************************************************************	
	public DtoBase insertAndReturn(DtoBase dto, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.insertAndReturn(dto, v);
	}
	
//***************************************************************	
	/**
	 * INSERT :
	 * Das übergebene Object wird eingefügt.
	 */
	public DtoBase insertAndReturn(DtoBase dto, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "insertAndReturn");
		stl.getActPart().setIsCommunicationPart();
		
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			// The helper's row count is dropped; the caller gets back the same DtoBase instance it
			// passed in.
			util.insert(dto, dtoDicts);
		} finally {
			stl.stopActPart();
		}
		return dto;
	}	

//***************************************************************	
	public int deleteWithPk(DtoBase dto, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.deleteWithPk(dto, v);
	}
	
	
//***************************************************************	
	/**
	 * DELETE :
	 * Es wird der übergebene Datensatz wird gelöscht. Die 
	 * Löschung erfolgt auf Basis der Schlüssel.
	 */
	public int deleteWithPk(DtoBase dto, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "deleteWithPk");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.deleteWithPk(dto, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************		
	/**
	 * Die Metainfo vom übergebenen Object besagt, daß eine Baumstruktur
	 * existiert macht dann automatisch den Bauum der Lösche (die Children) 
	 */
	public void deleteTree(DtoBase dto, DeleteHandle deleteHandle) throws Exception {
		// Timed under the part name "deleteTrees", the same name the list form below uses.
		stl.startPart(getClass(), "deleteTrees");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			util.deleteTree(dto, deleteHandle);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
	/**
	 * Lösche eine Liste von Bäumen
	 * @param list
	 * @param deleteHandle
	 * @throws Exception
	 */
	public void deleteTrees(ArrayList<DtoBase> list, DeleteHandle deleteHandle) throws Exception {
		stl.startPart(getClass(), "deleteTrees");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			util.deleteTrees(list,deleteHandle);
		} finally {
			stl.stopActPart();
		}
	}
		
//***************************************************************	
	public int updateWithPks(ArrayList<? extends DtoBase> list, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.updateWithPks(list, v);
	}
//***************************************************************	
	public int updateWithPks(ArrayList<? extends DtoBase> list, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "updateWithPks");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.updateWithPks(list, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
//***************************************************************	
//***************************************************************	
	public int updateWithPkOrList(ArrayList<? extends DtoBase> dtoOrList, DtoBase dtoChanged, DTOBaseHandle handle) throws Exception {
		stl.startPart(getClass(), "updateWithPkOrList");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);	
			// Unlike most operations here there is no Vector overload; the single handle goes
			// straight to the helper with the list and the changed DTO.
			return util.updateWithPkOrList(dtoOrList, dtoChanged, handle);
		} finally {
			stl.stopActPart();
		}
	}
//***************************************************************	
	public int deleteWithPkOrList(ArrayList<? extends DtoBase> dtoOrList, DTOBaseHandle handle) throws Exception {
		stl.startPart(getClass(), "deleteWithPkOrList");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.deleteWithPkOrList(dtoOrList, handle);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
	public int deleteAll(DTOBaseHandle handle, String passwd) throws Exception {
		stl.startPart(getClass(), "deleteAll");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			// The password is passed on unchanged; this class does not inspect it.
			return util.deleteAll(handle, passwd);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
	public int inserts(ArrayList<? extends DtoBase> list, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.inserts(list, v);
	}
	
//***************************************************************	
	/**
	 * INSERT mehrerer Objekte
	 * 
	 */
	public int inserts(ArrayList<? extends DtoBase> list, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "inserts");
		stl.getActPart().setIsCommunicationPart();		
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.inserts(list, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}

//***************************************************************	
	public int insertsOrUpdates(ArrayList<? extends DtoBase> list, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.insertsOrUpdates(list, v);
	}

//***************************************************************	
	/**
	 * INSERT oder UPDATE mehrerer Objekte
	 * 
	 */
	public int insertsOrUpdates(ArrayList<? extends DtoBase> list, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "insertsOrUpdates");
		stl.getActPart().setIsCommunicationPart();		

		try {			
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.insertsOrUpdates(list, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}
//***************************************************************	
	public ArrayList<DtoBase> insertsAndReturn(ArrayList<? extends DtoBase> list, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.insertsAndReturn(list, v);
	}

//***************************************************************	
	/**
	 * INSERT mehrerer Objekte
	 * 
	 */
	public ArrayList<DtoBase> insertsAndReturn(ArrayList<? extends DtoBase> list, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "insertsAndReturn");
		stl.getActPart().setIsCommunicationPart();		
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			// As in insertAndReturn, the helper's count is dropped.
			util.inserts(list, dtoDicts);
		} finally {
			stl.stopActPart();
		}
		// Unchecked cast of the caller's own list: no copy is made, so the returned list and the
		// argument are the same object.
		return (ArrayList<DtoBase>) list;
	}	

//***************************************************************	
	public int deleteWithPks(ArrayList<? extends DtoBase> list, DTOBaseHandle handle) throws Exception {
		Vector<DTOBaseHandle> v = new Vector<DTOBaseHandle>();
		v.add(handle);
		return this.deleteWithPks(list, v);
	}
	
//***************************************************************	
	/**
	 * DELETE :
	 * Es werden die übergebenen Datensätze werden gelöscht.
	 * Die Löschung erfolgt auf Basis der Schlüssel.
	 * 
	 */
	public int deleteWithPks(ArrayList<? extends DtoBase> list, Vector<DTOBaseHandle> dtoDicts) throws Exception {
		stl.startPart(getClass(), "deleteWithPks");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.deleteWithPks(list, dtoDicts);
		} finally {
			stl.stopActPart();
		}
	}
		
	
	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
	/**
	 * Mit dieser Methode erfolgt das Initialisieren einer Suche.
	 * Es wird ein übergebener Filter im Kontext durchsucht.
	 * 
	 * Zurück kommen alle anhängenden Objekte , es wird vorher
	 * NICHT abgefragt , ob es diese gibt :
	 * - referenzierte Objecte 
	 * - Listen 
	 * - Bäume (hierunter fallen auch rekursive dependencies)
	 */
	private DBQuery query = null;
	/**
	 * The STL part started here is not stopped in this method unless the query cannot be created.
	 * It stays active until closeQuery() runs, either directly or from SQLMore() after the last
	 * row. Calling SQLInit again first closes the previous query through closeQuery().
	 */
	public void SQLInit(Filter filter) throws Exception {
		// closeQuery stops the old query's STL part here, before the new part starts, keeping
		// start and stop calls paired.
		if(query != null)
			closeQuery();
		stl.startPart(getClass(), "SQLQuery");
		stl.getActPart().setIsCommunicationPart();
		try {
			// If DBQuery construction fails, query stays null because any earlier query was
			// already closed above, so a following SQLMore throws instead of reading from an old
			// cursor.
			query = new DBQuery(filter, connect);
		} catch(Exception e) {
			stl.stopActPart();
			throw e;
		}
	}

//***************************************************************	
	public SQLInfo SQLMore() throws Exception {
		// Also raised once the last row has been read, because SQLMore closed the query then.
		if(query == null)
			throw new Exception("SQLQuery not init or already closed !");
		SQLInfo info = query.SQLMore();
		// After the last row the cursor and its STL part end automatically; a caller that stops
		// reading earlier must call closeQuery itself.
		if(info.isLastRow() == true) 
			this.closeQuery();
		return info;
	}
//***************************************************************	
	public void closeQuery() {
		if(query != null)
			query.close();
		query = null;
		// Stops the active STL part even when no query was open, so it should run once per
		// successful SQLInit; SQLMore already calls it after the last row.
		stl.stopActPart();		
	}
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
//***************************************************************	
	public int count(Filter filter, DTOBaseHandle handle) throws Exception {
		// count, createTable, createTables, dropTable and dropTables all follow the same pattern:
		// one communication part around one helper call on the current connection.
		stl.startPart(getClass(), "count");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			return util.count(filter, handle);
		} finally {
			stl.stopActPart();
		}
	}
//***************************************************************	
	public void createTable(DTOBaseHandle handle) throws Exception {		
		stl.startPart(getClass(), "createTable");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			util.createTable(handle);
		} finally {
			stl.stopActPart();
		}
	}
//***************************************************************	
	public void createTables(Vector<DTOBaseHandle> handles) throws Exception {		
		stl.startPart(getClass(), "createTables");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			util.createTables(handles);
		} finally {
			stl.stopActPart();
		}
	}
	
//***************************************************************	
	public void dropTable(DTOBaseHandle handle) throws Exception {		
		stl.startPart(getClass(), "dropTable");
		stl.getActPart().setIsCommunicationPart();
		
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			util.dropTable(handle);
		} finally {
			stl.stopActPart();
		}
	}

//***************************************************************	
	public void dropTables(Vector<DTOBaseHandle> handles) throws Exception {		
		stl.startPart(getClass(), "dropTables");
		stl.getActPart().setIsCommunicationPart();
		try {
			DtoHandleUtil util = new DtoHandleUtil(connect);
			util.dropTables(handles);
		} finally {
			stl.stopActPart();
		}
	}


//***************************************************************	
//***************************************************************	
//***************************************************************	
	public DtoDSService dsService() { return dsService; }
	public STL stl() { return stl; }
	/**
	 * Returns null when no connection is held; switching its auto-commit mode from outside changes
	 * which of close and closeAndCommit accepts it.
	 */
	public DBConnect getConnect() { return connect; }
	/**
	 * True from a successful open until close or closeAndCommit starts; rollback leaves it true.
	 */
	public boolean connectionOpen() { return open; }
}
