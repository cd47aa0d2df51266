package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the folders and documents of the EFA list.
 * 
 */
public class EFAListObjects {

	/**
	 * Current patient content.
	 */
	private PatientContentClientDto patientContent = null;

	/**
	 * Current list of folders ("filtered" and "filtered though").
	 */
	private List<EFAListFolderEntry> folders = null;

	/**
	 * Current list of documents ("filtered" and "filtered though").
	 */
	private List<ReportListDocumentEntry> documents = null;

	/**
	 * List of "filtered out" folders.
	 */
	private List<EFAListFolderEntry> filterFolders = null;

	/**
	 * List of "filtered out" documents.
	 */
	private List<ReportListDocumentEntry> filterDocuments = null;

	/**
	 * Keeps a reference of the folder collection this object was created with.
	 */
	private List<EFAListFolderEntry> tmpFolders = null;

	/**
	 * Keeps a reference of the document collection this object was created with.
	 */
	private List<ReportListDocumentEntry> tmpDocuments = null;


	/**
	 * Creates new instance.
	 */
	public EFAListObjects() {
		// Starts with four empty lists, so isEmpty is true and the getters never return null.
		this(
			new ArrayList<EFAListFolderEntry>(),
			new ArrayList<ReportListDocumentEntry>(),
			new ArrayList<EFAListFolderEntry>(),
			new ArrayList<ReportListDocumentEntry>());
	}

	/**
	 * Creates an instance and initialize it's collection fields.
	 * 
	 * @param _folders
	 * @param _documents
	 * @param _filter_folders folders out of static time filter
	 * @param _filter_documents documents out of static time filter
	 */
	public EFAListObjects(List<EFAListFolderEntry> _folders, List<ReportListDocumentEntry> _documents,
		List<EFAListFolderEntry> _filter_folders, List<ReportListDocumentEntry> _filter_documents) {

		folders = _folders;
		documents = _documents;
		filterFolders = _filter_folders;
		filterDocuments = _filter_documents;

		// Only the list references are kept. reset() brings back these same instances, so changes
		// made to their contents stay visible after a reset.
		tmpFolders = _folders;
		tmpDocuments = _documents;
	}

	/**
	 * Sets the patient content to which the list object belongs.
	 * 
	 * @param _patient_content
	 */
	public void setPatientContent(PatientContentClientDto _patient_content) {
		patientContent = _patient_content;
	}

	/**
	 * Returns the patient content to which the list object belongs.
	 * 
	 * @return patient content
	 */
	public PatientContentClientDto getPatientContent() {
		return patientContent;
	}

	/**
	 * Is there any content in this collection?
	 * 
	 * @return is empty?
	 */
	public boolean isEmpty() {
		// A null list counts as empty. The object is empty only when all four lists are null or
		// empty.
		if(folders != null && folders.size() != 0) {
			return false;
		}

		if(documents != null && documents.size() != 0) {
			return false;
		}

		if(filterFolders != null && filterFolders.size() != 0) {
			return false;
		}

		if(filterDocuments != null && filterDocuments.size() != 0) {
			return false;
		}

		return true;
	}

	/**
	 * Returns currently "unfiltered" folders.
	 * 
	 * @return folders
	 */
	public List<EFAListFolderEntry> getFolders() {
		return folders;
	}

	/**
	 * Sets currently "unfiltered" folders.
	 * 
	 * @param _folders
	 */
	public void setFolders(List<EFAListFolderEntry> _folders) {
		folders = _folders;
	}

	/**
	 * Returns currently "unfiltered" documents.
	 * 
	 * @return documents
	 */
	public List<ReportListDocumentEntry> getDocuments() {
		return documents;
	}

	/**
	 * Sets currently "unfiltered" documents.
	 * 
	 * @param _documents
	 */
	public void setDocuments(List<ReportListDocumentEntry> _documents) {
		documents = _documents;
	}

	/**
	 * Returns currently "filtered" folders.
	 * 
	 * @return filterFolders
	 */
	public List<EFAListFolderEntry> getFilterFolders() {
		return filterFolders;
	}

	/**
	 * Returns currently "filtered" documents.
	 * 
	 * @return filterDocuments
	 */
	public List<ReportListDocumentEntry> getFilterDocuments() {
		return filterDocuments;
	}

	/**
	 * Assigns "fresh" data.
	 */
	public void reset() {
		// Only folders and documents are restored; the filtered-out lists are left as they are.
		folders = tmpFolders;
		documents = tmpDocuments;
	}

	/**
	 * Clears content.
	 */
	public void clear() {

		// New lists replace the old ones rather than emptying them, so lists handed out earlier by
		// the getters keep their entries.
		folders = new ArrayList<EFAListFolderEntry>();
		documents = new ArrayList<ReportListDocumentEntry>();
		filterFolders = new ArrayList<EFAListFolderEntry>();
		filterDocuments = new ArrayList<ReportListDocumentEntry>();
		tmpFolders = new ArrayList<EFAListFolderEntry>();
		tmpDocuments = new ArrayList<ReportListDocumentEntry>();
	}
}
