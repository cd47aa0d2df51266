/*
 * Holds the TrsClientGetLastActiveContactRsp returned by "getLastActiveContact" as the unqualified
 * "return" child of a "getLastActiveContactResponse" element, the reply partner of
 * GetLastActiveContact.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB selects this class by the "getLastActiveContactResponse" root name when it reads the reply.
 */
@XmlRootElement(name = "getLastActiveContactResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLastActiveContactResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetLastActiveContactResponse {

    /**
     * The underscore avoids the Java keyword while the XML name stays "return", and when the field
     * is null on marshal no element is written.
     */
    @XmlElement(name = "return", namespace = "")
    private TrsClientGetLastActiveContactRsp _return;

    /**
     * 
     * @return
     *     returns TrsClientGetLastActiveContactRsp
     */
    public TrsClientGetLastActiveContactRsp getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(TrsClientGetLastActiveContactRsp _return) {
        this._return = _return;
    }

}
