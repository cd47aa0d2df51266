/*
 * Handles servlet requests sent to the plugin. The request's "Act" parameter must equal ACTION;
 * otherwise the error is logged to t and an EhrException with ACTION_MISSMATCH is thrown. When the
 * parameter matches, a private step writes one message to stdout and to t. The three-argument
 * overload delegates with a null connection context.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class FitnessModuleEBPServletExecuter implements EhrBasePluginServletExecuter
{
	public static final String ACTION = "FitnessModuleAction";
	
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception
	{
		executeServletRequest(loaderData, session, null, t);
	}

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		// A missing parameter is also rejected, because ACTION.equals(null) returns false.
		String action = loaderData.getParameter("Act");
		
		if (!ACTION.equals(action))
		{
			// t is dereferenced here and in the private step, so callers must pass a non-null log.
			t.error("FitnessModuleServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		
		_doSomeThingWithSomething(loaderData, session, connectionContext, t);
	}

	private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		System.out.println("FitnessModuleServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("FitnessModuleServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}
}
