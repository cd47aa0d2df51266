package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;
import com.lanbelor.ipack.ws._4060.informationmodel.ReferenceId;
import com.lanbelor.ipack.ws._4060.querymodel.HistoryQueryParams;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying a get document history request message.
 * <p>
 * Java class for getDocumentHistoriesRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDocumentHistoriesRequest", propOrder = { "patientIds",
		"documentSpecifiers", "queryParams" })
public class GetDocumentHistoriesRequest {

	// These three fields carry no @XmlElement, so FIELD access maps each as an optional element
	// named after the field, in the package default namespace. Any of them may be null, and
	// propOrder writes them as patientIds, documentSpecifiers, queryParams.
	protected GetDocumentHistoriesRequest.PatientIds patientIds;
	protected GetDocumentHistoriesRequest.DocumentSpecifiers documentSpecifiers;
	protected HistoryQueryParams queryParams;
	// Unlike most other requests here, localPatientId is optional on this type; only sessionId is
	// required.
	@XmlAttribute(name = "localPatientId")
	protected String localPatientId;
	@XmlAttribute(name = "sessionId", required = true)
	protected String sessionId;

	/**
	 * Gets the value of the patientIds property.
	 * 
	 * @return possible object is
	 *         {@link GetDocumentHistoriesRequest.PatientIds }
	 * 
	 */
	public GetDocumentHistoriesRequest.PatientIds getPatientIds() {
		return patientIds;
	}

	/**
	 * Sets the value of the patientIds property.
	 * 
	 * @param value
	 *            allowed object is {@link GetDocumentHistoriesRequest.PatientIds
	 *            }
	 * 
	 */
	public void setPatientIds(GetDocumentHistoriesRequest.PatientIds value) {
		this.patientIds = value;
	}

	/**
	 * Gets the value of the documentSpecifiers property.
	 * 
	 * @return possible object is
	 *         {@link GetDocumentHistoriesRequest.DocumentSpecifiers }
	 * 
	 */
	public GetDocumentHistoriesRequest.DocumentSpecifiers getDocumentSpecifiers() {
		return documentSpecifiers;
	}

	/**
	 * Sets the value of the documentSpecifiers property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link GetDocumentHistoriesRequest.DocumentSpecifiers }
	 * 
	 */
	public void setDocumentSpecifiers(
			GetDocumentHistoriesRequest.DocumentSpecifiers value) {
		this.documentSpecifiers = value;
	}

	/**
	 * Gets the value of the queryParams property.
	 * 
	 * @return possible object is {@link HistoryQueryParams }
	 * 
	 */
	public HistoryQueryParams getQueryParams() {
		return queryParams;
	}

	/**
	 * Sets the value of the queryParams property.
	 * 
	 * @param value
	 *            allowed object is {@link HistoryQueryParams }
	 * 
	 */
	public void setQueryParams(HistoryQueryParams value) {
		this.queryParams = value;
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

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * <p>
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * <p>
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
	 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentId"/>
	 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}referenceId"/>
	 *       &lt;/choice>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "documentIdOrReferenceId" })
	public static class DocumentSpecifiers {

		// This is a repeating choice: the runtime class of each entry picks its element name, so
		// DocumentId is written as documentId and ReferenceId as referenceId. Both kinds may be
		// mixed and come out in list order. Any other object in the list makes marshalling fail,
		// since no element maps to it.
		@XmlElements({
				@XmlElement(name = "documentId", namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", type = DocumentId.class),
				@XmlElement(name = "referenceId", namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", type = ReferenceId.class) })
		protected List<Object> documentIdOrReferenceId;

		/**
		 * Gets the value of the documentIdOrReferenceId property.
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the documentIdOrReferenceId property.
		 * <p>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getDocumentIdOrReferenceId().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link DocumentId } {@link ReferenceId }
		 * 
		 * 
		 */
		public List<Object> getDocumentIdOrReferenceId() {
			// If the wrapper had no children, the field is still null and an empty list is made on
			// the first call. The list is live, so edits change what is marshalled.
			if (documentIdOrReferenceId == null) {
				documentIdOrReferenceId = new ArrayList<Object>();
			}
			return this.documentIdOrReferenceId;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * <p>
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * <p>
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}patientId" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "patientId" })
	public static class PatientIds {

		// required, together with the unbounded sequence in the schema above, asks for at least
		// one patientId. An empty list still marshals to an empty patientIds wrapper without
		// error.
		@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
		protected List<PatientId> patientId;

		/**
		 * Gets the value of the patientId property.
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the patientId property.
		 * <p>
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
			// This is the same lazy creation as in DocumentSpecifiers: callers always get a live,
			// non-null list to add to.
			if (patientId == null) {
				patientId = new ArrayList<PatientId>();
			}
			return this.patientId;
		}

	}

}
