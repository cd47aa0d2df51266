package com.lanbelor.hpd.artefact.gdai;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for GdaDescriptor complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="GdaDescriptor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="gdaId" type="{gdaiws}InstanceIdentifier" minOccurs="0"/>
 *         &lt;element name="displayName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="addresses" type="{gdaiws}GdaAddress" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="isOrganisation" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="elgaRoles" type="{gdaiws}InstanceIdentifier" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="otherRoles" type="{gdaiws}InstanceIdentifier" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GdaDescriptor", propOrder = { "gdaId", "displayName", "addresses",
        "isOrganisation", "elgaRoles", "otherRoles" })
public class GdaDescriptor {

    // Multi-line dump that starts with a newline, so it begins on a fresh log line under a header
    // with the class name. It reads the list fields directly rather than through the getters, so
    // printing never creates the lazy lists.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n*** " + GdaDescriptor.class.getSimpleName() + " ***\n");
        sb.append("GdaId         : " + gdaId + "\n");
        sb.append("displayName   : " + displayName + "\n");
        sb.append("isOrganisation: " + isOrganisation + "\n");
        sb.append("Addresses     : " + "\n");
        // A null or empty list prints only its label, with no entries under it.
        if (addresses != null) {
            for (GdaAddress addr : addresses) {
                // Each entry is indented two spaces and uses the element's own toString.
                sb.append("  " + addr + "\n");
            }
        }
        sb.append("elgaRoles     : " + "\n");
        if (elgaRoles != null) {
            for (InstanceIdentifier ii : elgaRoles) {
                sb.append("  " + ii + "\n");
            }
        }
        sb.append("otherRoles    : " + "\n");
        if (otherRoles != null) {
            for (InstanceIdentifier ii : otherRoles) {
                sb.append("  " + ii + "\n");
            }
        }
        return sb.toString();
    }

    // JAXB uses these fields directly. The names must match propOrder, which sets the element
    // order gdaId, displayName, addresses, isOrganisation, elgaRoles, otherRoles.
    protected InstanceIdentifier gdaId;
    protected String displayName;
    protected List<GdaAddress> addresses;
    // This is a primitive, so it reads false when the element is absent. It is always written on
    // output, because it can never be null.
    protected boolean isOrganisation;
    protected List<InstanceIdentifier> elgaRoles;
    protected List<InstanceIdentifier> otherRoles;

    /**
     * Gets the value of the gdaId property.
     * 
     * @return possible object is {@link InstanceIdentifier }
     * 
     */
    public InstanceIdentifier getGdaId() {
        return gdaId;
    }

    /**
     * Sets the value of the gdaId property.
     * 
     * @param value
     *            allowed object is {@link InstanceIdentifier }
     * 
     */
    public void setGdaId(InstanceIdentifier value) {
        this.gdaId = value;
    }

    /**
     * Gets the value of the displayName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the addresses property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the addresses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAddresses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link GdaAddress }
     * 
     * 
     */
    public List<GdaAddress> getAddresses() {
        // Creates the list on first access, so this getter never returns null and callers add to
        // the returned list in place. An empty list marshals to no elements, the same as a null
        // one.
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        return addresses;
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
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the elgaRoles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getElgaRoles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link InstanceIdentifier }
     * 
     * 
     */
    public List<InstanceIdentifier> getElgaRoles() {
        if (elgaRoles == null) {
            elgaRoles = new ArrayList<>();
        }
        return elgaRoles;
    }

    /**
     * Gets the value of the otherRoles property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the otherRoles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getOtherRoles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link InstanceIdentifier }
     * 
     * 
     */
    public List<InstanceIdentifier> getOtherRoles() {
        if (otherRoles == null) {
            otherRoles = new ArrayList<>();
        }
        return otherRoles;
    }

}
