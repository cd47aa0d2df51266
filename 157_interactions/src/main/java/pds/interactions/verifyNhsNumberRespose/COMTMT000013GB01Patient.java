package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000013GB01.Patient complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000013GB01.Patient", propOrder = {
    "id"
})
public class COMTMT000013GB01Patient {

    @XmlElement(required = true)
    protected II id;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link II }
     *     
     */
    public II getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link II }
     *     
     */
    public void setId(II value) {
        this.id = value;
    }

}
