package com.lanbelor.ipack.ws._4060.querymodel;

import com.lanbelor.ipack.ws._4060.informationmodel.CodedValue;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentState;
import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;
import com.lanbelor.ipack.ws._4060.informationmodel.ReferenceId;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentSubscriptionParams complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DocumentSubscriptionParams">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}statuses" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}types" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}classes" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}referenceIds" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}confidentialities" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}formats" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}practiceSettings" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}eventCodes" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}authors" minOccurs="0"/>
 *         &lt;element name="patientId" type="{urn:cgm:ihe:ipack:ws:informationModel:4060}PatientId" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentSubscriptionParams", propOrder = {
    "statuses",
    "types",
    "classes",
    "referenceIds",
    "confidentialities",
    "formats",
    "practiceSettings",
    "eventCodes",
    "authors",
    "patientId"
})
public class DocumentSubscriptionParams {

    // These nested wrapper types are distinct from DocumentQueryParams' wrappers of the same names
    // and cannot be passed across. Copy the list contents instead. A null wrapper omits its
    // filter.
    protected DocumentSubscriptionParams.Statuses statuses;
    // There is no entryTypes filter here; after statuses the order goes straight to types.
    protected DocumentSubscriptionParams.Types types;
    protected DocumentSubscriptionParams.Classes classes;
    protected DocumentSubscriptionParams.ReferenceIds referenceIds;
    protected DocumentSubscriptionParams.Confidentialities confidentialities;
    protected DocumentSubscriptionParams.Formats formats;
    protected DocumentSubscriptionParams.PracticeSettings practiceSettings;
    protected DocumentSubscriptionParams.EventCodes eventCodes;
    // The authors wrapper comes before patientId in the XML, as propOrder fixes.
    protected DocumentSubscriptionParams.Authors authors;
    // The patient id is a direct element, not wrapped in a list, and is written last. Null omits
    // it.
    protected PatientId patientId;

    /**
     * Gets the value of the statuses property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.Statuses }
     *     
     */
    public DocumentSubscriptionParams.Statuses getStatuses() {
        // This returns null when no statuses element was present; it never creates one.
        return statuses;
    }

    /**
     * Sets the value of the statuses property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.Statuses }
     *     
     */
    public void setStatuses(DocumentSubscriptionParams.Statuses value) {
        // Null removes the filter. The given wrapper is kept by reference.
        this.statuses = value;
    }

    /**
     * Gets the value of the types property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.Types }
     *     
     */
    public DocumentSubscriptionParams.Types getTypes() {
        return types;
    }

    /**
     * Sets the value of the types property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.Types }
     *     
     */
    public void setTypes(DocumentSubscriptionParams.Types value) {
        this.types = value;
    }

    /**
     * Gets the value of the classes property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.Classes }
     *     
     */
    public DocumentSubscriptionParams.Classes getClasses() {
        return classes;
    }

    /**
     * Sets the value of the classes property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.Classes }
     *     
     */
    public void setClasses(DocumentSubscriptionParams.Classes value) {
        this.classes = value;
    }

    /**
     * Gets the value of the referenceIds property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.ReferenceIds }
     *     
     */
    public DocumentSubscriptionParams.ReferenceIds getReferenceIds() {
        return referenceIds;
    }

    /**
     * Sets the value of the referenceIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.ReferenceIds }
     *     
     */
    public void setReferenceIds(DocumentSubscriptionParams.ReferenceIds value) {
        this.referenceIds = value;
    }

    /**
     * Gets the value of the confidentialities property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.Confidentialities }
     *     
     */
    public DocumentSubscriptionParams.Confidentialities getConfidentialities() {
        return confidentialities;
    }

    /**
     * Sets the value of the confidentialities property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.Confidentialities }
     *     
     */
    public void setConfidentialities(DocumentSubscriptionParams.Confidentialities value) {
        this.confidentialities = value;
    }

    /**
     * Gets the value of the formats property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.Formats }
     *     
     */
    public DocumentSubscriptionParams.Formats getFormats() {
        return formats;
    }

    /**
     * Sets the value of the formats property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.Formats }
     *     
     */
    public void setFormats(DocumentSubscriptionParams.Formats value) {
        this.formats = value;
    }

    /**
     * Gets the value of the practiceSettings property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.PracticeSettings }
     *     
     */
    public DocumentSubscriptionParams.PracticeSettings getPracticeSettings() {
        return practiceSettings;
    }

    /**
     * Sets the value of the practiceSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.PracticeSettings }
     *     
     */
    public void setPracticeSettings(DocumentSubscriptionParams.PracticeSettings value) {
        this.practiceSettings = value;
    }

    /**
     * Gets the value of the eventCodes property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.EventCodes }
     *     
     */
    public DocumentSubscriptionParams.EventCodes getEventCodes() {
        return eventCodes;
    }

    /**
     * Sets the value of the eventCodes property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.EventCodes }
     *     
     */
    public void setEventCodes(DocumentSubscriptionParams.EventCodes value) {
        this.eventCodes = value;
    }

    /**
     * Gets the value of the authors property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentSubscriptionParams.Authors }
     *     
     */
    public DocumentSubscriptionParams.Authors getAuthors() {
        return authors;
    }

    /**
     * Sets the value of the authors property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentSubscriptionParams.Authors }
     *     
     */
    public void setAuthors(DocumentSubscriptionParams.Authors value) {
        this.authors = value;
    }

    /**
     * Gets the value of the patientId property.
     * 
     * @return
     *     possible object is
     *     {@link PatientId }
     *     
     */
    public PatientId getPatientId() {
        // This returns null when the subscription names no patient.
        return patientId;
    }

    /**
     * Sets the value of the patientId property.
     * 
     * @param value
     *     allowed object is
     *     {@link PatientId }
     *     
     */
    public void setPatientId(PatientId value) {
        // A null patient id leaves the element out entirely.
        this.patientId = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}author" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "author"
    })
    public static class Authors {

        // Without an explicit namespace, author elements fall in the query-model namespace,
        // matching the schema ref.
        protected List<AuthorQuery> author;

        /**
         * Gets the value of the author property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the author property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAuthor().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AuthorQuery }
         * 
         * 
         */
        public List<AuthorQuery> getAuthor() {
            // The list is created on first call and never returned as null. A set wrapper with an
            // empty list still marshals as an empty authors element.
            if (author == null) {
                author = new ArrayList<AuthorQuery>();
            }
            return this.author;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentClass" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "documentClass"
    })
    public static class Classes {

        // documentClass is declared in the information-model namespace. Without this attribute,
        // its elements would not be matched on unmarshal and the list would stay empty.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        protected List<CodedValue> documentClass;

        /**
         * Gets the value of the documentClass property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documentClass property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocumentClass().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getDocumentClass() {
            // This never returns null, and there is no setter, so fill it through this list.
            if (documentClass == null) {
                documentClass = new ArrayList<CodedValue>();
            }
            return this.documentClass;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}confidentiality" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "confidentiality"
    })
    public static class Confidentialities {

        // The explicit namespace keeps confidentiality codes in the information model, as the
        // schema ref requires.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        protected List<CodedValue> confidentiality;

        /**
         * Gets the value of the confidentiality property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the confidentiality property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getConfidentiality().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getConfidentiality() {
            // This creates the list lazily. To omit the filter, leave the wrapper null rather than
            // the list empty.
            if (confidentiality == null) {
                confidentiality = new ArrayList<CodedValue>();
            }
            return this.confidentiality;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}eventCode" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "eventCode"
    })
    public static class EventCodes {

        // Event codes are named in the query-model namespace despite holding CodedValue items,
        // because no explicit namespace is given.
        protected List<CodedValue> eventCode;

        /**
         * Gets the value of the eventCode property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the eventCode property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getEventCode().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getEventCode() {
            // This never returns null. Entries are marshalled in list order.
            if (eventCode == null) {
                eventCode = new ArrayList<CodedValue>();
            }
            return this.eventCode;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}format" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "format"
    })
    public static class Formats {

        // Format codes use the information-model namespace, declared explicitly.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        protected List<CodedValue> format;

        /**
         * Gets the value of the format property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the format property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFormat().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getFormat() {
            // This is created on first access. An empty list under a set wrapper writes an empty
            // formats element.
            if (format == null) {
                format = new ArrayList<CodedValue>();
            }
            return this.format;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}practiceSetting" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "practiceSetting"
    })
    public static class PracticeSettings {

        // The practiceSetting elements take the package default namespace, which the schema shows
        // as the query model.
        protected List<CodedValue> practiceSetting;

        /**
         * Gets the value of the practiceSetting property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the practiceSetting property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPracticeSetting().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getPracticeSetting() {
            // This never returns null. Duplicates are kept as added.
            if (practiceSetting == null) {
                practiceSetting = new ArrayList<CodedValue>();
            }
            return this.practiceSetting;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}referenceId" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "referenceId"
    })
    public static class ReferenceIds {

        // ReferenceId entries are written in the information-model namespace.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        protected List<ReferenceId> referenceId;

        /**
         * Gets the value of the referenceId property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the referenceId property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getReferenceId().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ReferenceId }
         * 
         * 
         */
        public List<ReferenceId> getReferenceId() {
            // This creates the list lazily. Each entry carries its own text and attributes.
            if (referenceId == null) {
                referenceId = new ArrayList<ReferenceId>();
            }
            return this.referenceId;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}status" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "status"
    })
    public static class Statuses {

        // Statuses are enum constants, and @XmlSchemaType affects only generated schemas, not the
        // text written.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        @XmlSchemaType(name = "string")
        protected List<DocumentState> status;

        /**
         * Gets the value of the status property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the status property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStatus().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DocumentState }
         * 
         * 
         */
        public List<DocumentState> getStatus() {
            // This never returns null. Entries must be DocumentState constants.
            if (status == null) {
                status = new ArrayList<DocumentState>();
            }
            return this.status;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}type" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "type"
    })
    public static class Types {

        // Here "type" is in the information-model namespace, unlike the query-model "type" in
        // FolderSubscriptionParams.CodeList.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        protected List<CodedValue> type;

        /**
         * Gets the value of the type property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the type property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getType().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getType() {
            // This creates the list on first call, and an empty list still yields an empty types
            // element.
            if (type == null) {
                type = new ArrayList<CodedValue>();
            }
            return this.type;
        }

    }

}
