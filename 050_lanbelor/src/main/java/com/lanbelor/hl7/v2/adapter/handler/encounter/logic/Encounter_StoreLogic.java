/*
 * Upserts one encounter row keyed by its encounter ID. execute first checks with a SELECT whether
 * the row exists, then either updates it or inserts it, all on the caller's DBUtil connection.
 * Both paths always write the message ID and touch time. The primary, discharge, inpatient, SOO
 * and patient ID columns are written only when the entry's value is non-null, so an update keeps
 * the stored values and an insert omits those columns. Flags are stored as the strings "1" or "0".
 * Encounter_A42Logic calls this execute before its own delete.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.logic;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterDbDef;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.translog.log.msg.STL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Encounter_StoreLogic {
    
    public void execute( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {
        
        // Existence decides the path: update when the encounter is present, insert otherwise.
        boolean found = _selectEntry(entry, dbutil, stl);
        
        // db entry found -> update the values that are not null !
        // db entry not found -> store all the values !

        if (found) {
            stl.debug( "Found entry -> set SOO ! " + entry );
            _update(entry, dbutil, stl);
            return;
        }

        _insert(entry, dbutil, stl);
    }
    
    private PreparedStatement _setString ( int pos, String value, PreparedStatement stmt, STL stl ) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value +"]" );
        stmt.setString(pos, value);
        return stmt;
    }

    /**
     * Binds a flag as the string "1" for true or "0" for false through setString, not setBoolean.
     */
    private PreparedStatement _setBoolean ( int pos, boolean value, PreparedStatement stmt, STL stl ) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value +"]" );
        String svalue = "0";
        if (value)
            svalue = "1";
            
        stmt.setString(pos, svalue);
        return stmt;
    }
    
    /**
     * Only existence matters: it returns true when at least one row has this encounter ID, and the
     * selected column value is never read.
     */
    private boolean _selectEntry( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {

        String fields = EncounterDbDef.encounter;
        
        String sql = "Select " + fields + " FROM " + EncounterDbDef.table + " WHERE ";
        
        sql = sql.concat(" " + EncounterDbDef.encounter + " = ? ");
        
        stl.debug(sql);
        
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment( sql, false );
        
        try {
            
            _setString( 1, entry.getEncounter(), stmt, stl );
            
            ResultSet rs = stmt.executeQuery();
            if (rs.next())
                return true;
            return false;             
        } finally {
            stmt.close();
        }
        
    }
    
    /**
     * The column list, the placeholder list and the bindings below each repeat the same five null
     * checks in the same order; if one order changes, values land in the wrong columns.
     */
    private void _insert( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {

        String fields = EncounterDbDef.encounter + "," + EncounterDbDef.msgID + "," + EncounterDbDef.touchTS;
             
        if(entry.isIdent()!=null) 
            fields = fields.concat("," + EncounterDbDef.pri );

        if(entry.getDischargedDate()!=null) 
            fields = fields.concat("," + EncounterDbDef.discts   );

        if(entry.isInPatient()!=null) 
            fields = fields.concat("," + EncounterDbDef.inpat );  

        if(entry.getSoo()!=null) 
            fields = fields.concat("," + EncounterDbDef.soo );              
        
        if(entry.getKISPatientID()!=null)
            fields = fields.concat("," + EncounterDbDef.pid );
        
        // The three fixed placeholders cover encounter, message ID and touch time. Example: an
        // entry with only SOO and patient ID set gives five columns and (?,?,?,?,?).
        String sql = "Insert into " + EncounterDbDef.table + " (" + fields + ") VALUES (?,?,?";

        if(entry.isIdent()!=null) 
            sql = sql.concat(",?" );
        
        if(entry.getDischargedDate()!=null) 
            sql = sql.concat(",?" );

        if(entry.isInPatient()!=null) 
            sql = sql.concat(",?" ); 
        
        if(entry.getSoo()!=null) 
            sql = sql.concat(",?" ); 
        
        if(entry.getKISPatientID()!=null) 
            sql = sql.concat(",?" );
         
        sql = sql.concat(")");
        
        stl.debug(sql);
        
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment( sql, false );
        
        try {
            
            _setString( 1, entry.getEncounter(), stmt, stl); // encounter
            _setString( 2, entry.getMessageID(), stmt, stl); // msgid
            _setString( 3, entry.getTouchDateTime(), stmt, stl); // touchts

            // pos advances only for optional values that are bound. With only SOO and patient ID
            // set, SOO binds at 4 and patient ID at 5.
            int pos = 4;
            
            // The null check also guards unboxing the flag into the boolean parameter.
            if(entry.isIdent()!=null) 
                _setBoolean( pos++, entry.isIdent(), stmt, stl);
            
            if(entry.getDischargedDate()!=null) 
                _setString( pos++, entry.getDischargedDate(), stmt, stl); // discts

            if(entry.isInPatient()!=null) 
                _setBoolean( pos++, entry.isInPatient(), stmt, stl); // inpat  
            
            if(entry.getSoo()!=null) 
                _setBoolean( pos++, entry.getSoo(), stmt, stl); // soo
            
            if(entry.getKISPatientID()!=null) 
                _setString( pos++, entry.getKISPatientID(), stmt, stl); // pid            

            stmt.execute();

        } finally {
            stmt.close();
        }

    }


    /**
     * Sets an optional column only when the entry's value is non-null, so a null keeps the stored
     * value instead of clearing it. Message ID and touch time are always overwritten. execute
     * ignores the returned count.
     */
    private int _update( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {

        String sql = "Update " + EncounterDbDef.table + " SET ";


        sql = sql.concat( " " + EncounterDbDef.msgID + " = ? " );
        sql = sql.concat( ", " + EncounterDbDef.touchTS + " = ? " );

        if(entry.isIdent()!=null) 
            sql = sql.concat( ", " + EncounterDbDef.pri + " = ? " );
        
        if(entry.getDischargedDate()!=null) 
            sql = sql.concat( ", " + EncounterDbDef.discts + " = ? " );

        if(entry.isInPatient()!=null) 
            sql = sql.concat( ", " + EncounterDbDef.inpat + " = ? " );
        
        if(entry.getSoo()!=null) 
            sql = sql.concat( ", " + EncounterDbDef.soo + " = ? " );
        
        if(entry.getKISPatientID()!=null)
            sql = sql.concat( ", " + EncounterDbDef.pid + " = ? " );

        sql = sql.concat(" WHERE ");
        sql = sql.concat(" " + EncounterDbDef.encounter + " = ? ");

        stl.debug(sql);
        
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment( sql, false );
        
        try {
            
            _setString( 1, entry.getMessageID(), stmt, stl );
            _setString( 2, entry.getTouchDateTime(), stmt, stl );
            
            // Optional values start at 3, after the two fixed ones. Example: with only the
            // inpatient flag set, it binds at 3 and the encounter ID at 4.
            int pos = 3;
            
            if(entry.isIdent()!=null) 
                _setBoolean( pos++, entry.isIdent(), stmt, stl );

            if(entry.getDischargedDate()!=null)
                _setString( pos++, entry.getDischargedDate(), stmt, stl );

            if(entry.isInPatient()!=null)
                _setBoolean( pos++, entry.isInPatient(), stmt, stl );
            
            if(entry.getSoo()!=null) 
                _setBoolean( pos++, entry.getSoo(), stmt, stl );

            if(entry.getKISPatientID()!=null)
                _setString( pos++, entry.getKISPatientID(), stmt, stl);
            
            // The encounter key is bound last, at whatever position the optional values left.
            _setString( pos++, entry.getEncounter(), stmt, stl);

            int rowsUpdated = stmt.executeUpdate();
            return rowsUpdated;
                    
        } finally {
            stmt.close();
        }


    }


}
