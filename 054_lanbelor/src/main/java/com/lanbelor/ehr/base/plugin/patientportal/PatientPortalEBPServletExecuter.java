/*
 * Handles servlet requests routed to the patient portal plugin: it checks that the Act parameter
 * equals ACTION and only then runs the private step, which writes one message to standard output
 * and to the STLSoap info log.
 */
package com.lanbelor.ehr.base.plugin.patientportal;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class PatientPortalEBPServletExecuter implements EhrBasePluginServletExecuter
{
	public static final String ACTION = "PatientPortalAction";
	
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, STLSoap t)
		throws Exception
	{
		String action = ld.getParameter("Act");
		// Comparing from the constant side means a missing Act parameter (null) also fails the
		// check instead of throwing.
		if (!ACTION.equals(action))
		{
			t.error("PatientPortalEBPServletExecuter.executeServletRequest: found ACTION= " + 
				action + "expected ACTION= " + ACTION);
			// The mismatch is logged to t as an error before the EhrException with code
			// PLUGIN_SERVEXEC is thrown.
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		_doSomeThingWithSomething(ld, session, t);
		
	}

	/**
	 * Overload with a connection context, which this executer does not use.
	 */
	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session,
		EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		executeServletRequest(ld, session, t);
	}

	private void _doSomeThingWithSomething(LoaderData ld, EhrSessionBase session, STLSoap t)
		throws EhrException
	{
		System.out.println("PatientPortalEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("PatientPortalEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		
	}
}
