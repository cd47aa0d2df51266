/*
 * JAXB binding for the queryPatientIds root element, carrying one EhrPatIdReq. The answer is
 * queryPatientIdsResponse, holding an EhrPatIdRsp.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPatientIds", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatientIds", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPatientIds {
    /**
     * Unqualified child arg0 under FIELD access, where the annotation, not the field name, fixes
     * the element name. It stays null when the request omits arg0.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrPatIdReq arg0;

    public EhrPatIdReq getArg0() {
        return arg0;
    }

    public void setArg0(EhrPatIdReq arg0) {
        this.arg0 = arg0;
    }
}
