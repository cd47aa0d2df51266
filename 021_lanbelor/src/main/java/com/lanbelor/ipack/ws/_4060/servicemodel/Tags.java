package com.lanbelor.ipack.ws._4060.servicemodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *             Tags attached to a response message.
 *         
 *         
 * 
 * <p>Java-Klasse für Tags complex type.</p>
 * <p/>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.</p>
 * 
 * <pre>
 * &lt;complexType name="Tags">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tag" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}CodedValue" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Tags", propOrder = {
    "tag"
})
public class Tags {

    // required = true on an unbounded element means at least one tag must be present. An empty
    // Tags writes no tag element and fails validation, so leave tags null instead.
    @XmlElement(required = true)
    protected List<CodedValue> tag;

    /**
     * Gets the value of the tag property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tag property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTag().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CodedValue }
     * 
     * 
     */
    public List<CodedValue> getTag() {
        // This getter never returns null. It creates the list on first call, and adding to the
        // returned list changes the marshalled tags.
        if (tag == null) {
            tag = new ArrayList<CodedValue>();
        }
        return this.tag;
    }

}
