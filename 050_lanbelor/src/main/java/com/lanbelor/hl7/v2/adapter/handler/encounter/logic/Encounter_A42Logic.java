/*
 * Writes the entry through the inherited insert-or-update logic, then deletes the row whose
 * encounter equals getAlteEncounter. Both steps use the caller's connection, and nothing is
 * committed here. The store runs first, so if getAlteEncounter equals getEncounter, the delete
 * removes the row that was just stored.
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

public class Encounter_A42Logic extends Encounter_StoreLogic {

    @Override
    public void execute(EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {
        super.execute( entry, dbutil, stl );
        
        stl.debug( "Delete 'old'entry -> " + entry );
        
        _delete( entry, dbutil, stl );
    }
    
    /**
     * Copy of the logging binder; the parent's version is private and cannot be called from here.
     */
    private PreparedStatement _setString ( int pos, String value, PreparedStatement stmt, STL stl ) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value +"]" );
        stmt.setString(pos, value);
        return stmt;
    }
    

    /**
     * Deletes by the encounter column alone, binding the old encounter ID; the affected count is
     * not checked, so a missing old row passes without notice.
     */
    private void _delete( EncounterEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {

        String sql = "Delete from " + EncounterDbDef.table + " WHERE ";
        sql = sql.concat( " " + EncounterDbDef.encounter + " = ? " );

        stl.debug(sql);
        
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment( sql, false );
        
        try {

            _setString( 1, entry.getAlteEncounter(), stmt, stl );

            stmt.execute();

        } finally {
            stmt.close();
        }
    }
}
