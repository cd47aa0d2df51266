package com.lanbelor.ehr.base.plugin.consentmanagement;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**												
 * This class represent the servlet executer for the consentmanagement plugin.
 * 
 */
public class ConsentManagementEBPServletExecuter
implements EhrBasePluginServletExecuter
{  
  /**
   * The request parameter "Act" must equal this value exactly; otherwise executeServletRequest
   * throws.
   */
  public static	final	String	ACTION = "ConsentManagementAction";
	
	  

  //*************** methods ***************************************

	/**
	 * Executes the servlet request without a connection context.
	 *
	 * @param			loaderData the request data
	 * @param			session the current session
	 * @param			t the transaction log
	 *
	 * @throws		Exception if the request cannot be executed
	 */
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
			STLSoap t)
	throws Exception
	{
		// This passes a null connection context, so the four-argument overload and its handler
		// must accept null.
		this.executeServletRequest(loaderData, session, null, t);
	}

	/**
	 * Executes the servlet request after checking the requested action.
	 *
	 * @param			loaderData the request data
	 * @param			session the current session
	 * @param			connectionContext the connection context, may be null
	 * @param			t the transaction log
	 *
	 * @throws		Exception if the action does not match or the request cannot be executed
	 */
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
			EhrBasePluginConnectionContext connectionContext, STLSoap t)
	throws Exception
	{
		// Calling equals on the constant means a missing "Act" parameter fails the check and takes
		// the mismatch path instead of throwing NullPointerException.
		String action = loaderData.getParameter("Act");
		if(!ACTION.equals(action))
		{
			t.error("ConsentManagementEBPServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ACTION);
			// The mismatch is written to the transaction log before the exception is thrown, so
			// the received value is recorded even if the caller discards the exception.
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// The handler is reached only after the action check passes. connectionContext may still
		// be null here.
		_doSomeThingWithSomething(loaderData,	session, connectionContext, t);
	}



	// placeholder handler: only logs that it was called
	private	void				_doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session,
															EhrBasePluginConnectionContext connectionContext, STLSoap t)
															throws EhrException
	{
		System.out.println("ConsentManagementEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
		t.info("ConsentManagementEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
	}



} //end of class ConsentManagementEBPServletExecuter
