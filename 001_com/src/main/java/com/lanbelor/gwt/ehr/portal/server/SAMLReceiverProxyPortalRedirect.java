/*
 * Completes a login from a SAML response and then redirects the browser to the portal through a
 * proxy host named in the servlet configuration, handling GET and POST alike. After the login
 * plugin of the EHR session accepts the assertion, the request's cookies are sent back with path /
 * and the client is redirected to the proxy's /EllaLin address.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import java.io.IOException;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Portal redirect servlet for identity Id assertions that redirects via the
 * configured proxy.
 *
 */

public class SAMLReceiverProxyPortalRedirect extends HttpServlet{

    private static final long serialVersionUID = -5210196379305748197L;
    /**
     * Proxy value read once in init from the proxy init parameter; if that parameter is absent it
     * stays null and the redirect URL contains the text null.
     */
    private String proxy = null;

    @Override
    public void init(ServletConfig config) throws ServletException{
        super.init(config);
        proxy = config.getInitParameter("proxy");
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String SAMLResponse = request.getParameter("SAMLResponse");

        if (SAMLResponse != null) {
            // session may be invalidated due to token failure or other failed login attempts
            try {
                IdentityAssertionLoginRequest saml = new IdentityAssertionLoginRequest(SAMLResponse);
                ((SamlAssertionLoginEBPAccess)getEhrSession(request).getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).loginIdentityAssertion(saml,
                        EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(request), null);
                // Each incoming cookie is re-added with path / so it applies to all paths of the
                // host. When the request has no cookies, getCookies returns null and this step is
                // skipped.
                Cookie[] cookies = request.getCookies();
                if (cookies != null) {
                    for (int i = 0; i < cookies.length; i++) {
                        Cookie c = cookies[i];
                        c.setPath("/");
                        response.addCookie(c);
                    }
                }
                response.setContentType("text/html");
                response.sendRedirect(request.getScheme()+"://"+proxy+"/EllaLin");
            } catch (Exception gwt) {
                // On any failure, the EHR session for this servlet session id is destroyed before
                // the error is rethrown as a ServletException.
                EhrApplication.getInstance().destroyEhrSession(request.getSession().getId());
                gwt.printStackTrace();
                throw new ServletException(gwt);
            }
        } else {
            // A missing SAMLResponse yields status 500 without touching any session.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No SAMLResponse given!");
        }
    }

    /**
     * Looks up the EHR session by servlet session id. If there is none, it creates a multi-servlet
     * session within a Login transaction that is stopped afterwards.
     */
    private EhrSessionBase getEhrSession(HttpServletRequest request) throws EhrException {
        String session = request.getSession().getId();
        EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(session);
        if (ehr_session == null) {
            Action action = new Action("Login");
            Transaction t = new Transaction(action, "SAMLReceiverProxyPortalRedirect create ehr session", EhrApplication.getInstance().getApplicationName());
            ehr_session = EhrApplication.getInstance().createEhrMultiServletSession(request.getSession(), t);
            t.stop();
        }
        return ehr_session;
    }
}
