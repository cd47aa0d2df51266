package pds.interactions.getNHSNumberResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TEL.NPFIT.use.required complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEL.NPFIT.use.required", propOrder = {
    "useablePeriod",
    "id"
})
public class TELNPFITUseRequired
    extends URL
{

    // With field access and no @XmlElement, the element names default to the field names.
    // propOrder writes useablePeriod entries before id.
    protected List<IVLTS> useablePeriod;
    protected II id;
    // An attribute bound to a List is written as one attribute holding space-separated values. The
    // field stays null until getUse is called or unmarshalling sets it.
    @XmlAttribute(name = "use", required = true)
    protected List<CsTelecommunicationAddressUse> use;

    /**
     * Gets the value of the useablePeriod property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the useablePeriod property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUseablePeriod().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IVLTS }
     * 
     * 
     */
    public List<IVLTS> getUseablePeriod() {
        // The list is created on first access, so callers never see null, even when no
        // useablePeriod elements were read.
        if (useablePeriod == null) {
            useablePeriod = new ArrayList<IVLTS>();
        }
        return this.useablePeriod;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link II }
     *     
     */
    public II getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link II }
     *     
     */
    public void setId(II value) {
        this.id = value;
    }

    /**
     * Gets the value of the use property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the use property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CsTelecommunicationAddressUse }
     * 
     * 
     */
    public List<CsTelecommunicationAddressUse> getUse() {
        // The list is created on first access. If it is left empty, there are no use values to
        // write for this required attribute.
        if (use == null) {
            use = new ArrayList<CsTelecommunicationAddressUse>();
        }
        return this.use;
    }

}
