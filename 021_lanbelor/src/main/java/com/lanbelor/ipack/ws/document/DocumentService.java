package com.lanbelor.ipack.ws.document;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * Client-side service of the document service. The caller gives the WSDL location and the service
 * name, which must name a service in that WSDL.
 */
@WebServiceClient(name = "DocumentService",
                  targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
public class DocumentService extends Service {

    public DocumentService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return returns DocumentServicePortType
     */
    @WebEndpoint(name = "DocumentServicePort")
    public DocumentServicePortType getDocumentServicePort() {
        return super.getPort(new QName("http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", "DocumentServicePort"), DocumentServicePortType.class);
    }

    /**
     * 
     * @param features A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return returns DocumentServicePortType
     */
    @WebEndpoint(name = "DocumentServicePort")
    public DocumentServicePortType getDocumentServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", "DocumentServicePort"), DocumentServicePortType.class, features);
    }

}
