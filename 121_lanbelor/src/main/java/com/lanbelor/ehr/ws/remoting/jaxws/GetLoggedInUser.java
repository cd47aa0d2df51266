/*
 * Wraps an EhrWsEmptyReq as the one argument of "getLoggedInUser", so even this request goes over
 * the wire as an "arg0" child of the operation element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.ws.base.data.EhrWsEmptyReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the field directly, and the root name lets JAXB pick this class on unmarshal.
 */
@XmlRootElement(name = "getLoggedInUser", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLoggedInUser", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetLoggedInUser {

    /**
     * If "arg0" is missing from a received request, the field is left null.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrWsEmptyReq arg0;

    /**
     * 
     * @return
     *     returns EhrWsEmptyReq
     */
    public EhrWsEmptyReq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(EhrWsEmptyReq arg0) {
        this.arg0 = arg0;
    }

}
