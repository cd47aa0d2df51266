package com.lanbelor.ipack.ws.session;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ping_OutputCT", propOrder = {
        "result"
})
public class PingOutputCT {

    @XmlElement(required = true)
    protected AdapterResponseCT result;

    /**
     * Gets the value of the result property.
     * 
     * @return possible object is {@link AdapterResponseCT }
     * 
     */
    public AdapterResponseCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value allowed object is {@link AdapterResponseCT }
     * 
     */
    public void setResult(AdapterResponseCT value) {
        this.result = value;
    }

}
