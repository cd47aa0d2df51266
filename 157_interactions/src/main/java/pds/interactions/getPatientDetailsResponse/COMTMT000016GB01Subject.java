package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000016GB01.Subject complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000016GB01.Subject", propOrder = {
    "patient"
})
public class COMTMT000016GB01Subject {

    @XmlElement(required = true)
    protected COMTMT000016GB01Patient patient;

    /**
     * Gets the value of the patient property.
     * 
     * @return
     *     possible object is
     *     {@link COMTMT000016GB01Patient }
     *     
     */
    public COMTMT000016GB01Patient getPatient() {
        return patient;
    }

    /**
     * Sets the value of the patient property.
     * 
     * @param value
     *     allowed object is
     *     {@link COMTMT000016GB01Patient }
     *     
     */
    public void setPatient(COMTMT000016GB01Patient value) {
        this.patient = value;
    }

}
