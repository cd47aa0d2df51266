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
 *         &lt;element name="hcIdentifier" type="{gdaiws}InstanceIdentifier" maxOccurs="unbounded"/>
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
    "hcIdentifier"
})
@XmlRootElement(name = "GdaIndexRequestList")
public class GdaIndexRequestList {

    // The schema asks for one or more identifiers. An empty list writes no hcIdentifier element,
    // and this class does not prevent that.
    @XmlElement(required = true)
    protected List<InstanceIdentifier> hcIdentifier;

    /**
     * Gets the value of the hcIdentifier property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hcIdentifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHcIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstanceIdentifier }
     * 
     * 
     */
    public List<InstanceIdentifier> getHcIdentifier() {
        // The list is created on first call and kept, so callers add identifiers to the returned
        // list in place.
        if (hcIdentifier == null) {
            hcIdentifier = new ArrayList<InstanceIdentifier>();
        }
        return this.hcIdentifier;
    }

}
