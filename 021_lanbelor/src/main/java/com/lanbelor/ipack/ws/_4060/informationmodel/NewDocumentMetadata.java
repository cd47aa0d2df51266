package com.lanbelor.ipack.ws._4060.informationmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NewDocumentMetadata complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NewDocumentMetadata", propOrder = {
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
        "sourcePatient"
})
public class NewDocumentMetadata {

    // This type has no patientId, tags or status, so documentId is its only required element. That
    // requirement is enforced only by schema validation, and the setter accepts null.
    @XmlElement(required = true)
    protected DocumentId documentId;
    // All later elements are optional and are written in propOrder order. A null field is left out
    // rather than written empty.
    protected CodedValue confidentiality;
    protected CodedValue documentClass;
    // The nested Events, ReferenceIds and ExtraMetadata types are also used by DocumentMetadata.
    // Changing them affects both messages.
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
    // sourcePatientId and sourcePatient are independent. Nothing keeps them consistent with each
    // other.
    protected PatientId sourcePatientId;
    protected Patient sourcePatient;
    // Attributes are outside propOrder. Their declaration order here differs from
    // DocumentMetadata, which has no effect because XML attribute order carries no meaning. The
    // time attributes are raw strings, and nothing here parses them or checks that
    // serviceStartTime precedes serviceStopTime.
    @XmlAttribute(name = "creationTime")
    protected String creationTime;
    @XmlAttribute(name = "language")
    protected String language;
    // This mimeType is separate from Content.mimeType on the accompanying content. Nothing keeps
    // the two equal.
    @XmlAttribute(name = "mimeType")
    protected String mimeType;
    @XmlAttribute(name = "serviceStartTime")
    protected String serviceStartTime;
    @XmlAttribute(name = "serviceStopTime")
    protected String serviceStopTime;
    // size is a boxed Long, so an absent attribute stays null. Unboxing it without a check throws
    // NullPointerException.
    @XmlAttribute(name = "size")
    protected Long size;
    // hash is an unchecked string. Nothing here computes it from the content bytes or compares it
    // with size.
    @XmlAttribute(name = "hash")
    protected String hash;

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
        // The wrapper itself may be null even though getEvent() on it never returns null.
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
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "event"
    })
    public static class Events {

        // This is an anonymous wrapper, so it is usable only through NewDocumentMetadata and
        // DocumentMetadata. A null wrapper writes no events element. A set wrapper with an empty
        // list writes an empty one.
        protected List<CodedValue> event;

        /**
         * Gets the value of the event property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the event property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getEvent().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         */
        public List<CodedValue> getEvent() {
            // Because of the lazy creation, getEvent() never returns null. Even a read-only call
            // leaves an empty list behind.
            if (event == null) {
                event = new ArrayList<CodedValue>();
            }
            return this.event;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "entry"
    })
    public static class ExtraMetadata {

        // The entries keep insertion order, and duplicates are allowed. Nothing here checks for
        // repeated entries.
        protected List<Entry> entry;

        /**
         * Gets the value of the entry property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the entry property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getEntry().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Entry }
         */
        public List<Entry> getEntry() {
            // getEntry() never returns null. The first call creates the list, and later calls
            // return the same instance.
            if (entry == null) {
                entry = new ArrayList<Entry>();
            }
            return this.entry;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "referenceId"
    })
    public static class ReferenceIds {

        // Reference ids keep insertion order, and duplicates are allowed. A set wrapper with no
        // ids still writes an empty referenceIds element.
        protected List<ReferenceId> referenceId;

        /**
         * Gets the value of the referenceId property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the referenceId property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getReferenceId().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ReferenceId }
         */
        public List<ReferenceId> getReferenceId() {
            // getReferenceId() never returns null. The first call creates an empty list that later
            // calls share.
            if (referenceId == null) {
                referenceId = new ArrayList<ReferenceId>();
            }
            return this.referenceId;
        }

    }

}
