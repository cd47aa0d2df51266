package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentMetadata complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentMetadata", propOrder = {
        "patientId",
        "documentId",
        "confidentiality",
        "documentClass",
        "events",
        "format",
        "healthcareFacilityType",
        "practiceSetting",
        "type",
        "title",
        "comments",
        "author",
        "legalAuthenticator",
        "referenceIds",
        "extraMetadata",
        "sourcePatientId",
        "sourcePatient",
        "tags"
})
public class DocumentMetadata {

    // This type shares most field names and nested list types with NewDocumentMetadata. It adds
    // patientId, tags and the status attribute, and patientId comes first in propOrder. patientId
    // is required only by the schema. The setter accepts null, and nothing here rejects a missing
    // value unless a schema validates the XML.
    @XmlElement(required = true)
    protected PatientId patientId;
    // documentId is the other required element. Like patientId, it is enforced only by schema
    // validation, not by this class.
    @XmlElement(required = true)
    protected DocumentId documentId;
    // All elements from here on are optional. A null field is left out of the XML rather than
    // written as an empty element.
    protected CodedValue confidentiality;
    protected CodedValue documentClass;
    // events, referenceIds and extraMetadata use the nested classes of NewDocumentMetadata.
    // Changing those nested types changes both messages.
    protected NewDocumentMetadata.Events events;
    protected CodedValue format;
    protected CodedValue healthcareFacilityType;
    protected CodedValue practiceSetting;
    protected CodedValue type;
    protected String title;
    protected String comments;
    protected Employee author;
    protected Employee legalAuthenticator;
    protected NewDocumentMetadata.ReferenceIds referenceIds;
    protected NewDocumentMetadata.ExtraMetadata extraMetadata;
    // sourcePatientId and sourcePatient are independent fields. Nothing keeps them consistent with
    // each other or with patientId.
    protected PatientId sourcePatientId;
    protected Patient sourcePatient;
    // tags exists only on this type and has no counterpart in NewDocumentMetadata. Copying between
    // the two drops it.
    protected Tags tags;
    // Attributes are not listed in propOrder, which orders only child elements. status maps only
    // the texts APPROVED and DEPRECATED to constants.
    @XmlAttribute(name = "status")
    protected DocumentState status;
    // size is a boxed Long, so an absent attribute stays null. Unboxing getSize() into a long then
    // throws NullPointerException.
    @XmlAttribute(name = "size")
    protected Long size;
    // hash is an unchecked string. Nothing here compares it with the content bytes or with size.
    @XmlAttribute(name = "hash")
    protected String hash;
    // creationTime, serviceStartTime and serviceStopTime are raw strings. Nothing here parses them
    // or checks that start comes before stop.
    @XmlAttribute(name = "creationTime")
    protected String creationTime;
    @XmlAttribute(name = "language")
    protected String language;
    // This mimeType is separate from Content.mimeType, and nothing keeps the two equal.
    @XmlAttribute(name = "mimeType")
    protected String mimeType;
    @XmlAttribute(name = "serviceStartTime")
    protected String serviceStartTime;
    @XmlAttribute(name = "serviceStopTime")
    protected String serviceStopTime;

    /**
     * Gets the value of the patientId property.
     *
     * @return possible object is {@link PatientId }
     */
    public PatientId getPatientId() {
        return patientId;
    }

    /**
     * Sets the value of the patientId property.
     *
     * @param value allowed object is {@link PatientId }
     */
    public void setPatientId(PatientId value) {
        this.patientId = value;
    }

    /**
     * Gets the value of the documentId property.
     *
     * @return possible object is {@link DocumentId }
     */
    public DocumentId getDocumentId() {
        return documentId;
    }

    /**
     * Sets the value of the documentId property.
     *
     * @param value allowed object is {@link DocumentId }
     */
    public void setDocumentId(DocumentId value) {
        this.documentId = value;
    }

    /**
     * Gets the value of the confidentiality property.
     *
     * @return possible object is {@link CodedValue }
     */
    public CodedValue getConfidentiality() {
        return confidentiality;
    }

    /**
     * Sets the value of the confidentiality property.
     *
     * @param value allowed object is {@link CodedValue }
     */
    public void setConfidentiality(CodedValue value) {
        this.confidentiality = value;
    }

    /**
     * Gets the value of the documentClass property.
     *
     * @return possible object is {@link CodedValue }
     */
    public CodedValue getDocumentClass() {
        return documentClass;
    }

    /**
     * Sets the value of the documentClass property.
     *
     * @param value allowed object is {@link CodedValue }
     */
    public void setDocumentClass(CodedValue value) {
        this.documentClass = value;
    }

    /**
     * Gets the value of the events property.
     *
     * @return possible object is {@link NewDocumentMetadata.Events }
     */
    public NewDocumentMetadata.Events getEvents() {
        // The wrapper may be null even though its own getEvent() never returns null. Check the
        // wrapper before reaching the list.
        return events;
    }

    /**
     * Sets the value of the events property.
     *
     * @param value allowed object is {@link NewDocumentMetadata.Events }
     */
    public void setEvents(NewDocumentMetadata.Events value) {
        this.events = value;
    }

    /**
     * Gets the value of the format property.
     *
     * @return possible object is {@link CodedValue }
     */
    public CodedValue getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     *
     * @param value allowed object is {@link CodedValue }
     */
    public void setFormat(CodedValue value) {
        this.format = value;
    }

    /**
     * Gets the value of the healthcareFacilityType property.
     *
     * @return possible object is {@link CodedValue }
     */
    public CodedValue getHealthcareFacilityType() {
        return healthcareFacilityType;
    }

    /**
     * Sets the value of the healthcareFacilityType property.
     *
     * @param value allowed object is {@link CodedValue }
     */
    public void setHealthcareFacilityType(CodedValue value) {
        this.healthcareFacilityType = value;
    }

    /**
     * Gets the value of the practiceSetting property.
     *
     * @return possible object is {@link CodedValue }
     */
    public CodedValue getPracticeSetting() {
        return practiceSetting;
    }

    /**
     * Sets the value of the practiceSetting property.
     *
     * @param value allowed object is {@link CodedValue }
     */
    public void setPracticeSetting(CodedValue value) {
        this.practiceSetting = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link CodedValue }
     */
    public CodedValue getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link CodedValue }
     */
    public void setType(CodedValue value) {
        this.type = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return possible object is {@link String }
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the comments property.
     *
     * @return possible object is {@link String }
     */
    public String getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     *
     * @param value allowed object is {@link String }
     */
    public void setComments(String value) {
        this.comments = value;
    }

    /**
     * Gets the value of the author property.
     *
     * @return possible object is {@link Employee }
     */
    public Employee getAuthor() {
        return author;
    }

    /**
     * Sets the value of the author property.
     *
     * @param value allowed object is {@link Employee }
     */
    public void setAuthor(Employee value) {
        this.author = value;
    }

    /**
     * Gets the value of the legalAuthenticator property.
     *
     * @return possible object is {@link Employee }
     */
    public Employee getLegalAuthenticator() {
        return legalAuthenticator;
    }

    /**
     * Sets the value of the legalAuthenticator property.
     *
     * @param value allowed object is {@link Employee }
     */
    public void setLegalAuthenticator(Employee value) {
        this.legalAuthenticator = value;
    }

    /**
     * Gets the value of the referenceIds property.
     *
     * @return possible object is {@link NewDocumentMetadata.ReferenceIds }
     */
    public NewDocumentMetadata.ReferenceIds getReferenceIds() {
        return referenceIds;
    }

    /**
     * Sets the value of the referenceIds property.
     *
     * @param value allowed object is {@link NewDocumentMetadata.ReferenceIds }
     */
    public void setReferenceIds(NewDocumentMetadata.ReferenceIds value) {
        this.referenceIds = value;
    }

    /**
     * Gets the value of the extraMetadata property.
     *
     * @return possible object is {@link NewDocumentMetadata.ExtraMetadata }
     */
    public NewDocumentMetadata.ExtraMetadata getExtraMetadata() {
        return extraMetadata;
    }

    /**
     * Sets the value of the extraMetadata property.
     *
     * @param value allowed object is {@link NewDocumentMetadata.ExtraMetadata }
     */
    public void setExtraMetadata(NewDocumentMetadata.ExtraMetadata value) {
        this.extraMetadata = value;
    }

    /**
     * Gets the value of the sourcePatientId property.
     *
     * @return possible object is {@link PatientId }
     */
    public PatientId getSourcePatientId() {
        return sourcePatientId;
    }

    /**
     * Sets the value of the sourcePatientId property.
     *
     * @param value allowed object is {@link PatientId }
     */
    public void setSourcePatientId(PatientId value) {
        this.sourcePatientId = value;
    }

    /**
     * Gets the value of the sourcePatient property.
     *
     * @return possible object is {@link Patient }
     */
    public Patient getSourcePatient() {
        return sourcePatient;
    }

    /**
     * Sets the value of the sourcePatient property.
     *
     * @param value allowed object is {@link Patient }
     */
    public void setSourcePatient(Patient value) {
        this.sourcePatient = value;
    }

    /**
     * Gets the value of the tags property.
     *
     * @return possible object is {@link Tags }
     */
    public Tags getTags() {
        return tags;
    }

    /**
     * Sets the value of the tags property.
     *
     * @param value allowed object is {@link Tags }
     */
    public void setTags(Tags value) {
        this.tags = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is {@link DocumentState }
     */
    public DocumentState getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is {@link DocumentState }
     */
    public void setStatus(DocumentState value) {
        this.status = value;
    }

    /**
     * Gets the value of the size property.
     *
     * @return possible object is {@link Long }
     */
    public Long getSize() {
        // Returns null when the attribute was absent. Check for null before unboxing.
        return size;
    }

    /**
     * Sets the value of the size property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setSize(Long value) {
        this.size = value;
    }

    /**
     * Gets the value of the hash property.
     *
     * @return possible object is {@link String }
     */
    public String getHash() {
        return hash;
    }

    /**
     * Sets the value of the hash property.
     *
     * @param value allowed object is {@link String }
     */
    public void setHash(String value) {
        this.hash = value;
    }

    /**
     * Gets the value of the creationTime property.
     *
     * @return possible object is {@link String }
     */
    public String getCreationTime() {
        return creationTime;
    }

    /**
     * Sets the value of the creationTime property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCreationTime(String value) {
        this.creationTime = value;
    }

    /**
     * Gets the value of the language property.
     *
     * @return possible object is {@link String }
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the mimeType property.
     *
     * @return possible object is {@link String }
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the value of the mimeType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setMimeType(String value) {
        this.mimeType = value;
    }

    /**
     * Gets the value of the serviceStartTime property.
     *
     * @return possible object is {@link String }
     */
    public String getServiceStartTime() {
        return serviceStartTime;
    }

    /**
     * Sets the value of the serviceStartTime property.
     *
     * @param value allowed object is {@link String }
     */
    public void setServiceStartTime(String value) {
        this.serviceStartTime = value;
    }

    /**
     * Gets the value of the serviceStopTime property.
     *
     * @return possible object is {@link String }
     */
    public String getServiceStopTime() {
        return serviceStopTime;
    }

    /**
     * Sets the value of the serviceStopTime property.
     *
     * @param value allowed object is {@link String }
     */
    public void setServiceStopTime(String value) {
        this.serviceStopTime = value;
    }

}
