/*
 * Handles the login call by creating a session through a SessionManager and returning the new
 * session id and oids in the login result.
 */
package com.lanbelor.mdr.handler.ipack;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ipack.ws.session.LoginInputCT;
import com.lanbelor.ipack.ws.session.LoginOutputCT;
import com.lanbelor.ipack.ws.session.LoginResultCT;
import com.lanbelor.mdr.handler.ipack.common.CreateSessionRequest;
import com.lanbelor.mdr.handler.ipack.common.CreateSessionResponse;
import com.lanbelor.mdr.handler.ipack.common.SessionManager;
import com.lanbelor.mdr.handler.ipack.common.SessionManagerConfiguration;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * Handler class for the Login service.
 */
public class SessionLoginServiceHandler extends SessionServiceHandler<LoginInputCT, LoginOutputCT>
{
  /**
   * Built once in classLoaded and shared by every request this handler serves.
   */
  private SessionManager sessionManager = null;

  @Override
  public void classLoaded() throws CodeSystemException
  {
    // Runs before the manager is built, because the manager uses the inherited
    // sessionCacheProvider.
    super.classLoaded();
    
    SessionManagerConfiguration configuration = new SessionManagerConfiguration(this.handler());
    this.sessionManager = new SessionManager(configuration, this.handler().buildCfgHierarchyInfo(), this.sessionCacheProvider);
  }

  /**
   * @see com.lanbelor.mdr.handler.ipack.IPackServiceHandler#processRequest(java.lang.Object, java.lang.Object, com.lanbelor.susi.soap.SusiSoapTransactionInstance)
   */
  @Override
  protected void processRequest(LoginInputCT request, LoginOutputCT response, SusiSoapTransactionInstance trans) throws Exception
  {
    CreateSessionResponse createSessionResponse = this.sessionManager.createSession(new CreateSessionRequest(request), trans);
    // getResult() is non-null only because createResponse puts a LoginResultCT in place.
    response.getResult().setSessionId(createSessionResponse.getSessionId());
    response.getResult().setOid(createSessionResponse.getOids().toOidCT());
  }

  /**
   * @see com.lanbelor.mdr.handler.ipack.IPackServiceHandler#createResponse()
   */
  @Override
  protected LoginOutputCT createResponse()
  {
    LoginOutputCT ret = new LoginOutputCT();
    ret.setResult(new LoginResultCT());
    return ret;
  }
}
