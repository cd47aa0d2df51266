package com.lanbelor.ehr.base.plugin.onboarding;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Plugin entry point that only accepts requests whose "Act" parameter names this plugin's action.
 */
public class OnboardingEBPServletExecuter implements EhrBasePluginServletExecuter{
	/**
	 * Service ACTION for executing servlets
	 */
	public static final String ACTION = "OnboardingAction";
	
	/**
	 * Overload for callers without a connection context; it delegates with a null context, so the
	 * work done must tolerate ctx being null.
	 */
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase sess, STLSoap cls) throws Exception{
		executeServletRequest(loaderData, sess, null, cls);
	}

	/**
	 * Rejects any request whose "Act" is not exactly ACTION (the comparison is case-sensitive)
	 * before any work is done.
	 */
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
			EhrBasePluginConnectionContext ctx, STLSoap cls) throws Exception{
	
		/* Get the ACTION from the loaded data */
		String act = loaderData.getParameter("Act");
		
		/* Check if our requested service is to be executed */
		if( OnboardingEBPServletExecuter.ACTION.equals(act) == false ){
		
			/* This request is NOT ours ACTION missmatch */
			cls.error("OnboardingEBPServletExecuter.executeServletRequest: found ACTION= " +act +"expected ACTION= " +OnboardingEBPServletExecuter.ACTION);
			// Logged through cls first, so the mismatch details are recorded even though the
			// exception carries only the code.
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC ,"ACTION_MISSMATCH");
		}
		
		/* Now do something with the given parameters from the loaderData.
		 * session and connectionContext depending on the loaderData parameter ACT
		 */
		_doSomeThingWithSomething(loaderData, session, ctx, cls);
	}
	
	/**
	 * Sample Method, test cls output 
	 *
	 */
	private void _doSomeThingWithSomething( LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext ctx, STLSoap cls) throws EhrException{
		// Currently ignores all of its parameters and writes the same text to standard output and
		// to the cls log.
		System.out.println("OnboardingEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		cls.info("OnboardingEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}
}
