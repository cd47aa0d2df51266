package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;
import com.lanbelor.ipack.ws._4060.querymodel.DocumentQueryParams;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying a find document by rri request message.
 * 
 * <p>
 * Java class for findDocumentsByRRIRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "findDocumentsByRRIRequest", propOrder = { "patientIds",
		"queryParams" })
public class FindDocumentsByRRIRequest {

	// The wrapper is required, but its inner patientId list is not, so an empty wrapper element
	// passes these annotations. Patients come only from this list, since this type has no
	// localPatientId attribute.
	@XmlElement(required = true)
	protected PatientIds patientIds;
	@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060")
	protected DocumentQueryParams queryParams;
	@XmlAttribute(name = "sessionId", required = true)
	protected String sessionId;

	/**
	 * Gets the value of the patientIds property.
	 * 
	 * @return possible object is {@link PatientIds }
	 * 
	 */
	public PatientIds getPatientIds() {
		return patientIds;
	}

	/**
	 * Sets the value of the patientIds property.
	 * 
	 * @param value
	 *            allowed object is {@link PatientIds }
	 * 
	 */
	public void setPatientIds(PatientIds value) {
		this.patientIds = value;
	}

	/**
	 * Gets the value of the queryParams property.
	 * 
	 * @return possible object is {@link DocumentQueryParams }
	 * 
	 */
	public DocumentQueryParams getQueryParams() {
		return queryParams;
	}

	/**
	 * Sets the value of the queryParams property.
	 * 
	 * @param value
	 *            allowed object is {@link DocumentQueryParams }
	 * 
	 */
	public void setQueryParams(DocumentQueryParams value) {
		this.queryParams = value;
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

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "patientId" })
	public static class PatientIds {

		// Each entry is written as a patientId element in the informationModel namespace, in list
		// order. Duplicates are kept as given.
		@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
		protected List<PatientId> patientId;

		/**
		 * Gets the value of the patientId property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the patientId property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getPatientId().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link PatientId }
		 * 
		 * 
		 */
		public List<PatientId> getPatientId() {
			// The list is created lazily, so callers never get null and can add items directly.
			// With no setter, this live list is the only way to fill it.
			if (patientId == null) {
				patientId = new ArrayList<PatientId>();
			}
			return this.patientId;
		}

	}

}
