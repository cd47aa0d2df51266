/*
 * Records an encounter in idtab at most once per encounter and mode. execute first queries for a
 * row with the same idvalue and the SOOEntry.getModeForEncounter() mode, and inserts only when
 * none is found. Both statements use the DBUtil's open connection, so the insert is committed or
 * rolled back with the rest of that connection's work.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.logic;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorGUID;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.EncounterDbDef;
import com.lanbelor.translog.log.msg.STL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles the encounter persisting with storeLogic: checks for duplicates 
 * and stores or ignores new Encounter Entries. 
 * 
 *
 */
public class Encounter_storeLogic {


	public void execute (SOOEntry entry, DBUtil dbutil,STL stl) 
			throws SException, SQLException, IDGeneratorException {
		// A found row is only logged; the existing row's touchts is not updated.
		boolean isDuplicate = _checkExists(entry, dbutil, stl);
		
		if (isDuplicate) {
			stl.debug("Found same Encounter entry -> do nothing ! "+ entry);
		} else {
			_insert(entry, dbutil, stl);
		}
	}
	
	private PreparedStatement _setString (int pos, String value, PreparedStatement stmt,STL stl) throws SQLException {		
		stl.debug("[" + pos + "] -> [" +value+ "]");
		stmt.setString(pos, value);
		return stmt;
	}

	private boolean _checkExists(SOOEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {
		//look for an already existing entry with the same encounter
		//and return true if one is found, so the new entry is ignored

		stl.debug("Verify if this entry is already stored.");
		String sql = "Select " + EncounterDbDef.idValue + " FROM ";
        sql = sql.concat(EncounterDbDef.table + " WHERE ");
        sql = sql.concat(" " + EncounterDbDef.idValue + " = ? ");			//entry.encounter
        sql = sql.concat(" AND " + EncounterDbDef.mode + " = ?");						//entry.encounter-Mode
        
    	stl.debug(sql);

        // Needs an open connection from dbutil.connect; with none, getDbconnect() is null and this
        // line throws NullPointerException.
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getEncounter(),stmt,stl);
        	_setString(2,SOOEntry.getModeForEncounter(),stmt,stl);

        	ResultSet rs = stmt.executeQuery();
        	// True as soon as one row matches; closing the statement in finally also closes this
        	// ResultSet.
        	return rs.next();

        } finally {
             stmt.close();
        }
	}
	
	private void _insert(SOOEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {
		// The entry object gets a new GUID primary key, but the insert below writes only idvalue,
		// touchts and smode.
		entry.setPk(IDGeneratorGUID.instance().generate());

        String fields = "" + EncounterDbDef.idValue + "," + EncounterDbDef.touchTS +
              "," + EncounterDbDef.mode;

        String sql = "Insert into ";
        sql = sql.concat(EncounterDbDef.table + " (" + fields + ") VALUES (");
        sql = sql.concat("?,?,?");
        sql = sql.concat(")");
    	
    	stl.debug(sql);
    	stl.debug(entry.toString());

        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getEncounter(),stmt,stl);
        	_setString(2,entry.getTouchDateTime(),stmt,stl);
        	_setString(3,SOOEntry.getModeForEncounter(),stmt,stl);

            stmt.execute();

        } finally {
             stmt.close();
        }
	}
}
