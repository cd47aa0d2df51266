/*
 * Lists the stored rows for one encounter, optionally narrowed to one patient ID, as a JSON
 * document written to the HTTP response. _parseData reads and validates the encounter and
 * validates the patient ID only if it is present and non-empty. execute connects through a DBUtil
 * built from the data source resolved at class load, _selectSOOData runs the SELECT, and each row
 * is added to the "entry" array in its asJson form. The same non-empty patid test appears in
 * _parseData and twice in _selectSOOData; it decides whether the pid condition and its bound
 * parameter exist. Failures inside execute's main try block roll back, close and are rethrown as
 * SException.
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
import com.lanbelor.json.JSONArray;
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
import java.util.ArrayList;
import java.util.List;

/**
 * ermöglicht SOO Meldungs Daten für einen bestimmten Fall dargestellt zu bekommen
   Abfrage SOO Daten z.B.: http://[DNS]/soo.print?encounter=<FallNr>&patid=<PatNr>
   encounter => FallNr
   patid => PatNr (optional, schränkt die Abfrage zusätzlich ein)
   
   Return message:
   { 
    'rows' : anzahl,
    'status' : 0, 
    'encounter' : encounter, 
    'entry' : [ SOO Meldungen als JSON, ... ]
   }
 */
public class SOOPrintServiceHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>{

    /**
     * Resolved once in classLoaded and shared by every execute call; each call builds its own
     * DBUtil from it.
     */
    private DtoDSService dtoService = null;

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

		// No comparison date is passed, since this listing is not restricted by time.
		SOOEvaluationEntry entry = new SOOEvaluationEntry(patID, encounter);
		SOOEntryValidator validator = new SOOEntryValidator();

		validator.validateEncounter(entry, trans.stl());
		// An omitted or empty patid is allowed and skips patient validation, while
		// validateEncounter always runs. Whatever it throws leaves execute before the database is
		// touched.
		if(entry.getKISPatientID() != null && entry.getKISPatientID().length() >0)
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
				// A null from fetchData is replaced with an empty list, so the reply still carries
				// rows 0 and an empty entry array.
				List<SOOEntry> entryL = _selectSOOData(entry, util,trans.stl());

				if(entryL == null)
					entryL = new ArrayList<SOOEntry>();
				
				// Here rows and status are numbers, unlike the string status of the evaluation
				// handler; e.g. two matching rows give rows 2 and an entry array of two objects.
				jdata.put("rows", entryL.size());
				jdata.put("status", 0);
				jdata.put("encounter",entry.getEncounter());

				JSONArray entries = new JSONArray();
				for(SOOEntry sooEntry : entryL){
					entries.put(sooEntry.asJson());
				}
				jdata.put("entry",entries);

			} finally {
				trans.stl().stopActPart();
			}
			
			// The select is committed and the connection closed before the response body is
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

	private PreparedStatement _setString(int pos, String value, PreparedStatement stmt, STL stl) throws SQLException {
		stl.debug("[" + pos + "] -> [" + value + "]");
		stmt.setString(pos, value);
		return stmt;
	}

	private List<SOOEntry> _selectSOOData(SOOEvaluationEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {
		
		String fields = SOODbDef.sooPK 
				+ ", " + SOODbDef.pid 
				+ ", " + SOODbDef.encounter 
				+ ", " + SOODbDef.startTS 
				+ ", " + SOODbDef.stopTS
				+ ", " + SOODbDef.msgID 
				+ ", " + SOODbDef.mode
				+ ", " + SOODbDef.touchTS;
		
		String sql = "Select " + fields + " FROM " + SOODbDef.table + " WHERE ";

		sql = sql.concat("  " + SOODbDef.encounter + " = ? ");
		// The pid filter is appended only for a non-empty patient ID, and the binding below
		// repeats the same test, so placeholder 2 is bound whenever it exists.
		if(entry.getKISPatientID() != null && entry.getKISPatientID().length() >0)
			sql = sql.concat(" AND " + SOODbDef.pid + " = ? ");
		
		stl.debug(sql);

		PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql, false);
		try {
			_setString(1, entry.getEncounter(), stmt, stl);
			if(entry.getKISPatientID() != null && entry.getKISPatientID().length() >0)
			_setString(2, entry.getKISPatientID(), stmt, stl);

			ResultSet rs = stmt.executeQuery();
		
			// fetchData maps the selected columns into SOOEntry objects, one per row.
			List<SOOEntry>  entryL = dbutil.fetchData(rs);
			
			return entryL;
		} finally {
			stmt.close();
		}
	}

	
	
	/**
	 * Returns null when the parameter is absent; otherwise the value is decoded and trimmed, so a
	 * patid made only of spaces becomes empty and is ignored by the non-empty checks.
	 */
	private String _getQueryParam(String name, SusiHttpTransactionInstance trans) throws SException {
		String value = trans.data().httpRq().getParameter(name);
		if (value == null)
			return value;

		value = URLDecoder.decode(value);
		value = value.trim();
		
		trans.stl().debug(name + " -> [" + value + "]");
		return value;
	}
	
}
