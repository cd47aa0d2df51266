/*
 * Declares the version 1.0 SOAP contract with four operations. GdaIndexSuche and
 * GdaIndexSuche_aktiv each take a descriptor query and return one GdaIndexResponse.
 * GdaIndexListenSuche takes a list of identifiers and GdaIndexPersonenSuche takes a person
 * identifier; both return a GdaIndexResponseList of ListResponse entries. Because the parameter
 * style is bare, each request object forms the whole SOAP body element. GdaIndexWs in this package
 * hands out proxies for this interface.
 */
package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The service name and namespace are the same as those of the gdai package's GdaIndex, so the
 * package a caller imports decides which operations and types a proxy offers.
 */
@WebService(name = "GdaIndex", targetNamespace = "gdaiws")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Listed so JAXB also binds the types registered in this package's ObjectFactory.
    ObjectFactory.class
})
public interface GdaIndex {


    /**
     * 
     * @param getGdaDescriptors
     * @return
     *     returns com.lanbelor.hpd.artefact.gdaiws_v_1_0.GdaIndexResponse
     */
    @WebMethod(operationName = "GdaIndexSuche")
    @WebResult(name = "GdaIndexResponse", targetNamespace = "gdaiws", partName = "GdaIndexResponse")
    public GdaIndexResponse gdaIndexSuche(
        @WebParam(partName = "GetGDADescriptors", name = "GetGdaDescriptors", targetNamespace = "gdaiws")
        GetGdaDescriptors getGdaDescriptors);

    /**
     * 
     * @param getGdaDescriptorsActive
     * @return
     *     returns com.lanbelor.hpd.artefact.gdaiws_v_1_0.GdaIndexResponse
     */
    @WebMethod(operationName = "GdaIndexSuche_aktiv")
    @WebResult(name = "GdaIndexResponse", targetNamespace = "gdaiws", partName = "GdaIndexResponse")
    public GdaIndexResponse gdaIndexSucheAktiv(
        @WebParam(partName = "GetGDADescriptors_active", name = "GetGdaDescriptors_active", targetNamespace = "gdaiws")
        GetGdaDescriptorsActive getGdaDescriptorsActive);

    /**
     * 
     * @param gdaIndexRequestList
     * @return
     *     returns com.lanbelor.hpd.artefact.gdaiws_v_1_0.GdaIndexResponseList
     */
    @WebMethod(operationName = "GdaIndexListenSuche")
    @WebResult(name = "GdaIndexResponseList", targetNamespace = "gdaiws", partName = "GdaIndexResponseList")
    public GdaIndexResponseList gdaIndexListenSuche(
        @WebParam(partName = "GdaIndexRequestList", name = "GdaIndexRequestList", targetNamespace = "gdaiws")
        GdaIndexRequestList gdaIndexRequestList);

    /**
     * 
     * @param gdaIndexRequestPerson
     * @return
     *     returns com.lanbelor.hpd.artefact.gdaiws_v_1_0.GdaIndexResponseList
     */
    @WebMethod(operationName = "GdaIndexPersonenSuche")
    @WebResult(name = "GdaIndexResponseList", targetNamespace = "gdaiws", partName = "GdaIndexResponseList")
    public GdaIndexResponseList gdaIndexPersonenSuche(
        @WebParam(partName = "GdaIndexRequestPerson", name = "GdaIndexRequestPerson", targetNamespace = "gdaiws")
        GdaIndexRequestPerson gdaIndexRequestPerson);
}
