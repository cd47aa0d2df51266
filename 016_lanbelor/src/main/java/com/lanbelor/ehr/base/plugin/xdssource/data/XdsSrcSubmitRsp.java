/*
 * Carries the outcome of a source submission back to the caller, on top of EhrResponseBase: the
 * patient data, the unique IDs and DTOs of the documents, a repository endpoint, two patient ID
 * strings and an exception object. Every field starts null and is filled only through its setter
 * or the patient constructor, and only the patient is added to the base text in toString.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

public class XdsSrcSubmitRsp extends EhrResponseBase {

	private static final long serialVersionUID = -7698672043929697259L;
	
	private EhrPatientClientDto _responseData = null;
	/**
	 * The ID list and the document list are kept separately; nothing here keeps them the same
	 * length or in the same order.
	 */
	private List<String> documentUniqueIDs = null;
	private List<DocumentClientDto> documentList = null;
	private String repositoryEndpoint = null;
	private String xdsSourcePatientID = null;
	private String xdsPatientID = null;
	
	/**
	 * A failure is kept as data rather than thrown, so a caller reads it through getException;
	 * null means none was set.
	 */
	private Exception exception = null;
	
	/**
	 * Create a new XdsSrcSubmitRsp
	 */
	public XdsSrcSubmitRsp() {
		
	}
	
	/**
	 * Create a new XdsSrcSubmitRsp and set the response data
	 */
	public XdsSrcSubmitRsp(EhrPatientClientDto responseData) {
		// Only the patient is set; the lists, endpoint, IDs and exception stay null.
		this._responseData = responseData;
	}

	@Override
	public String toString() {
		// Starts from the StringBuilder returned by toStringBaseRsp and appends only the patient
		// followed by a newline.
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("Patient: " + _responseData);
		sb.append("\n");
		
		return sb.toString();
	}
	
	/**
	 * @return the _responseData
	 */
	public EhrPatientClientDto getResponseData() {
		return _responseData;
	}

	/**
	 * @param responseData the _responseData to set
	 */
	public void setResponseData(EhrPatientClientDto responseData) {
		this._responseData = responseData;
	}

	public void setDocumentUniqueIDs(List<String> documentUniqueIDs) {
		this.documentUniqueIDs = documentUniqueIDs;
	}

	public List<String> getDocumentUniqueIDs() {
		return documentUniqueIDs;
	}

	public List<DocumentClientDto> getDocumentList() {
		return documentList;
	}

	public void setDocumentList(List<DocumentClientDto> documentList) {
		this.documentList = documentList;
	}

	public void setRepositoryEndpoint(String repositoryEndpoint) {
		this.repositoryEndpoint = repositoryEndpoint;
	}

	public String getRepositoryEndpoint() {
		return repositoryEndpoint;
	}

	public void setXdsSourcePatientID(String xdsSourcePatientID) {
		this.xdsSourcePatientID = xdsSourcePatientID;
	}

	public String getXdsSourcePatientID() {
		return xdsSourcePatientID;
	}

	public void setXdsPatientID(String xdsPatientID) {
		this.xdsPatientID = xdsPatientID;
	}

	public String getXdsPatientID() {
		return xdsPatientID;
	}
	
	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public Exception getException() {
		return exception;
	}
	
}
