package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifier of a GDA or a role: issuing authority (OID), id and description. InstanceIdentifier
 * extends it with the GDA status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceIdentifierBase", propOrder = {
    "oidIssuingAuthority",
    "id",
    "description"
})
@XmlSeeAlso({
    InstanceIdentifier.class
})
public class InstanceIdentifierBase {

    protected String oidIssuingAuthority;
    @XmlElement(required = true)
    protected String id;
    protected String description;

    /**
     * Ruft den Wert der oidIssuingAuthority-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOidIssuingAuthority() {
        return oidIssuingAuthority;
    }

    /**
     * Legt den Wert der oidIssuingAuthority-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOidIssuingAuthority(String value) {
        this.oidIssuingAuthority = value;
    }

    /**
     * Ruft den Wert der id-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Legt den Wert der id-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Ruft den Wert der description-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Legt den Wert der description-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
