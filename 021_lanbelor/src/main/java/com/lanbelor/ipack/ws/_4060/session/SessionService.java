/*
 * Client-side JAX-WS service that finds the session web service's WSDL and hands out typed proxies
 * for its single port. A static initializer parses the fixed default WSDL URL once. If that fails,
 * the exception is stored instead of thrown. Only the constructors that use the default location
 * rethrow it, through __getWsdlLocation. Constructors given an explicit URL skip that path.
 * Callers then obtain a SessionServicePortType proxy from getSessionServicePort, with or without
 * features.
 */
package com.lanbelor.ipack.ws._4060.session;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SessionService", 
                  wsdlLocation = "file:/Users/user/Documents/Work/Docs/Project/ipack/wsdl/wsdl/SessionService.wsdl",
                  targetNamespace = "urn:cgm:ihe:ipack:ws:session:4060") 
public class SessionService extends Service {

    private final static URL SESSIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException SESSIONSERVICE_EXCEPTION;

    /**
     * Service name used by every constructor that takes no QName of its own; the JAX-WS runtime
     * looks it up among the services of the WSDL.
     */
    private final static QName SESSIONSERVICE_QNAME = new QName("urn:cgm:ihe:ipack:ws:session:4060", "SessionService");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // Parsed once at class load, so default construction always reads the WSDL from this
            // file: URL.
            url = new URL("file:/Users/user/Documents/Work/Docs/Project/ipack/wsdl/wsdl/SessionService.wsdl");
        } catch (MalformedURLException ex) {
            // Kept and thrown when the default WSDL location is first used
            e = new WebServiceException(ex);
        }
        SESSIONSERVICE_WSDL_LOCATION = url;
        SESSIONSERVICE_EXCEPTION = e;
    }
    public SessionService(URL wsdlLocation) {
        super(wsdlLocation, SESSIONSERVICE_QNAME);
    }

    public SessionService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SessionService() {
        // Throws the stored WebServiceException here when the default URL could not be parsed.
        super(__getWsdlLocation(), SESSIONSERVICE_QNAME);
    }
    
    public SessionService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), SESSIONSERVICE_QNAME, features);
    }

    public SessionService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SESSIONSERVICE_QNAME, features);
    }

    public SessionService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns SessionServicePortType
     */
    @WebEndpoint(name = "SessionServicePort")
    public SessionServicePortType getSessionServicePort() {
        // The JAX-WS runtime builds the proxy from the WSDL port of this name; the QName is
        // recreated on each call.
        return super.getPort(new QName("urn:cgm:ihe:ipack:ws:session:4060", "SessionServicePort"), SessionServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SessionServicePortType
     */
    @WebEndpoint(name = "SessionServicePort")
    public SessionServicePortType getSessionServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:cgm:ihe:ipack:ws:session:4060", "SessionServicePort"), SessionServicePortType.class, features);
    }

    private static URL __getWsdlLocation() {
        // Deferring the throw keeps class loading from failing, so the constructors that take an
        // explicit URL still work.
        if (SESSIONSERVICE_EXCEPTION != null) {
            throw SESSIONSERVICE_EXCEPTION;
        }
        return SESSIONSERVICE_WSDL_LOCATION;
    }

}
