package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="gda" type="{gdaiws}ListResponse" maxOccurs="unbounded"/>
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
    "gda"
})
@XmlRootElement(name = "GdaIndexResponseList")
public class GdaIndexResponseList {

    // The schema expects one or more ListResponse entries. The field is null when none were
    // unmarshalled, and the getter replaces that with an empty list.
    @XmlElement(required = true)
    protected List<ListResponse> gda;

    /**
     * Gets the value of the gda property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the gda property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGda().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ListResponse }
     * 
     * 
     */
    public List<ListResponse> getGda() {
        // The list is created on first call and kept, so the same live list is returned on every
        // call.
        if (gda == null) {
            gda = new ArrayList<ListResponse>();
        }
        return this.gda;
    }

}
