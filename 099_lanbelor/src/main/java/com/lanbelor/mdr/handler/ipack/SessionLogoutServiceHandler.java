/*
 * Handles the logout call by destroying the session whose id the request names, and returns an
 * empty result.
 */
package com.lanbelor.mdr.handler.ipack;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.session.LogoutInputCT;
import com.lanbelor.ipack.ws.session.LogoutOutputCT;
import com.lanbelor.mdr.handler.ipack.common.SessionManager;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * Handler class for the Logout service.
 */
public class SessionLogoutServiceHandler extends SessionServiceHandler<LogoutInputCT, LogoutOutputCT>
{
  private SessionManager sessionManager = null;
  
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    // The configuration is null because only destroySession is used here, unlike login, which
    // builds one from the handler.
    this.sessionManager = new SessionManager(null, this.handler().buildCfgHierarchyInfo(), this.sessionCacheProvider);
  }
  
  /**
   * @see com.lanbelor.mdr.handler.ipack.IPackServiceHandler#processRequest(java.lang.Object, java.lang.Object, com.lanbelor.susi.soap.SusiSoapTransactionInstance)
   */
  @Override
  protected void processRequest(LogoutInputCT request, LogoutOutputCT response, SusiSoapTransactionInstance trans) throws Exception
  {
    // Nothing is written into the response, so on success the client gets back the empty result
    // from createResponse.
    this.sessionManager.destroySession(request.getSessionId(), trans);
  }

  /**
   * @see com.lanbelor.mdr.handler.ipack.IPackServiceHandler#createResponse()
   */
  @Override
  protected LogoutOutputCT createResponse()
  {
    LogoutOutputCT ret = new LogoutOutputCT();
    ret.setResult(new AdapterResponseCT());
    return ret;
  }

}
