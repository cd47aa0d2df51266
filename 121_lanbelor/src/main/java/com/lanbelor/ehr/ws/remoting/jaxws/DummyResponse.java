/*
 * Carries the EhrResponseBase returned by "dummy" as the unqualified "return" child of a
 * "dummyResponse" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB picks this class by the "dummyResponse" root name when it unmarshals the reply.
 */
@XmlRootElement(name = "dummyResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dummyResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class DummyResponse {

    /**
     * A null value leaves the "return" element out on marshal, and a reply without it gives null
     * from getReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrResponseBase _return;

    /**
     * 
     * @return
     *     returns EhrResponseBase
     */
    public EhrResponseBase getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(EhrResponseBase _return) {
        this._return = _return;
    }

}
