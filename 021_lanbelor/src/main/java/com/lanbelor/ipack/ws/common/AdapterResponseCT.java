package com.lanbelor.ipack.ws.common;

import com.lanbelor.ipack.ws.document.FindDocumentResultCT;
import com.lanbelor.ipack.ws.document.FindDocumentsResultCT;
import com.lanbelor.ipack.ws.document.FindIdentifiersResultCT;
import com.lanbelor.ipack.ws.document.FindPatientsResultCT;
import com.lanbelor.ipack.ws.document.GetDocumentResultCT;
import com.lanbelor.ipack.ws.document.GetDocumentsResultCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentResultCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentsResultCT;
import com.lanbelor.ipack.ws.document.UpdatePatientResultCT;
import com.lanbelor.ipack.ws.session.LoginResultCT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of every result type. The propOrder fixes the element order on the wire as messageList,
 * severity, success.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdapterResponseCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws", propOrder = {
		"messageList",
		"severity",
		"success"
})
@XmlSeeAlso({
		// Lists the subclasses so that a context knowing this type also knows them. This lets
		// xsi:type select the subtype when unmarshalling.
		GetDocumentResultCT.class,
		RetrieveDocumentsResultCT.class,
		GetDocumentsResultCT.class,
		FindDocumentsResultCT.class,
		RetrieveDocumentResultCT.class,
		FindDocumentResultCT.class,
		UpdatePatientResultCT.class,
		FindIdentifiersResultCT.class,
		FindPatientsResultCT.class,
		LoginResultCT.class
})
public class AdapterResponseCT {

	// Null when no message elements were received, so read it only through getMessageList.
	protected List<AdapterResponseMessageCT> messageList;
	// Required by the schema. It uses the enum from the shared package, not the
	// AdapterResponseSeverity in this package.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected com.lanbelor.ipack.ws.shared.AdapterResponseSeverity severity;
	// Null when the element is absent, so callers must check it before unboxing.
	protected Boolean success;

	/**
	 * Gets the value of the messageList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the messageList property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMessageList().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AdapterResponseMessageCT }
	 * 
	 * 
	 */
	public List<AdapterResponseMessageCT> getMessageList() {
		// Creating the list here means callers never see null, and an untouched empty list
		// marshals to no elements.
		if (messageList == null) {
			messageList = new ArrayList<AdapterResponseMessageCT>();
		}
		return this.messageList;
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
	 * Gets the value of the success property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSuccess() {
		return success;
	}

	/**
	 * Sets the value of the success property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSuccess(Boolean value) {
		this.success = value;
	}

}
