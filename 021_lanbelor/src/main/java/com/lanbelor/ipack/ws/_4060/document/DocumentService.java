package com.lanbelor.ipack.ws._4060.document;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * Client-side service of the 4060 document service, built from the WSDL at the given location.
 */
@WebServiceClient(name = "DocumentService",
                  targetNamespace = "urn:cgm:ihe:ipack:ws:document:4060")
public class DocumentService extends Service {

    private final static QName DOCUMENTSERVICE_QNAME = new QName("urn:cgm:ihe:ipack:ws:document:4060", "DocumentService");

    public DocumentService(URL wsdlLocation) {
        super(wsdlLocation, DOCUMENTSERVICE_QNAME);
    }

    /**
     * 
     * @return
     *     returns DocumentServicePortType
     */
    @WebEndpoint(name = "DocumentServicePort")
    public DocumentServicePortType getDocumentServicePort() {
        return super.getPort(new QName("urn:cgm:ihe:ipack:ws:document:4060", "DocumentServicePort"), DocumentServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DocumentServicePortType
     */
    @WebEndpoint(name = "DocumentServicePort")
    public DocumentServicePortType getDocumentServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:cgm:ihe:ipack:ws:document:4060", "DocumentServicePort"), DocumentServicePortType.class, features);
    }

}
