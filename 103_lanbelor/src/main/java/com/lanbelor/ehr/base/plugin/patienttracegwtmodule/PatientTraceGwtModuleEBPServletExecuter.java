/*
 * Serves servlet requests for the plugin by checking that the request's Act parameter equals
 * ACTION. A mismatch is logged and raised as an EhrException; a match logs one message to standard
 * output and to the log sink. The three-argument overload forwards with a null connection context.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class PatientTraceGwtModuleEBPServletExecuter implements EhrBasePluginServletExecuter {

	/** The official name */
	protected static final String SERVLET_EXECUTER_NAME = "PatientTraceGwtModuleEBPServletExecuter";
	/**
	 * The session registers this executer under this key, and each request must carry the same
	 * value in Act.
	 */
	public static final String ACTION = "PatientTraceGwtModuleAction";
	
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t)
			throws Exception {
		this.executeServletRequest(loaderData, session, null, t);
	}

	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext,
			STLSoap t) throws Exception {
		
		String action = loaderData.getParameter("Act");

		// Calling equals on the constant makes a missing Act parameter (null) count as a mismatch
		// instead of throwing NullPointerException.
		if (!ACTION.equals(action)) {
			t.error(SERVLET_EXECUTER_NAME+".executeServletRequest: found ACTION= " +
					action + "expected ACTION= " + ACTION);
			// Callers can tell this case apart by the PLUGIN_SERVEXEC code and the
			// ACTION_MISSMATCH message.
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		

//		now work!!
		this._doSomeThingWithSomething(loaderData, session, connectionContext, t);
	}

	
	private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		System.out.println(SERVLET_EXECUTER_NAME+"._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info(SERVLET_EXECUTER_NAME+"._doSomeThingWithSomething: have done something with something -> now having something else");
	}
}
