package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the input of findPatients operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"sessionId", "queryArgs"}, name = "findPatients_InputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsInputCT {

    /**
     * Session id.
     */
    @XmlElement(required = true)
    protected String sessionId;

    /**
     * Structured patient fields which are used for the search.
     */
    @XmlElement(required = true)
    protected PatientCT queryArgs;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSessionId() {
        // Neither element is enforced at runtime; required = true shapes only the schema.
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
     * Gets the value of the queryArgs property.
     *
     * @return possible object is {@link PatientCT }
     */
    public PatientCT getQueryArgs() {
        // Returns the stored PatientCT, so changing it after the set alters the marshalled query.
        return this.queryArgs;
    }

    /**
     * Sets the value of the queryArgs property.
     *
     * @param value allowed object is {@link PatientCT }
     */
    public void setQueryArgs(PatientCT value) {
        // The reference is stored as given, and null is accepted.
        this.queryArgs = value;
    }

}
