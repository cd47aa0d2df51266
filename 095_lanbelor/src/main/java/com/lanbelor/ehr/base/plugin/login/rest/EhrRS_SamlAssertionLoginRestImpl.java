/*
 * Sets up a REST servlet that, at initialisation, adds two executers to the inherited executerMap
 * keyed by path. "/login" maps a JwtLoginRq to a JwtLoginRsp through the plugin's loginJwt.
 * "/logout" calls the plugin's logout. Both executers are bound to the plugin name from
 * SamlAssertionLoginEBPCreator and fetch the plugin access object for each request through getEBP.
 */
package com.lanbelor.ehr.base.plugin.login.rest;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.rest.SpiritRestServiceExecuter;
import com.lanbelor.ehr.base.rest.SpiritRestServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class EhrRS_SamlAssertionLoginRestImpl extends SpiritRestServiceServlet {

  private static final long serialVersionUID = -6930936210164991295L;

  @Override
  public void init() throws ServletException {

    super.init(); 

    // Register the servlet methods under the plugin context
    {
      SpiritRestServiceExecuter<SamlAssertionLoginEBPAccess,JwtLoginRq,JwtLoginRsp> executerLoginJwt = 
              new SpiritRestServiceExecuter< SamlAssertionLoginEBPAccess,JwtLoginRq,JwtLoginRsp >( SamlAssertionLoginEBPCreator.PLUGIN_NAME,
                                JwtLoginRq.class, JwtLoginRsp.class )
      {
        @Override
        protected JwtLoginRsp _execute(JwtLoginRq rq, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
                throws EhrException {
          // The connection context is built fresh from the current request, response and servlet
          // context, and the third loginJwt argument is always passed as null.
          return getEBP(request,response)
                  .loginJwt(rq,createEhrBasePluginConnectionContext(request,response,servletContext),null);      
        }
      };
      executerMap.put( "/login" , executerLoginJwt );
    }

    {
      // No request or response class is given here, unlike the login executer, which names
      // JwtLoginRq and JwtLoginRsp.
      SpiritRestServiceExecuter<SamlAssertionLoginEBPAccess,EhrRequestBase,EhrResponseBase> executerLogout = 
              new SpiritRestServiceExecuter<SamlAssertionLoginEBPAccess,EhrRequestBase,EhrResponseBase >( SamlAssertionLoginEBPCreator.PLUGIN_NAME,
                      null,null )
      {
        @Override
        protected EhrResponseBase _execute(EhrRequestBase rq,HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
                throws EhrException {
          getEBP(request,response)
                  .logout(createEhrBasePluginConnectionContext(request,response,servletContext), null);      
          // Logout produces no response object; the executer always hands back null after the
          // plugin call returns.
          return null;
        }
      };
      executerMap.put( "/logout" , executerLogout );
    }

  }

}
