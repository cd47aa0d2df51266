/*
 * Template for the SOO ADT handlers. At class load it builds the resolver config, lets the
 * subclass declare its checks through _classLoaded, and resolves the data source service. For each
 * message, execute runs the subclass steps in a fixed order: read the values into an SOOEntry,
 * validate it, get the transaction's DBUtil, connect it if needed, then run the subclass's
 * database logic. Reading, validation and execution are each logged as their own part. Exceptions
 * other than SException are wrapped as InternlServiceError.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntryValidator;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOReader;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOResolverConfig;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBCallbackHandler;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.SQLException;

public abstract class V2AdtSooBaseHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance> {
	/**
	 * Built once in classLoaded and shared by every message this handler processes; each call to
	 * execute wraps it in a new SOOReader.
	 */
	private SOOResolverConfig cfg = null;
	private DtoDSService dtoService = null;


	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		cfg = new SOOResolverConfig(handler());
		
		_classLoaded(cfg);
		

		// The service is resolved from the handler filter under the names SOODatasource and
		// DtoDatasource, and a null result fails class loading.
		dtoService = (DtoDSService) handler().filter().resolveHierarchicalNN(new String[]{"SOODatasource","DtoDatasource"});
		if (dtoService == null) {
			throw new CodeSystemException(this.getClass().getName() + ": Can't read DataSource cfg [SOODatasource/DtoDatasource]");
		}
		
		(new STLSoapSysOut()).info(this.getClass() + " classLoaded");
	}
	
	/**
	 * extended classloaded method
	 * @param cfg
	 * @throws CodeSystemException
	 */
	protected abstract void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException ;
	
	/**
	 * reads the values of the HL7 v2 message into an entry
	 * @param trans
	 * @param reader
	 * @return
	 * @throws SException
	 */
	protected abstract SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException ;
	
	/**
	 * validates the entry that was read
	 * @param trans
	 * @param entry
	 * @param validator
	 * @throws SException
	 */
	protected abstract void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException ;
	
	/**
	 * executes the database logic for the entry
	 * @param trans
	 * @param entry
	 * @param dbutil
	 * @return
	 * @throws SException
	 * @throws SQLException
	 * @throws IDGeneratorException
	 */
	protected abstract HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException ;
	
	/**
	 * returns the database helper cached in the transaction, creating it on first use
	 * @param trans
	 * @return
	 * @throws Exception
	 */
	private DBUtil _getTransactionDBHanlder(SusiTransactionInstance trans) throws Exception {
		// The DBUtil lives in the transaction's cached data under one fixed key, so every handler
		// derived from this class that runs in the same transaction reuses the same instance.
		DBUtil dbutil = (DBUtil) trans.data().getCachedObject("SOODatasourceConnection");
		
		if (dbutil != null) {
			return dbutil;
		}
		
		trans.stl().debug("new SOODatasourceConnection /a ddCloseDatabaseCallback:"+ trans.hashCode());
		
		// A DBUtil is created and a DBCallbackHandler is added to the transaction only on the
		// first call per transaction; later calls return at the cache check above.
		dbutil = new DBUtil(dtoService);
		(new DBCallbackHandler(dbutil)).addDBCallbackHandler(trans);
		
		trans.data().storeCachedObject("SOODatasourceConnection", dbutil);
		
		return (DBUtil) trans.data().getCachedObject("SOODatasourceConnection");
	}
	
	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {

		SOOEntry entry=null;
		
		trans.stl().startPart(this.getClass(), "reading HL7 Values");
		try {
			entry = _readValues(trans, new SOOReader(cfg));
		} finally {
			trans.stl().stopActPart();
		}
		
		trans.stl().startPart(this.getClass(), "validate Values");
		try {
			_validateValues(trans, entry, new SOOEntryValidator());
		} finally {
			trans.stl().stopActPart();
		}
		
		DBUtil util = null;
		try {
			util = _getTransactionDBHanlder(trans);
		} catch (SException e) {
			// An SException from the cache lookup passes through as is; anything else becomes
			// InternlServiceError.
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.InternlServiceError, getName(), e);
		}

		// connect Database
		try {
			// A reused DBUtil keeps its connection, so connect is called only when none exists
			// yet.
			if (util.getDbconnect() == null) {
				util.connect(trans.stl());
			}
			
			
			trans.stl().startPart(this.getClass(), "Execution");
			HandlerTerminationCondition stat;
			try {
				stat = _execute(trans,entry,util);
			} finally {
				trans.stl().stopActPart();
			}
			
			// Success is set only when _execute returns normally, and its condition is passed on
			// unchanged.
			trans.data().setSuccessRsp();
			return stat;
			
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSOO.InternlServiceError, getName(), e);
		}
	}
}
