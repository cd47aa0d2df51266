package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000016GB01.Organization complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000016GB01.Organization", propOrder = {
    "id"
})
public class COMTMT000016GB01Organization {

    protected IINHSIdentifierType3 id;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link IINHSIdentifierType3 }
     *     
     */
    public IINHSIdentifierType3 getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link IINHSIdentifierType3 }
     *     
     */
    public void setId(IINHSIdentifierType3 value) {
        this.id = value;
    }

}
