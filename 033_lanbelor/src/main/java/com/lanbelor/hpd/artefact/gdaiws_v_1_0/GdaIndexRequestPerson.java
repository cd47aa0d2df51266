package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="hcIdentifierPerson" type="{gdaiws}InstanceIdentifierPerson"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hcIdentifierPerson"
})
@XmlRootElement(name = "GdaIndexRequestPerson")
public class GdaIndexRequestPerson {

    // This is the single mandatory InstanceIdentifierPerson for the GdaIndexPersonenSuche body.
    // The root element annotation makes it usable as a BARE request, but a null value is not
    // rejected here.
    @XmlElement(required = true)
    protected InstanceIdentifierPerson hcIdentifierPerson;

    /**
     * Gets the value of the hcIdentifierPerson property.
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
     * Sets the value of the hcIdentifierPerson property.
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
