package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GdaDescriptor complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="GdaDescriptor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="gdaId" type="{gdaiws}InstanceIdentifier"/>
 *         &lt;element name="firstname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="surname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="title" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="addresses" type="{gdaiws}GdaAddress" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="isOrganisation" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="elgaRoles" type="{gdaiws}InstanceIdentifierBase" maxOccurs="unbounded"/>
 *         &lt;element name="otherRoles" type="{gdaiws}InstanceIdentifierBase" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GdaDescriptor", propOrder = {
    "gdaId",
    "firstname",
    "surname",
    "title",
    "addresses",
    "isOrganisation",
    "elgaRoles",
    "otherRoles"
})
public class GdaDescriptor {

    // gdaId, surname and elgaRoles are mandatory in the schema, but the setters and fields here
    // accept null and empty values. Fill them before marshalling a descriptor that a schema check
    // will see.
    @XmlElement(required = true)
    protected InstanceIdentifier gdaId;
    // firstname and title are optional and stay null when absent. Only surname is always expected.
    protected String firstname;
    @XmlElement(required = true)
    protected String surname;
    protected String title;
    protected List<GdaAddress> addresses;
    // This is a primitive, so it reads false when the element is missing and is always written.
    protected boolean isOrganisation;
    // The schema gives elgaRoles no minOccurs, so it defaults to one and at least one entry is
    // expected. An empty list writes no elgaRoles element at all.
    @XmlElement(required = true)
    protected List<InstanceIdentifierBase> elgaRoles;
    // Both role lists hold InstanceIdentifierBase, while gdaId holds InstanceIdentifier. Role
    // entries and the id are therefore separate types and cannot be put in each other's place.
    protected List<InstanceIdentifierBase> otherRoles;

    /**
     * Gets the value of the gdaId property.
     * 
     * @return
     *     possible object is
     *     {@link InstanceIdentifier }
     *     
     */
    public InstanceIdentifier getGdaId() {
        return gdaId;
    }

    /**
     * Sets the value of the gdaId property.
     * 
     * @param value
     *     allowed object is
     *     {@link InstanceIdentifier }
     *     
     */
    public void setGdaId(InstanceIdentifier value) {
        this.gdaId = value;
    }

    /**
     * Gets the value of the firstname property.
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
     * Sets the value of the firstname property.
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
     * Gets the value of the surname property.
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
     * Sets the value of the surname property.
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
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the addresses property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addresses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddresses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GdaAddress }
     * 
     * 
     */
    public List<GdaAddress> getAddresses() {
        // The list is created on first access and kept, so these getters never return null.
        // Changes to the returned list are what gets marshalled.
        if (addresses == null) {
            addresses = new ArrayList<GdaAddress>();
        }
        return this.addresses;
    }

    /**
     * Gets the value of the isOrganisation property.
     * 
     */
    public boolean isIsOrganisation() {
        return isOrganisation;
    }

    /**
     * Sets the value of the isOrganisation property.
     * 
     */
    public void setIsOrganisation(boolean value) {
        this.isOrganisation = value;
    }

    /**
     * Gets the value of the elgaRoles property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the elgaRoles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getElgaRoles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstanceIdentifierBase }
     * 
     * 
     */
    public List<InstanceIdentifierBase> getElgaRoles() {
        if (elgaRoles == null) {
            elgaRoles = new ArrayList<InstanceIdentifierBase>();
        }
        return this.elgaRoles;
    }

    /**
     * Gets the value of the otherRoles property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the otherRoles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOtherRoles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstanceIdentifierBase }
     * 
     * 
     */
    public List<InstanceIdentifierBase> getOtherRoles() {
        if (otherRoles == null) {
            otherRoles = new ArrayList<InstanceIdentifierBase>();
        }
        return this.otherRoles;
    }

}
