package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Context for the plain login call. hospitalId is written after all inherited elements, because a
 * subclass's elements follow those of its base.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginContextCT", propOrder = {
        "hospitalId"
})
public class LoginContextCT extends BaseLoginContextCT {

    protected String hospitalId;

    /**
     * Gets the value of the hospitalId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHospitalId() {
        return hospitalId;
    }

    /**
     * Sets the value of the hospitalId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setHospitalId(String value) {
        this.hospitalId = value;
    }

}
