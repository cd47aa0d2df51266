package com.lanbelor.hpd.artefact.gdai;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="hcIdentifier" type="{gdaiws}InstanceIdentifier"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "hcIdentifier" })
@XmlRootElement(name = "GdaIndexRequest")
public class GdaIndexRequest {

    // required=true makes the element mandatory in the schema, but this class accepts null through
    // the setter. Callers must set hcIdentifier before the request is sent. The root element
    // annotation lets this class serve as the BARE body.
    @XmlElement(required = true)
    protected InstanceIdentifier hcIdentifier;

    /**
     * Gets the value of the hcIdentifier property.
     * 
     * @return possible object is {@link InstanceIdentifier }
     * 
     */
    public InstanceIdentifier getHcIdentifier() {
        return hcIdentifier;
    }

    /**
     * Sets the value of the hcIdentifier property.
     * 
     * @param value
     *            allowed object is {@link InstanceIdentifier }
     * 
     */
    public void setHcIdentifier(InstanceIdentifier value) {
        this.hcIdentifier = value;
    }

}
