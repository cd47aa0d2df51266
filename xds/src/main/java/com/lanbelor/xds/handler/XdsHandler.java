package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * A handler of an XDS SOAP service's chain for any XDS transaction (submissions, updates, deletions,
 * queries, retrievals): runs execute with the XDS view of the transaction.
 */
public abstract class XdsHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		return execute(trans instanceof XdsTransactionInstance ? (XdsTransactionInstance) trans : new XdsTransactionInstance(trans));
	}

	public abstract HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException;
}
