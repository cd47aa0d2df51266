package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentMetadataCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentMetadataCT", propOrder = {
        "documentId",
        "patientId",
        "size",
        "url",
        "parentDocumentId",
        "parentDocumentAssociationType",
        "sourcePatientId",
        "sourcePatient"
})
public class DocumentMetadataCT
        extends AbstractDocumentMetadataCT {

    // These elements are written after all the inherited AbstractDocumentMetadataCT elements,
    // because JAXB orders superclass properties first. The propOrder above lists only these eight.
    protected DocumentIdCT documentId;
    protected PatientIdCT patientId;
    // A boxed Long, so a missing size element stays null instead of reading as 0. Unboxing an
    // unset size throws NullPointerException.
    protected Long size;
    protected String url;
    // The parent is held here as a structured DocumentIdCT, unlike the plain-string parent id in
    // AppendDocumentInputCT.
    protected DocumentIdCT parentDocumentId;
    // A free string rather than a CodedValueCT, and no set of allowed values is enforced here.
    protected String parentDocumentAssociationType;
    // sourcePatientId, sourcePatient and patientId are independent fields, and nothing here keeps
    // them consistent with each other.
    protected PatientIdCT sourcePatientId;
    protected PatientCT sourcePatient;

    /**
     * Gets the value of the documentId property.
     *
     * @return possible object is
     * {@link DocumentIdCT }
     */
    public DocumentIdCT getDocumentId() {
        return documentId;
    }

    /**
     * Sets the value of the documentId property.
     *
     * @param value allowed object is
     *              {@link DocumentIdCT }
     */
    public void setDocumentId(DocumentIdCT value) {
        this.documentId = value;
    }

    /**
     * Gets the value of the patientId property.
     *
     * @return possible object is
     * {@link PatientIdCT }
     */
    public PatientIdCT getPatientId() {
        return patientId;
    }

    /**
     * Sets the value of the patientId property.
     *
     * @param value allowed object is
     *              {@link PatientIdCT }
     */
    public void setPatientId(PatientIdCT value) {
        this.patientId = value;
    }

    /**
     * Gets the value of the size property.
     *
     * @return possible object is
     * {@link Long }
     */
    public Long getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setSize(Long value) {
        this.size = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the parentDocumentId property.
     *
     * @return possible object is
     * {@link DocumentIdCT }
     */
    public DocumentIdCT getParentDocumentId() {
        return parentDocumentId;
    }

    /**
     * Sets the value of the parentDocumentId property.
     *
     * @param value allowed object is
     *              {@link DocumentIdCT }
     */
    public void setParentDocumentId(DocumentIdCT value) {
        this.parentDocumentId = value;
    }

    /**
     * Gets the value of the parentDocumentAssociationType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getParentDocumentAssociationType() {
        return parentDocumentAssociationType;
    }

    /**
     * Sets the value of the parentDocumentAssociationType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setParentDocumentAssociationType(String value) {
        this.parentDocumentAssociationType = value;
    }

    /**
     * Gets the value of the sourcePatientId property.
     *
     * @return possible object is
     * {@link PatientIdCT }
     */
    public PatientIdCT getSourcePatientId() {
        return sourcePatientId;
    }

    /**
     * Sets the value of the sourcePatientId property.
     *
     * @param value allowed object is
     *              {@link PatientIdCT }
     */
    public void setSourcePatientId(PatientIdCT value) {
        this.sourcePatientId = value;
    }

    /**
     * Gets the value of the sourcePatient property.
     *
     * @return possible object is
     * {@link PatientCT }
     */
    public PatientCT getSourcePatient() {
        return sourcePatient;
    }

    /**
     * Sets the value of the sourcePatient property.
     *
     * @param value allowed object is
     *              {@link PatientCT }
     */
    public void setSourcePatient(PatientCT value) {
        this.sourcePatient = value;
    }

}
