package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of a list answer. Neither gda nor error is required, so either, both or neither may be
 * present after unmarshalling, and callers must check both for null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListResponse", propOrder = {
    "gda",
    "error"
})
public class ListResponse {

    protected GdaDescriptor gda;
    protected String error;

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

    /**
     * Ruft den Wert der error-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getError() {
        return error;
    }

    /**
     * Legt den Wert der error-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setError(String value) {
        this.error = value;
    }

}
