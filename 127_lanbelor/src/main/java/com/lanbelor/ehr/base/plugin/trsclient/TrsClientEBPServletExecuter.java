/*
 * Handles servlet requests for this plugin by checking that the request's Act parameter names the
 * expected action and then running one handler. The three-argument entry point delegates to the
 * four-argument one with a null connection context, so both paths go through the same check. A
 * mismatched action is logged through the STLSoap log and rejected with an EhrException; a
 * matching one only produces log output.
 */
package com.lanbelor.ehr.base.plugin.trsclient;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

//////////////////////////////////////////////////////////////////////////////
/**
 * Executes servlet requests for the TrsClient plugin.
 * <p><em>Class:</em> TrsClientEBPServletExecuter</p>
 */
public class TrsClientEBPServletExecuter implements EhrBasePluginServletExecuter {

	///##########################################################################
	//##########################  Constants  ####################################
	///##########################################################################

	public static final String ACTION = "TrsClientAction";

	////////////////////////////////////////////////////////////////////////////
	///#######################  Creator and Initialization  ######################
	//////////////////////////////////////////////////////////////////////////////

	public TrsClientEBPServletExecuter() {
		super();
	}


	////////////////////////////////////////////////////////////////////////////
	//#######################  Override EhrBasePluginServletExecuter ################
	//////////////////////////////////////////////////////////////////////////////

	/* ****************************************************
	 * DoServletRequest
	 */	
	@Override
	public void executeServletRequest(LoaderData loaderData,EhrSessionBase session,STLSoap t) throws Exception{
		// Passes null as the connection context, so the handler reached from here has to accept a
		// missing context.
		executeServletRequest (loaderData,session,null,t);
	}

	/* ****************************************************
	 * Execute servlet request
	 */
	@Override
	public void executeServletRequest(LoaderData loaderData,EhrSessionBase session,EhrBasePluginConnectionContext connectionContext,STLSoap t) throws Exception{
		// A missing Act parameter gives null here, and ACTION.equals(null) is false, so it is
		// rejected like any wrong value such as Act=Foo. The comparison is case sensitive, so
		// trsclientaction is rejected as well.
		String action = loaderData.getParameter("Act");
		// check action
		if(!ACTION.equals(action)) {
			t.error("TrsClientServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ACTION);
			// The error is logged before the throw so the rejected value appears in the log, while
			// the exception carries only the fixed ACTION_MISSMATCH text.
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// Reached only when Act equals TrsClientAction exactly.
		_doSomeThingWithSomething(loaderData,session,connectionContext,t);		
	}

	///##########################################################################
	////////////////////////////// required methods ##############################
	///##########################################################################

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Placeholder action that only logs that it was called.
	 * @param loaderData the request data
	 * @param session the session
	 * @param connectionContext the connection context, may be null
	 * @param t the log instance
	 * @throws EhrException 
	 */
	private void _doSomeThingWithSomething(LoaderData loaderData,EhrSessionBase session,EhrBasePluginConnectionContext connectionContext,STLSoap t) throws EhrException {	

		// Writes the same message to standard output and, on the next line, to the request's log;
		// none of the parameters are read.
		System.out.println("TrsClientServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("TrsClientServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	} // --<< end of method _doSomeThingWithSomething >>------------+

} // --<< end of class TrsClientEBPServletExecuter >>----------------+
