/*
 * Applies a new end timestamp to an encounter's rows in the table named by SOODbDef. It either
 * closes the rows that are still open or stores a separate end row. execute first reads every open
 * row for the encounter and mode, and throws an SException if any start time cannot be validated
 * against the new end. It then sets stop time, touch time and message ID on those rows. Only when
 * no row was updated does it look for a stored row with an empty or NULL start and the same stop
 * time, inserting one if none exists. Each step opens its own prepared statement from dbutil and
 * closes it in a finally block.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.logic;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorGUID;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.SOODbDef;
import com.lanbelor.translog.log.msg.STL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SOO_A10Logic {

    public SOO_A10Logic() {
        super();
    }

    /**
     * The steps must run in this order, because the validation must throw before any row is
     * changed. Example: if two open rows exist and both start on or before the end date, both are
     * updated and the method returns. If no open row exists and no end row is stored yet, exactly
     * one row is inserted.
     */
    public void execute(SOOEntry entry,DBUtil dbutil,STL stl) throws SException,SQLException,IDGeneratorException{
        // Close the still open entries of this encounter with the new end date
        boolean rowsFound = _comparedStartAndEndTime(entry, dbutil, stl);
        // If the open rows were found but the update reports 0 rows, control still falls through
        // to the existence check and insert below.
        if(rowsFound){
            int rowsUpdated = _updateAndReturnCount(entry, dbutil, stl);
            if(rowsUpdated > 0){
                stl.debug(rowsUpdated + " rows updated with encounterNumber [" + entry.getEncounter()
                        + "]. Not necessary to create a new SOO Entry.");
                return;
            }
        }

        // No open entry: store a special SOO End entry without start date
        boolean entryExists = _checkExists(entry, dbutil, stl);
        if(entryExists){
            stl.debug("Found already stored special SOO End entry -> do nothing ! "+entry);
            return;
        } 
        
        _insert(entry, dbutil, stl);      
    }
    
    /**
     * Logs the position and value before binding them as a string, so every bound parameter shows
     * up in the debug log. The statement is returned only for convenience; all callers ignore it.
     */
    private PreparedStatement _setString(int pos,String value,PreparedStatement stmt,STL stl) throws SQLException{
             
        stl.debug("["+pos+"] -> ["+value+"]");
        stmt.setString(pos,value);
        return stmt;
    }

    /**
     * Returns true if a row already exists with this encounter, mode and stop time, and whose
     * start is empty or NULL. This makes a repeated message add no second end row.
     */
    private boolean _checkExists(SOOEntry entry,DBUtil dbutil,STL stl) throws SException,SQLException,IDGeneratorException{
        stl.debug("Verify if this entry is already stored."); 
        
        // An empty StartTS marks the special SOO A_10 entry
        String sql  = "Select "+SOODbDef.sooPK+" FROM "+SOODbDef.table+" WHERE ";
        sql = sql.concat(" "+SOODbDef.encounter+" = ? ");
        sql = sql.concat(" ANd ("+SOODbDef.startTS+" = ?  or "+SOODbDef.startTS+" IS NULL ) ");
        sql = sql.concat(" AND "+SOODbDef.stopTS+" = ? ");
        sql = sql.concat(" AND "+SOODbDef.mode+" = ?");
        stl.debug(sql);
        stl.debug(entry.toString());
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try{
            _setString(1, entry.getEncounter(), stmt, stl);
            // The empty string here, together with the IS NULL branch, matches rows whose start
            // was left blank, such as those written by _insert.
            _setString(2, "", stmt, stl);
            _setString(3, entry.getEndDatum(), stmt, stl);
            _setString(4, SOOEntry.getModeForSOO(), stmt, stl);
            
            ResultSet rs = stmt.executeQuery();
            // Only whether at least one row exists matters, so just the first row is read.
            return rs.next();
        } finally{
            stmt.close();
        }
    }

    private void _insert(SOOEntry entry,DBUtil dbutil,STL stl) throws SException,SQLException,IDGeneratorException{
        // PreparedStatement und daten
        entry.setPk(IDGeneratorGUID.instance().generate());
        String fields = ""+
        SOODbDef.sooPK+","+
        SOODbDef.pid+","+
        SOODbDef.encounter+","+
        SOODbDef.startTS+","+
        SOODbDef.stopTS+","+
        SOODbDef.msgID+","+
        SOODbDef.touchTS+","+
        SOODbDef.mode;

        String sql  = "Insert into "+SOODbDef.table+" ("+fields+") VALUES (";
        // There must be exactly eight placeholders, in the same order as the column list above and
        // the bind positions below.
        String placeholders = "?,?,?,?,?,?,?,?";
        sql = sql.concat(placeholders);
        sql = sql.concat(")");
        
        stl.debug(sql);
        stl.debug(entry.toString());
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try{
            _setString(1,entry.getPk(),stmt,stl);
            _setString(2,entry.getKISPatientID(),stmt,stl);
            _setString(3,entry.getEncounter(),stmt,stl);
            // The start column is written as an empty string, which is what _checkExists later
            // matches on.
            _setString(4,"",stmt,stl);
            _setString(5,entry.getEndDatum(),stmt,stl);
            _setString(6,entry.getMessageID(),stmt,stl);
            _setString(7,entry.getTouchDateTime(),stmt,stl);
            _setString(8,SOOEntry.getModeForSOO(),stmt,stl);
            stmt.execute();
            
        } finally{
            stmt.close();
        }
    }

    /**
     * Returns true if at least one open row exists for the encounter and mode, and throws on the
     * first open row whose start time cannot be validated against the new end date. Because of
     * this, _updateAndReturnCount never runs when any open row fails the check.
     */
    private boolean _comparedStartAndEndTime(SOOEntry entry,DBUtil dbutil,STL stl) throws SException,SQLException,IDGeneratorException{
        /** Plausibility check of the open entries against the new end date of the SOO A_10 logic. */
        stl.debug("Verify if searched entries have a startDate less than or equal the new endDate ["+entry.getEndDatum()+"].");
        
        String sql  = "Select "+SOODbDef.startTS+","+SOODbDef.sooPK+" FROM "+SOODbDef.table+" WHERE";
        sql = sql.concat(" "+SOODbDef.encounter+" = ? ");
        // A row counts as open when its stop time is an empty string or NULL.
        // _updateAndReturnCount uses the same condition, so it targets the rows checked here.
        sql = sql.concat(" AND ("+SOODbDef.stopTS+" = ? OR "+SOODbDef.stopTS+" IS NULL)");
        sql = sql.concat(" AND "+SOODbDef.mode+" = ?");
        stl.debug(sql);
        stl.debug(entry.toString());
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try{
            _setString(1, entry.getEncounter(), stmt, stl);
            _setString(2, "", stmt, stl);
            _setString(3, SOOEntry.getModeForSOO(), stmt, stl);
            
            boolean rowsFound = false;
            ResultSet rs = stmt.executeQuery();
            
            while (rs.next()) {
                String startts = rs.getString(SOODbDef.startTS);
                String pk = rs.getString(SOODbDef.sooPK);
                
                try {
                    boolean isvalid = SOOEntry.isStartDateLessThanOrEqualEndDate(startts, entry.getEndDatum());
                    if(!isvalid) {
                        throw(new SException(SExceptionInfoSOO.SOOValueValitationException,"Error: SOO Entry with pk ["+pk+"] found where the starDate ["+startts+"] is NOT less than the new received A10.endDate ["+entry.getEndDatum()+"].","SOOEntryValidator.validateStartDatum"));
                    }
                } catch (Exception e) {
                    throw(new SException(SExceptionInfoSOO.SOOValueValitationException,"Error: SOO Entry with pk ["+pk+"] containing a starDate ["+startts+"] and a new received A10.endDate ["+entry.getEndDatum()+"], can't be validated against each other.","SOOEntryValidator.validateStartDatum",e));
                }
                // The flag is set only after a row passes validation, but a single failing row
                // aborts the whole method anyway.
                rowsFound = true;
            }
            return rowsFound;
        } finally{
            stmt.close();
        }
    }

    /**
     * Sets stop time, touch time and message ID on every open row of the encounter and mode, and
     * returns the row count. Bind positions 1 to 3 fill the SET list and 4 to 6 fill the WHERE
     * clause, so reordering the concatenated SQL means renumbering these bindings.
     */
    private int _updateAndReturnCount(SOOEntry entry, DBUtil dbutil, STL stl) throws SException,SQLException,IDGeneratorException {
        String sql  = "Update "+SOODbDef.table+" SET ";
        sql = sql.concat(" "+SOODbDef.stopTS+" = ? ");
        sql = sql.concat(", "+SOODbDef.touchTS+" = ? ");
        sql = sql.concat(", "+SOODbDef.msgID+" = ? ");
        sql = sql.concat(" WHERE ");
        
        sql = sql.concat(" "+SOODbDef.encounter+" = ? ");
        sql = sql.concat(" AND ("+SOODbDef.stopTS+" = ? OR "+SOODbDef.stopTS+" IS NULL)");
        sql = sql.concat(" AND "+SOODbDef.mode+" = ?");
        stl.debug(sql);
        stl.debug(entry.toString());
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try{
            _setString(1, entry.getEndDatum(), stmt, stl);
            _setString(2, entry.getTouchDateTime(), stmt, stl);
            _setString(3, entry.getMessageID(), stmt, stl);
            _setString(4, entry.getEncounter(), stmt, stl);
            _setString(5, "", stmt, stl);
            _setString(6, SOOEntry.getModeForSOO(), stmt, stl);
            
            int rowsUpdated = stmt.executeUpdate();
            return rowsUpdated;
        } finally{
            stmt.close();
        }
    }
}
