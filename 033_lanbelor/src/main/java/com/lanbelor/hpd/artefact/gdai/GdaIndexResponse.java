package com.lanbelor.hpd.artefact.gdai;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="gda" type="{gdaiws}GdaDescriptor"/>
 *         &lt;element name="linkedGda" type="{gdaiws}GdaDescriptor" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "gda", "linkedGda" })
@XmlRootElement(name = "GdaIndexResponse")
public class GdaIndexResponse {

    // gda is the one mandatory descriptor in the response. linkedGda may hold zero or more further
    // descriptors.
    @XmlElement(required = true)
    protected GdaDescriptor gda;
    // The field stays null after unmarshalling when the reply carries no linkedGda elements. Read
    // it through getLinkedGda, which returns an empty list in that case.
    protected List<GdaDescriptor> linkedGda;

    /**
     * Gets the value of the gda property.
     * 
     * @return possible object is {@link GdaDescriptor }
     * 
     */
    public GdaDescriptor getGda() {
        return gda;
    }

    /**
     * Sets the value of the gda property.
     * 
     * @param value
     *            allowed object is {@link GdaDescriptor }
     * 
     */
    public void setGda(GdaDescriptor value) {
        this.gda = value;
    }

    /**
     * Gets the value of the linkedGda property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the linkedGda property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getLinkedGda().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link GdaDescriptor }
     * 
     * 
     */
    public List<GdaDescriptor> getLinkedGda() {
        // The list is created on first call and kept, so later calls return the same live list.
        // Adding to it changes what is marshalled.
        if (linkedGda == null) {
            linkedGda = new ArrayList<>();
        }
        return linkedGda;
    }

}
