/*
 * Holds the SpiritUserResponse returned by "getLoggedInUser" as the unqualified "return" child of
 * a "getLoggedInUserResponse" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB picks this class by the "getLoggedInUserResponse" root name, and with FIELD access it binds
 * _return directly.
 */
@XmlRootElement(name = "getLoggedInUserResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLoggedInUserResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetLoggedInUserResponse {

    /**
     * The keyword "return" forces the underscore in the field name, and a null value leaves the
     * element out on marshal.
     */
    @XmlElement(name = "return", namespace = "")
    private SpiritUserResponse _return;

    /**
     * 
     * @return
     *     returns SpiritUserResponse
     */
    public SpiritUserResponse getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(SpiritUserResponse _return) {
        this._return = _return;
    }

}
