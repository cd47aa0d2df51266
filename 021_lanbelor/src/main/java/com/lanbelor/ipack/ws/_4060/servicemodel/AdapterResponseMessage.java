package com.lanbelor.ipack.ws._4060.servicemodel;

import com.lanbelor.ipack.ws.shared.AdapterResponseSeverity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *             Standard message class used for sending messages and Errors back from the Adapter.
 *         
 *         
 *         
 * 
 * <p>Java-Klasse für AdapterResponseMessage complex type.</p>
 * <p/>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
 * 
 * <pre>
 * &lt;complexType name="AdapterResponseMessage">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:serviceModel:4060}tags" minOccurs="0"/>
 *         &lt;element name="location" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="causes" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="cause" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}AdapterResponseMessage" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="messageCode" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="messageCodeName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="messageDetail" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="domain" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="severity" use="required" type="{urn:cgm:ihe:ipack:ws:shared}AdapterResponseSeverity" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdapterResponseMessage", propOrder = {
    "tags",
    "location",
    "causes"
})
public class AdapterResponseMessage {

    // tags is an optional child. When present, it must hold at least one tag, as Tags requires.
    protected Tags tags;
    protected String location;
    // causes holds further AdapterResponseMessage instances, so messages form a tree of any depth.
    // A message must not appear among its own causes, directly or further down, or marshalling
    // cannot finish.
    protected AdapterResponseMessage.Causes causes;
    // messageCode is an Integer, so an absent attribute stays null and is left out when writing,
    // instead of defaulting to zero.
    @XmlAttribute(name = "messageCode")
    protected Integer messageCode;
    // messageCodeName, messageDetail and severity are required by the schema but are null on a new
    // instance. All three must be set before marshalling, or the output fails validation.
    @XmlAttribute(name = "messageCodeName", required = true)
    protected String messageCodeName;
    @XmlAttribute(name = "messageDetail", required = true)
    protected String messageDetail;
    // domain is optional. A null value writes no domain attribute.
    @XmlAttribute(name = "domain")
    protected String domain;
    // Severity is required on each message but optional on AdapterResponse. Setting one does not
    // set the other.
    @XmlAttribute(name = "severity", required = true)
    protected AdapterResponseSeverity severity;

    /**
     * Ruft den Wert der tags-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Tags }
     *     
     */
    public Tags getTags() {
        return tags;
    }

    /**
     * Legt den Wert der tags-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Tags }
     *     
     */
    public void setTags(Tags value) {
        this.tags = value;
    }

    /**
     * Ruft den Wert der location-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocation() {
        return location;
    }

    /**
     * Legt den Wert der location-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Ruft den Wert der causes-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AdapterResponseMessage.Causes }
     *     
     */
    public AdapterResponseMessage.Causes getCauses() {
        return causes;
    }

    /**
     * Legt den Wert der causes-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AdapterResponseMessage.Causes }
     *     
     */
    public void setCauses(AdapterResponseMessage.Causes value) {
        this.causes = value;
    }

    /**
     * Ruft den Wert der messageCode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMessageCode() {
        return messageCode;
    }

    /**
     * Legt den Wert der messageCode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMessageCode(Integer value) {
        this.messageCode = value;
    }

    /**
     * Ruft den Wert der messageCodeName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageCodeName() {
        return messageCodeName;
    }

    /**
     * Legt den Wert der messageCodeName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageCodeName(String value) {
        this.messageCodeName = value;
    }

    /**
     * Ruft den Wert der messageDetail-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageDetail() {
        return messageDetail;
    }

    /**
     * Legt den Wert der messageDetail-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageDetail(String value) {
        this.messageDetail = value;
    }

    /**
     * Ruft den Wert der domain-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Legt den Wert der domain-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * Ruft den Wert der severity-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AdapterResponseSeverity }
     *     
     */
    public AdapterResponseSeverity getSeverity() {
        return severity;
    }

    /**
     * Legt den Wert der severity-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AdapterResponseSeverity }
     *     
     */
    public void setSeverity(AdapterResponseSeverity value) {
        this.severity = value;
    }


    /**
     * <p>Java-Klasse für anonymous complex type.</p>
     * <p/>
     * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="cause" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}AdapterResponseMessage" maxOccurs="unbounded" minOccurs="0"/>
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
        "cause"
    })
    public static class Causes {

        // Each cause is a full AdapterResponseMessage with its own required attributes. The same
        // rules apply at every level of nesting.
        protected List<AdapterResponseMessage> cause;

        /**
         * Gets the value of the cause property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the cause property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCause().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AdapterResponseMessage }
         * 
         * 
         */
        public List<AdapterResponseMessage> getCause() {
            // This getter never returns null. On first use it creates an empty list, and the
            // returned list is live.
            if (cause == null) {
                cause = new ArrayList<AdapterResponseMessage>();
            }
            return this.cause;
        }

    }

}
