/*
 * No-op implementation of every ReportListActionListener method, so that a subclass overrides only
 * the callbacks it needs. The void methods do nothing. The two checkbox selection methods return
 * false.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public class ReportListActionListenerAdapter implements ReportListActionListener {

	public ReportListActionListenerAdapter() {

	}

	@Override
	public void onReportView(DocumentClientDto document_dto) {

	}

	@Override
	public void onReportView(ReportListDocumentEntry report_list_entry) {

	}

	@Override
	public void onReportListHistorySelection(DocumentClientDto document_dto) {

	}

	@Override
	public void onReportListDetailSelection(ReportListDocumentEntry report_list_entry) {

	}

	@Override
	public void onReportListDetailSelection(ReportListFolderEntry report_list_entry) {

	}
	
	@Override
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry report_list_entry) {

	}

	@Override
	public void onReportListEditCDASelection(ReportListDocumentEntry report_list_entry) {

	}

	@Override
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {

		// Default answer for folder checkbox selection when a subclass does not override it.
		return false;
	}

	@Override
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {

	}
	
	@Override
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto droppedDocumentDTO) {
	
		// Default answer for document checkbox selection, matching the folder default.
		return false;
	}

	@Override
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto droppedDocumentDTO) {

	}
	
	@Override
	public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto documentDTO, FolderClientDto folderDTO) {

	}

	@Override
	public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto documentSourceDTO, DocumentClientDto documentTargetDTO, String xdsDocumentEntryRelationship) {

	}

}
