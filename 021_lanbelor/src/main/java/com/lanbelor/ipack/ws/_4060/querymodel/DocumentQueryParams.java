package com.lanbelor.ipack.ws._4060.querymodel;

import com.lanbelor.ipack.ws._4060.informationmodel.CodedValue;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentEntryType;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentState;
import com.lanbelor.ipack.ws._4060.informationmodel.ReferenceId;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentQueryParams complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DocumentQueryParams">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}statuses" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}entryTypes" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}types" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}classes" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}referenceIds" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}confidentialities" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}formats" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}practiceSettings" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}eventCodes" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}authors" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentQueryParams", propOrder = {
    "statuses",
    "entryTypes",
    "types",
    "classes",
    "referenceIds",
    "confidentialities",
    "formats",
    "practiceSettings",
    "eventCodes",
    "authors"
})
public class DocumentQueryParams {

    // Each filter sits in its own wrapper element, and a null wrapper leaves that filter out
    // entirely. Every field here must also be listed in propOrder, which alone fixes the XML
    // order.
    protected DocumentQueryParams.Statuses statuses;
    // Only the query params carry entry types; DocumentSubscriptionParams has no such field.
    protected DocumentQueryParams.EntryTypes entryTypes;
    protected DocumentQueryParams.Types types;
    protected DocumentQueryParams.Classes classes;
    protected DocumentQueryParams.ReferenceIds referenceIds;
    protected DocumentQueryParams.Confidentialities confidentialities;
    protected DocumentQueryParams.Formats formats;
    protected DocumentQueryParams.PracticeSettings practiceSettings;
    protected DocumentQueryParams.EventCodes eventCodes;
    // The authors wrapper is written last, after eventCodes, as propOrder requires.
    protected DocumentQueryParams.Authors authors;

    /**
     * Gets the value of the statuses property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.Statuses }
     *     
     */
    public DocumentQueryParams.Statuses getStatuses() {
        // This returns null when the filter was absent from the XML. Unlike the list getters in
        // the nested classes, it never creates the wrapper.
        return statuses;
    }

    /**
     * Sets the value of the statuses property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.Statuses }
     *     
     */
    public void setStatuses(DocumentQueryParams.Statuses value) {
        // Passing null removes the filter from the output. The wrapper is stored by reference, so
        // later edits to its list show up here.
        this.statuses = value;
    }

    /**
     * Gets the value of the entryTypes property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.EntryTypes }
     *     
     */
    public DocumentQueryParams.EntryTypes getEntryTypes() {
        return entryTypes;
    }

    /**
     * Sets the value of the entryTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.EntryTypes }
     *     
     */
    public void setEntryTypes(DocumentQueryParams.EntryTypes value) {
        this.entryTypes = value;
    }

    /**
     * Gets the value of the types property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.Types }
     *     
     */
    public DocumentQueryParams.Types getTypes() {
        return types;
    }

    /**
     * Sets the value of the types property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.Types }
     *     
     */
    public void setTypes(DocumentQueryParams.Types value) {
        this.types = value;
    }

    /**
     * Gets the value of the classes property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.Classes }
     *     
     */
    public DocumentQueryParams.Classes getClasses() {
        return classes;
    }

    /**
     * Sets the value of the classes property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.Classes }
     *     
     */
    public void setClasses(DocumentQueryParams.Classes value) {
        this.classes = value;
    }

    /**
     * Gets the value of the referenceIds property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.ReferenceIds }
     *     
     */
    public DocumentQueryParams.ReferenceIds getReferenceIds() {
        // This returns null when no referenceIds element was present.
        return referenceIds;
    }

    /**
     * Sets the value of the referenceIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.ReferenceIds }
     *     
     */
    public void setReferenceIds(DocumentQueryParams.ReferenceIds value) {
        // Each ReferenceId inside carries its own text and attributes; this setter only swaps the
        // wrapper.
        this.referenceIds = value;
    }

    /**
     * Gets the value of the confidentialities property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.Confidentialities }
     *     
     */
    public DocumentQueryParams.Confidentialities getConfidentialities() {
        return confidentialities;
    }

    /**
     * Sets the value of the confidentialities property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.Confidentialities }
     *     
     */
    public void setConfidentialities(DocumentQueryParams.Confidentialities value) {
        this.confidentialities = value;
    }

    /**
     * Gets the value of the formats property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.Formats }
     *     
     */
    public DocumentQueryParams.Formats getFormats() {
        return formats;
    }

    /**
     * Sets the value of the formats property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.Formats }
     *     
     */
    public void setFormats(DocumentQueryParams.Formats value) {
        this.formats = value;
    }

    /**
     * Gets the value of the practiceSettings property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.PracticeSettings }
     *     
     */
    public DocumentQueryParams.PracticeSettings getPracticeSettings() {
        return practiceSettings;
    }

    /**
     * Sets the value of the practiceSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.PracticeSettings }
     *     
     */
    public void setPracticeSettings(DocumentQueryParams.PracticeSettings value) {
        this.practiceSettings = value;
    }

    /**
     * Gets the value of the eventCodes property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.EventCodes }
     *     
     */
    public DocumentQueryParams.EventCodes getEventCodes() {
        return eventCodes;
    }

    /**
     * Sets the value of the eventCodes property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.EventCodes }
     *     
     */
    public void setEventCodes(DocumentQueryParams.EventCodes value) {
        this.eventCodes = value;
    }

    /**
     * Gets the value of the authors property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams.Authors }
     *     
     */
    public DocumentQueryParams.Authors getAuthors() {
        // A null wrapper means no author filter is sent.
        return authors;
    }

    /**
     * Sets the value of the authors property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams.Authors }
     *     
     */
    public void setAuthors(DocumentQueryParams.Authors value) {
        // The wrapper may hold several AuthorQuery entries, each with its own optional person and
        // institution.
        this.authors = value;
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

        // There is no explicit namespace, so author elements take the package default. The schema
        // places them in queryModel:4060, unlike most lists here, which are in the information
        // model.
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
            // The list is created on first access and never returned as null. A wrapper whose list
            // stays empty still marshals as an empty authors element, so leave the wrapper null to
            // omit the filter.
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

        // The explicit namespace puts documentClass in the information-model namespace even though
        // its wrapper is in the query model. Dropping it changes the element's qualified name, and
        // unmarshalling would then skip those elements and leave the list empty.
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
            // Adding through this live list is the only way to fill it; there is no setter.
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

        // This element is in the information-model namespace, declared explicitly as for
        // documentClass.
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
            // This never returns null. An empty list still produces an empty confidentialities
            // element if the wrapper is set.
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
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentEntryType" maxOccurs="unbounded"/>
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
        "documentEntryType"
    })
    public static class EntryTypes {

        // The items are enum constants. @XmlSchemaType only declares xs:string for schema
        // generation; the enum's own mapping decides the text written.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
        @XmlSchemaType(name = "string")
        protected List<DocumentEntryType> documentEntryType;

        /**
         * Gets the value of the documentEntryType property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documentEntryType property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocumentEntryType().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DocumentEntryType }
         * 
         * 
         */
        public List<DocumentEntryType> getDocumentEntryType() {
            // This creates the list on first call. Items are enums, so each entry must be one of
            // DocumentEntryType's constants.
            if (documentEntryType == null) {
                documentEntryType = new ArrayList<DocumentEntryType>();
            }
            return this.documentEntryType;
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

        // These elements hold CodedValue items, but with no explicit namespace they are named in
        // the query-model namespace, unlike documentClass or format.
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
            // This never returns null. To omit event codes, leave the wrapper itself null.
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

        // Format codes belong to the information-model namespace; changing this attribute changes
        // the element name on the wire.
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
            // This creates the list lazily. An empty list with a set wrapper writes an empty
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

        // With no explicit namespace, practiceSetting is named in the query-model namespace, as
        // the schema shows.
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
            // This never returns null. Items added here are marshalled in list order.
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

        // ReferenceId items are written in the information-model namespace, where their own type
        // is declared.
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
            // This is created on first access. Duplicates are kept as given; nothing here removes
            // them.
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

        // Status values are enum constants written as their schema string form. The namespace is
        // the information model.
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
            // This never returns null. Each entry must be a DocumentState constant.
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

        // Only the element name "type" is shared with FolderSubscriptionParams.CodeList; here it
        // sits in the information-model namespace.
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
            // This creates the list lazily, and an empty list still yields an empty types element.
            if (type == null) {
                type = new ArrayList<CodedValue>();
            }
            return this.type;
        }

    }

}
