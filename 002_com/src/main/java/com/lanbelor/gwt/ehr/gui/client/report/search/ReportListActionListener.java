/*
 * Callbacks from a report list: viewing, history, detail, workflow and CDA edits for document
 * entries, detail and checkbox changes for folders and documents, and drag-and-drop of a document
 * onto a folder or onto another document. The two checkbox selection methods return a boolean to
 * the caller; the others return nothing.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public interface ReportListActionListener {

	// Reports
	public void onReportView(DocumentClientDto documentDto);
	/**
	 * Overload of onReportView that takes a list entry instead of a bare document.
	 */
	public void onReportView(ReportListDocumentEntry listEntry);

	public void onReportListHistorySelection(DocumentClientDto documentDto);
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry);
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry);
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry);
	
	// Folders
	public void onReportListDetailSelection(ReportListFolderEntry listEntry);
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto);
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto);
	
	// Documents
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto);
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto);

	// Drag and Drop
	public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder);
	/**
	 * The relation string is passed on as given and describes how source relates to target.
	 */
	public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation);
}
