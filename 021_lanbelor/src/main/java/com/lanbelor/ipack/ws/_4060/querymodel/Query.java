package com.lanbelor.ipack.ws._4060.querymodel;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *             The iPack standard Query class. This takes a document ID, a patient ID, or document parameters for querying the NODE.
 * 
 *         
 * 
 * <p>Java-Klasse für Query complex type.</p>
 * <p/>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
 * 
 * <pre>
 * &lt;complexType name="Query">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="patientIds" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}patientId" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentId" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}queryParams" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="queryType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Query", propOrder = {
    "patientIds",
    "documentId",
    "queryParams"
})
public class Query {

    // With FIELD access, JAXB reads and writes these fields directly, not through the getters and
    // setters, so logic added to an accessor is skipped when marshalling and unmarshalling. Child
    // elements are written in propOrder order: patientIds, documentId, queryParams.
    protected Query.PatientIds patientIds;
    // documentId belongs to the informationModel namespace, not this package's namespace. The
    // explicit namespace here overrides the package default, and dropping it would change the
    // element's qualified name.
    @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
    protected DocumentId documentId;
    // Any mix of the three child elements may be present or absent, because each one is optional.
    // Nothing in this class requires that exactly one be set.
    protected DocumentQueryParams queryParams;
    // queryType is required by the schema, yet the field starts as null. A null attribute is left
    // out when marshalling, and the output then fails validation.
    @XmlAttribute(name = "queryType", required = true)
    protected String queryType;

    /**
     * Ruft den Wert der patientIds-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Query.PatientIds }
     *     
     */
    public Query.PatientIds getPatientIds() {
        return patientIds;
    }

    /**
     * Legt den Wert der patientIds-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Query.PatientIds }
     *     
     */
    public void setPatientIds(Query.PatientIds value) {
        this.patientIds = value;
    }

    /**
     * Ruft den Wert der documentId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link DocumentId }
     *     
     */
    public DocumentId getDocumentId() {
        return documentId;
    }

    /**
     * Legt den Wert der documentId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentId }
     *     
     */
    public void setDocumentId(DocumentId value) {
        this.documentId = value;
    }

    /**
     * Document Query parameters.
     * 
     * @return
     *     possible object is
     *     {@link DocumentQueryParams }
     *     
     */
    public DocumentQueryParams getQueryParams() {
        return queryParams;
    }

    /**
     * Legt den Wert der queryParams-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentQueryParams }
     *     
     */
    public void setQueryParams(DocumentQueryParams value) {
        this.queryParams = value;
    }

    /**
     * Ruft den Wert der queryType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryType() {
        return queryType;
    }

    /**
     * Legt den Wert der queryType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryType(String value) {
        this.queryType = value;
    }


    /**
     * A list of specific Patient IDs to be queried
     * 
     * <p>Java-Klasse für anonymous complex type.</p>
     * <p/>
     * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}patientId" maxOccurs="unbounded"/>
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
        "patientId"
    })
    public static class PatientIds {

        // required = true means at least one patientId must appear inside the wrapper. A query
        // without patient IDs should leave patientIds null rather than set an empty PatientIds.
        @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
        protected List<PatientId> patientId;

        /**
         * Gets the value of the patientId property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the patientId property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPatientId().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PatientId }
         * 
         * 
         */
        public List<PatientId> getPatientId() {
            // This getter never returns null. On a fresh object it creates an empty list, and
            // because the list is live, adding to it changes what gets marshalled.
            if (patientId == null) {
                patientId = new ArrayList<PatientId>();
            }
            return this.patientId;
        }

    }

}
