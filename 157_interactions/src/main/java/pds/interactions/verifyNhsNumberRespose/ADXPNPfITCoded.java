package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB writes superclass properties first, so the code element follows what the parent binds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ADXP.NPfIT.Coded", propOrder = {
    "code"
})
public class ADXPNPfITCoded
    extends ADXPNPfITNotAny
{

    // Required in the schema, but nothing here checks it; a null code writes no code element.
    @XmlElement(required = true)
    protected CV code;

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link CV }
     *     
     */
    public CV getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link CV }
     *     
     */
    public void setCode(CV value) {
        this.code = value;
    }

}
