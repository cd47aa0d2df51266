package com.lanbelor.hl7.v2.adapter.handler.soo.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility for connecting and conducting everything on the database.
 * 
 *
 */
public class DBUtil {

	private final DtoDSService dtoService;
	/**
	 * Null while no connection is open. Only connect sets it, and the close methods reset it.
	 */
	private DBConnect dbconn = null;
	
	/**
	 *
	 * @return the current DB connection
	 */
	public DBConnect getDbconnect() {return this.dbconn;}

	/**
	 * Sets the dbconnection for this DBUtil
	 * @param dbconnect
	 */
	private void _setDbconnect(DBConnect dbconnect) throws Exception {
		// One connection per DBUtil; opening a second without closing the first is refused.
		if (this.dbconn != null)
			throw new Exception(" DB connection already opened");
		
        this.dbconn = dbconnect;
	
	}

	/**
	 * Creates a new DBUtil with the given DtoDSService.
	 * Does not connect to the database.
	 * @param dtoService
	 */
	public DBUtil (DtoDSService dtoService)  throws Exception{

		if (dtoService == null)
			throw new Exception("dtoService is null!");
		this.dtoService = dtoService;
	}

	/**
	 * Opens a new connection to the database.
	 * @param log
	 * @throws SException
	 */
	public void connect(STL log) throws SException {
		try {
			if (this.dtoService == null)
				throw new Exception("dtoService is null!");

			if (getDbconnect() != null)
				throw new Exception(" DB connection already opened");
			
          	/*
          	 * open database connection
          	 */
        	DBConnect dbconnect = new DBConnect(this.dtoService,log);

            // Auto-commit is off so that every statement of the transaction is committed or rolled
            // back together by DBCallbackHandler.
            dbconnect.setAutoCommit(false);

            log.info("open DB connection ["+dbconnect+ "]");

        	_setDbconnect(dbconnect);
		} catch (Exception e) {
			// Any failure, including an already open connection, surfaces as
			// DBConnectionNotOpened.
			throw new SException (SExceptionInfoDTO.DBConnectionNotOpened,
					              this.getClass().getSimpleName(),e);   
		}
	}


	/**
	 * Rollback all changes and close the DB connection for this DBUtil. 
	 * @param log
	 * @throws SException
	 */
	public void rollbackAndClose(STL log) throws SException {
		try {
			log.info("Close DB connection ["+getDbconnect()+ "]");

			// With no open connection this only logs, so closing twice does no harm.
			if(getDbconnect() != null) {
				getDbconnect().rollback();
				// The commit after the rollback has nothing left to write; this is the call that
				// closes the connection.
				getDbconnect().commitAndClose();
			}
		} catch (Exception e) {
			throw new SException (SExceptionInfoSOO.DB_ERROR, this.getClass().getSimpleName(), e);
		}
		// Reached only if closing succeeded. After a failure dbconn stays set, and a later connect
		// is refused as already opened.
		this.dbconn = null;
	}

	/**
	 * Commits all changes up to now and closes the DB connection for this DBUtil.
	 * @param log
	 * @throws SException
	 */
	public void commitAndClose(STL log) throws SException {
		try {
			log.info("Close DB connection ["+getDbconnect()+ "]");

			if(getDbconnect() != null)
				getDbconnect().commitAndClose();
		} catch (Exception e) {
			throw new SException (SExceptionInfoSOO.DB_ERROR, this.getClass().getSimpleName(), e);
		}
		this.dbconn = null;
	}

	/**
	 * Fetch the Data and return a List of SOOEntries.
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	public List<SOOEntry> fetchData (ResultSet rs) throws SQLException {
		ArrayList<SOOEntry> list = new ArrayList<SOOEntry>();
		while(rs.next()){
			// Column labels come from SOODbDef, so the query must select all eight columns.
			String pk		= rs.getString(SOODbDef.sooPK);
			String pid		= rs.getString(SOODbDef.pid);
			String encounter= rs.getString(SOODbDef.encounter);
			String startts	= rs.getString(SOODbDef.startTS);
			String stopts	= rs.getString(SOODbDef.stopTS);
			String msgid	= rs.getString(SOODbDef.msgID);
			String touchts	= rs.getString(SOODbDef.touchTS);
			String modeS	= rs.getString(SOODbDef.mode);
			// valueOf throws on a null or unknown smode value, which aborts the whole fetch.
			SOOEntry.SOOMode mode	= SOOEntry.SOOMode.valueOf(modeS);
			// The constructor takes pk seventh, not in column order.
			SOOEntry entry = new SOOEntry(pid, encounter, startts, stopts, msgid, touchts, pk, mode);
			list.add(entry);
		}
		return list;
	}
}
