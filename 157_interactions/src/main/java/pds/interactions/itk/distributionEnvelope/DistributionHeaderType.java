package pds.interactions.itk.distributionEnvelope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DistributionHeaderType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistributionHeaderType", propOrder = {
	"addresslist",
	"auditIdentity",
	"manifest",
	"handlingSpecification"
})
public class DistributionHeaderType {

	protected AddressListType addresslist;
	protected AuditIdentityType auditIdentity;
	@XmlElement(required = true)
	protected ManifestType manifest;
	protected HandlingType handlingSpecification;
	@XmlAttribute(name = "service", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String service;
	@XmlAttribute(name = "trackingid", required = true)
	protected String trackingid;

	/**
	 * Gets the value of the addresslist property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link AddressListType }
	 *     
	 */
	public AddressListType getAddresslist() {
		return addresslist;
	}

	/**
	 * Sets the value of the addresslist property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link AddressListType }
	 *     
	 */
	public void setAddresslist(AddressListType value) {
		this.addresslist = value;
	}

	/**
	 * Gets the value of the auditIdentity property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link AuditIdentityType }
	 *     
	 */
	public AuditIdentityType getAuditIdentity() {
		return auditIdentity;
	}

	/**
	 * Sets the value of the auditIdentity property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link AuditIdentityType }
	 *     
	 */
	public void setAuditIdentity(AuditIdentityType value) {
		this.auditIdentity = value;
	}

	/**
	 * Gets the value of the manifest property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ManifestType }
	 *     
	 */
	public ManifestType getManifest() {
		return manifest;
	}

	/**
	 * Sets the value of the manifest property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ManifestType }
	 *     
	 */
	public void setManifest(ManifestType value) {
		this.manifest = value;
	}

	/**
	 * Gets the value of the handlingSpecification property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link HandlingType }
	 *     
	 */
	public HandlingType getHandlingSpecification() {
		return handlingSpecification;
	}

	/**
	 * Sets the value of the handlingSpecification property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link HandlingType }
	 *     
	 */
	public void setHandlingSpecification(HandlingType value) {
		this.handlingSpecification = value;
	}

	/**
	 * Gets the value of the service property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getService() {
		return service;
	}

	/**
	 * Sets the value of the service property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setService(String value) {
		this.service = value;
	}

	/**
	 * Gets the value of the trackingid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTrackingid() {
		return trackingid;
	}

	/**
	 * Sets the value of the trackingid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTrackingid(String value) {
		this.trackingid = value;
	}

}
