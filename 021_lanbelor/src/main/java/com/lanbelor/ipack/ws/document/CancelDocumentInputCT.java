package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cancelDocument_InputCT complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="cancelDocument_InputCT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="sessionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="documentUniqueId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localPatientId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelDocument_InputCT", propOrder = {
        "sessionId",
        "documentUniqueId",
        "localPatientId"
})
public class CancelDocumentInputCT {

    // All three elements are required by the schema fragment above, since none has minOccurs 0,
    // and they keep propOrder order. Nothing here rejects null, so callers must set each one
    // before sending.
    @XmlElement(required = true)
    protected String sessionId;
    // A single string rather than the structured DocumentIdCT used elsewhere.
    @XmlElement(required = true)
    protected String documentUniqueId;
    @XmlElement(required = true)
    protected String localPatientId;

    /**
     * Gets the value of the sessionId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the value of the sessionId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Gets the value of the documentUniqueId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDocumentUniqueId() {
        return documentUniqueId;
    }

    /**
     * Sets the value of the documentUniqueId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDocumentUniqueId(String value) {
        this.documentUniqueId = value;
    }

    /**
     * Gets the value of the localPatientId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLocalPatientId() {
        return localPatientId;
    }

    /**
     * Sets the value of the localPatientId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLocalPatientId(String value) {
        this.localPatientId = value;
    }

}
