/*
 * Client-side JAX-WS service for the version 1.0 index, built like the gdai package's GdaIndexWs
 * but yielding the four-operation GdaIndex of this package. A static block resolves the default
 * WSDL location once per class load. The constructors pass that location or a caller's own to
 * Service. Each getGdaIndexSoap12 variant returns a proxy for the GdaIndexSoap12 port.
 */
package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "GdaIndexWs", 
                  wsdlLocation = "file:/Users/user2/dev/workspaceACS/HPDConnect/src/com/lanbelor/hpd/client/wsdl/gdai_v_1_0/gdaiws_v_1_0.wsdl",
                  targetNamespace = "gdaiws") 
public class GdaIndexWs extends Service {

    private static final URL GDAINDEXWS_WSDL_LOCATION;

    private static final Logger logger = Logger.getLogger(GdaIndexWs.class.getName());
    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = GdaIndexWs.class.getResource(".");
            // The absolute file spec decides the result; the class's own directory, found through
            // getResource, only serves as parse context.
            url = new URL(baseUrl, "file:/Users/user2/dev/workspaceACS/HPDConnect/src/com/lanbelor/hpd/client/wsdl/gdai_v_1_0/gdaiws_v_1_0.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/Users/user2/dev/workspaceACS/HPDConnect/src/com/lanbelor/hpd/client/wsdl/gdai_v_1_0/gdaiws_v_1_0.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Null if the URL could not be parsed, in which case the no-argument constructor passes
        // null to Service.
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

    @WebEndpoint(name = "GdaIndexSoap12")
    public GdaIndex getGdaIndexSoap12(WebServiceFeature... features) {
        return super.getPort(new QName("gdaiws", "GdaIndexSoap12"), GdaIndex.class, features);
    }

}
