/*
 * Handles servlet requests routed under the action "ClearingManagerAction". It checks the
 * request's "Act" parameter and, on a match, calls a private step that only writes one message to
 * standard output and to t. The overload without a connection context delegates with a null
 * context. The class holds no state, and ClearingManagerEBP creates a new instance each time it is
 * constructed.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Servlet executer for the ClearingManagerAction requests
 */
public class ClearingManagerEBPServletExecuter implements EhrBasePluginServletExecuter {

    /**
     * The key under which ClearingManagerEBP registers this executer with the session.
     */
    public static final String ACTION = "ClearingManagerAction";

    public ClearingManagerEBPServletExecuter() {
    }

    /**
     * Passes a null connection context, so everything below must accept null; the private step
     * never reads the context.
     */
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception {
        this.executeServletRequest(loaderData, session, null, t);
    }

    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        // Because the literal is on the left of equals, a missing "Act" parameter does not throw
        // NullPointerException but counts as a mismatch. For example, a null action logs "found
        // ACTION= null…" and then throws EhrException with PLUGIN_SERVEXEC and "ACTION_MISSMATCH".
        String action = loaderData.getParameter("Act");
        if (!"ClearingManagerAction".equals(action)) {
            t.error("ClearingManagerEBPServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + "ClearingManagerAction");
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        } else {
            this._doSomeThingWithSomething(loaderData, session, connectionContext, t);
        }
    }

    /**
     * Reads none of its arguments except t: it writes the same message to System.out and to
     * t.info, and returns without changing the session.
     */
    private void _doSomeThingWithSomething(final LoaderData loaderData, final EhrSessionBase session,
                                           final EhrBasePluginConnectionContext connectionContext,
                                           final STLSoap t)
            throws EhrException {
        System.out.println("ClearingManagerEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
        t.info("ClearingManagerEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
    }
}
