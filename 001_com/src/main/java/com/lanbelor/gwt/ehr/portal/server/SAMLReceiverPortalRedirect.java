/*
 * Completes a login from an identity provider's SAML response and then sends the browser to a
 * portal page, handling GET and POST alike. The theme parameter picks the target page, and every
 * other request parameter except SAMLResponse is carried over as a query string. The SAML response
 * goes to the login plugin of the EHR session bound to the servlet session, which is created when
 * needed. A small HTML page then opens the portal address.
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
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Portal redirect servlet for identity Id assertions.
 *
 */

public class SAMLReceiverPortalRedirect extends HttpServlet{

    private static final long serialVersionUID = -5210196379305748197L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String theme = request.getParameter("theme");
        String baseURL = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getContextPath()));
        String portalAddress =  baseURL + "/EllaLin";
        // Theme matching ignores case, and a missing or unknown theme keeps the default /EllaLin
        // address.
        if (theme != null) {
            if (theme.equalsIgnoreCase("custom")) {
                portalAddress =  baseURL + "/EllaLin/Portal.html";
            } else if (theme.equalsIgnoreCase("spirit")) {
                portalAddress =  baseURL + "/EllaLin/EllaLin.html";
            } else if (theme.equalsIgnoreCase("mdes")) {
                portalAddress =  baseURL + "/EllaLin/MdesPortal.html";
            } else if (theme.equalsIgnoreCase("epSOS")) {
                portalAddress =  baseURL + "/EllaLin/epSOSPortal.html";
            } else {
                portalAddress =  baseURL + "/EllaLin";
            }
        }

        // additional parameters as given by the Idp
        boolean firstParameter = true;
        // Parameters are appended in the container's enumeration order; for theme=mdes, a=1 and
        // b=x y, the address becomes .../EllaLin/MdesPortal.html?a=1&b=x+y.
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            String value = request.getParameter(key);
            // the SAML parameters are handled below
            if (key.equals("SAMLResponse")) { continue; }
            if (key.equals("theme")) { continue; }
            // encoded so that the parameters cannot break out of the generated page script
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            // A null value is written as the literal text null.
            String encodedValue = value == null ? "null" : URLEncoder.encode(value, "UTF-8");
            if (firstParameter) {
                portalAddress = portalAddress + "?" + encodedKey + "=" + encodedValue;
                firstParameter = false;
            } else {
                portalAddress = portalAddress + "&" + encodedKey + "=" + encodedValue;
            }
        }

        String SAMLResponse = request.getParameter("SAMLResponse");

        if (SAMLResponse != null) {
            // session may be invalidated due to token failure or other failed login attempts
            try {
                IdentityAssertionLoginRequest saml = new IdentityAssertionLoginRequest(SAMLResponse);
                ((SamlAssertionLoginEBPAccess)getEhrSession(request).getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).loginIdentityAssertion(saml,
                        EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(request), null);
                // Sends the servlet session id back as a JSESSIONID cookie so the browser stays on
                // the session holding the logged-in EHR session.
                response.addCookie(new Cookie("JSESSIONID", request.getSession().getId()));
                response.setContentType("text/html");
                PrintWriter out = response.getWriter();
                // The page navigates itself to the portal address on load, replacing the current
                // window through the _self target.
                out.println("<html><head></head><body onload=\"window.open(\'"+ portalAddress + "\',\'_self\',\'\');\"><p></body></html>");
                out.close();
            } catch (Exception gwt) {
                // Discards the EHR session tied to this servlet session, whether it existed before
                // or was just created, then reports the failure as a ServletException.
                EhrApplication.getInstance().destroyEhrSession(request.getSession().getId());
                gwt.printStackTrace();
                throw new ServletException(gwt);
            }
        } else {
            // Without a SAMLResponse no login is attempted and the client gets status 500.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No SAMLResponse given!");
        }
    }

    /**
     * Returns the EHR session registered under the servlet session id. When there is none, it
     * creates a multi-servlet session from the servlet session inside a Login transaction, which
     * is stopped once creation returns.
     */
    private EhrSessionBase getEhrSession(HttpServletRequest request) throws EhrException {
        String session = request.getSession().getId();
        EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(session);
        if (ehr_session == null) {
            Action action = new Action("Login");
            Transaction t = new Transaction(action, "SAMLReceiverPortalRedirect create ehr session", EhrApplication.getInstance().getApplicationName());
            ehr_session = EhrApplication.getInstance().createEhrMultiServletSession(request.getSession(), t);
            t.stop();
        }
        return ehr_session;
    }
}
