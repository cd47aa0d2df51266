package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element name uses an underscore form. Only that name, not the class name, must match
 * the service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hcIdentifier"
})
@XmlRootElement(name = "GetGdaDescriptors_active")
public class GetGdaDescriptorsActive {

    // Base identifier type, so no gdaStatus has to be supplied for this request.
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
