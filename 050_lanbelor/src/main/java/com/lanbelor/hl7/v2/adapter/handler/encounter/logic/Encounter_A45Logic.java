/*
 * Moves one encounter from a donor patient to a new patient ID. The UPDATE matches both the donor
 * patient ID and the encounter ID, and it sets the new patient ID, the touch time and the message
 * ID. execute logs the affected row count only when it is positive, and nothing is committed here.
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

public class Encounter_A45Logic {
    
    public void execute( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {
        // Move one encounter of the donor patient to the new patient ID.

        int rowsUpdated = _update( entry, dbutil, stl );
        
        // Zero rows means no row had both this encounter and the donor ID; this is not treated as
        // an error.
        if (rowsUpdated > 0) 
            stl.debug( rowsUpdated + " rows updated for encounter [" + entry.getEncounter() + "] with donor PatientID [" + entry.getAlteKISPatientID() + "]." );
        
    }
    
    private PreparedStatement _setString ( int pos, String value, PreparedStatement stmt, STL stl ) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value +"]" );
        stmt.setString(pos, value);
        return stmt;
    }
    
    /**
     * Parameter order is 1 new patient ID, 2 touch time, 3 message ID, 4 donor patient ID, 5
     * encounter ID; the SET columns and the WHERE conditions must keep this order.
     */
    private int _update( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {

        String sql = "Update " + EncounterDbDef.table + " SET ";
        sql = sql.concat( " " + EncounterDbDef.pid + " = ? " );
        sql = sql.concat( ", " + EncounterDbDef.touchTS + " = ? " );
        sql = sql.concat( ", " + EncounterDbDef.msgID + " = ? " );
        
        sql = sql.concat(" WHERE ");
        // Both conditions together leave the donor's other encounters unchanged, and also this
        // encounter when it is stored under another patient.
        sql = sql.concat(" " + EncounterDbDef.pid + " = ? AND ");
        sql = sql.concat(" " + EncounterDbDef.encounter + " = ? ");

        stl.debug(sql);
        stl.debug(entry.toString());
        
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment( sql, false );
        
        try {
            
            _setString( 1, entry.getKISPatientID(), stmt, stl );
            _setString( 2, entry.getTouchDateTime(), stmt, stl );
            _setString( 3, entry.getMessageID(), stmt, stl );

            _setString( 4, entry.getAlteKISPatientID(), stmt, stl);
            _setString( 5, entry.getEncounter(), stmt, stl);
            
            int rowsUpdated = stmt.executeUpdate();
            return rowsUpdated;
                    
        } finally {
            stmt.close();
        }


    }

}
