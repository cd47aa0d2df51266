/*
 * Answers an HTTP request carrying an encounter query parameter with a JSON object that holds the
 * encounter and a status code, after validating the value and looking it up in a database table.
 * classLoaded resolves the data source once, and execute wraps it in a new DBUtil for each call.
 * _parseData validates the parameter, _checkExists runs a parameterised SELECT restricted to the
 * encounter mode, and execute maps the outcome to one of the three status constants. A failure
 * inside the main try block rolls back, closes the connection and is rethrown as an SException,
 * and the response stream is closed whether or not that block succeeds.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.service.handler;

import com.google.gson.JsonObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntryValidator;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEvaluationEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.EncounterDbDef;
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

/**
 * This service returns the requested encounter id, if it's valid and stored in the database.
 * In the other cases an empty encounter id is returned together with a 404 or 406 status.
 */
public class EncounterIDEvaluationServiceHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>{
	/**
	 * Values written into the JSON "status" field: 406 when validation rejects the parameter, 404
	 * when no matching row exists, and 0 when the row was found.
	 */
	static public String EncounterIDNotFound_Status = "404";
	static public String EncounterIDNotValid_Status = "406";
	static public String EncounterIDSuccess_Status = "0";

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
		// Looks up the data source configuration under the hierarchical key path
		// SOODatasource/DtoDatasource; a missing entry stops loading with a CodeSystemException,
		// so the problem surfaces at load time rather than inside a request.
		this.dtoService = (DtoDSService) this.handler().filter().resolveHierarchicalNN(new String[] { "SOODatasource", "DtoDatasource" });
		if (dtoService == null)
			throw new CodeSystemException(this.getClass().getName() + ": Can't read DataSource cfg [SOODatasource/DtoDatasource]");

		new STLSoapSysOut().info(this.getClass() + " classLoaded");
	}

	/**
	 * parse all parameter from client and create a entry
	 * 
	 * @param trans
	 * @return the entry, or null if the encounter is not valid
	 * @throws SException
	 */
	private SOOEvaluationEntry _parseData(SusiHttpTransactionInstance trans) throws SException {
		String encounter = _getQueryParam("encounter", trans);

		// Only the encounter is filled in; patient ID and date stay null because this lookup uses
		// neither.
		SOOEvaluationEntry entry = new SOOEvaluationEntry(null, encounter, null);
		SOOEntryValidator validator = new SOOEntryValidator();
		
		// Any exception from validation, not only a rejection, is logged as a warning and turned
		// into null, which execute reports as status 406 instead of failing the request.
		try {
			validator.validateEncounter(entry, trans.stl());
			return entry;
		} catch (Exception e) {
			trans.stl().warn(e);
			return null;
		} 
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
			JsonObject jdata = new JsonObject();

			trans.stl().startPart(this.getClass(), "start Execution");
			try {
				boolean exists = false;
				// Invalid input skips the database entirely: no connection is opened, and the
				// reply is an empty encounter with status 406.
				if (entry == null) {					
					// create the json result.

				    jdata.addProperty("encounter", "");					
					jdata.addProperty("status", EncounterIDNotValid_Status);
				} else {
	
					util.connect(trans.stl());

					// True if at least one row matches the encounter in encounter mode.
					exists = _checkExists(entry, util,trans.stl());
					trans.stl().debug((exists ? "found" : "not found") + " " + entry);
					
					// create the json result.
					if (!exists) {
			            jdata.addProperty("encounter", "");						
						jdata.addProperty("status", EncounterIDNotFound_Status);
					} else {
			            jdata.addProperty("encounter", entry.getEncounter());						
						jdata.addProperty("status", EncounterIDSuccess_Status);
					}
					// Commit and close happen only on this branch because only this branch opened
					// the connection.
					util.commitAndClose(trans.stl());
				}

			} finally {
				// Closes the log part opened above even if the lookup throws, so the part is ended
				// before the outer catch runs.
				trans.stl().stopActPart();
			}
			
			// Gson serialises the object compactly, e.g. {"encounter":"2005245","status":"0"};
			// getBytes() encodes it with the platform default charset.
			byte[] message = jdata.toString().getBytes();
			trans.data().httpRsp().getOutputStream().write(message);
			trans.data().httpRsp().addHeader("Content-Type", "application/json");

		} catch (Exception e) {
			trans.stl().warn("Error -> rollback DB connection ");
			try{
				// A rollback failure is only logged, so the original exception, not the cleanup
				// error, is the one wrapped and rethrown.
				util.rollbackAndClose(trans.stl());
			}catch (Exception ec) {
				trans.stl().error(ec);
			}
			trans.exceptionsHandled(false);
			
			throw new SException(SExceptionInfoSOO.InternlServiceError, this.getName(), e);
		} finally {
			trans.stl().debug("close outputstream.");
			try {
				// Runs on success and failure alike, ending the HTTP body.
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

	private boolean _checkExists(SOOEvaluationEntry entry, DBUtil dbutil,STL stl) throws SException, SQLException, IDGeneratorException {
				
		stl.debug("Verify if this entry is already stored.");
		// Builds SELECT idValue FROM table WHERE idValue = ? AND mode = ?, with column and table
		// names taken from EncounterDbDef and both values bound as parameters.
		String sql = "Select " + EncounterDbDef.idValue + " FROM " + EncounterDbDef.table + " WHERE ";
		sql = sql.concat(" " + EncounterDbDef.idValue + " = ? ");
		sql = sql.concat(" AND " + EncounterDbDef.mode + " = ?");

		stl.debug(sql);

		PreparedStatement stmt = dbutil.getDbconnect().createPrepareStatment(sql, false);
		try {
			_setString(1, entry.getEncounter(), stmt, stl);
			_setString(2, SOOEntry.getModeForEncounter(), stmt, stl);

			ResultSet rs = stmt.executeQuery();
		
			// Only the presence of a first row matters; its columns are never read. Closing the
			// statement in the finally block also closes this ResultSet under JDBC rules.
			return rs.next();
		} finally {
			stmt.close();
		}
	}
	

	/**
	 * get the parameter from httpRequest
	 * 
	 * 
	 * httprequest could be : http://127.0.0.1:20112/soo.service?encounter=2005245
	 * 
	 * @param name
	 * @return
	 * @throws SException
	 */
	private String _getQueryParam(String name, SusiHttpTransactionInstance trans) throws SException {
		// Returns null for an absent parameter without decoding or logging; otherwise the value is
		// URL-decoded once more, so a '+' becomes a space. Unlike the two SOO handlers, the value
		// is not trimmed.
		String value = trans.data().httpRq().getParameter(name);
		if (value == null)
			return value;

		value = URLDecoder.decode(value);
		trans.stl().debug(name + " -> [" + value + "]");
		return value;
	}
	
}
