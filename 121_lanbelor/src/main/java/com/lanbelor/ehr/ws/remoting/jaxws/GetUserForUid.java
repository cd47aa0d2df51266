/*
 * Wraps a UserRq as the single argument of "getUserForUid", so JAXB can carry it as the "arg0"
 * child of a "getUserForUid" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.user.data.UserRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds arg0 directly, and the root name lets JAXB pick this class on unmarshal.
 */
@XmlRootElement(name = "getUserForUid", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserForUid", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetUserForUid {

    /**
     * If the unqualified "arg0" is missing from a message, the field stays null.
     */
    @XmlElement(name = "arg0", namespace = "")
    private UserRq arg0;

    /**
     * 
     * @return
     *     returns UserRq
     */
    public UserRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(UserRq arg0) {
        this.arg0 = arg0;
    }

}
