package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry as returned by the index. Fields are bound directly, so renaming a field renames its
 * element on the wire and must be mirrored in propOrder.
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

    // Full identifier including gdaStatus, unlike the role lists, which hold base identifiers.
    @XmlElement(required = true)
    protected InstanceIdentifier gdaId;
    protected String firstname;
    @XmlElement(required = true)
    protected String surname;
    protected String title;
    protected List<GdaAddress> addresses;
    // Primitive, so it is always written, and it reads as false when the element is absent.
    protected boolean isOrganisation;
    // Required in the schema, but an empty list writes no element at all. Nothing here enforces at
    // least one entry.
    @XmlElement(required = true)
    protected List<InstanceIdentifierBase> elgaRoles;
    protected List<InstanceIdentifierBase> otherRoles;

    /**
     * Ruft den Wert der gdaId-Eigenschaft ab.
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
     * Legt den Wert der gdaId-Eigenschaft fest.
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
     * Ruft den Wert der title-Eigenschaft ab.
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
     * Legt den Wert der title-Eigenschaft fest.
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
     * <p>
     * This accessor method returns a reference to the live list,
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
        // Created on first access, so the getter never returns null. There is no setter, so
        // replace the contents through this live list.
        if (addresses == null) {
            addresses = new ArrayList<GdaAddress>();
        }
        return this.addresses;
    }

    /**
     * Ruft den Wert der isOrganisation-Eigenschaft ab.
     * 
     */
    public boolean isIsOrganisation() {
        // JAXB reads the field, not this getter, so the doubled "Is" in the name has no effect on
        // the XML.
        return isOrganisation;
    }

    /**
     * Legt den Wert der isOrganisation-Eigenschaft fest.
     * 
     */
    public void setIsOrganisation(boolean value) {
        this.isOrganisation = value;
    }

    /**
     * Gets the value of the elgaRoles property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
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
        // Same lazy creation as the address list. The field may stay null internally, but the
        // getter never returns null.
        if (elgaRoles == null) {
            elgaRoles = new ArrayList<InstanceIdentifierBase>();
        }
        return this.elgaRoles;
    }

    /**
     * Gets the value of the otherRoles property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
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
        // Same lazy creation. Entries added here are written after elgaRoles, as propOrder
        // dictates.
        if (otherRoles == null) {
            otherRoles = new ArrayList<InstanceIdentifierBase>();
        }
        return this.otherRoles;
    }

}
