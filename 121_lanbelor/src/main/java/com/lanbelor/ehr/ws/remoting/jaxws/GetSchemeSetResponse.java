/*
 * Holds the SchemeSetRsp returned by "getSchemeSet" as the unqualified "return" child of a
 * "getSchemeSetResponse" element, the reply partner of GetSchemeSet.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB uses this root name to pick the class when it unmarshals the reply.
 */
@XmlRootElement(name = "getSchemeSetResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSchemeSetResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetSchemeSetResponse {

    /**
     * The underscore avoids the Java keyword while the XML element stays "return" with no
     * namespace.
     */
    @XmlElement(name = "return", namespace = "")
    private SchemeSetRsp _return;

    /**
     * 
     * @return
     *     returns SchemeSetRsp
     */
    public SchemeSetRsp getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(SchemeSetRsp _return) {
        this._return = _return;
    }

}
