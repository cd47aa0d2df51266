package com.lanbelor.ipack.ws.document;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the input of findDocumentsByRRI operation.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"sessionId", "patientIdsRRI"}, name = "findDocumentsByRRI_InputCT")
public class FindDocumentsByRRIInputCT {

    /**
     * Session id.
     */
    @XmlElement(required = true)
    protected String sessionId;

    /**
     * List of patient ids which belong to the RRI.
     */
    @XmlElement(required = true)
    protected List<PatientIdCT> patientIdsRRI;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSessionId() {
        // required = true is only a schema hint, so sessionId stays null if the request omits it.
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
     * Gets the value of the patientIdsRRI property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the patientIdsRRI property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPatientIdsRRI().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PatientIdCT }
     *
     * @return List of patient ids which belong to the RRI.
     */
    public List<PatientIdCT> getPatientIdsRRI() {
        // There is no setter, so callers fill the list through this getter. It is created empty on
        // the first call and stored.
        if (this.patientIdsRRI == null) {
            this.patientIdsRRI = new ArrayList<PatientIdCT>();
        }
        // Unmarshalling fills the field directly, so a request with no patientIdsRRI elements
        // leaves it null until this getter replaces it with an empty list.
        return this.patientIdsRRI;
    }

}
