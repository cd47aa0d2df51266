package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the folder and document lists shown in the report list, the filter lists, and the lists
 * passed in at construction so that reset() can bring them back.
 */
public class ReportListObjects {

	private PatientContentClientDto			patientContent 					= null;
		
	private List<ReportListFolderEntry>	folders									= null;
	private List<ReportListDocumentEntry>	documents							= null;
	private List<ReportListFolderEntry>	filterFolders 						= null;
	private List<ReportListDocumentEntry>	filterDocuments 					= null;
	
	private List<ReportListFolderEntry>	tmpFolders								= null;
	private List<ReportListDocumentEntry>	tmpDocuments						= null;
	
	public ReportListObjects() {
		// Each of the four lists is a separate empty ArrayList, so adding to one never shows up in
		// another.
		this(new ArrayList<ReportListFolderEntry>(), new ArrayList<ReportListDocumentEntry>(), new ArrayList<ReportListFolderEntry>(), new ArrayList<ReportListDocumentEntry>());
	}
	
	
	
	/**
	 * Instanziiert das ReportListObject mit den übergebenen Listen
	 * 
	 * @param folders
	 * @param documents
	 * @param filterFolders
	 * @param filterDocuments
	 */
	public ReportListObjects(List<ReportListFolderEntry> folders, List<ReportListDocumentEntry> documents, List<ReportListFolderEntry> filterFolders, 
			List<ReportListDocumentEntry> filterDocuments) {
		this.folders = folders;
		this.documents = documents;
		this.filterFolders = filterFolders;
		this.filterDocuments = filterDocuments;
		// These keep references to the passed lists, not copies. reset() restores these same list
		// objects, so entries added to or removed from them in place stay changed.
		tmpFolders = folders;
		tmpDocuments = documents;
	}
	
	
	/**
	 * Übernimmt den übergebenen PatientContent mit seinem gesammten Inhalt. 
	 * @param patientContent
	 */
	public void setPatientContent(PatientContentClientDto patientContent) {
		this.patientContent = patientContent;
	}
	
	
	/**
	 * Liefert den PatientContent mit seinem gesammten Inhalt. 
	 */
	public PatientContentClientDto getPatientContent() {
		return patientContent;
	}
	
	
	/**
	 * Prüft, ob das ReportListObjects Objekt leer ist (keine Daten enthält)
	 * 
	 * @return boolean
	 */
	public boolean isEmpty() {
		// A null list counts as empty. Only the four visible lists are checked, so the reset lists
		// are ignored.
		if ((folders != null && folders.size() != 0) || (documents != null && documents.size() != 0) ||
				(filterFolders != null && filterFolders.size() != 0) || (filterDocuments != null && filterDocuments.size() != 0) ) 
			return false;
		else
			return true;		
	}
	
	
	public List<ReportListFolderEntry> getFolders() {
		return this.folders;
	}
	
	public void setFolders(List<ReportListFolderEntry> folders) {
		this.folders = folders;
	}
	
	public List<ReportListDocumentEntry> getDocuments() {
		return this.documents;
	}
	
	
	public void setDocuments(List<ReportListDocumentEntry> documents) {
		this.documents = documents;
	}
	
	public List<ReportListFolderEntry> getFilterFolders() {
		return this.filterFolders;
	}
	
	
	public List<ReportListDocumentEntry> getFilterDocuments() {
		return this.filterDocuments;
	}
	

	/**
	 * @param filterDocuments the filterDocuments to set
	 */
	public void setFilterDocuments(List<ReportListDocumentEntry> filterDocuments) {
		this.filterDocuments = filterDocuments;
	}
	
	
	/**
	 * Setzt die anzuzeigenden Ordner und Dokumente auf die ursprünglich übergebenen Listen zurück
	 * 
	 */
	public void reset() {
		// This brings back the lists saved at construction or by clear(). The filter lists are
		// left unchanged.
		folders = tmpFolders;
		documents = tmpDocuments;
	}
	
	
	/**
	 * Löscht alle Daten
	 * 
	 */
	public void clear() {
		// The reset lists are replaced too, so a later reset() yields empty lists instead of the
		// constructor's lists. patientContent is not touched.
		folders = new ArrayList<ReportListFolderEntry>();
		documents = new ArrayList<ReportListDocumentEntry>();
		filterFolders = new ArrayList<ReportListFolderEntry>();
		filterDocuments = new ArrayList<ReportListDocumentEntry>();		
		tmpFolders = new ArrayList<ReportListFolderEntry>();
		tmpDocuments = new ArrayList<ReportListDocumentEntry>();		
	}
}
