package pds.interactions.itk.distributionEnvelope;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field. Count and the payload list are written exactly as set, with no check that they
 * agree.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payloadsType", propOrder = {
	"payload"
})
public class PayloadsType {

	@XmlElement(required = true)
	protected List<PayloadType> payload;
	
	// Held apart from the list size, so the caller must keep the two equal: after adding two
	// payloads, set count to 2. If left null, no count attribute is written.
	@XmlAttribute(name = "count", required = true)
	protected BigInteger count;
	
	/**
	 * Gets the value of the payload property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the payload property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getPayload().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PayloadType }
	 * 
	 * 
	 */
	public List<PayloadType> getPayload() {
		// The list is made on first call and is never null; an empty list writes no payload
		// element.
		if (payload == null) {
			payload = new ArrayList<PayloadType>();
		}
		return this.payload;
	}
	
	/**
	 * Gets the value of the count property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getCount() {
		return count;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setCount(BigInteger value) {
		this.count = value;
	}

}
