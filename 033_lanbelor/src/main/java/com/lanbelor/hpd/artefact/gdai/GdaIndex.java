/*
 * Declares a SOAP contract with one operation, GdaIndex, which takes a request holding a single
 * identifier and returns a descriptor plus linked descriptors. GdaIndexWs in this package hands
 * out proxies for it.
 */
package com.lanbelor.hpd.artefact.gdai;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "GdaIndex", targetNamespace = "gdaiws")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
        // Listing ObjectFactory lets JAXB bind the request and response classes it creates.
        ObjectFactory.class
})
public interface GdaIndex {

    @WebMethod(operationName = "GdaIndex")
    @WebResult(name = "GdaIndexResponse", targetNamespace = "gdaiws", partName = "GdaIndexResponse")
    public GdaIndexResponse gdaIndex(
            @WebParam(partName = "GdaIndexRequest", name = "GdaIndexRequest", targetNamespace = "gdaiws")
                    GdaIndexRequest gdaIndexRequest);
}
