/*
 * Handles servlet requests routed to the audit viewer plugin. Both entry points end in the same
 * check: the request's "Act" parameter must equal ACTION, otherwise an error is logged and an
 * EhrException with code PLUGIN_SERVEXEC is thrown. On a match, the private step only writes a
 * fixed message to standard output and to the transaction log.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class AuditViewerGwtModuleEBPServletExecuter implements EhrBasePluginServletExecuter
{
    protected static final String SERVLET_EXECUTER_NAME = "AuditViewerGwtModuleEBPServletExecuter";
    public static final String ACTION = "AuditViewerGwtModuleAction";

    @Override
    public void executeServletRequest(final LoaderData loaderData, final EhrSessionBase session, final STLSoap t) throws Exception
    {
        // The overload without a connection context passes null, so nothing after this point may
        // dereference connectionContext unguarded.
        this.executeServletRequest(loaderData, session, null, t);
    }

    @Override
    public void executeServletRequest(final LoaderData loaderData,
                                      final EhrSessionBase session,
                                      final EhrBasePluginConnectionContext connectionContext,
                                      final STLSoap t) throws Exception
    {
        // A missing "Act" parameter fails here too: ACTION.equals is called on the constant, so a
        // null action causes no NullPointerException and counts as a mismatch.
        String action = loaderData.getParameter("Act");
        if (!ACTION.equals(action)) {
            t.error(SERVLET_EXECUTER_NAME + ".executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }
        // Reached only when the action matches; the session and connection context are passed on
        // without being read.
        this._doSomeThingWithSomething(loaderData, session, connectionContext, t);
    }

    private void _doSomeThingWithSomething(final LoaderData loaderData,
                                           final EhrSessionBase session,
                                           final EhrBasePluginConnectionContext connectionContext,
                                           final STLSoap t) throws EhrException
    {
        // The same text goes both to standard output and to the transaction log at info level.
        System.out.println(SERVLET_EXECUTER_NAME + "._doSomeThingWithSomething: have done something with something -> now having something else");
        t.info(SERVLET_EXECUTER_NAME + "._doSomeThingWithSomething: have done something with something -> now having something else");
    }
}
