/*
 * Answers whether a case has an active record at a given reference time and writes the result as
 * JSON to the HTTP response. _parseData reads encounter, patid and date from the query, truncates
 * the date to 12 characters and runs the validators, which can abort the request before any
 * database work. execute then opens a DBUtil connection, and _checkSOOActive selects the rows for
 * the encounter whose start/stop window contains the date and whose mode is the SOO mode,
 * optionally restricted by patient ID. Any returned row makes SOOActive true. The usePatientID
 * flag is read once at class load and decides both the SQL text and the number of bound
 * parameters.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.service.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntryValidator;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEvaluationEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.SOODbDef;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.dto.susi.DtoDSService;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Prüft ob zum Fall zum Stichdatum eine aktive SOO Meldung vorliegt und liefert das Ergebnis in JSON zurück
With der URL: http://[DNS]/soo.service?encounter=<FallNr>&patid=<PatNr>&date=<Stichdatum>
encounter => FallNr
patid => PatNr (wird nur bei gesetztem Attribut usePatientID in der Abfrage verwendet)
date => Stichdatum, es werden nur die ersten 12 Zeichen (yyyyMMddHHmm) verwendet

Return message:
{ 
'SOOActive' : 'true' / 'false',
'date' : stichdatum, 
'patID' : patid, 
'encounter' : encounter, 
'status' : '0'
}
 */
public class SOOEvaluationServiceHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>{
	
    private DtoDSService dtoService = null;
    /**
     * Read from the handler attribute usePatientID, default false; when true the query gains a
     * patient ID condition and a seventh bound parameter.
     */
    private boolean usePatientID = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack#classLoaded()
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.dtoService = (DtoDSService) this.handler().filter().resolveHierarchicalNN(new String[] { "SOODatasource", "DtoDatasource" });
		if (dtoService == null)
			throw new CodeSystemException(this.getClass().getName() + ": Can't read DataSource cfg [SOODatasource/DtoDatasource]");
		
		this.usePatientID = this.handler().getAttrValBool("usePatientID", false);
		new STLSoapSysOut().info(this.getClass() + " classLoaded");
	}

	/**
	 * parse all parameter from client and create a entry
	 * 
	 * @param trans
	 * @return
	 * @throws SException
	 */
	private SOOEvaluationEntry _parseData(SusiHttpTransactionInstance trans) throws SException {
		String patID = _getQueryParam("patid", trans);
		String encounter = _getQueryParam("encounter", trans);

		String date = _getQueryParam("date", trans);

		// we use the first 12 chars only, we have no seconds
		if(date != null && date.length()>12){
			date = date.substring(0, 12);
		}

		SOOEvaluationEntry entry = new SOOEvaluationEntry(patID, encounter, date);
		SOOEntryValidator validator = new SOOEntryValidator();

		// Nothing the validators throw is caught here, so it leaves execute before any database
		// connection is made. The patient ID is validated even when usePatientID is false.
		validator.validateCompareDatum(entry, trans.stl());
		validator.validateEncounter(entry, trans.stl());
		validator.validatePatientID(entry, trans.stl());

		return entry;
	}

	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		SOOEvaluationEntry entry = _parseData(trans);

		DBUtil util = null;
		try {
			util = new DBUtil(dtoService);
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.InternlServiceError, this.getName(), e);
		}
		try {
			util.connect(trans.stl());

			JSONObject jdata = new JSONObject();

			trans.stl().startPart(this.getClass(), "start Execution");
			try {
				// Holds every matching row; an empty list means no active record at the reference
				// time.
				List<SOOEntry> entryL = _checkSOOActive(entry, util, usePatientID,trans.stl());

				// Each hit is written both to standard output and to the transaction log.
				for(SOOEntry sooEntry : entryL){
					System.out.println("found SOO -> " + sooEntry);
					trans.stl().debug("found SOO -> " + sooEntry);
				}
				
				// Several active rows still yield just "true"; the count is not reported.
				boolean sooExists = entryL.size() > 0;

				// All values are strings, including status "0". The date is the truncated
				// comparison date, and patID is echoed even when usePatientID is false and it
				// played no part in the query.
				jdata.put("SOOActive", sooExists ? "true" : "false");
				jdata.put("date", entry.getCompareDate());
				jdata.put("patID", entry.getKISPatientID());
				jdata.put("encounter", entry.getEncounter());			
				jdata.put("status", "0");
	
				trans.stl().debug("Result = " + jdata);
			} finally {
				trans.stl().stopActPart();
			}
			
			// The query is committed and the connection closed before the response body is
			// written.
			util.commitAndClose(trans.stl());
			byte[] message = jdata.toString().getBytes();
			trans.data().httpRsp().getOutputStream().write(message);
			trans.data().httpRsp().addHeader("Content-Type", "application/json");

		} catch (Exception e) {
			trans.stl().warn("Error -> rollback DB connection ");
			try{
			// A rollback failure is only logged, so the original exception is the one wrapped and
			// rethrown.
			util.rollbackAndClose(trans.stl());
			}catch (Exception ec) {
				trans.stl().error(ec);
			}
			trans.exceptionsHandled(false);
			
			throw new SException(SExceptionInfoSOO.InternlServiceError, this.getName(), e);
		} finally {
			trans.stl().debug("close outputstream.");
			try {
				trans.data().httpRsp().getOutputStream().close();
			} catch (IOException e) {
				trans.stl().warn("Unable to close servlet output stream", e);
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Binds a string at the 1-based placeholder position and logs position and value, returning
	 * the same statement.
	 */
	private PreparedStatement _setString(int pos, String value, PreparedStatement stmt, STL stl) throws SQLException {
		stl.debug("[" + pos + "] -> [" + value + "]");
		stmt.setString(pos, value);
		return stmt;
	}

	/**
	 * Builds a parameterised SELECT on the SOO table and returns the rows as mapped by
	 * DBUtil.fetchData.
	 */
	private List<SOOEntry> _checkSOOActive(SOOEvaluationEntry entry, DBUtil dbutil, boolean usePatientID, STL stl) throws SException, SQLException, IDGeneratorException {
		String fields = SOODbDef.sooPK 
				+ ", " + SOODbDef.pid 
				+ ", " + SOODbDef.encounter 
				+ ", " + SOODbDef.startTS 
				+ ", " + SOODbDef.stopTS
				+ ", " + SOODbDef.msgID 
				+ ", " + SOODbDef.mode
				+ ", " + SOODbDef.touchTS;
		
		String sql = "Select " + fields + " FROM " + SOODbDef.table + " WHERE ";
		sql = sql.concat(" " + SOODbDef.encounter + " = ? ");
		// a NULL or empty start / stop timestamp counts as open-ended
		sql = sql.concat(" AND (" + SOODbDef.startTS + " <= ? OR " + SOODbDef.startTS + " Is NULL OR " + SOODbDef.startTS +" = ?)");
		// Bounds are inclusive, so a row whose stop equals the reference date still counts as
		// active.
		sql = sql.concat(" AND (" + SOODbDef.stopTS  + " >= ? OR " + SOODbDef.stopTS + " IS NULL OR " + SOODbDef.stopTS + " = ?)");
		sql = sql.concat(" AND " + SOODbDef.mode + " = ?");
		if(usePatientID)
			sql = sql.concat(" AND " + SOODbDef.pid + " = ?");

		stl.debug(sql);

		PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql, false);
		try {
			// Positions follow the placeholders in order: encounter, then date and "" for the
			// start test, date and "" for the stop test, then the mode. The empty strings
			// implement the rule that an empty timestamp is open-ended.
			_setString(1, entry.getEncounter(), stmt, stl);
			_setString(2, entry.getCompareDate(), stmt, stl);
			_setString(3, "", stmt, stl);
			_setString(4, entry.getCompareDate(), stmt, stl);
			_setString(5, "", stmt, stl);
			_setString(6, SOOEntry.getModeForSOO(), stmt, stl);
			
			// Position 7 exists only when the patient condition was appended above, so this test
			// must stay in step with the one that built the SQL.
			if(usePatientID)
				_setString(7, entry.getKISPatientID(), stmt, stl);

			ResultSet rs = stmt.executeQuery();
		
			List<SOOEntry>  entryL = dbutil.fetchData(rs);
			
			return entryL;
		} finally {
			stmt.close();
		}
	}
	

	/**
	 * get the parameter from httpRequest
	 * 
	 * 
	 * httprequest could be : http://127.0.0.1:20112/soo.service?encounter=2005245&patid=12345678&date=201509092330
	 * 
	 * @param name
	 * @return
	 * @throws SException
	 */
	private String _getQueryParam(String name, SusiHttpTransactionInstance trans) throws SException {
		// Returns null for an absent parameter; otherwise the value is decoded again and trimmed,
		// so " 2005245 " becomes "2005245".
		String value = trans.data().httpRq().getParameter(name);
		if (value == null)
			return value;

		value = URLDecoder.decode(value);
		value = value.trim();
		trans.stl().debug(name + " -> [" + value + "]");
		return value;
	}
	
}
