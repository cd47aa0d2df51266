/*
 * Decides whether one encounter row may be processed further: the row must be flagged as primary
 * and must not be flagged as SOO. classLoaded resolves the data source and has to run before
 * execute can open a connection. execute opens a connection with auto-commit off, passes it to
 * _selectEntry, logs the boolean result, and commits and closes in its finally block. The result
 * is only logged, and execute returns CONTINUE unless an exception is thrown.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.fetch;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterDbDef;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SelectEncounterHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstanceImpl> {

    /**
     * Set in classLoaded and shared by every later execute call; it is null until classLoaded has
     * run.
     */
    private DtoDSService dtoService = null;
    
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        
        // Looks up the data source under the two configured names; a null result stops loading
        // with a CodeSystemException.
        dtoService = (DtoDSService) handler().filter().resolveHierarchicalNN(new String[] {"EncounterDatasource", "DtoDatasource"   } );
        if (dtoService == null)
            throw new CodeSystemException(getClass().getName() +": Can't read DataSource cfg [EncounterDatasource/DtoDatasource]");

        
        new STLSoapSysOut().info(getClass() + " classLoaded" );
    }
    
    @Override
    public HandlerTerminationCondition execute (SusiTransactionInstanceImpl trans) throws SException {
        
        String encounterID = null;
        DBConnect dbconnect = null;
        
        try {
            
            dbconnect = new DBConnect(dtoService, trans.stl());
            // With auto-commit off, the work runs as one unit that the finally block commits.
            dbconnect.setAutoCommit(false);
            
            boolean allowed = _selectEntry( encounterID, dbconnect, trans.stl() );
            
            trans.stl().debug("allowed:" + allowed );
            
        } catch (Exception e) {
            // Any failure, including SQL errors, is rethrown as an internal service error that
            // names this handler.
            throw new SException (SExceptionInfoSOO.InternlServiceError, getName(), e);
        }finally {
            try {
                // Runs after success and after failure alike; its own errors are only logged, so
                // they do not replace an exception already propagating from the try block.
                dbconnect.commitAndClose(); 
            } catch (Exception e) {
                trans.stl().error(e);
            }
        }
        
        return HandlerTerminationCondition.CONTINUE;
    }
    
    /**
     * Logs the position and value before binding, then returns the same statement.
     */
    private PreparedStatement _setString ( int pos, String value, PreparedStatement stmt, STL stl ) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value +"]" );
        stmt.setString(pos, value);
        return stmt;
    }
    
    
    /**
     * Table and column names come from EncounterDbDef, the same definitions the encounter logic
     * classes use.
     */
    private static final String TABLE = EncounterDbDef.table;
    
    private static final String PRI = EncounterDbDef.pri;
    private static final String DISC = EncounterDbDef.discts;
    private static final String INPAT = EncounterDbDef.inpat;
    private static final String SOO = EncounterDbDef.soo;
    private static final String ENCOUNTER = EncounterDbDef.encounter;
    
    private boolean _selectEntry( String encounterID, DBConnect dbconnection, STL stl) throws SException, SQLException, IDGeneratorException {

        // The column order fixes the indexes read below: 1 primary flag, 2 discharge time, 3
        // inpatient flag, 4 SOO flag.
        String fields = PRI + "," + DISC + "," + INPAT + "," + SOO;
        
        String sql = "Select " + fields + " FROM " + TABLE + " WHERE ";
        
        sql = sql.concat(" " + ENCOUNTER + " = ? ");
        
        stl.debug(sql);
        
        PreparedStatement stmt = dbconnection.createPrepareStatment( sql, false );
        
        try {
            
            _setString( 1, encounterID, stmt, stl );
            
            ResultSet rs = stmt.executeQuery();
            
            // A missing row counts as not allowed.
            if (rs.next() == false) {
                stl.info( "No encounter found with id [" + encounterID + "]" );
                return false;
            }
            
            // Only the first matching row is read.
            boolean isIdent = rs.getBoolean(1);
            String discharged = rs.getString(2);
            boolean isInpatient = rs.getBoolean(3);
            boolean isSoo = rs.getBoolean(4);
            
            stl.info("Encounter [" + encounterID + "] -> PRI [" + isIdent +"] SOO [" + isSoo + "] InPat [" + isInpatient + "] Dischared [" + discharged + "]" );
            
            // only primary entries without SOO are allowed
            if (isIdent == false ) {
                return false;
            }
            
            if (isSoo == true)
                return false;
            
            // Example: PRI true and SOO false gives true; PRI true with SOO true gives false; PRI
            // false gives false whatever SOO holds. The inpatient and discharge values only appear
            // in the log.
            return true;
            
        } finally {
            // Runs on every return path, including the early false returns.
            stmt.close();
        }
        
    }
    
}
