package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for a single identifier lookup. The type is anonymous, and the root element
 * name, not the class name, is what appears on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hcIdentifier"
})
@XmlRootElement(name = "GetGdaDescriptors")
public class GetGdaDescriptors {

    // Required only in the schema sense. The setter accepts null and nothing here checks it.
    @XmlElement(required = true)
    protected InstanceIdentifier hcIdentifier;

    /**
     * Ruft den Wert der hcIdentifier-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link InstanceIdentifier }
     *     
     */
    public InstanceIdentifier getHcIdentifier() {
        return hcIdentifier;
    }

    /**
     * Legt den Wert der hcIdentifier-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link InstanceIdentifier }
     *     
     */
    public void setHcIdentifier(InstanceIdentifier value) {
        this.hcIdentifier = value;
    }

}
