/*
 * Ends a transaction's database work at the finalize stage. addCommitRollbackCallBack registers
 * this handler on the transaction only while its DtoConnect is open. The transaction later calls
 * execute, which rolls back if the transaction recorded exceptions and otherwise commits, and
 * closes the connection in both cases. The handler owns one connection, fixed at construction.
 */
package com.melvitro.dto.susi;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.melvitro.dto.db.DtoConnect;

public class DBCommitRollbackHandler extends ManualHandlerExecutionCallBack<SusiTransactionInstance> 
{
	private DtoConnect con = null;

	public DBCommitRollbackHandler (DtoConnect con) throws SException
	{
		// A null connection is rejected here because execute and addCommitRollbackCallBack
		// dereference it without a check.
		if (con == null) throw new SException(SExceptionInfo.UnexpectedError,"DtoConnect is null in DBConnectCloseRollbackHandler","DBConnectCommitRollbackHandler.init");
		
		this.con = con;
		
		setMustExecute(true);
	}
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException
	{
		if (trans.hasExceptions())
		{
			trans.stl().warn("having exceptions - rollback DtoConnect '"+this.con.dsService().buildCfgHierarchyInfo()+"' for transaction '"+trans.transaction().buildCfgHierarchyInfo()+"'");
			// On failure the rollback runs first, then closeAndCommit closes the connection. The
			// warning is always logged, while the success path logs only at debug level.
			con.rollback();
			con.closeAndCommit();
		}else
		{
			if (trans.stl().shouldLog().debug())
			{
				trans.stl().debug("having NO exceptions - closeAndCommit DtoConnect '"+this.con.dsService().buildCfgHierarchyInfo()+"' for transaction '"+trans.transaction().buildCfgHierarchyInfo()+"'");
			}
			con.closeAndCommit();
		}
		// Both branches return CONTINUE, so this handler never stops the handlers after it.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	public void addCommitRollbackCallBack(SusiTransactionInstance trans) throws SException
	{
		// Call this only after the connection may have been opened. With a closed connection this
		// call registers nothing, so it adds no commit or rollback for this transaction.
		if (con.connectionOpen())
		{
			if (trans.stl().shouldLog().debug())
			{
				trans.stl().debug("connectionOpen is TRUE for DtoConnect '"+this.con.dsService().buildCfgHierarchyInfo()+"' and transaction '"+trans.transaction().buildCfgHierarchyInfo()+"' - addAdditionalCallBack for commitOrRollback ");
			}
			trans.addAdditionalCallBack(this, SoapReceivingHandlerStack.FINALIZE);
		}else
		{
			if (trans.stl().shouldLog().debug())
			{
				trans.stl().debug("connectionOpen is FALSE for DtoConnect '"+this.con.dsService().buildCfgHierarchyInfo()+"' and transaction '"+trans.transaction().buildCfgHierarchyInfo()+"' - do NOT addAdditionalCallBack for commitOrRollback ");
			}
		}
	}
}
