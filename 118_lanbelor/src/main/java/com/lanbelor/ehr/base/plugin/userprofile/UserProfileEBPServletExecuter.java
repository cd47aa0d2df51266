/*
 * Handles servlet requests routed to the user-profile plugin. It reads the "Act" parameter, and if
 * the value is not UserProfileAction it logs an error to the STLSoap object and throws
 * EhrException. Otherwise a private step writes a fixed message to standard output and to the same
 * log. The overload that takes a connection context delegates to the three-argument form.
 */
package com.lanbelor.ehr.base.plugin.userprofile;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class UserProfileEBPServletExecuter implements EhrBasePluginServletExecuter {
	
	public final static String ACTION = "UserProfileAction";

	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, STLSoap t) throws Exception {
		String action = ld.getParameter("Act");
		// equals is called on the constant, so a missing Act parameter (null) is rejected like any
		// other mismatch, logged and thrown as ACTION_MISSMATCH.
		if (!ACTION.equals(action)){
			t.error(new StringBuilder()
					.append("UserProfileEBPServletExecuter.executeServletRequest: found ACTION= ")
					.append(action).append("expected ACTION= ")
					.append(ACTION).toString()
					);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		this._doSomeThingWithSomething(ld, session, t);
	}

	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		// The connection context is ignored; this overload behaves exactly like the three-argument
		// one.
		executeServletRequest(ld, session, t);
	}
	
	private void _doSomeThingWithSomething(LoaderData ld, EhrSessionBase session, STLSoap t) throws EhrException{
		System.out.println("UserProfileEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("UserProfileEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}

}
