/*
 * Handles servlet requests addressed to this plugin. It checks that the request's Act parameter
 * names this plugin's action, then runs a single step that writes a fixed message to standard
 * output and the log.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class PdqConsumerEBPServletExecuter implements EhrBasePluginServletExecuter {

    /**
     * Requests are accepted only when the Act parameter equals this value exactly, case included.
     */
    public static final String ACTION = "PdqConsAction";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter#executeServletRequest
     * (com.lanbelor.ehr.base.loader.LoaderData,
     * com.lanbelor.ehr.base.session.EhrSessionBase,
     * com.lanbelor.translog.soap.STLSoap)
     */
    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap log) throws Exception {
        // The overload without a connection context passes null for it, so both entry points run
        // the same check.
        executeServletRequest(loaderData, session, null, log);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter#
     * executeServletRequest(com.lanbelor.ehr.base.loader.LoaderData,
     * com.lanbelor.ehr.base.session.EhrSessionBase,
     * com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext,
     * com.lanbelor.translog.soap.STLSoap)
     */
    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
            EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        String action = loaderData.getParameter("Act");
        // A null action also fails this test and is rejected like a wrong value: the mismatch is
        // logged with both values, then PLUGIN_SERVEXEC is thrown and nothing else runs.
        if (!ACTION.equals(action)) {
            log.error("PdqConsServletExecuter.executeServletRequest: found ACTION= " + action
                    + "expected ACTION= " + ACTION);
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }
        _doSomeThingWithSomething(loaderData, session, connectionContext, log);
    }

    /**
     * Reads none of its parameters except log; the same fixed text goes to standard output and to
     * the log at info level.
     */
    private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session,
            EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        System.out.println(
                "PdqConsServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
        log.info(
                "PdqConsServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
    }
}
