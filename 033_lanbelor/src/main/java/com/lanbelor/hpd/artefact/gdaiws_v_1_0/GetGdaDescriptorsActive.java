package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element carries the underscore name GetGdaDescriptors_active. Renaming the class is
 * harmless, but changing that element name breaks matching with the service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hcIdentifier"
})
@XmlRootElement(name = "GetGdaDescriptors_active")
public class GetGdaDescriptorsActive {

    // Typed as InstanceIdentifierBase rather than InstanceIdentifier, so callers need not supply a
    // gdaStatus here.
    @XmlElement(required = true)
    protected InstanceIdentifierBase hcIdentifier;

    /**
     * Ruft den Wert der hcIdentifier-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link InstanceIdentifierBase }
     *     
     */
    public InstanceIdentifierBase getHcIdentifier() {
        return hcIdentifier;
    }

    /**
     * Legt den Wert der hcIdentifier-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link InstanceIdentifierBase }
     *     
     */
    public void setHcIdentifier(InstanceIdentifierBase value) {
        this.hcIdentifier = value;
    }

}
