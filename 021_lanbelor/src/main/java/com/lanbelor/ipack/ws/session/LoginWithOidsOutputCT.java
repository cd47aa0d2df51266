package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries the same LoginResultCT as login, but does not implement IPackResponse, so code that
 * handles that interface cannot take this type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithOids_OutputCT", propOrder = {
        "result"
})
public class LoginWithOidsOutputCT {

    @XmlElement(required = true)
    protected LoginResultCT result;

    /**
     * Gets the value of the result property.
     * 
     * @return possible object is {@link LoginResultCT }
     * 
     */
    public LoginResultCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value allowed object is {@link LoginResultCT }
     * 
     */
    public void setResult(LoginResultCT value) {
        this.result = value;
    }

}
