package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to the list and person searches. Each ListResponse may hold a descriptor, an error or
 * both.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "gda"
})
@XmlRootElement(name = "GdaIndexResponseList")
public class GdaIndexResponseList {

    @XmlElement(required = true)
    protected List<ListResponse> gda;

    /**
     * Gets the value of the gda property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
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
        // Never returns null. A reply with no gda elements yields an empty list.
        if (gda == null) {
            gda = new ArrayList<ListResponse>();
        }
        return this.gda;
    }

}
