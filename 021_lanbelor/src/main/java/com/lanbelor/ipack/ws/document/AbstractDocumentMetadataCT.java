package com.lanbelor.ipack.ws.document;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for AbstractDocumentMetadataCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractDocumentMetadataCT", propOrder = {
        "author",
        "comments",
        "confidentiality",
        "creationTime",
        "documentClass",
        "events",
        "format",
        "healthcareFacilityType",
        "language",
        "legalAuthenticator",
        "mimeType",
        "practiceSetting",
        "referenceIdList",
        "serviceStartTime",
        "serviceStopTime",
        "title",
        "type"
})
@XmlSeeAlso({
        // Loading this abstract type into a JAXB context also registers these two subclasses. That
        // lets an xsi:type naming either one unmarshal into the right class. A new subclass has to
        // be listed here as well.
        DocumentMetadataCT.class,
        DocumentStoreCT.class
})
public abstract class AbstractDocumentMetadataCT {

    // Fields are bound directly (field access), not through the accessors, so logic added to a
    // getter or setter is skipped during unmarshalling. Every field name must also appear in
    // propOrder above, which fixes the element order on the wire. Renaming a field without
    // updating propOrder stops the JAXB context from building.
    protected EmployeeCT author;
    protected String comments;
    protected CodedValueCT confidentiality;
    // Written as xsd:dateTime. The timezone the calendar carries is kept, and a calendar with no
    // timezone is written without an offset.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar creationTime;
    protected CodedValueCT documentClass;
    // This stays null until getEvents() is first called. Because of field access, a document with
    // no events element also leaves it null.
    protected List<CodedValueCT> events;
    protected CodedValueCT format;
    protected CodedValueCT healthcareFacilityType;
    protected String language;
    protected EmployeeCT legalAuthenticator;
    protected String mimeType;
    protected CodedValueCT practiceSetting;
    // This stays null until getReferenceIdList() is first called. A document without these
    // elements leaves it null.
    protected List<ReferenceIdCT> referenceIdList;
    // The start and stop times are optional and set independently of each other.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar serviceStartTime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar serviceStopTime;
    protected String title;
    protected CodedValueCT type;

    /**
     * Gets the value of the author property.
     *
     * @return possible object is
     * {@link EmployeeCT }
     */
    public EmployeeCT getAuthor() {
        return author;
    }

    /**
     * Sets the value of the author property.
     *
     * @param value allowed object is
     *              {@link EmployeeCT }
     */
    public void setAuthor(EmployeeCT value) {
        this.author = value;
    }

    /**
     * Gets the value of the comments property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setComments(String value) {
        this.comments = value;
    }

    /**
     * Gets the value of the confidentiality property.
     *
     * @return possible object is
     * {@link CodedValueCT }
     */
    public CodedValueCT getConfidentiality() {
        return confidentiality;
    }

    /**
     * Sets the value of the confidentiality property.
     *
     * @param value allowed object is
     *              {@link CodedValueCT }
     */
    public void setConfidentiality(CodedValueCT value) {
        this.confidentiality = value;
    }

    /**
     * Gets the value of the creationTime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getCreationTime() {
        return creationTime;
    }

    /**
     * Sets the value of the creationTime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setCreationTime(XMLGregorianCalendar value) {
        // Passing null clears the creation time.
        this.creationTime = value;
    }

    /**
     * Gets the value of the documentClass property.
     *
     * @return possible object is
     * {@link CodedValueCT }
     */
    public CodedValueCT getDocumentClass() {
        return documentClass;
    }

    /**
     * Sets the value of the documentClass property.
     *
     * @param value allowed object is
     *              {@link CodedValueCT }
     */
    public void setDocumentClass(CodedValueCT value) {
        this.documentClass = value;
    }

    /**
     * Gets the value of the events property.
     * <p/>
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the events property.
     * <p/>
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getEvents().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CodedValueCT }
     */
    public List<CodedValueCT> getEvents() {
        // The list is created on first access, so callers never see null and can add to it
        // directly. An empty list marshals to no elements, the same as null.
        if (events == null) {
            events = new ArrayList<>();
        }
        return this.events;
    }

    /**
     * Gets the value of the format property.
     *
     * @return possible object is
     * {@link CodedValueCT }
     */
    public CodedValueCT getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     *
     * @param value allowed object is
     *              {@link CodedValueCT }
     */
    public void setFormat(CodedValueCT value) {
        this.format = value;
    }

    /**
     * Gets the value of the healthcareFacilityType property.
     *
     * @return possible object is
     * {@link CodedValueCT }
     */
    public CodedValueCT getHealthcareFacilityType() {
        return healthcareFacilityType;
    }

    /**
     * Sets the value of the healthcareFacilityType property.
     *
     * @param value allowed object is
     *              {@link CodedValueCT }
     */
    public void setHealthcareFacilityType(CodedValueCT value) {
        this.healthcareFacilityType = value;
    }

    /**
     * Gets the value of the language property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the legalAuthenticator property.
     *
     * @return possible object is
     * {@link EmployeeCT }
     */
    public EmployeeCT getLegalAuthenticator() {
        return legalAuthenticator;
    }

    /**
     * Sets the value of the legalAuthenticator property.
     *
     * @param value allowed object is
     *              {@link EmployeeCT }
     */
    public void setLegalAuthenticator(EmployeeCT value) {
        this.legalAuthenticator = value;
    }

    /**
     * Gets the value of the mimeType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the value of the mimeType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMimeType(String value) {
        this.mimeType = value;
    }

    /**
     * Gets the value of the practiceSetting property.
     *
     * @return possible object is
     * {@link CodedValueCT }
     */
    public CodedValueCT getPracticeSetting() {
        return practiceSetting;
    }

    /**
     * Sets the value of the practiceSetting property.
     *
     * @param value allowed object is
     *              {@link CodedValueCT }
     */
    public void setPracticeSetting(CodedValueCT value) {
        this.practiceSetting = value;
    }

    /**
     * Gets the value of the referenceIdList property.
     * <p/>
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the referenceIdList property.
     * <p/>
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getReferenceIdList().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ReferenceIdCT }
     */
    public List<ReferenceIdCT> getReferenceIdList() {
        // The list is created on first access for the same reason as events. Callers add to the
        // returned list because there is no setter.
        if (referenceIdList == null) {
            referenceIdList = new ArrayList<>();
        }
        return this.referenceIdList;
    }

    /**
     * Gets the value of the serviceStartTime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getServiceStartTime() {
        return serviceStartTime;
    }

    /**
     * Sets the value of the serviceStartTime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setServiceStartTime(XMLGregorianCalendar value) {
        this.serviceStartTime = value;
    }

    /**
     * Gets the value of the serviceStopTime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getServiceStopTime() {
        return serviceStopTime;
    }

    /**
     * Sets the value of the serviceStopTime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setServiceStopTime(XMLGregorianCalendar value) {
        this.serviceStopTime = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link CodedValueCT }
     */
    public CodedValueCT getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link CodedValueCT }
     */
    public void setType(CodedValueCT value) {
        this.type = value;
    }

}
