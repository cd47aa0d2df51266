/*
 * Handles servlet requests for the file-templating plugin. It reads the "Act" parameter, and if
 * the value is not FileTemplatingAction it logs an error and throws an EhrException. Otherwise it
 * calls _doSomeThingWithSomething.
 */
package com.lanbelor.ehr.base.plugin.filetemplating;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class FileTemplatingEBPServletExecuter implements EhrBasePluginServletExecuter {

    public static final String ACTION = "FileTemplatingAction";

    /**
     * Overload for callers without a connection context, which forwards null for it.
     */
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception {
        executeServletRequest(loaderData, session, null, t);
    }

    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {

        String action = loaderData.getParameter("Act");
        // equals is called on the constant, so a missing Act parameter (null) counts as a mismatch
        // instead of raising a NullPointerException. The comparison is case-sensitive.
        if (!ACTION.equals(action)) {
            t.error("FileTemplatingEBPServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }
        _doSomeThingWithSomething(loaderData, session, connectionContext, t);
    }

    /**
     * Of its arguments it uses only t. It writes one fixed message to standard output and the same
     * message at info level to t.
     */
    private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        System.out.println("FileTemplatingEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
        t.info("FileTemplatingEBPServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
    }
}
