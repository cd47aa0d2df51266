/*
 * Handles a servlet request routed to this plugin: it reads the Act parameter and rejects the
 * request with an EhrException unless that parameter equals ACTION. Otherwise it runs
 * _doSomeThingWithSomething, which only writes a message to standard output and passes the same
 * text to t.info. The four-argument overload ignores its connection context and forwards to the
 * three-argument form.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class InsureeRegistrationEBPServletExecuter 
implements EhrBasePluginServletExecuter 
{
	public static final String ACTION = "InsureeRegistrationAction";	
	
	public void 
	executeServletRequest(
		  LoaderData ld
		, EhrSessionBase session
		, STLSoap t
	) throws Exception 
	{		
		String p_action = ld.getParameter("Act");
		// If getParameter yields null, ACTION.equals(null) is false, so a missing parameter fails
		// the same way as a wrong value: it is logged through t.error and an EhrException is
		// thrown with code PLUGIN_SERVEXEC.
		if (!ACTION.equals(p_action)){
			t.error("InsureeRegistrationEBPServletExecuter.executeServletRequest: found ACTION= " + p_action + "expected ACTION= " + ACTION );
			throw (new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH"));
		}
		
		this._doSomeThingWithSomething(ld, session, t);
	}
	
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
	{
		executeServletRequest(ld, session, t);
	}

	private 
	void 
	_doSomeThingWithSomething(LoaderData ld, EhrSessionBase session, STLSoap t) 
	throws EhrException
	{
		System.out.println("InsureeRegistrationEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("InsureeRegistrationEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}
	
	
}
