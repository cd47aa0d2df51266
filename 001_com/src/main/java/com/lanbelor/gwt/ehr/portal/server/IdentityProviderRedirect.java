/*
 * Servlet that starts a SAML login at an identity provider. It reads the identity provider entries
 * from the EllaLin product application configuration and requires exactly one of them to be
 * active. From that entry it builds the target, issuer, audiences and receiver address, with any
 * relative URL resolved against this server. An authentication request is then created through the
 * SAML login plugin of the caller's EHR session. Finally the browser receives an auto-submitting
 * HTML form that posts the request, together with every incoming request parameter, to the
 * identity provider.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationResponse;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class IdentityProviderRedirect extends HttpServlet {
    private static final long serialVersionUID = -9214263905370736248L;
    
    //parameters
    private String purposeOfUse = null;
    private String x509User = null;
    private String x509Role = null;
    private String x509Organisation = null;
   
    public IdentityProviderRedirect() {
    }
    
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doPost(req, res);
    }
    
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        //Get the parameters
        String purposeOfUse = req.getParameter("purposeOfUse");
        // These are local variables. Only purposeOfUse is read again below, while all request
        // parameters, these included, are forwarded as hidden form fields by redirect.
        String x509User = req.getParameter("x509User");
        String x509Role = req.getParameter("x509Role");
        String x509Organisation = req.getParameter("x509Organisation");

        int idp_active = 0;
        ConfigEntry entries[] = null;
        try {
            ConfigurationManager2 cm = new ConfigurationManager2();
            ConfigurationData cd = new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "1");
            ConfigurationData config = cm.getServerConfiguration(cd);
            Configuration portalConfig = config.getSpiritConfigurationData();
            // Only entries that contain an Identity Provider URL element are returned, and the
            // same array is walked again below to read the active entry's values.
            entries = portalConfig.getConfigEntriesContainingConfigElementWithKey(new String[]{"Client", "Identity Provider Login"}, "Identity Provider URL");
            for (int i=0;i<entries.length;i++) {
                if (entries[i].getBooleanValue("Identity Provider active")) {
                    idp_active++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A configuration failure stops the request as a ServletException before any response
            // is written.
            throw new ServletException(e);
        }
        //If there is none active or more then one active
        //users should be redirected to some place where they can see
        //the error message
        if (idp_active==0) {
            res.sendError(500, "No IdentityProviderURL configured!");
            return;
        }
        if (idp_active>1) {
            res.sendError(500, "More then one IdentityProviderURL configured!");
            return;
        }
       
        //Compile the base url
        String baseURL = req.getRequestURL().substring(0, req.getRequestURL().indexOf(req.getContextPath())) + "/EllaLin/";
        
        //Default values
        String idp = null;
        String issuer = "EllaLin";
        String audienceRestriction = "http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon";
        String[] audienceRestrictions = new String[]{audienceRestriction};
        // Unless configured otherwise, the receiver is the base plus
        // EllaLin/SAMLReceiverPortalRedirect, which gives a path containing /EllaLin/EllaLin/.
        String receiverAddress = baseURL + "EllaLin/SAMLReceiverPortalRedirect";
        
        try {
            // The earlier check guarantees exactly one active entry, so only that entry's values
            // replace the defaults.
            for (int i=0;i<entries.length;i++) {
                if (entries[i].getBooleanValue("Identity Provider active")) {
                    idp = entries[i].getStringValue("Identity Provider URL");
                    // A URL that does not start with http, which includes https, is taken as
                    // relative to the base URL.
                    if (!idp.startsWith("http")) {
                        idp = baseURL + idp;
                    }
                    issuer = entries[i].getStringValue("Authentication Issuer");
                    audienceRestriction = entries[i].getStringValue("Audience Restriction");
                    // Several audiences are separated by semicolons; for example a;b becomes the
                    // two restrictions a and b.
                    audienceRestrictions = audienceRestriction.split(";");
                    //Get the saml receiver url
                    String url = entries[i].getStringValue("SAML Receiver URL");
                    // An empty or missing SAML Receiver URL keeps the default receiver address.
                    if (!(url==null || url.length()==0)) {
                        if (!url.startsWith("http")) {
                            receiverAddress = baseURL + url;
                        } else {
                            receiverAddress = url;
                        }
                    }
                }
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
       
        //Create the identity provider login
        String authentication = null;
        try {
            // A missing or empty purposeOfUse parameter falls back to TREATMENT.
            if(purposeOfUse==null || purposeOfUse.length()==0) purposeOfUse = "TREATMENT";
            AuthenticationRequestCreationRequest request = new AuthenticationRequestCreationRequest("SpiritEhr", receiverAddress, issuer, audienceRestrictions, idp, purposeOfUse);
            // the x509 user, role and organisation reach the identity provider as the form's parameters
            SamlAssertionLoginEBPAccess access = (SamlAssertionLoginEBPAccess) getEhrSession(req).getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
            AuthenticationRequestCreationResponse response = access.createAuthenticationRequest(request, EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(req), null);
            // The plugin's response supplies the request already Base64-encoded, ready to be
            // placed in the SAMLRequest form field.
            authentication = response.getBase64AuthenticationRequest();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
        
        try {
            redirect(idp, authentication, req, res);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }
    

    /**
     * Reuses the EHR session bound to the servlet session id. If there is none, it creates a
     * multi-servlet session and logs the creation as a Login transaction that is stopped once the
     * session exists.
     */
    private EhrSessionBase getEhrSession(HttpServletRequest req) throws EhrException {
        EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(req.getSession().getId());
        if (ehr_session == null){
            Action action = new Action("Login");
            Transaction t = new Transaction(action, "IdentityProviderRedirect create ehr session", EhrApplication.getInstance().getApplicationName());
            ehr_session = EhrApplication.getInstance().createEhrMultiServletSession(req.getSession(), t);
            t.stop();
        }
        return ehr_session;
    }
    
    /**
     * Writes an HTML page whose onload handler submits the first form, which posts SAMLRequest and
     * the request parameters to the identity provider. A visible submit button is there in case
     * the script does not run.
     */
    private void redirect(String idp, String authentication, HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        
        out.write("<html>\n");
        out.write(" <head>\n");
        out.write("  <script> function bodyLoad() {document.forms[0].submit();}</script>");
        out.write(" </head>\n");
        out.write(" <body onload=\"bodyLoad()\">\n");
        out.write("  <b>You will be automatically redirected to " + idp + ". If this does not work for any reason please press " + "<i>submit" + "</i></b>" + "<br/><br/>\n");
        out.write("  <form action=\"" + idp + "\" method=\"post\">\n");
        out.write("   <input type=\"hidden\" name=\"SAMLRequest\" value=\"" + authentication + "\" />\n");
        // Every request parameter becomes a hidden field. Only its first value is used, and the
        // name and value are HTML-escaped before being placed in attributes.
        Enumeration<String> e = req.getParameterNames();
        while(e.hasMoreElements()) {
            String key = e.nextElement();
            String value = req.getParameter(key);
            out.write("   <input type=\"hidden\" name=\"" + escapeHtml(key) +"\"  value=\"" + escapeHtml(value) + "\" />\n");
            
        }
        out.write("   <input type=\"submit\" name=\" submit \" value=\" submit \" />\n");
        out.write("  </form>\n");
        out.write(" </body>\n");
        out.write("</html>");
        out.flush();
        res.setStatus(HttpServletResponse.SC_OK);
        out.close();
    }

    // Escapes request data before it is written into an HTML attribute
    private static String escapeHtml(String s) {
        // A null value passes through unchanged, and the string concatenation in redirect then
        // writes it as the text null.
        if (s == null) {
            return s;
        }
        // Only &, <, >, " and ' are replaced. For example, a"b<c becomes a&quot;b&lt;c.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
