package com.lanbelor.hpd.artefact.gdai;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InstanceIdentifier complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InstanceIdentifier">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="oidIssuingAuthority" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceIdentifier", propOrder = { "oidIssuingAuthority", "id", "description" })
public class InstanceIdentifier {

    protected String oidIssuingAuthority;
    @XmlElement(required = true)
    protected String id;
    protected String description;

    /**
     * Example: authority "1.2.3", id "4711", description "Praxis" gives "1.2.3/4711 (Praxis)".
     */
    @Override
    public String toString() {
        return oidIssuingAuthority + "/" + id + " (" + description + ")";
    }

    /**
     * Gets the value of the oidIssuingAuthority property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOidIssuingAuthority() {
        return oidIssuingAuthority;
    }

    /**
     * Sets the value of the oidIssuingAuthority property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOidIssuingAuthority(String value) {
        this.oidIssuingAuthority = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
