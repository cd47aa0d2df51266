/*
 * Client-side JAX-WS service for the single-identifier index operation. A static block fixes a
 * default WSDL location once per class load. The constructors pass either that location or a
 * caller's own to Service. Each getGdaIndexSoap12 variant returns a GdaIndex proxy for the port
 * named GdaIndexSoap12.
 */
package com.lanbelor.hpd.artefact.gdai;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "GdaIndexWs", 
                  wsdlLocation = "file:/Users/user1/Documents/dev/workspace_eclipse_svn_head/HPDConnect/wsdl/gdai/gdaiws.wsdl",
                  targetNamespace = "gdaiws") 
public class GdaIndexWs extends Service {

    private static final URL GDAINDEXWS_WSDL_LOCATION;
    private static final Logger logger = Logger.getLogger(GdaIndexWs.class.getName());
    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = GdaIndexWs.class.getResource(".");
            // The spec is an absolute file URL with its own scheme, so the result points at that
            // file and the base only serves as parse context.
            url = new URL(baseUrl, "file:/Users/user1/Documents/dev/workspace_eclipse_svn_head/HPDConnect/wsdl/gdai/gdaiws.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/Users/user1/Documents/dev/workspace_eclipse_svn_head/HPDConnect/wsdl/gdai/gdaiws.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Stays null if parsing failed, in which case the no-argument constructor passes null as
        // the WSDL location.
        GDAINDEXWS_WSDL_LOCATION = url;
    }

    public GdaIndexWs(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public GdaIndexWs() {
        super(GDAINDEXWS_WSDL_LOCATION, new QName("gdaiws", "GdaIndexWs"));
    }
    

    @WebEndpoint(name = "GdaIndexSoap12")
    public GdaIndex getGdaIndexSoap12() {
        return super.getPort(new QName("gdaiws", "GdaIndexSoap12"), GdaIndex.class);
    }

    /**
     * Features given here apply only to the proxy returned by this call.
     */
    @WebEndpoint(name = "GdaIndexSoap12")
    public GdaIndex getGdaIndexSoap12(WebServiceFeature... features) {
        return super.getPort(new QName("gdaiws", "GdaIndexSoap12"), GdaIndex.class, features);
    }

}
