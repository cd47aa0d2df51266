package com.lanbelor.ipack.ws.session;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.common.IPackResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Logout returns the bare AdapterResponseCT. The IPackResponse type argument is that same class,
 * so generic handlers see no login-specific fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logout_OutputCT", propOrder = {
        "result"
})
@XmlRootElement
public class LogoutOutputCT implements IPackResponse<AdapterResponseCT> {

    @XmlElement(required = true)
    protected AdapterResponseCT result;

    /**
     * Gets the value of the result property.
     * 
     * @return possible object is {@link AdapterResponseCT }
     * 
     */
    @Override
    public AdapterResponseCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value allowed object is {@link AdapterResponseCT }
     * 
     */
    @Override
    public void setResult(AdapterResponseCT value) {
        this.result = value;
    }

}
