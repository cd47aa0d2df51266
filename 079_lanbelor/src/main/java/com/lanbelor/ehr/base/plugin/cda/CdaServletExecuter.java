/*
 * Handles a servlet request for the CDA plugin. It checks that the "Act" parameter equals
 * CdaAction and, if it does, hands the request to _doSomeThingWithSomething, which writes a log
 * line. The overload without a context runs the same path with a null connection context.
 */
package com.lanbelor.ehr.base.plugin.cda;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class CdaServletExecuter implements EhrBasePluginServletExecuter
{
	public static final String	ACTION	= "CdaAction";
    
	public void executeServletRequest(LoaderData loaddata, EhrSessionBase session, STLSoap slog) throws Exception
	{
		// Passes a null context; the handler below receives it but does not read it.
		executeServletRequest(loaddata, session, null, slog);
	}
	
	public void executeServletRequest(LoaderData loaddata, EhrSessionBase session,	EhrBasePluginConnectionContext ctx, STLSoap slog) throws Exception
	{
		String strServletAction = loaddata.getParameter("Act");
		// Calling equals on the constant means a missing "Act" parameter (null) counts as a
		// mismatch and throws EhrException, rather than raising NullPointerException.
		if (!ACTION.equals(strServletAction))
		{
			slog.error("CdaServletExecuter.executeServletRequest: found ACTION= " + strServletAction + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH"); // ACTION_MISSMATCH
		}
		
		_doSomeThingWithSomething(loaddata, session, ctx, slog);
	}

	private void _doSomeThingWithSomething(LoaderData loaddata, EhrSessionBase session,	EhrBasePluginConnectionContext ctx, STLSoap slog) throws EhrException
	{
		// Writes the same message both to standard output and to the request log.
		System.out.println("CdaServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		slog.info("CdaServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		
	}
}
