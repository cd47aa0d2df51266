/*
 * Runs one unit of work on its own thread against a transaction rebuilt from a captured
 * TransactionCreationContext. run creates the transaction and hands it to the subclass's execute.
 * On any Throwable it records the failure in the transaction log, or in java.util.logging when no
 * transaction exists. Audits are then sent and the log committed, in that order, whether execute
 * succeeded or not.
 */
package com.lanbelor.mdr.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public abstract class MDRTask implements Runnable
{
	
	private TransactionCreationContext transactionContext;
	
	private SusiHandler auditHandler;
	
	public MDRTask (TransactionCreationContext transactionContext, SusiHandler auditHandler)
	{
		super ();
		this.transactionContext = transactionContext;
		this.auditHandler = auditHandler;
	}
	
	protected abstract String getAuditKeyPrefix ();
	
	protected abstract void execute (XdsTransactionInstance transaction) throws Exception;
	
	@Override
	public void run ()
	{
		XdsTransactionInstance trans = null;

		try
		{
			trans = this.createTransaction(this.transactionContext);
			// execute receives null when createTransaction found no context, request data or log
			// factory, so a subclass must cope with that.
			this.execute(trans);
		}
		catch (Throwable e)
		{
			// trans is null here if createTransaction threw or returned null, so there is no
			// transaction log to write to.
			if (trans != null)
			{
				trans.stl().error(CommandUtils.currentTime() + ": Document could not be validated");
				trans.stl().addException(STLLevel.ERROR, new STLException(e, "Document could not be validated"));
			}
			else
			{
				Logger.getLogger(MDRTask.class.getName()).log(Level.SEVERE, "Document could not be validated", e);
			}
		}
		finally
		{
			// Runs in finally so audits go out for failed work too. sendAudits does nothing for a
			// null trans, and committing afterwards keeps its log lines in the commit.
			this.sendAudits(this.auditHandler, trans);
			if (trans != null)
				trans.stl().commitCatched();
		}
	}
	
	protected XdsTransactionInstance createTransaction (TransactionCreationContext trans) throws SException 
	{
		XdsTransactionInstance ret = null;
		
		// The context, its request data and its log factory must all be present, otherwise null is
		// returned.
		if (trans != null && trans.getData () != null && trans.getStlFactory () != null)
		{
			// Each rebuilt transaction gets a fresh log instance tagged with the captured context
			// ID, so its entries stay linked to the originating request.
			STL stl = trans.getStlFactory().instantiate();
			stl.contextID(trans.getContextId());
			
			SusiSoapTransactionData data = new SusiSoapTransactionData (trans.getData ().getSoapVersion (), SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, trans.getData ().getHttpRq (), trans.getData ().getHttpRsp (), 
					trans.getData ().getSoapAction (), null, trans.getData ().getSoapRq (), trans.getData ().getMsgId ());
			
			if (trans.getData ().getCachedObjects () != null)
				trans.getData ().getCachedObjects ().forEach (data::storeCachedObject);
			
			ret	= new XdsTransactionInstance(data, trans.getTransaction(), stl, trans.getService());
			
			if (trans.getExceptions() != null)
				ret.exceptions().addAll(trans.getExceptions ());
			
			// Partial exceptions land in the same exceptions() list, after the full ones.
			if (trans.getPartialExceptions() != null)
				ret.exceptions().addAll(trans.getPartialExceptions ());
		}
		
		return ret;
	}
	
	
	/**
	 * The handler's singleton execution class is cast to a callback and run with the transaction.
	 * Any Exception is logged and not rethrown, so run still commits the log.
	 */
	protected void sendAudits (SusiHandler auditHandler, SusiTransactionInstance trans)
	{
		if (auditHandler != null && trans != null)
		{		
			try
			{
				trans.stl().info(CommandUtils.currentTime() + ": Audit Handler defined, sending Audits...");
				@SuppressWarnings("unchecked")
				SusiHandlerExecutionCallBack <SusiTransactionInstance> callBack = (SusiHandlerExecutionCallBack <SusiTransactionInstance>) auditHandler.getSingletonExecutionClass ();
				trans.stl().info(CommandUtils.currentTime() + ": Audit Sender created");
				trans.stl().info(CommandUtils.currentTime() + ": Sending Audits...");
				callBack.execute(trans);
				trans.stl().info(CommandUtils.currentTime() + ": Audits sent successfully");
			}
			catch (Exception e)
			{
				trans.stl().error(CommandUtils.currentTime () + ": Audit could not be sent");
				trans.stl().addException(STLLevel.ERROR, new STLException(e, "Document could not be sent"));
			}
		}	
	}
	
}
