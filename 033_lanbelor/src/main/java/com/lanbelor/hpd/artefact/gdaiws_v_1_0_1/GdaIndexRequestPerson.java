package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for a person search. Its single child is required in the schema, but the setter accepts
 * null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hcIdentifierPerson"
})
@XmlRootElement(name = "GdaIndexRequestPerson")
public class GdaIndexRequestPerson {

    @XmlElement(required = true)
    protected InstanceIdentifierPerson hcIdentifierPerson;

    /**
     * Ruft den Wert der hcIdentifierPerson-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link InstanceIdentifierPerson }
     *     
     */
    public InstanceIdentifierPerson getHcIdentifierPerson() {
        return hcIdentifierPerson;
    }

    /**
     * Legt den Wert der hcIdentifierPerson-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link InstanceIdentifierPerson }
     *     
     */
    public void setHcIdentifierPerson(InstanceIdentifierPerson value) {
        this.hcIdentifierPerson = value;
    }

}
