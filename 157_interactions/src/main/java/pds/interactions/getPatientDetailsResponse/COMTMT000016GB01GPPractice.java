package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000016GB01.GPPractice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000016GB01.GPPractice", propOrder = {
    "addr",
    "locationOrganization"
})
public class COMTMT000016GB01GPPractice {

    protected ADNHSAddressType2 addr;
    @XmlElementRef(name = "locationOrganization", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<COMTMT000016GB01Organization> locationOrganization;

    /**
     * Gets the value of the addr property.
     * 
     * @return
     *     possible object is
     *     {@link ADNHSAddressType2 }
     *     
     */
    public ADNHSAddressType2 getAddr() {
        return addr;
    }

    /**
     * Sets the value of the addr property.
     * 
     * @param value
     *     allowed object is
     *     {@link ADNHSAddressType2 }
     *     
     */
    public void setAddr(ADNHSAddressType2 value) {
        this.addr = value;
    }

    /**
     * Gets the value of the locationOrganization property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link COMTMT000016GB01Organization }{@code >}
     *     
     */
    public JAXBElement<COMTMT000016GB01Organization> getLocationOrganization() {
        return locationOrganization;
    }

    /**
     * Sets the value of the locationOrganization property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link COMTMT000016GB01Organization }{@code >}
     *     
     */
    public void setLocationOrganization(JAXBElement<COMTMT000016GB01Organization> value) {
        this.locationOrganization = value;
    }

}
