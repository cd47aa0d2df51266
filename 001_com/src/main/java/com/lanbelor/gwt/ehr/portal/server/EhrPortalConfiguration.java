/*
 * Servlet for the EHR portal configuration that turns away direct HTTP access. Its init sets up
 * log4j from a file it keeps watching. Every GET or POST is answered with HTTP 501. A private
 * helper makes sure the EllaLin client configuration names the EllaLin loader servlet as its
 * reload implementation.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.io.IOException;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.log4j.xml.DOMConfigurator;

public class EhrPortalConfiguration extends HttpServlet {
    private static final long serialVersionUID = -6212673292347147782L;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Reads log4j.xml and checks it for changes every 60000 ms, that is 60 seconds.
        DOMConfigurator.configureAndWatch("log4j.xml", 60000);
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // GET is routed to doPost, so both methods get the same 501 answer.
        doPost(req, res);
    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Direct access to the configuration is not implemented!");
    }  
    
    private void initEllaLinConfiguration() {
        try {
            ConfigurationManager2 cm = new ConfigurationManager2();
            ConfigurationData cd = new ConfigurationData("EHR2_EllaLin_TEMPLATE", "EllaLin", "1");
            // This value is set on the request object before the client configuration is loaded
            // through it.
            cd.setSpiritReloadImplementation("/../EllaLin/LoaderServlet");
           
            ConfigurationData ldap_configuration = cm.getClientConfiguration(cd);
            // Writing back happens only when the loaded value differs, so a configuration that
            // already holds the path is not rewritten. Any failure, including one from the write,
            // is printed and not rethrown.
            if(!ldap_configuration.getSpiritReloadImplementation().equals("/../EllaLin/LoaderServlet")) {
                ldap_configuration.setSpiritReloadImplementation("/../EllaLin/LoaderServlet");
                cm.writeConfiguration(ldap_configuration, "EllaLin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
