/*
 * Passes the transaction's SOAP request unchanged to one web service endpoint and stores that
 * endpoint's reply as the transaction's SOAP response. classLoaded picks the endpoint once, and
 * then each execute call does one synchronous SOAP call through its own connection and closes it.
 * Any forwarding failure becomes an SException.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

/**
 * Forwards the XDS SOAP request of the transaction as it is to the handler's web service endpoint
 * (the WSE "forwardEndpoint", else the first WSE of the handler) and makes the endpoint's answer the
 * transaction's SOAP response.
 */
public class ForwardXdsSoapToWse extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	private WSE forwardEndpoint = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// The WSE named "forwardEndpoint" wins, and otherwise the handler's filter is searched for
		// any WSE object. If both lookups find nothing, the field stays null and every execute
		// call fails.
		forwardEndpoint = handler().filter().wsEndoint("forwardEndpoint");
		if (forwardEndpoint == null)
			forwardEndpoint = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		// This check throws an SException that names the handler configuration, instead of letting
		// the call run with a null URL.
		if (forwardEndpoint == null)
			throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, handler().buildCfgHierarchyInfo(), "no endpoint to forward to");
		SOAPConnection connection = null;
		try
		{
			trans.stl().info("forwarding " + trans.data().soapActionRqStr() + " to " + forwardEndpoint.url());
			connection = SOAPConnectionFactory.newInstance().createConnection();
			SOAPMessage rsp = connection.call(trans.data().soapRqMessage(), forwardEndpoint.url());
			trans.data().soapRsp(rsp);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, handler().buildCfgHierarchyInfo(),
					"forwarding to " + forwardEndpoint.url() + " failed: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				// A failure to close is only logged as a warning, so it neither hides nor replaces
				// the forwarding result or its exception.
				if (connection != null) connection.close();
			}
			catch (Exception e)
			{
				trans.stl().warn("unable to close the connection: " + e.getMessage());
			}
		}
		// CONTINUE lets the later handlers in the chain work on the forwarded response.
		return HandlerTerminationCondition.CONTINUE;
	}
}
