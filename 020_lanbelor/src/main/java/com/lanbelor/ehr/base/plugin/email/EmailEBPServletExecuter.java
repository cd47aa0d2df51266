/*
 * Servlet executer for the email plugin, installed by EmailEBP under the EmailAction key. Both
 * entry points follow the same path. The request's Act parameter must equal ACTION; otherwise the
 * mismatch is logged on the transaction and an EhrException with code PLUGIN_SERVEXEC is thrown.
 * On a match, control passes to the private helper, which writes a message to standard output and
 * to the transaction log.
 */
package com.lanbelor.ehr.base.plugin.email;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The <code>&lt;CLASS&gt;</code> EmailEBPServletExecuter.
 *
 */
public class EmailEBPServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * The action handled by this servlet executer.
	 */
	public static final String ACTION = "EmailAction";

	/**
	 * Executes a servlet request for this action.
	 */
	@Override
	public void executeServletRequest(final LoaderData ld, final EhrSessionBase session, final STLSoap t)
			throws Exception {
		String action = ld.getParameter("Act");
		// Because the comparison starts from the constant, a missing Act parameter (null) counts
		// as a mismatch instead of throwing NullPointerException.
		if (!ACTION.equals(action)) {
			t.error("EmailEBPServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		_doSomeThingWithSomething(ld, session, t);
	}

	/**
	 * Overload with a connection context, which this executer does not use.
	 */
	@Override
	public void executeServletRequest(final LoaderData ld, final EhrSessionBase session,
			final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws Exception {
		// The connection context is ignored and the call is delegated, so both overloads apply the
		// same action check.
		executeServletRequest(ld, session, t);
	}

	private void _doSomeThingWithSomething(final LoaderData ld, final EhrSessionBase session, final STLSoap t)
			throws EhrException {
		System.out.println("EmailEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("EmailEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}
}
