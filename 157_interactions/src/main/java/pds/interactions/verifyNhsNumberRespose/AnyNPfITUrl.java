package pds.interactions.verifyNhsNumberRespose;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder writes the useablePeriod elements before id. Properties inherited from the parent come
 * before both.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Any.NPfIT.Url", propOrder = {
    "useablePeriod",
    "id"
})
public class AnyNPfITUrl
    extends CdaNPfITUrl
{

    // Neither field has @XmlElement, so each is an optional element named after its field.
    protected List<IVLTS> useablePeriod;
    protected II id;
    // A list attribute: all values go in a single use attribute, separated by spaces.
    @XmlAttribute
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
        // The list is made on first call and is never null; an empty list writes no useablePeriod
        // element.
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
        // The list is made on first call and is never null; entries are added through this live
        // list.
        if (use == null) {
            use = new ArrayList<CsTelecommunicationAddressUse>();
        }
        return this.use;
    }

}
