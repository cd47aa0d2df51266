package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to delete documents, folders or both. Both lists stay null until something is added or
 * set.
 */
public class XdsSrcDeleteRq extends XdsSrcBaseRq {

	private static final long serialVersionUID = 5874051422073300356L;

	private List<DocumentClientDto> documents = null;
	private List<FolderClientDto> folders = null;
	private boolean isRemoveDocuments = false;
	
	public XdsSrcDeleteRq() {}
	
	public XdsSrcDeleteRq(EhrPatientClientDto patient) {
		super(patient);
	}
	
	/** Constructor
	 * @param patient to be used
	 * @param folder to be used
	 */
	public XdsSrcDeleteRq(EhrPatientClientDto patient, FolderClientDto folder) {
		super(patient);
		
		this.setFolder(folder);
	}
	
	/** Constructor
	 * @param patient to be used 
	 * @param document to be used
	 */
	public XdsSrcDeleteRq(EhrPatientClientDto patient, DocumentClientDto document) {
		super(patient);

		this.setDocument(document);
	}

	/**
	 * Add a folder to the request.
	 * @param folder to be set
	 */
	public void setFolder(FolderClientDto folder) {
		// A null folder is ignored. The first non-null folder creates the list and later ones are
		// appended. After setFolders, appends go into the caller's list, so that list must be
		// mutable.
		if(folder != null) {
			if(this.folders == null) {
				ArrayList<FolderClientDto> f = new ArrayList<FolderClientDto>();
				
				f.add(folder);
				
				this.setFolders(f);
			} else
				this.folders.add(folder);
		}
	}
	
	/** Add a list of folders 
	 * @param folders to be set in the request
	 */
	public void setFolders(List<FolderClientDto> folders) {
		// Keeps the given list reference as it is, null included. A later setFolder appends to
		// this same list.
		this.folders = folders;
	}
	
	/** Get the contained list of folders.
	 * @return list of folders in the request
	 */
	public List<FolderClientDto> getFolders() {
		return folders;
	}
	
	/** Add a document to the list of documents that should be affected by the changes
	 * @param document to be added
	 */
	public void setDocument(DocumentClientDto document) {
		// Same lazy creation as setFolder. A null document is ignored, and setDocuments also hands
		// the list on for later appends.
		if(document != null) {
			if(this.documents == null) {
				ArrayList<DocumentClientDto> d = new ArrayList<DocumentClientDto>();
				
				d.add(document);
				
				setDocuments(d);
			} else
				documents.add(document);
		}
	}
	
	/** Set the list of documents that should be affected by the changes
	 * @param documents to be set
	 */
	public void setDocuments(List<DocumentClientDto> documents) {
		this.documents = documents;
	}

	/** A list of the documents that should be affected by this request.
	 * @return list of documents in the request
	 */
	public List<DocumentClientDto> getDocuments() {
		return documents;
	}
	
	/** The first document of the request, null when it holds none. */
	public DocumentClientDto getDocument() {
		return documents == null || documents.isEmpty() ? null : documents.get(0);
	}

	/** The first folder of the request, null when it holds none. */
	public FolderClientDto getFolder() {
		return folders == null || folders.isEmpty() ? null : folders.get(0);
	}

	public void setRemoveDocuments(boolean isRemoveDocuments) {
		this.isRemoveDocuments = isRemoveDocuments;
	}

	public boolean isRemoveDocuments() {
		return isRemoveDocuments;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(s);
		
		// The remove flag is always printed. Documents and folders are printed only when their
		// lists are not null.
		sb.append("\nRemove Documents:" + isRemoveDocuments);
		
		if(documents != null)
			sb.append("\nDocument:\n" + documents);

		if(folders != null)
			sb.append("\nFolder:\n" + folders);
		
		return sb.toString();
	}
	
}
