/*
 * JAXB binding for the queryDocumentsReturnAll root element, carrying one
 * EhrXdsQDocumentReturnAllRq. Its answer arrives as queryDocumentsReturnAllResponse, with the same
 * EhrXdsQRsp type as the other document queries.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentReturnAllRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query XDS documents remote request.
 */
@XmlRootElement(name = "queryDocumentsReturnAll", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsReturnAll", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocumentsReturnAll {
    /**
     * Bound as the unqualified child arg0. The XmlElement name, not the Java field name, fixes the
     * element name on the wire.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrXdsQDocumentReturnAllRq arg0;

    public EhrXdsQDocumentReturnAllRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQDocumentReturnAllRq arg0) {
        this.arg0 = arg0;
    }
}
