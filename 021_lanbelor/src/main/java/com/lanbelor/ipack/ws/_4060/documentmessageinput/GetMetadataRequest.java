package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.querymodel.Query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying a get metadata request message.
 * <p>
 * Java class for getMetadataRequest complex type.
 * <p>
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="getMetadataRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}query" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="localPatientId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sessionId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getMetadataRequest", propOrder = { "query" })
public class GetMetadataRequest {

	// The element is optional, matching minOccurs="0" in the schema above, and is pinned to the
	// queryModel namespace. When it is null the request carries only its attributes.
	@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060")
	protected Query query;
	// There is no required flag, matching the schema fragment where only sessionId has
	// use="required". A null localPatientId is simply not written.
	@XmlAttribute(name = "localPatientId")
	protected String localPatientId;
	// For JAXB, required here is informational. A null sessionId is omitted on marshal rather than
	// rejected unless a schema is set on the marshaller.
	@XmlAttribute(name = "sessionId", required = true)
	protected String sessionId;

	/**
	 * Gets the value of the query property.
	 * 
	 * @return possible object is {@link Query }
	 * 
	 */
	public Query getQuery() {
		return query;
	}

	/**
	 * Sets the value of the query property.
	 * 
	 * @param value
	 *            allowed object is {@link Query }
	 * 
	 */
	public void setQuery(Query value) {
		this.query = value;
	}

	/**
	 * Gets the value of the localPatientId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocalPatientId() {
		return localPatientId;
	}

	/**
	 * Sets the value of the localPatientId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocalPatientId(String value) {
		this.localPatientId = value;
	}

	/**
	 * Gets the value of the sessionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the value of the sessionId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSessionId(String value) {
		this.sessionId = value;
	}

}
