/*
 * A template for ADT encounter handlers. On class load it builds the resolver config and finds the
 * DTO datasource, and for each transaction it runs the subclass steps in a fixed order. execute
 * reads values through an EncounterReader, dumps and validates them, obtains a per-transaction
 * DBUtil, connects if needed, runs _execute and marks the response successful. Each step is logged
 * as its own part. In the database steps, an SException passes through unchanged and any other
 * failure becomes InternlServiceError.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.base;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBCallbackHandler;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.SQLException;

public abstract class V2AdtEncounterBaseHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{
	private EncounterResolverConfig cfg = null;
	private DtoDSService dtoService = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		cfg = new EncounterResolverConfig(super.handler());
		// The subclass hook runs before dtoService is resolved, so it can use cfg but cannot yet
		// rely on the datasource.
		_classLoaded(cfg);
		// Looks up the datasource under the two given keys; a null result aborts class loading,
		// with the key names in the message.
		dtoService = (DtoDSService)super.handler().filter().resolveHierarchicalNN(new String[]{"EncounterDatasource", "DtoDatasource"});
		if(dtoService == null) throw new CodeSystemException(getClass().getName() + ": Can't read DataSource cfg [EncounterDatasource/DtoDatasource]");
		
		new STLSoapSysOut().info(getClass() + " classLoaded");
	}

	
	protected abstract void _classLoaded(EncounterResolverConfig cfg) throws CodeSystemException;

	protected abstract EncounterEntry _readValues(V2TransactionInstance trans,EncounterReader reader) throws SException;

	protected abstract void _validateValues(V2TransactionInstance trans, EncounterEntry e,
			EncounterEntryValidator val) throws SException;

	protected abstract HandlerTerminationCondition _execute(
			V2TransactionInstance trans, EncounterEntry e, DBUtil dbutil)throws SException,SQLException, IDGeneratorException;
	

	/**
	 * Keeps one DBUtil per transaction, cached under EncounterDatasourceConnection so later calls
	 * within the same transaction reuse it. The first call creates it and registers a
	 * DBCallbackHandler on the transaction before caching it.
	 */
	private DBUtil _getTransactionDBHanlder(SusiTransactionInstance trans) throws Exception
	{
		/* has a DBUtil an open DB-Connection for this transaction */ 
		DBUtil dbutil = (DBUtil)trans.data().getCachedObject("EncounterDatasourceConnection"); 
		if(dbutil != null) return dbutil;
		
		trans.stl().debug("new EncounterDatasourceConnection /addCloseDatabaseCallback:" + trans.hashCode());
		// no -- create a new DBHandler and use it for the transaction
		dbutil = new DBUtil(dtoService);
		new DBCallbackHandler(dbutil).addDBCallbackHandler(trans);
		trans.data().storeCachedObject("EncounterDatasourceConnection", dbutil);
		
		return (DBUtil)trans.data().getCachedObject("EncounterDatasourceConnection");
	}
	
	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans)	throws SException 
	{
		EncounterEntry e = null;
		
		
		// Each startPart is closed by stopActPart in a finally block, so the log's part nesting
		// stays balanced when a step throws.
		trans.stl().startPart(getClass(), "reading HL7 Values");
		try
		{
			e = _readValues(trans, new EncounterReader(cfg));
		}
		finally
		{
			trans.stl().stopActPart();
		}
		
		trans.stl().startPart(getClass(), "dump HL7 Values");
		try
		{
			e.dumpValues(trans);
		}
		finally
		{
			trans.stl().stopActPart();
		}
		
		
		trans.stl().startPart(getClass(), "validate Values");
		try
		{
			_validateValues(trans,e,new EncounterEntryValidator());
		}
		finally
		{
			trans.stl().stopActPart();
		}
		
		
		// establish DB connection
		DBUtil util = null;
		try
		{
			// An SException from the lookup passes through untouched; anything else is wrapped
			// together with the handler name.
			util = _getTransactionDBHanlder(trans);
		}
		catch(SException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new SException(SExceptionInfoSOO.InternlServiceError, getName(), ex);
		}
		
		
		// connect to DB (if not already connected)
		try 
		{
			// A null connection means the DBUtil has not connected yet, so only the first use
			// within a transaction opens one.
			if(util.getDbconnect() == null) util.connect( trans.stl());
		
			trans.stl().startPart(getClass(), "Execution");
			HandlerTerminationCondition stat = null;
			try
			{
				stat = _execute(trans,e , util);
			}
			finally
			{
				trans.stl().stopActPart();
			}
		    
			// Reached only when _execute returns normally, so an exception leaves the response
			// without the success mark.
			trans.data().setSuccessRsp();		
			return stat;
			
		}
		catch(SException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new SException(SExceptionInfoSOO.InternlServiceError, getName(), ex);
		}
    }
}
