package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * A handler of an XDS SOAP service's chain for the consumer's transactions: a Retrieve Document Set
 * (retrieve) or else a Registry Stored Query (query), with the XDS view of the transaction.
 */
public abstract class XdsQueryRetrieveHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		XdsTransactionInstance xds = trans instanceof XdsTransactionInstance ? (XdsTransactionInstance) trans : new XdsTransactionInstance(trans);
		if (xds.isRetrieveAction()) return retrieve(xds);
		return query(xds);
	}

	public abstract HandlerTerminationCondition query(XdsTransactionInstance trans) throws SException;

	public abstract HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException;
}
