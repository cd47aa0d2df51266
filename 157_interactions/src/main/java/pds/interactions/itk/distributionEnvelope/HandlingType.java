package pds.interactions.itk.distributionEnvelope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field, so on read JAXB fills the spec list directly and never calls getSpec.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "handlingType", propOrder = {
	"spec"
})
public class HandlingType {

	@XmlElement(required = true)
	protected List<HandlingSpecType> spec;
	
	/**
	 * Gets the value of the spec property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the spec property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSpec().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link HandlingSpecType }
	 * 
	 * 
	 */
	public List<HandlingSpecType> getSpec() {
		// The list is made on first call and is never null. An empty list writes no spec element,
		// so add at least one.
		if (spec == null) {
			spec = new ArrayList<HandlingSpecType>();
		}
		return this.spec;
	}

}
