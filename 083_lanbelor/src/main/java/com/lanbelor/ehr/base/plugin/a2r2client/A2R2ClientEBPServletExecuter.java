/*
 * Servlet executer that the plugin registers under the action A2R2ClientAction. A request is
 * accepted only when its Act parameter equals that action. Otherwise an error goes to the STLSoap
 * log and an EhrException with code PLUGIN_SERVEXEC is thrown. Accepted requests go to
 * _doSomeThingWithSomething, which prints a line to standard output and logs the same text at info
 * level.
 */
package com.lanbelor.ehr.base.plugin.a2r2client;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The A2R2 client plugin servlet executer handles servlet requests with the
 * action "A2R2ClientAction".
 */

public class A2R2ClientEBPServletExecuter
	implements	EhrBasePluginServletExecuter {

/***** constants **************************************************************/

	public static final String				ACTION = "A2R2ClientAction";

/***** executeServletRequest **************************************************/

	public void executeServletRequest(
			LoaderData ld, EhrSessionBase session, STLSoap t)
		throws Exception
	{
		String								action = ld.getParameter("Act");

		// Calling equals on the constant means a missing Act parameter (null) also takes the
		// mismatch branch instead of throwing NullPointerException.
		if (!ACTION.equals(action)) {
			t.error("A2R2ClientServletExecuter.executeServletRequest: "
				+ "found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(
				EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// process the request
		_doSomeThingWithSomething(ld, session, t);
	}

	public void executeServletRequest(
			LoaderData ld, EhrSessionBase session,
			EhrBasePluginConnectionContext connectionContext, STLSoap t)
		throws Exception
	{
		// The connection context is ignored, so this overload behaves exactly like the
		// three-argument form.
		executeServletRequest(ld, session, t);
	}

	// - do some thing with something  +++++++++++++++++++++++++++++++++++++++++++++

	private void _doSomeThingWithSomething(
			LoaderData ld, EhrSessionBase session, STLSoap t)
		throws EhrException
	{

		// for the example -> do some thing for the Servlet
		System.out.println("A2R2ClientServletExecuter._doSomeThingWithSomething: "
				+ "have done something with something -> now having something else");

		t.info("A2R2ClientServletExecuter._doSomeThingWithSomething: have done "
			+ "something with something -> now having something else");
	}

}
