package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Document style with bare parameters means each operation takes exactly one argument. Its element
 * name and namespace must match the WSDL message part, or the call fails. Both single lookups
 * return GdaIndexResponse, while the list and person searches return GdaIndexResponseList.
 */
@WebService(targetNamespace = "gdaiws", name = "GdaIndex")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, parameterStyle=SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Pulls every class registered in ObjectFactory into the JAXB context, including ones that no
    // operation signature names.
    ObjectFactory.class
})
public interface GdaIndex {


    /**
     * GdaIndexSuche fragt einen Gesundheitsdiensteanbieter (GDA) mit dem spezifischen 
     *  Identifikator mandant, bereich und gdaid ab und erhält dessen Vorhandensein oder 
     *  Nichtvorhandensein im GDA-Index zurück.
     * 
     * @param request
     * @return
     *     returns GdaIndexResponse
     */
    @WebMethod(operationName = "GdaIndexSuche")
    @WebResult(name = "GdaIndexResponse", targetNamespace = "gdaiws", partName = "GdaIndexResponse")
    public GdaIndexResponse gdaIndexSuche(
        @WebParam(partName = "GetGdaDescriptors", name = "GetGdaDescriptors", targetNamespace = "gdaiws")
        GetGdaDescriptors request);

    /**
     * GdaIndexSuche_aktiv führt eine Suche im GDA-Index mit den exakten Suchkriterien mandant, bereich und gdaid durch, liefert aber nur einen aktiven HPD zurück.
     * 
     * @param request
     * @return
     *     returns GdaIndexResponse
     */
    @WebMethod(operationName = "GdaIndexSuche_aktiv")
    @WebResult(name = "GdaIndexResponse", targetNamespace = "gdaiws", partName = "GdaIndexResponse")
    public GdaIndexResponse gdaIndexSucheAktiv(
        @WebParam(partName = "GetGdaDescriptors_active", name = "GetGdaDescriptors_active", targetNamespace = "gdaiws")
        GetGdaDescriptorsActive request);

    /**
     * GdaIndexListenSuche erlaubt die gleichzeitige Überprüfung mehrerer Gesundheitsdiensteanbieter (GDAs) in einem einzigen Request. 
     *  Der für jede Abfrage mitgesendete Identifikator muss 
     *  Mandant, Bereich und GDAID beinhalten!
     * 
     * @param gdaIndexRequestList
     * @return
     *     returns GdaIndexResponseList
     */
    @WebMethod(operationName = "GdaIndexListenSuche")
    @WebResult(name = "GdaIndexResponseList", targetNamespace = "gdaiws", partName = "GdaIndexResponseList")
    public GdaIndexResponseList gdaIndexListenSuche(
        @WebParam(partName = "GdaIndexRequestList", name = "GdaIndexRequestList", targetNamespace = "gdaiws")
        GdaIndexRequestList gdaIndexRequestList);

    /**
     * GdaIndexPersonenSuche durchsucht den GDA-Index nach einem einzelnen Gesundheitsdiensteanbieter 
     *  (GDA) mit unscharfen, d. h. nicht vollständig korrekten oder mangelhaften Suchkriterien.
     */
    @WebMethod(operationName = "GdaIndexPersonenSuche")
    @WebResult(name = "GdaIndexResponseList", targetNamespace = "gdaiws", partName = "GdaIndexResponseList")
    public GdaIndexResponseList gdaIndexPersonenSuche(
        @WebParam(partName = "GdaIndexRequestPerson", name = "GdaIndexRequestPerson", targetNamespace = "gdaiws")
        GdaIndexRequestPerson request);

}
