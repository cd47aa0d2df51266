package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Extends the base identifier with gdaStatus. Inherited elements are written first, so propOrder
 * names only the field declared here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceIdentifier", propOrder = {
    "gdaStatus"
})
public class InstanceIdentifier
    extends InstanceIdentifierBase
{

    // Required in the schema, but null is still accepted by the setter.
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
