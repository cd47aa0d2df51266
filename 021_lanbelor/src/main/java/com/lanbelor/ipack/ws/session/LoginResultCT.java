package com.lanbelor.ipack.ws.session;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.common.OidCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Result type shared by both login calls. oid is optional and may be null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginResultCT", propOrder = {
        "oid",
        "sessionId"
})
public class LoginResultCT extends AdapterResponseCT {

    protected OidCT oid;

    // sessionId is the only required element. It is the value that LogoutInputCT and PingInputCT
    // carry back to the service.
    @XmlElement(required = true)
    protected String sessionId;

    /**
     * Gets the value of the oid property.
     * 
     * @return possible object is {@link OidCT }
     * 
     */
    public OidCT getOid() {
        return oid;
    }

    /**
     * Sets the value of the oid property.
     * 
     * @param value allowed object is {@link OidCT }
     * 
     */
    public void setOid(OidCT value) {
        this.oid = value;
    }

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
