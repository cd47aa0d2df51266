package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a single lookup. gda is required in the schema, yet a reply without it unmarshals with
 * the field left null, so check before use.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "gda"
})
@XmlRootElement(name = "GdaIndexResponse")
public class GdaIndexResponse {

    @XmlElement(required = true)
    protected GdaDescriptor gda;

    /**
     * Ruft den Wert der gda-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link GdaDescriptor }
     *     
     */
    public GdaDescriptor getGda() {
        return gda;
    }

    /**
     * Legt den Wert der gda-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link GdaDescriptor }
     *     
     */
    public void setGda(GdaDescriptor value) {
        this.gda = value;
    }

}
