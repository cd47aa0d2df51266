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

/**
 * Handles a "SOO-A09" event: 
 * persists a new SOOEntry.
 * Depending on the set of present entries in the Db, this entry gets ignored, persisted or used to update other entries in the Db. 
 * 
 *
 */
public class SOO_A09Logic {

	/**
	 * If an open entry (stopts empty or null) with the same encounter and 
	 * startts exists, nothing is done.
	 *
	 * Otherwise all open entries of the same encounter are checked to have a 
	 * startts less than or equal to the new startts; they are closed with 
	 * the new startts as stopts, and the new entry is inserted.
	 * 
	 * @param entry
	 * @param dbutil
	 * @param stl
	 * @throws SException
	 * @throws SQLException
	 * @throws IDGeneratorException
	 */
	public void execute (SOOEntry entry, DBUtil dbutil,STL stl) 
			throws SException, SQLException, IDGeneratorException {		
		// The steps run in a fixed order: duplicate check, validation of all open entries, closing
		// them, then the insert. Validation comes before the update, so a later-starting open
		// entry aborts the call with no row changed. Entries are matched by encounter and mode;
		// the patient ID plays no part.
		boolean entryExists = _checkExists(entry, dbutil, stl);
		if (entryExists) {
			stl.debug("Found same SOO begin entry -> do nothing ! " + entry);
			return;
		}

		//compare the open entries of this encounter with the start time of the new entry,
		//because the start time of this entry is also the end of the open entries
		entryExists = _comparedStartAndEndTime(entry, dbutil, stl);

		//if we have found open entries, they will be closed with the start time
		//of this entry.
		if (entryExists) {
			// Example: an open entry has startts T1 and the new entry has startts T2, with T1 <=
			// T2. The old row gets stopts T2 plus the new touchts and msgid, and the new row is
			// inserted open from T2.
			int rowsUpdated = _update(entry,dbutil,stl);
			if (rowsUpdated > 0)
				stl.debug(rowsUpdated + " rows updated with VisitNumber [" + entry.getEncounter() +
						"]. Close all open SOO Entries.");
		}
		//now we can persist this one
		_insert(entry, dbutil, stl);
	}

	/**
	 * Logs position and value at debug level before binding, so the log shows each parameter in
	 * order.
	 */
	private PreparedStatement _setString (int pos, String value, PreparedStatement stmt,STL stl) throws SQLException {		
		stl.debug("[" + pos + "] -> [" +value+ "]");
		stmt.setString(pos, value);
		return stmt;
	}

	/**
	 * An entry counts as open when stopts is the empty string or NULL; both are tested because the
	 * column may hold either. Returns true only for an open SOO-mode row with the same encounter
	 * and startts. A closed row with the same start does not stop the insert.
	 */
	private boolean _checkExists(SOOEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {
		stl.debug("Verify if this entry is already stored.");
		String sql = "Select " + SOODbDef.sooPK + " FROM ";
        sql = sql.concat(SOODbDef.table + " WHERE ");
        sql = sql.concat(" " + SOODbDef.encounter + " = ? ");
        sql = sql.concat(" ANd " + SOODbDef.startTS + " = ? ");
        sql = sql.concat(" AND (" + SOODbDef.stopTS + " = ? OR " + SOODbDef.stopTS + " IS NULL) "); //entryStopTS == ""
        sql = sql.concat(" AND " + SOODbDef.mode + " = ?");                             //entry.SOO-Mode
        
    	stl.debug(sql);

        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getEncounter(),stmt,stl);
        	_setString(2,entry.getStartDatum(),stmt,stl);
        	_setString(3,"",stmt,stl);
        	_setString(4,SOOEntry.getModeForSOO(),stmt,stl);

        	ResultSet rs = stmt.executeQuery();
        	return rs.next();

        } finally {
             stmt.close();
        }
	}
	
	/**
	 * stopts is left out of the column list, so the new row starts open. The GUID is set on the
	 * entry first, so the caller sees the stored pk.
	 */
	private void _insert(SOOEntry entry, DBUtil dbutil, STL stl) throws SException, SQLException, IDGeneratorException {
		entry.setPk(IDGeneratorGUID.instance().generate());

        String fields = "" + SOODbDef.sooPK + "," + SOODbDef.pid + "," + SOODbDef.encounter +
              "," + SOODbDef.startTS + "," + SOODbDef.msgID + "," + SOODbDef.touchTS + "," + SOODbDef.mode;

        String sql = "Insert into ";
        sql = sql.concat(SOODbDef.table + " (" + fields + ") VALUES (");
        sql = sql.concat("?,?,?,?,?,?,?");
        sql = sql.concat(")");
    	
    	stl.debug(sql);
    	stl.debug(entry.toString());

        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getPk(),stmt,stl);
        	_setString(2,entry.getKISPatientID(),stmt,stl);
        	_setString(3,entry.getEncounter(),stmt,stl);
        	_setString(4,entry.getStartDatum(),stmt,stl);
        	_setString(5,entry.getMessageID(),stmt,stl);
        	_setString(6,entry.getTouchDateTime(),stmt,stl);
        	_setString(7,SOOEntry.getModeForSOO(),stmt,stl);

            stmt.execute();

        } finally {
             stmt.close();
        }
	}

	/**
	 * Returns true when at least one open entry exists and false when none does. Throws on the
	 * first entry whose startts is after the new startts or cannot be compared. An open entry with
	 * an identical startts was already caught by _checkExists.
	 */
	private boolean _comparedStartAndEndTime(SOOEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {
		//check the already existing open entries (stopts empty or null) of the same encounter:
		//each found startts must be less than or equal to the new startts
		stl.debug("Verify if searched entries have a startDate less than or equal the new date [" +entry.getStartDatum()+
				"] which will be used as endDate for this special case.");
		
		String sql = "Select " + SOODbDef.startTS + "," + SOODbDef.sooPK + " FROM ";
        sql = sql.concat(SOODbDef.table + " WHERE");
        sql = sql.concat(" " + SOODbDef.encounter + " = ? ");
        sql = sql.concat(" AND (" + SOODbDef.stopTS + " = ? OR " + SOODbDef.stopTS + " IS NULL)");
        sql = sql.concat(" AND " + SOODbDef.mode + " = ?");                             //entry.SOO-mode

    	stl.debug(sql);
    	stl.debug(entry.toString());
    	
        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getEncounter(),stmt,stl);
        	_setString(2,"",stmt,stl);
        	_setString(3,SOOEntry.getModeForSOO(),stmt,stl);

        	boolean rowsFound=false;
        	ResultSet rs = stmt.executeQuery();
    		while (rs.next()) {
    			String startts  = rs.getString(SOODbDef.startTS);
    			String pk		= rs.getString(SOODbDef.sooPK);

    			try {
    				boolean isvalid = SOOEntry.isStartDateLessThanOrEqualEndDate(startts, entry.getStartDatum());
    				stl.debug("Found entry with pk ["+pk+"] and startDate ["+startts+"].");
    				// This SException is caught by the catch below and wrapped again. Callers
    				// therefore always see the "can't be validated" message, with the original as
    				// cause.
    				if (!isvalid)
            			throw new SException(SExceptionInfoSOO.SOOValueValitationException,
        					"Error: SOO Entry with pk ["+pk+"] found where the starDate ["+startts+
        					"] is NOT less than the new received A10.endDate ["+entry.getEndDatum()+"].",
        					"SOOEntryValidator.validateStartDatum");
    			} catch (Exception e) {
        			// Any exception raised by the comparison itself also ends up here.
        			throw new SException(SExceptionInfoSOO.SOOValueValitationException,
        					"Error: SOO Entry with pk ["+pk+"] containing a starDate ["+startts+
        					"] and a new received A10.endDate ["+entry.getEndDatum()+
        					"], can't be validated against each other.",
        					"SOOEntryValidator.validateStartDatum",e);
    			}
    			rowsFound=true;
    		}
    		return rowsFound;
        } finally {
             stmt.close();
        }
	}

	/**
	 * Closes every open SOO-mode entry of the encounter in one statement and overwrites their
	 * msgid with the new message's. Returns the number of rows changed, which can be zero.
	 */
	private int _update (SOOEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {
        String sql = "Update ";
        sql = sql.concat(SOODbDef.table + " SET ");
        sql = sql.concat(" " + SOODbDef.stopTS + " = ? ");
        sql = sql.concat(", " + SOODbDef.touchTS + " = ? ");
        sql = sql.concat(", " + SOODbDef.msgID + " = ? ");
        sql = sql.concat(" WHERE ");
        sql = sql.concat(" " + SOODbDef.encounter + " = ? ");
        sql = sql.concat(" AND (" + SOODbDef.stopTS + " = ? OR " + SOODbDef.stopTS + " IS NULL) ");                            //entryStopTS == ""
        sql = sql.concat(" AND " + SOODbDef.mode + " = ?");                             //entry.SOO-mode

    	stl.debug(sql);
    	stl.debug(entry.toString());
    	
		stl.debug("Update the searched entries and set the new date ["+entry.getStartDatum()+"] as endDate for this special case.");

        PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql,false);
        try {
        	//sequence is important
        	_setString(1,entry.getStartDatum(),stmt,stl);
        	_setString(2,entry.getTouchDateTime(),stmt,stl);
        	_setString(3,entry.getMessageID(),stmt,stl);
        	_setString(4,entry.getEncounter(),stmt,stl);
        	_setString(5,"",stmt,stl);
        	// Binds 5 and 6 mirror the WHERE clause of _comparedStartAndEndTime, so the rows
        	// closed here are the rows validated there.
        	_setString(6,SOOEntry.getModeForSOO(),stmt,stl);

            int rowsUpdated = stmt.executeUpdate();
            return rowsUpdated;

        } finally {
             stmt.close();
        }
	}
}
