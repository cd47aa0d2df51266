/*
 * Executes forms servlet requests for a session after FormsEBP registers it under ACTION. It first
 * checks that the request's "Act" parameter equals ACTION and rejects any mismatch with an
 * EhrException. It then runs a private step that writes a fixed message to standard output and to
 * the trace. The shorter overload passes a null connection context.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class FormsServletExecuter implements EhrBasePluginServletExecuter {

	public static final String ACTION = "FormsAction";
	
	public FormsServletExecuter() {
	}

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap trace) throws Exception {
		// The null connection context is accepted because the private step never reads it.
		executeServletRequest(loaderData, session, null, trace);
	} 

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
			EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws Exception {
		// verify ACTION
		String action = loaderData.getParameter("Act");
		// Because ACTION.equals(null) is false, a request without an "Act" parameter is rejected
		// the same way as one with the wrong value.
		if (false == ACTION.equals(action)) {
			trace.error("FormsServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		_doSomeThingWithSomething(loaderData, session, connectionContext, trace);
	}
	
	/**
	 * Reads nothing from the request or session; the trace is the only argument it uses.
	 */
	private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session, 
			EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException {
		
		System.out.println("FormsServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		trace.info("FormsServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}
}
