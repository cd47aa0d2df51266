package pds.interactions.itk.distributionEnvelope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field, so on read JAXB fills the id list directly and never calls getId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auditIdentityType", propOrder = {
		"id"
})
public class AuditIdentityType {

	@XmlElement(required = true)
	protected List<IdentityType> id;
	
	/**
	 * Gets the value of the id property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the id property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getId().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link IdentityType }
	 * 
	 * 
	 */
	public List<IdentityType> getId() {
		// The list is made on first call and is never null. An empty list writes no id element, so
		// add at least one.
		if (id == null) {
			id = new ArrayList<IdentityType>();
		}
		return this.id;
	}

}
