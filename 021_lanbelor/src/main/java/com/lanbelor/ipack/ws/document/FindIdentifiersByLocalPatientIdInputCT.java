package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the input of findIdentifiersByLocalPatientId operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"sessionId", "localPatientId"}, name = "findIdentifiersByLocalPatientId_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindIdentifiersByLocalPatientIdInputCT {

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
        // This type is in the document package but bound to the patientSchema namespace, so its
        // XML name differs from the document input of the same shape.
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
        // required = true is not checked at runtime, so localPatientId may still be null.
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
