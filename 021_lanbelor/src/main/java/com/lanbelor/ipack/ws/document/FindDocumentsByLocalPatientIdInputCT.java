package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the input of findDocumentsByLocalPatientId operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"sessionId", "localPatientId"}, name = "findDocumentsByLocalPatientId_InputCT")
public class FindDocumentsByLocalPatientIdInputCT {

    /**
     * Session id.
     */
    @XmlElement(required = true)
    protected String sessionId;

    /**
     * Local id of the patient.
     */
    @XmlElement(required = true)
    protected String localPatientId;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSessionId() {
        // required = true only shapes the schema. JAXB does not reject a missing sessionId, so it
        // can still be null after unmarshalling.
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
     * Gets the value of the localPatientId property.
     *
     * @return possible object is {@link String }
     */
    public String getLocalPatientId() {
        // propOrder writes sessionId before localPatientId, so renaming a field means updating
        // propOrder too.
        return this.localPatientId;
    }

    /**
     * Sets the value of the localPatientId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLocalPatientId(String value) {
        this.localPatientId = value;
    }

}
