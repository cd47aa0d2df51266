package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for appendDocument_OutputCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appendDocument_OutputCT", propOrder = {
        "result"
})
public class AppendDocumentOutputCT {

    // Required by the schema as the only element. The setter does not reject null.
    @XmlElement(required = true)
    protected AdapterResponseCT result;

    /**
     * Gets the value of the result property.
     *
     * @return possible object is
     * {@link AdapterResponseCT }
     */
    public AdapterResponseCT getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is
     *              {@link AdapterResponseCT }
     */
    public void setResult(AdapterResponseCT value) {
        this.result = value;
    }

}
