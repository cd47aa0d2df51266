/*
 * JAXB binding for the queryDocuments root element in the remoting namespace, carrying one
 * EhrXdsQDocumentRq. It is answered by queryDocumentsResponse with an EhrXdsQRsp.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query XDS documents remote request.
 */
@XmlRootElement(name = "queryDocuments", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocuments", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocuments {
    /**
     * Unqualified child arg0, which JAXB sets straight into the field. The getter and setter serve
     * Java code building or reading the request, since FIELD access bypasses them.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrXdsQDocumentRq arg0;

    public EhrXdsQDocumentRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQDocumentRq arg0) {
        this.arg0 = arg0;
    }
}
