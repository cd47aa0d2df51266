/*
 * A JAX-WS client entry point for the session service. It resolves a WSDL location and passes it
 * with the service QName to javax.xml.ws.Service, then hands out SessionServicePortType proxies
 * for the SessionServicePort endpoint. The default WSDL URL is built once in a static block. If
 * that URL is malformed, the error is stored as a WebServiceException and thrown only when a
 * constructor that relies on the default location runs. Constructors that take their own URL skip
 * the default entirely.
 */
package com.lanbelor.ipack.ws.session;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SessionService",
                  targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws",
                  wsdlLocation = "file:/Users/devuser/Documents/workspaces/SVN-TRUNCK/IPackXmlModel/src/main/java/com/lanbelor/ipack/ws/wsdl/SessionService.wsdl")
public class SessionService extends Service {

    private final static URL SESSIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException SESSIONSERVICE_EXCEPTION;
    private final static QName SESSIONSERVICE_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "SessionService");

    static {
        // Local variables let the two static finals each be assigned exactly once, whichever
        // branch runs.
        URL url = null;
        WebServiceException e = null;
        try {
            // Constructing a URL only parses the string and does not check that the file exists.
            url = new URL("file:/Users/devuser/Documents/workspaces/SVN-TRUNCK/IPackXmlModel/src/main/java/com/lanbelor/ipack/ws/wsdl/SessionService.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        SESSIONSERVICE_WSDL_LOCATION = url;
        SESSIONSERVICE_EXCEPTION = e;
    }

    /**
     * Both no-URL constructors go through __getWsdlLocation, so they are the ones that rethrow a
     * stored parse error.
     */
    public SessionService() {
        super(__getWsdlLocation(), SESSIONSERVICE_QNAME);
    }

    public SessionService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SESSIONSERVICE_QNAME, features);
    }

    public SessionService(URL wsdlLocation) {
        super(wsdlLocation, SESSIONSERVICE_QNAME);
    }

    public SessionService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SESSIONSERVICE_QNAME, features);
    }

    /**
     * A caller-supplied serviceName replaces SESSIONSERVICE_QNAME and must name a service in the
     * given WSDL.
     */
    public SessionService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SessionService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return returns SessionServicePortType
     */
    @WebEndpoint(name = "SessionServicePort")
    public SessionServicePortType getSessionServicePort() {
        // The port's local name must match a port declared in the WSDL's service.
        return super.getPort(new QName("http://www.cgm.com/types/com/cg/ihe/ws", "SessionServicePort"), SessionServicePortType.class);
    }

    /**
     * 
     * @param features A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return returns SessionServicePortType
     */
    @WebEndpoint(name = "SessionServicePort")
    public SessionServicePortType getSessionServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.cgm.com/types/com/cg/ihe/ws", "SessionServicePort"), SessionServicePortType.class, features);
    }

    /**
     * Rethrows the same stored exception instance on every call, so each default construction
     * fails the same way.
     */
    private static URL __getWsdlLocation() {
        if (SESSIONSERVICE_EXCEPTION != null) {
            throw SESSIONSERVICE_EXCEPTION;
        }
        return SESSIONSERVICE_WSDL_LOCATION;
    }

}
