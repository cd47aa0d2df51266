/*
 * JAXB binding for the queryPatientContent root element, carrying one EhrXdsQGetAllRq. The reply
 * is queryPatientContentResponse, which shares the EhrXdsQRsp type with the document and folder
 * queries.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQGetAllRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query patient content remote request.
 */
@XmlRootElement(name = "queryPatientContent", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatientContent", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPatientContent {
    /**
     * Unqualified child arg0, which JAXB fills straight into this field. It is null if the request
     * XML omits it.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrXdsQGetAllRq arg0;

    public EhrXdsQGetAllRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQGetAllRq arg0) {
        this.arg0 = arg0;
    }
}
