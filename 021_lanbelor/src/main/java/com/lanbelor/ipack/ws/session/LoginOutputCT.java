package com.lanbelor.ipack.ws.session;

import com.lanbelor.ipack.ws.common.IPackResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Implementing IPackResponse lets callers read results generically. The type argument must match
 * the result field's type for the overrides to compile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "login_OutputCT", propOrder = {
        "result"
})
@XmlRootElement
public class LoginOutputCT implements IPackResponse<LoginResultCT> {

    // Despite required = true, a null result is omitted when marshalled.
    @XmlElement(required = true)
    protected LoginResultCT result;

    /**
     * Gets the value of the result property.
     * 
     * @return possible object is {@link LoginResultCT }
     * 
     */
    @Override
    public LoginResultCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value allowed object is {@link LoginResultCT }
     * 
     */
    @Override
    public void setResult(LoginResultCT value) {
        this.result = value;
    }

}
