/*
 * Handles servlet requests sent to this plugin. Both entry points end in the four-argument form,
 * which reads the "Act" parameter. Any value other than ACTION is logged and raised as an
 * EhrException; otherwise the private step writes a fixed message to standard output and the
 * transaction log.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class XdsViewerModuleEBPServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * XdsViewerModuleEBP registers this executer with the session under this key, and it is also
	 * the only "Act" value accepted.
	 */
	public static final String ACTION = "XdsViewerModuleAction";
	
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception {
		// The three-argument form passes a null connection context.
		executeServletRequest(loaderData, session, null, t);
	}

	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		String action = loaderData.getParameter("Act");
		
		// Calling equals on the constant means a missing "Act" parameter (null) ends in the
		// mismatch error, not a NullPointerException.
		if (!ACTION.equals(action)) {
			t.error("XdsViewerModuleEBPServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		
		_doSomeThingWithSomething(loaderData, session, connectionContext, t);
	}
	
	private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		
		System.out.println("XdsViewerModuleEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("XdsViewerModuleEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}

}
