package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds gdaStatus to the base identifier. JAXB writes the inherited base elements first and
 * gdaStatus after them, so propOrder lists only the field declared here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceIdentifier", propOrder = {
    "gdaStatus"
})
public class InstanceIdentifier
    extends InstanceIdentifierBase
{

    // Required in the schema, but the setter still accepts null.
    @XmlElement(required = true)
    protected Gdastat gdaStatus;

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
