/*
 * JAXB binding for the queryDocumentsByUid root element, carrying one EhrXdsQDocumentByUidReq. Its
 * root name and payload type set it apart from queryDocuments, and its reply is
 * queryDocumentsByUidResponse.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentByUidReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query XDS documents remote request.
 */
@XmlRootElement(name = "queryDocumentsByUid", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsByUid", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocumentsByUid {
    /**
     * Unqualified child arg0, bound at field level. It is null when the incoming element omits it.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrXdsQDocumentByUidReq arg0;

    public EhrXdsQDocumentByUidReq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQDocumentByUidReq arg0) {
        this.arg0 = arg0;
    }
}
