package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the input of findPatientsBySSNr operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"sessionId", "socialSecurityNr"}, name = "findPatientsBySSNr_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsBySSNrInputCT {

    /**
     * Session id.
     */
    @XmlElement(required = true)
    protected String sessionId;

    /**
     * Social security number of a patient.
     */
    @XmlElement(required = true)
    protected String socialSecurityNr;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSessionId() {
        // required = true only affects the schema, so sessionId may be null after unmarshalling.
        return this.sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Gets the value of the socialSecurityNr property.
     *
     * @return possible object is {@link String }
     */
    public String getSocialSecurityNr() {
        // The number is kept as a String, so leading zeros and separators pass through unchanged.
        // No format check happens here.
        return this.socialSecurityNr;
    }

    /**
     * Sets the value of the socialSecurityNr property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSocialSecurityNr(String value) {
        // Null and empty values are stored without complaint.
        this.socialSecurityNr = value;
    }

}
