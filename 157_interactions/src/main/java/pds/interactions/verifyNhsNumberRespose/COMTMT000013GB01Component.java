package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000013GB01.Component complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000013GB01.Component", propOrder = {
    "validIdentifier"
})
public class COMTMT000013GB01Component {

    @XmlElement(required = true)
    protected COMTMT000013GB01ValidIdentifier validIdentifier;

    /**
     * Gets the value of the validIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link COMTMT000013GB01ValidIdentifier }
     *     
     */
    public COMTMT000013GB01ValidIdentifier getValidIdentifier() {
        return validIdentifier;
    }

    /**
     * Sets the value of the validIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link COMTMT000013GB01ValidIdentifier }
     *     
     */
    public void setValidIdentifier(COMTMT000013GB01ValidIdentifier value) {
        this.validIdentifier = value;
    }

}
