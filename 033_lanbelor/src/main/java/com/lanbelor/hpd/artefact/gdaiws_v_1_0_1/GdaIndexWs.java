/*
 * Client-side JAX-WS service for the GdaIndex web service. A static block resolves the WSDL URL
 * once at class load, and the no-argument constructor binds to that URL and the service name
 * gdaiws/GdaIndexWs. The getters then return a GdaIndex proxy for the GdaIndexSoap12 port, whose
 * operations are sent as document/bare SOAP messages.
 */
package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "GdaIndexWs", 
                  wsdlLocation = "file:/E:/development/java/svnHead/HPDConnect/src/com/lanbelor/hpd/client/wsdl/gdai_v_1_0_1/gdaiws_v_1_0_1.wsdl",
                  targetNamespace = "gdaiws") 
public class GdaIndexWs
    extends Service
{

    private final static URL GDAINDEXWS_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(GdaIndexWs.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexWs.class.getResource(".");
            // The spec is an absolute file: URL, so new URL(base, spec) ignores baseUrl and keeps
            // that path unchanged, even when getResource returned null.
            url = new URL(baseUrl, "file:/E:/development/java/svnHead/HPDConnect/src/com/lanbelor/hpd/client/wsdl/gdai_v_1_0_1/gdaiws_v_1_0_1.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/E:/development/java/svnHead/HPDConnect/src/com/lanbelor/hpd/client/wsdl/gdai_v_1_0_1/gdaiws_v_1_0_1.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // If the URL could not be built, url is still null here, so the default constructor hands
        // Service a null WSDL location.
        GDAINDEXWS_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the fixed ones
     * above.
     */
    public GdaIndexWs(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public GdaIndexWs() {
        super(GDAINDEXWS_WSDL_LOCATION, new QName("gdaiws", "GdaIndexWs"));
    }

    /**
     * 
     * @return
     *     returns GdaIndex
     */
    @WebEndpoint(name = "GdaIndexSoap12")
    public GdaIndex getGdaIndexSoap12() {
        // Asks Service for a proxy implementing GdaIndex that is bound to the GdaIndexSoap12 port
        // of the resolved WSDL.
        return super.getPort(new QName("gdaiws", "GdaIndexSoap12"), GdaIndex.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns GdaIndex
     */
    @WebEndpoint(name = "GdaIndexSoap12")
    public GdaIndex getGdaIndexSoap12(WebServiceFeature... features) {
        return super.getPort(new QName("gdaiws", "GdaIndexSoap12"), GdaIndex.class, features);
    }

}
