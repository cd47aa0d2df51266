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
 *             The iPack standard Query Response class.  All Responses should conform to this.
 * 
 *         
 * 
 * <p>Java-Klasse für AdapterResponse complex type.</p>
 * <p/>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
 * 
 * <pre>
 * &lt;complexType name="AdapterResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="messages" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="message" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}AdapterResponseMessage" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="severity" type="{urn:cgm:ihe:ipack:ws:shared}AdapterResponseSeverity" />
 *       &lt;attribute name="success" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdapterResponse", propOrder = {
    "messages"
})
public class AdapterResponse {

    // messages is optional. A null value writes no messages element at all, which is different
    // from a present but empty messages element.
    protected AdapterResponse.Messages messages;
    // severity is optional at the response level and may stay null. It is set independently of the
    // severity on each message.
    @XmlAttribute(name = "severity")
    protected AdapterResponseSeverity severity;
    // success is a primitive boolean, so it always has a value. A new instance reports false until
    // it is set, and input that lacks the attribute also reads as false.
    @XmlAttribute(name = "success", required = true)
    protected boolean success;

    /**
     * Ruft den Wert der messages-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AdapterResponse.Messages }
     *     
     */
    public AdapterResponse.Messages getMessages() {
        return messages;
    }

    /**
     * Legt den Wert der messages-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AdapterResponse.Messages }
     *     
     */
    public void setMessages(AdapterResponse.Messages value) {
        this.messages = value;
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
     * Ruft den Wert der success-Eigenschaft ab.
     * 
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Legt den Wert der success-Eigenschaft fest.
     * 
     */
    public void setSuccess(boolean value) {
        this.success = value;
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
     *         &lt;element name="message" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}AdapterResponseMessage" maxOccurs="unbounded" minOccurs="0"/>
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
        "message"
    })
    public static class Messages {

        // The schema allows zero message elements, so an empty list is valid here, unlike the list
        // in Tags.
        protected List<AdapterResponseMessage> message;

        /**
         * Gets the value of the message property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the message property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMessage().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AdapterResponseMessage }
         * 
         * 
         */
        public List<AdapterResponseMessage> getMessage() {
            // This getter never returns null. The first call creates the list, and adding to the
            // returned list changes the response that gets marshalled.
            if (message == null) {
                message = new ArrayList<AdapterResponseMessage>();
            }
            return this.message;
        }

    }

}
