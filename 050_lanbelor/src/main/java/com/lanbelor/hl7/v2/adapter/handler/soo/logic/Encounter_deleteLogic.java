/*
 * Removes an encounter's row from idtab, matching idvalue to the entry's encounter and smode to
 * SOOEntry.getModeForEncounter(). It runs on the connection already opened in the DBUtil, which
 * has autocommit off, so the delete takes effect only when that connection is committed.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.logic;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.EncounterDbDef;
import com.lanbelor.translog.log.msg.STL;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Handles the encounter persisting with deleteLogic: deletes the encounter entry
 * of the given SOOEntry from the Db.
 * 
 *
 */
public class Encounter_deleteLogic {

	
	public void execute (SOOEntry entry, DBUtil dbutil,STL stl) 
			throws SException, SQLException, IDGeneratorException {
		_delete(entry, dbutil, stl);

	}
	
	/**
	 * Logs the 1-based parameter position and the value before binding, so the debug log shows
	 * each bound value.
	 */
	private PreparedStatement _setString (int pos, String value, PreparedStatement stmt,STL stl) throws SQLException {		
		stl.debug("[" + pos + "] -> [" +value+ "]");
		stmt.setString(pos, value);
		return stmt;
	}

	private void _delete(SOOEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {

        String sql = "Delete from ";
        sql = sql.concat(EncounterDbDef.table + " where ");
        sql = sql.concat(" " + EncounterDbDef.idValue + " = ? ");			//entry.encounter
        sql = sql.concat(" AND " + EncounterDbDef.mode + " = ?");						//entry.Encounter-Mode
    	
    	stl.debug(sql);
    	stl.debug(entry.toString());
    	
        // dbutil.connect must have been called first; otherwise getDbconnect() is null and this
        // line throws NullPointerException. Finding no matching row is not an error: nothing is
        // deleted.
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getEncounter(),stmt,stl);
        	_setString(2,SOOEntry.getModeForEncounter(),stmt,stl);

            stmt.execute();

        } finally {
             stmt.close();
        }
	}
	
}
