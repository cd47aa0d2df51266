package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "login_InputCT", propOrder = {
        "context"
})
@XmlRootElement
public class LoginInputCT {

    // Typed as LoginContextCT, so an OidLoginContextCT cannot be placed here. That variant goes
    // through loginWithOids.
    @XmlElement(required = true)
    protected LoginContextCT context;

    /**
     * Gets the value of the context property.
     * 
     * @return possible object is {@link LoginContextCT }
     * 
     */
    public LoginContextCT getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value allowed object is {@link LoginContextCT }
     * 
     */
    public void setContext(LoginContextCT value) {
        this.context = value;
    }

}
