package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * sessionId is expected to be the value from LoginResultCT. Nothing on this side checks it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logout_InputCT", propOrder = {
        "sessionId"
})
public class LogoutInputCT {

    @XmlElement(required = true)
    protected String sessionId;

    /**
     * Gets the value of the sessionId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

}
