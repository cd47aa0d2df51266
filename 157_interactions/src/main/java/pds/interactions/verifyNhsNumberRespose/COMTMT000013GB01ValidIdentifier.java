package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000013GB01.ValidIdentifier complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000013GB01.ValidIdentifier", propOrder = {
    "subject"
})
public class COMTMT000013GB01ValidIdentifier {

    @XmlElement(required = true)
    protected COMTMT000013GB01Subject subject;

    /**
     * Gets the value of the subject property.
     * 
     * @return
     *     possible object is
     *     {@link COMTMT000013GB01Subject }
     *     
     */
    public COMTMT000013GB01Subject getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     * 
     * @param value
     *     allowed object is
     *     {@link COMTMT000013GB01Subject }
     *     
     */
    public void setSubject(COMTMT000013GB01Subject value) {
        this.subject = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Value
        extends BL
    {


    }

}
