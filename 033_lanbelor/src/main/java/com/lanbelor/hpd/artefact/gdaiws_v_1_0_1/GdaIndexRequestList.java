package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Batch request in which each entry is a full InstanceIdentifier, so every element carries its own
 * gdaStatus.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hcIdentifier"
})
@XmlRootElement(name = "GdaIndexRequestList")
public class GdaIndexRequestList {

    @XmlElement(required = true)
    protected List<InstanceIdentifier> hcIdentifier;

    /**
     * Gets the value of the hcIdentifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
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
        // Never returns null. An empty list marshals no hcIdentifier elements, even though the
        // element is marked required.
        if (hcIdentifier == null) {
            hcIdentifier = new ArrayList<InstanceIdentifier>();
        }
        return this.hcIdentifier;
    }

}
