package pds.interactions.itk.distributionEnvelope;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for manifestItemType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "manifestItemType")
public class ManifestItemType {

	@XmlAttribute(name = "id", required = true)
	protected String id;
	@XmlAttribute(name = "mimetype", required = true)
	protected String mimetype;
	@XmlAttribute(name = "profileid")
	@XmlSchemaType(name = "anyURI")
	protected String profileid;
	@XmlAttribute(name = "base64")
	protected Boolean base64;
	@XmlAttribute(name = "compressed")
	protected Boolean compressed;
	@XmlAttribute(name = "encrypted")
	protected Boolean encrypted;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the mimetype property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMimetype() {
		return mimetype;
	}

	/**
	 * Sets the value of the mimetype property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMimetype(String value) {
		this.mimetype = value;
	}

	/**
	 * Gets the value of the profileid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getProfileid() {
		return profileid;
	}

	/**
	 * Sets the value of the profileid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setProfileid(String value) {
		this.profileid = value;
	}

	/**
	 * Gets the value of the base64 property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean }
	 *     
	 */
	public boolean isBase64() {
		if (base64 == null) {
			return false;
		} else {
			return base64;
		}
	}

	/**
	 * Sets the value of the base64 property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean }
	 *     
	 */
	public void setBase64(Boolean value) {
		this.base64 = value;
	}

	/**
	 * Gets the value of the compressed property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean }
	 *     
	 */
	public boolean isCompressed() {
		if (compressed == null) {
			return false;
		} else {
			return compressed;
		}
	}

	/**
	 * Sets the value of the compressed property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean }
	 *     
	 */
	public void setCompressed(Boolean value) {
		this.compressed = value;
	}

	/**
	 * Gets the value of the encrypted property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean }
	 *     
	 */
	public boolean isEncrypted() {
		if (encrypted == null) {
			return false;
		} else {
			return encrypted;
		}
	}

	/**
	 * Sets the value of the encrypted property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean }
	 *     
	 */
	public void setEncrypted(Boolean value) {
		this.encrypted = value;
	}

}
