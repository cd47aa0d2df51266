/*
 * Servlet executer for the code service plugin. It accepts only requests whose Act parameter
 * equals ACTION; any other request gets a logged error and an EhrException. A matching request is
 * passed to a private step that only logs a fixed message.
 */
package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * This class implements the servlet executer for the code service plugin.
 */

public class CodeServiceEBPServletExecuter implements EhrBasePluginServletExecuter {
  /**
   * Action constant <b>CodeServiceAction</b>
   */

  public static final String ACTION = "CodeServiceAction";

  /**
   * Execute the servlet request.
   */

  @Override
  public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception {
    // Delegates with a null connection context, so the four-argument overload must work without
    // one.
    executeServletRequest(loaderData, session, null, t);
  }

  /**
   * Execute the servlet request.
   */

  @Override
  public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    String action = loaderData.getParameter("Act");
    // Calling equals on the constant means a missing Act parameter (null) fails this check and is
    // rejected instead of causing a NullPointerException.
    if (!ACTION.equals(action)) {
      t.error("CodeServiceServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    }
    _doSomeThingWithSomething(loaderData, session, connectionContext, t);
  }

  /**
   * Do some thing with something.
   */

  private void _doSomeThingWithSomething(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    // Reads none of its arguments; the same fixed text goes to standard output and to the STLSoap
    // info log.
    System.out.println("CodeServiceServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
    t.info("CodeServiceServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
  }
}
