package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000016GB01.GetPatientDetailsResponse-v1-0 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000016GB01.GetPatientDetailsResponse-v1-0", propOrder = {
    "subject"
})
public class COMTMT000016GB01GetPatientDetailsResponseV10 {

    @XmlElementRef(name = "subject", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<COMTMT000016GB01Subject> subject;

    /**
     * Gets the value of the subject property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link COMTMT000016GB01Subject }{@code >}
     *     
     */
    public JAXBElement<COMTMT000016GB01Subject> getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link COMTMT000016GB01Subject }{@code >}
     *     
     */
    public void setSubject(JAXBElement<COMTMT000016GB01Subject> value) {
        this.subject = value;
    }

}
