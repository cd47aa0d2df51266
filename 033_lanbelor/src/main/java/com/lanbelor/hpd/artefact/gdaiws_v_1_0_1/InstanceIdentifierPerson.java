package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Search criteria for a person lookup. Fields are bound directly, so every field must appear in
 * propOrder, and the listed order is the element order on the wire. Adding a field without listing
 * it makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceIdentifierPerson", propOrder = {
    "firstname",
    "surname",
    "rolecode",
    "postcode",
    "streetNumber",
    "streetName",
    "city",
    "maxResults",
    "gdaStatus"
})
public class InstanceIdentifierPerson {

    // Optional criteria like this one are omitted from the XML when null rather than sent empty.
    protected String firstname;
    // Only surname and gdaStatus are marked required. Every other field may be left null.
    @XmlElement(required = true)
    protected String surname;
    protected String rolecode;
    protected String postcode;
    protected String streetNumber;
    protected String streetName;
    protected String city;
    // Unbounded integer, so any size passes through. No range is checked here, including zero or
    // negative values.
    protected BigInteger maxResults;
    // Second required element. The setter still accepts null without complaint.
    @XmlElement(required = true)
    protected Gdastat gdaStatus;

    /**
     * Ruft den Wert der firstname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * Legt den Wert der firstname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstname(String value) {
        this.firstname = value;
    }

    /**
     * Ruft den Wert der surname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSurname() {
        return surname;
    }

    /**
     * Legt den Wert der surname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSurname(String value) {
        this.surname = value;
    }

    /**
     * Ruft den Wert der rolecode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRolecode() {
        return rolecode;
    }

    /**
     * Legt den Wert der rolecode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRolecode(String value) {
        this.rolecode = value;
    }

    /**
     * Ruft den Wert der postcode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostcode() {
        return postcode;
    }

    /**
     * Legt den Wert der postcode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostcode(String value) {
        this.postcode = value;
    }

    /**
     * Ruft den Wert der streetNumber-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStreetNumber() {
        return streetNumber;
    }

    /**
     * Legt den Wert der streetNumber-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStreetNumber(String value) {
        this.streetNumber = value;
    }

    /**
     * Ruft den Wert der streetName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStreetName() {
        return streetName;
    }

    /**
     * Legt den Wert der streetName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStreetName(String value) {
        this.streetName = value;
    }

    /**
     * Ruft den Wert der city-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCity() {
        return city;
    }

    /**
     * Legt den Wert der city-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * Ruft den Wert der maxResults-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMaxResults() {
        return maxResults;
    }

    /**
     * Legt den Wert der maxResults-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMaxResults(BigInteger value) {
        this.maxResults = value;
    }

    /**
     * Ruft den Wert der gdaStatus-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Gdastat }
     *     
     */
    public Gdastat getGdaStatus() {
        return gdaStatus;
    }

    /**
     * Legt den Wert der gdaStatus-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Gdastat }
     *     
     */
    public void setGdaStatus(Gdastat value) {
        this.gdaStatus = value;
    }

}
