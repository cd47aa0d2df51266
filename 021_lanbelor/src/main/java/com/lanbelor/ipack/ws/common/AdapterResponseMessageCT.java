package com.lanbelor.ipack.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * One message in a response. Messages nest through causes and can form a tree of any depth. Unlike
 * AdapterResponseCT, no namespace is set on this type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdapterResponseMessageCT", propOrder = {
		"domain",
		"messageCode",
		"messageCodeName",
		"messageDetail",
		"severity",
		"location",
		"causes"
})
public class AdapterResponseMessageCT {

	protected String domain;
	// Optional and boxed, so null means no code was sent.
	protected Integer messageCode;
	// This field and the next two are required by the schema, but no setter checks for null. A
	// null value is left out when marshalling.
	@XmlElement(required = true)
	protected String messageCodeName;
	@XmlElement(required = true)
	protected String messageDetail;
	// Uses the same shared-package enum as AdapterResponseCT, not the enum in this package.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected com.lanbelor.ipack.ws.shared.AdapterResponseSeverity severity;
	protected String location;
	// Null when no cause elements were received, so read it only through getCauses.
	protected List<AdapterResponseMessageCT> causes;

	/**
	 * Gets the value of the domain property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Sets the value of the domain property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDomain(String value) {
		this.domain = value;
	}

	/**
	 * Gets the value of the messageCode property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMessageCode() {
		return messageCode;
	}

	/**
	 * Sets the value of the messageCode property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setMessageCode(Integer value) {
		this.messageCode = value;
	}

	/**
	 * Gets the value of the messageCodeName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessageCodeName() {
		return messageCodeName;
	}

	/**
	 * Sets the value of the messageCodeName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMessageCodeName(String value) {
		this.messageCodeName = value;
	}

	/**
	 * Gets the value of the messageDetail property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessageDetail() {
		return messageDetail;
	}

	/**
	 * Sets the value of the messageDetail property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMessageDetail(String value) {
		this.messageDetail = value;
	}

	/**
	 * Gets the value of the severity property.
	 * 
	 * @return possible object is {@link com.lanbelor.ipack.ws.shared.AdapterResponseSeverity }
	 * 
	 */
	public com.lanbelor.ipack.ws.shared.AdapterResponseSeverity getSeverity() {
		return severity;
	}

	/**
	 * Sets the value of the severity property.
	 * 
	 * @param value allowed object is {@link com.lanbelor.ipack.ws.shared.AdapterResponseSeverity }
	 * 
	 */
	public void setSeverity(com.lanbelor.ipack.ws.shared.AdapterResponseSeverity value) {
		this.severity = value;
	}

	/**
	 * Gets the value of the location property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the value of the location property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setLocation(String value) {
		this.location = value;
	}

	/**
	 * Gets the value of the causes property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the causes property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCauses().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AdapterResponseMessageCT }
	 * 
	 * 
	 */
	public List<AdapterResponseMessageCT> getCauses() {
		// Creating the list here means callers never see null, and an empty list marshals to no
		// elements.
		if (causes == null) {
			causes = new ArrayList<AdapterResponseMessageCT>();
		}
		return this.causes;
	}

}
