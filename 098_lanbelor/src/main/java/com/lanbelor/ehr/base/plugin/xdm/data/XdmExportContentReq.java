package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.List;

/**
 * Definition of the action request object for exporting content.
 * 
 */
public class XdmExportContentReq extends EhrRequestBase {

	private static final long serialVersionUID = 4211844182266650103L;
	
	/** Patient whom the documents belong to for export **/
	private EhrPatientClientDto patient = null;
	/** List of Folders corresponding to documents exported **/
	private List<FolderClientDto> folders = null;
	/** List of documents to be exported **/
	private List<DocumentClientDto> documents = null;
	
	/** Empty constructor, assumes patient/folders/documents are set later **/
	public XdmExportContentReq() {
		super();
	}
	
	/**
	 * @param patient
	 * @param folders
	 * @param documents
	 */
	public XdmExportContentReq(EhrPatientClientDto patient, List<FolderClientDto> folders, List<DocumentClientDto> documents) {
		// The lists are stored by reference, not copied, so later changes by the caller are
		// visible through this request.
		setPatient(patient);
		setFolders(folders);
		setDocuments(documents);
	}

	/**
	 * @param patient
	 */
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}
	
	public EhrPatientClientDto getPatient() {
		return patient;
	}
	
	/**
	 * @param folders
	 */
	public void setFolders(List<FolderClientDto> folders) {
		this.folders = folders;
	}
	
	/**
	 * @return
	 */
	public List<FolderClientDto> getFolders() {
		return folders;
	}
	
	/**
	 * @param documents
	 */
	public void setDocuments(List<DocumentClientDto> documents) {
		this.documents = documents;
	}
	
	/**
	 * @return
	 */
	public List<DocumentClientDto> getDocuments() {
		return documents;
	}
	
	/**
	 * @return
	 */
	@Override
	public String toString() {
		// Patient, folders and documents may be unset, for example after the empty constructor
		// alone; unset values are printed as "null".
		StringBuffer sb = toStringBaseRequest(this.getClass());
     
		sb.append(String.valueOf(patient));
		// Only the list sizes are printed, not the folders or documents themselves. For example,
		// three documents prints "Documents: 3".
		sb.append("\nFolders: " + (folders == null ? "null" : String.valueOf(folders.size())));
		sb.append("\nDocuments: " + (documents == null ? "null" : String.valueOf(documents.size())));
		
		return sb.toString();
	}
	

}
