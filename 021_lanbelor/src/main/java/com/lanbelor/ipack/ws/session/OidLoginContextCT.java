package com.lanbelor.ipack.ws.session;

import com.lanbelor.ipack.ws.common.OidCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OidLoginContextCT", propOrder = {
        "oids"
})
public class OidLoginContextCT extends BaseLoginContextCT {

    protected OidCT oids;

    /**
     * Gets the value of the oids property.
     * 
     * @return possible object is {@link OidCT }
     * 
     */
    public OidCT getOids() {
        return oids;
    }

    /**
     * Sets the value of the oids property.
     * 
     * @param value allowed object is {@link OidCT }
     * 
     */
    public void setOids(OidCT value) {
        this.oids = value;
    }

}
