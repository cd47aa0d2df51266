/*
 * Reassigns rows from an old patient ID (getAlteKISPatientID) to the entry's current patient ID,
 * across all encounters and modes. It also stamps those rows with the entry's touch time and
 * message ID. execute runs one UPDATE and writes a debug line only when at least one row changed.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.logic;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.SOODbDef;
import com.lanbelor.translog.log.msg.STL;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SOO_A40Logic {

    public SOO_A40Logic() {
        super();
    }

    public void execute(SOOEntry entry,DBUtil dbutil,STL stl) throws SException, SQLException,IDGeneratorException {
        int rowsUpdated = _update(entry, dbutil, stl);
        if(rowsUpdated > 0){
            stl.debug(rowsUpdated + " rows updated with donor PatientID ["+entry.getAlteKISPatientID()+"].");
        }
    }
    
    private PreparedStatement _setString(int pos,String value,PreparedStatement stmt,STL stl) throws SQLException{
             
        stl.debug("["+pos+"] -> ["+value+"]");
        stmt.setString(pos,value);
        return stmt;
    }

    /**
     * The new patient ID goes to position 1 and the old one to position 4, the WHERE clause.
     * Swapping them would look for rows under the new ID and leave the old rows untouched.
     */
    private int _update(SOOEntry entry,DBUtil dbutil,STL stl) throws SException,SQLException,IDGeneratorException{

        String sql  = "Update "+SOODbDef.table+" SET ";
        sql = sql.concat(" "+SOODbDef.pid+" = ? ");
        sql = sql.concat(", "+SOODbDef.touchTS+" = ? ");
        sql = sql.concat(", "+SOODbDef.msgID+" = ? ");
        sql = sql.concat(" WHERE ");
        sql = sql.concat(" "+SOODbDef.pid+" = ? ");
        stl.debug(sql);
        stl.debug(entry.toString());
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try{
            _setString(1, entry.getKISPatientID(), stmt, stl);
            _setString(2, entry.getTouchDateTime(), stmt, stl);
            _setString(3, entry.getMessageID(), stmt, stl);
            _setString(4, entry.getAlteKISPatientID(), stmt, stl);
            // Returns 0 when no row carries the old patient ID; execute then logs nothing.
            int rowsUpdated = stmt.executeUpdate();
            return rowsUpdated;
        } finally{
            stmt.close();
        }
    }

}
