package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * A handler of an XDS SOAP service's chain for registry objects, either submitted (Provide-and-Register,
 * Register, Update: executeSubmitRq) or answered by a query (executeQueryRsp), with the XDS view of
 * the transaction.
 */
public abstract class XdsQueryRspSubmitRqHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		XdsTransactionInstance xds = trans instanceof XdsTransactionInstance ? (XdsTransactionInstance) trans : new XdsTransactionInstance(trans);
		if (xds.isQueryAction()) return executeQueryRsp(xds);
		return executeSubmitRq(xds);
	}

	protected abstract HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException;

	protected abstract HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException;
}
