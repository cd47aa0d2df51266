/*
 * Handles servlet requests routed to the SMS plugin. It checks that the request's Act parameter
 * equals SmsAction, then runs _doSomeThingWithSomething, which only writes a fixed message to
 * standard output and to the transaction log. The connection-context variant ignores the context
 * and takes the same path.
 */
package com.lanbelor.ehr.base.plugin.sms;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class SmsEBPServletExecuter implements EhrBasePluginServletExecuter {

	public static final String ACTION = "SmsAction";

	public void executeServletRequest(LoaderData ld, EhrSessionBase session, STLSoap t) throws Exception {

		String action = ld.getParameter("Act");

		// ACTION.equals(action) is null-safe, so a missing Act parameter also takes this branch.
		// The mismatch is logged as an error, then an EhrException with PLUGIN_SERVEXEC and
		// ACTION_MISSMATCH is thrown.
		if (!ACTION.equals(action)) {
			t.error(
					"SmsEBPServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		_doSomeThingWithSomething(ld, session, t);
	}

	public void executeServletRequest(LoaderData ld, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		executeServletRequest(ld, session, t);
	}

	/**
	 * Receives the loader data and session but uses neither. Its output goes to System.out and to
	 * t at info level.
	 */
	private void _doSomeThingWithSomething(LoaderData ld, EhrSessionBase session, STLSoap t) throws EhrException {
		System.out.println(
				"SmsEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info(
				"SmsEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}

}
