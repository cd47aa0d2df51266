package pds.interactions.itk.distributionEnvelope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field, so on read JAXB fills the list directly and never calls getAddress. Each list
 * entry is written as one address element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addressListType", propOrder = {
		"address"
})
public class AddressListType {

	@XmlElement(required = true)
	protected List<AddressType> address;
	
	/**
	 * Gets the value of the address property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the address property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAddress().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AddressType }
	 * 
	 * 
	 */
	public List<AddressType> getAddress() {
		// The list is made on first call, so callers never get null. An empty list writes no
		// address element, so add at least one for the required element to appear.
		if (address == null) {
			address = new ArrayList<AddressType>();
		}
		return this.address;
	}

}
