/*
 * Handles servlet requests routed to the forward-queue plugin. It checks that the request's Act
 * parameter equals ACTION, then writes a fixed message to standard output and to the STLSoap log.
 * The three-argument entry delegates to the four-argument one with no connection context.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class ForwardQueueEBPServletExecuter implements EhrBasePluginServletExecuter
{

	public static final String ACTION = "ForwardQueueEBPAction";

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception
	{
		executeServletRequest(loaderData, session, null, t);
	}

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
		EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		String action = loaderData.getParameter("Act");
		// Calling equals on ACTION tolerates a missing Act parameter; a null or different value is
		// logged and rejected with a PLUGIN_SERVEXEC exception.
		if (!ACTION.equals(action))
		{
			t.error("ForwardQueueEBPServletExecuter.executeServletRequest: found ACTION= " + action
				+ "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// Reached only for a matching action; the connection context may be null here when the
		// three-argument entry was used.
		_doSomeThingWithSomething(loaderData, session, connectionContext, t);
	}

	private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session,
		EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		System.out
			.println("ForwardQueueEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("ForwardQueueEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}

}
