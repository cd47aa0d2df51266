package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * A handler of an XDS SOAP service's chain (submissions, metadata updates, document removal): runs
 * executeSubmitRq with the XDS view of the transaction.
 */
public abstract class XdsSubmitRqHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		return executeSubmitRq(trans instanceof XdsTransactionInstance ? (XdsTransactionInstance) trans : new XdsTransactionInstance(trans));
	}

	protected abstract HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException;
}
