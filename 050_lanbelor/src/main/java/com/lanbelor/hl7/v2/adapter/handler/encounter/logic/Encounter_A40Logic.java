/*
 * Handles a patient merge in the encounter table: every row that carries the donor patient ID gets
 * the new patient ID, plus the message ID and touch time of the current entry. execute runs one
 * UPDATE on the caller's DBUtil connection and logs the row count when it is positive. Nothing is
 * committed here.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.logic;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterDbDef;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.translog.log.msg.STL;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Encounter_A40Logic {
    
    public void execute( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {
        // Merge: move all entries of the donor patient to the new patient ID.

        int rowsUpdated = _update( entry, dbutil, stl );
        
        // Zero updated rows is not an error; in that case nothing is logged.
        if (rowsUpdated > 0) 
            stl.debug( rowsUpdated + " rows updated with donor PatientID [" + entry.getAlteKISPatientID() + "]." );
        
    }
    
    private PreparedStatement _setString ( int pos, String value, PreparedStatement stmt, STL stl ) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value +"]" );
        stmt.setString(pos, value);
        return stmt;
    }
    
    /**
     * Parameter order is 1 new patient ID, 2 touch time, 3 message ID, 4 donor patient ID in the
     * WHERE clause; the SET list must keep this order.
     */
    private int _update( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {

        String sql = "Update " + EncounterDbDef.table + " SET ";
        sql = sql.concat( " " + EncounterDbDef.pid + " = ? " );
        sql = sql.concat( ", " + EncounterDbDef.touchTS + " = ? " );
        sql = sql.concat( ", " + EncounterDbDef.msgID + " = ? " );
        sql = sql.concat(" WHERE ");
        // The only filter is the patient ID, so all rows of the donor move in one statement,
        // unlike Encounter_A45Logic, which also filters by encounter.
        sql = sql.concat(" " + EncounterDbDef.pid + " = ? ");

        stl.debug(sql);
        stl.debug(entry.toString());
        
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment( sql, false );
        
        try {

            _setString( 1, entry.getKISPatientID(), stmt, stl );
            _setString( 2, entry.getTouchDateTime(), stmt, stl );
            _setString( 3, entry.getMessageID(), stmt, stl );
            
            _setString( 4, entry.getAlteKISPatientID(), stmt, stl);
            
            int rowsUpdated = stmt.executeUpdate();
            return rowsUpdated;
                    
        } finally {
            stmt.close();
        }

    }
}
