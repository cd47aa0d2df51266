/*
 * Servlet entry point for the CDA transform plugin. Both executeServletRequest overloads lead to
 * the four-argument one, which reads the "Act" request parameter and proceeds only when it equals
 * ACTION. A mismatch is logged on the SOAP log and raised as an EhrException. A match hands every
 * input to a private handler that writes a fixed message to standard output and the SOAP log.
 */
package com.lanbelor.ehr.base.plugin.cdatransform;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/*
 * Handle servlet request for this plugin.
 */
public class CdaTransformServletExecuter implements EhrBasePluginServletExecuter
{

    /**
     * Value the "Act" parameter must carry; the comparison is exact and case-sensitive.
     */
    public static final String ACTION = "CdaTransformAction";

    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception
    {
        // Passes a null connection context, which the handler receives unchanged and never
        // dereferences.
        executeServletRequest(loaderData, session, null, t);
    }

    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
    {
        String action = loaderData.getParameter("Act");
        // The constant is on the left, so a null action counts as a mismatch instead of throwing
        // NullPointerException.
        if (!ACTION.equals(action))
        {
            t.error( "CdaTransformServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION );
            throw new EhrException( EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }

        this._doSomeThingWithSomething( loaderData, session, connectionContext, t );
    }

    private void _doSomeThingWithSomething( LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws EhrException
    {
        // None of the parameters are read here.
        System.out.println( "CdaTransformServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else" );
        t.info( "CdaTransformServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else" );
    }
}
