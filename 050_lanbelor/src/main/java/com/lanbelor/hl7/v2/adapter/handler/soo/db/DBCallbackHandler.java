/*
 * Ends a transaction's database work at the FINALIZE stage, once registered through
 * addDBCallbackHandler. If the transaction has no exceptions, execute commits and closes the
 * DBUtil's connection; otherwise it rolls back and closes it. The DBUtil passed in holds the
 * connection to finish, and its close methods only log when no connection is open.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTSA;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

public class DBCallbackHandler extends ManualHandlerExecutionCallBack<SusiTransactionInstance>{

	private DBUtil util = null; 

	/**
	 * Closes the DB Connection:
	 * in case of working turnarounds, commit changes on db;
	 * in case of errors, rollback changes on db 
	 * @param util
	 * @throws SException
	 */
	public DBCallbackHandler(DBUtil util) throws SException{
		this.util = util;
		this.setMustExecute(true);
	}
	
	@Override
	public HandlerTerminationCondition execute (SusiTransactionInstance trans) throws SException {
		// A rollback failure here is only logged, because the transaction already carries its
		// exceptions; the method still returns CONTINUE.
		if(trans.hasExceptions()) {
			trans.stl().warn("having exceptions for transaction '" + trans.transaction().buildCfgHierarchyInfo() + "'");
			trans.stl().warn("Error -> rollback DB connection ");
			try {
				this.util.rollbackAndClose(trans.stl());
			} catch (Exception ec) {
				trans.stl().error(ec);
			}
		} else {
			try {
				trans.stl().info("No Errors -> commit DB connection ");
				this.util.commitAndClose(trans.stl());
			} catch (Exception ec) {
				// When the commit fails, a rollback is still tried so the connection gets closed.
				// The commit error is then rethrown as is if it is an SException, or otherwise
				// wrapped as TSA_DB_ERROR.
				trans.stl().error(ec);
				try {
					this.util.rollbackAndClose(trans.stl());
				} catch (Exception ecr) {
					trans.stl().error(ecr);
				}

				if (ec instanceof SException)
					throw (SException)ec;
				throw new SException (SExceptionInfoTSA.TSA_DB_ERROR,this.getClass().getSimpleName(),ec);
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Adds this DBCallbackHandler to the given transaction.
	 * @param trans
	 * @throws SException
	 */
	public void addDBCallbackHandler(SusiTransactionInstance trans) throws SException {
		trans.addAdditionalCallBack(this, SoapReceivingHandlerStack.FINALIZE);
	}
}
