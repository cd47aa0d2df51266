/*
 * Handles servlet requests routed to the plugin. It reads the Act parameter and rejects any value
 * other than ACTION, logging an error and throwing EhrException. Otherwise it runs a private step
 * that writes one message to standard output and to the SOAP info log. The three-argument entry
 * point forwards with a null connection context.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The plugin constructor creates one instance of this class and registers it on the session.
 */
public class PatientMergeGwtModuleEBPServletExecuter implements
        EhrBasePluginServletExecuter
{
    /* ------------------------------------------------------------------
     * Constants
     * ------------------------------------------------------------------ */
    protected final static String SERVLET_EXECUTER_NAME = "PatientMergeGwtModuleEBPServletExecuter";
    
    /**
     * The plugin registers this executer under this value, and executeServletRequest accepts only
     * requests whose Act parameter equals it.
     */
    public final static String ACTION = "PatientMergeGwtModuleAction";

    /* ------------------------------------------------------------------
     * EhrBasePluginServletExecuter implementation
     * ------------------------------------------------------------------ */
    public void executeServletRequest(LoaderData loaderData,
            EhrSessionBase session, STLSoap soap) throws Exception
    {
        // Passes null as the connection context; the private step never reads it, so a null is
        // harmless on this path.
        executeServletRequest(loaderData, session, null, soap);
    }
    
    public void executeServletRequest(LoaderData loaderData,
            EhrSessionBase session,
            EhrBasePluginConnectionContext connectionContext, STLSoap soap)
            throws Exception
    {
        //
        // The main task of the servlet executer:
        // This method only executes (only calls other methods ...)
        //
    
        // check incoming action:
        String action = loaderData.getParameter("Act");
        // Calling equals on the constant also handles a missing parameter: a null action is
        // unequal and takes the error branch.
        if (!ACTION.equals(action))
        {
            // Logs the received and the expected action; for a missing parameter, for example, the
            // text contains "found ACTION= null".
            soap.error(SERVLET_EXECUTER_NAME +
                    ".executeServletRequest: found ACTION= " + action +
                    "expected ACTION= " + ACTION);
            
            // Throwing stops the method here, so the private step runs only for a matching action.
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,
                    "ACTION_MISSMATCH");
        }
    
        // Reached only when Act equals ACTION.
        _doSomeThingWithSomething(loaderData, session, connectionContext, soap);
    }
    
    /* ------------------------------------------------------------------
     * private methods
     * ------------------------------------------------------------------ */
    private void _doSomeThingWithSomething(LoaderData loaderData,
            EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException
    {
    	// Prints a fixed message to standard output.
    	System.out.println("PatientMergeGwtModuleEBPServletExecuter." +
    					   "_doSomeThingWithSomething: have done something with something -> now having something else");
    	
    	// Sends the same fixed text to the SOAP log at info level.
    	soap.info("PatientMergeGwtModuleEBPServletExecuter." +
 			              "_doSomeThingWithSomething: have done something with something -> now having something else" );
    }
}
