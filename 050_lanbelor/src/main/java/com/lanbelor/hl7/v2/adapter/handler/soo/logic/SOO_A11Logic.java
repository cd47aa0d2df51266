/*
 * Removes every row of the entry's encounter from the table named by SOODbDef, whatever its mode,
 * start or stop time, and logs how many rows were deleted. A count of 0 is only logged and is not
 * treated as an error.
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

public class SOO_A11Logic {

    public SOO_A11Logic() {
        super();
    }

    public void execute(SOOEntry entry,DBUtil dbutil,STL stl) throws SException, SQLException,IDGeneratorException {
        int rowsDeleted = _delete(entry, dbutil, stl);
        stl.debug(rowsDeleted + " rows deleted with encounterNumber ["+entry.getEncounter()+"].");
    }
    
    private PreparedStatement _setString(int pos,String value,PreparedStatement stmt,STL stl) throws SQLException{
             
        stl.debug("["+pos+"] -> ["+value+"]");
        stmt.setString(pos,value);
        return stmt;
    }


    /**
     * Builds a single-parameter DELETE, binds the encounter, and returns the count from
     * executeUpdate. The statement is closed in the finally block, even if the delete fails.
     */
    private int _delete(SOOEntry entry,DBUtil dbutil,STL stl) throws SException,SQLException,IDGeneratorException{

        String sql  = "Delete from "+SOODbDef.table+" WHERE  ";
        sql = sql.concat(" "+SOODbDef.encounter+" = ? ");
        
        stl.debug(sql);
        stl.debug(entry.toString());
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try{
            _setString(1, entry.getEncounter(), stmt, stl);
            int rowsDeleted = stmt.executeUpdate();
            return rowsDeleted;
        } finally{
            stmt.close();
        }
    }
    
}
