package pds.interactions.itk.distributionEnvelope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DistributionEnvelopeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistributionEnvelopeType", propOrder = {
	"header",
	"payloads"
})
public class DistributionEnvelopeType {

	@XmlElement(required = true)
	protected DistributionHeaderType header;
	@XmlElement(required = true)
	protected PayloadsType payloads;

	/**
	 * Gets the value of the header property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link DistributionHeaderType }
	 *     
	 */
	public DistributionHeaderType getHeader() {
		return header;
	}

	/**
	 * Sets the value of the header property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link DistributionHeaderType }
	 *     
	 */
	public void setHeader(DistributionHeaderType value) {
		this.header = value;
	}

	/**
	 * Gets the value of the payloads property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link PayloadsType }
	 *     
	 */
	public PayloadsType getPayloads() {
		return payloads;
	}

	/**
	 * Sets the value of the payloads property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link PayloadsType }
	 *     
	 */
	public void setPayloads(PayloadsType value) {
		this.payloads = value;
	}

}
