package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithOids_InputCT", propOrder = {
        "oidContext"
})
public class LoginWithOidsInputCT {

    // Typed as OidLoginContextCT, so a plain LoginContextCT cannot be set here.
    @XmlElement(required = true)
    protected OidLoginContextCT oidContext;

    /**
     * Gets the value of the oidContext property.
     * 
     * @return possible object is {@link OidLoginContextCT }
     * 
     */
    public OidLoginContextCT getOidContext() {
        return oidContext;
    }

    /**
     * Sets the value of the oidContext property.
     * 
     * @param value allowed object is {@link OidLoginContextCT }
     * 
     */
    public void setOidContext(OidLoginContextCT value) {
        this.oidContext = value;
    }

}
