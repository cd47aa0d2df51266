/*
 * Stacks a search form above a hidden spacer and a hidden result list, and registers itself as
 * listener of both, so search events from the form reach the list. Patient data goes to both
 * children. A null patient resets and hides the list, while any other patient starts a search only
 * when the configured flag and the caller's request are both true. Starting a query shows the
 * list, subject to the "DocumentQuery" right once authorization has loaded. Detail, drag and view
 * events from the list go to the PortalMainPanel singleton, and language events mirror the layout
 * before reaching both children.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListFolderEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class EFASearchView extends SpiritBorderPanel implements ReportSearchListener, EFAListActionListener, LanguageChangeListener, AuthorizationListener {
	private SpiritLayoutMirror mirror = null;
	private Grid gridReportMain = null;
	private Grid gridSpace = null;
	private EFASearch gridEFASearch = null;
	private EFAList gridReportList = null;
	private ReportListEntryLayout layout = null;
	private Authorization authorization = null;
	
	/**
	 * Set from configuration at the end of the constructor; setPatientData consults it before
	 * starting a search on its own.
	 */
	private boolean automaticSearch = false;
	
	public EFASearchView (BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritUserClientDto[] users) throws Exception {
		super("5", true);
		this.setStyleName("bg_document_search bg_ltr");
		this.mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		this.gridReportMain = new Grid(3, 1);
		this.gridReportMain.setCellSpacing(0);
		this.gridReportMain.setCellPadding(0);
		this.gridReportMain.setSize("1024px", "400px");
		
		this.gridEFASearch = new EFASearch(portalConfiguration, users);
		this.gridEFASearch.setVisible(true);
		this.layout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		// The same layout instance is given to the list and later passed to viewReport, so the
		// opened report uses it too.
		this.layout.setFolderTypeCodeFilter(null);
		
		this.gridReportList = new EFAList(this.layout);
		// Hidden until onXdsQuery shows it; onXdsReset hides it again.
		this.gridReportList.setVisible(false);
		
		this.gridEFASearch.addReportSearchListener(this);
		this.gridReportList.setReportListActionListener(this);
		
		// Row order matters: form in row 0, spacer in row 1, list in row 2; the first two rows are
		// sized to height 1 and all rows align to the top.
		this.gridReportMain.setWidget(0, 0, this.gridEFASearch);
		this.gridReportMain.setWidget(1, 0, this.createSpaceGrid());
		this.gridReportMain.setWidget(2, 0, this.gridReportList);
		
		this.gridReportMain.getCellFormatter().setHeight(0, 0, "1");
		this.gridReportMain.getCellFormatter().setHeight(1, 0, "1");
		this.gridReportMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		this.gridReportMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		this.gridReportMain.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
		
		this.setWidget(this.gridReportMain);
		
		// Read after the widgets are built; the constructor does not use it itself.
		this.automaticSearch = portalConfiguration.getBooleanValue(new String[] {"Document Search", "General"}, "EFAReportTarget");
	}
	
	public void setReportSearchResultListener(ReportSearchResultListener listener) {
		this.gridReportList.setReportSearchResultListener(listener);
	}
	
	/**
	 * Both children get the patient before the null check, so a null patient still clears them
	 * before the reset. The list opens on its first page only when xdsRelation is null. Example:
	 * automaticSearch true and doDocumentSearch false means no search runs.
	 */
	public void setPatientData(EhrPatientClientDto patientDto, boolean doDocumentSearch, String xdsRelation) {
		this.gridEFASearch.setPatientData(patientDto);
		
		this.gridReportList.setPatientData(patientDto);
		this.gridReportList.setFirstPageView(xdsRelation == null);
		
		if(patientDto == null) {
			this.onXdsReset();
			return;
		}
		
		if(this.automaticSearch && doDocumentSearch) {
			this.gridEFASearch.reportSearch();
		}
	}
	
	/**
	 * Answered by the search form, which holds the patient record.
	 */
	public boolean hasPatientData() {
		return this.gridEFASearch.hasPatientData();
	}
	
	/**
	 * Kept in a field so the query and reset handlers can toggle its visibility together with the
	 * list.
	 */
	private Grid createSpaceGrid() {
		this.gridSpace = EhrConstants.createSpaceGrid();
		this.gridSpace.setVisible(false);
		return this.gridSpace;
	}
	
	/**
	 * Before onAuthorizationLoad has run, spacer and list are always shown; afterwards both follow
	 * the "DocumentQuery" right. The list is told about the query in either case.
	 */
	public void onXdsQuery() {
		if(this.authorization != null) {
			this.gridSpace.setVisible(this.authorization.get("DocumentQuery"));
			this.gridReportList.setVisible(this.authorization.get("DocumentQuery"));
		} else {
			this.gridSpace.setVisible(true);
			this.gridReportList.setVisible(true);
		}
		
		this.gridReportList.onXdsQuery();
	}
	
	public void onXdsResult(PatientContentClientDto patient_content, ArrayList<XdsQPartialError> partial_errors) {
		// Checkboxes are turned off before the list fills in the result.
		this.gridReportList.setListEntryCheckboxVisible(false);
		this.gridReportList.onXdsResult(patient_content, partial_errors);
	}
	
	public void onXdsFailure(Throwable caught) {
		this.gridReportList.onXdsFailure(caught);
	}
	
	/**
	 * Undoes onXdsQuery: spacer and list are hidden and the list clears its state.
	 */
	public void onXdsReset() {
		this.gridSpace.setVisible(false);
		this.gridReportList.setVisible(false);
		this.gridReportList.onXdsReset();
	}
	
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
		// The document entry's folder goes along with the document to the detail view.
		PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), true, null);
	}
	
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {
	}
	
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) {
	}
	
	public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());
	}
	
	public void onReportListHistorySelection(DocumentClientDto documentDto) {
		this.gridEFASearch.showDocumentHistory(documentDto);
	}
	
	/**
	 * Returns true for every folder.
	 */
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {
		return true;
	}
	
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {

	}
	
	/**
	 * Returns true for every document.
	 */
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {
		return true;
	}
	
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) {

	}
	
	public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder) {
		PortalMainPanel.getInstance().linkDocumentToFolder(drag_source, document, folder);
	}
	
	public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation) {
		PortalMainPanel.getInstance().linkDocumentToDocument(drag_source, source, target, relation);
	}
	
	public void onReportView(DocumentClientDto documentDto) {
		// Each view request builds a new LoadDocument purpose and passes this view's shared
		// layout.
		PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), this.layout, null, null);
	}
	
	public void onReportView(ReportListDocumentEntry listEntry) {
		// Entry views reduce to the document overload.
		this.onReportView(listEntry.getDto());
	}

	public void onEFAFolderDetailSelection(EFAListFolderEntry listEntry, DocumentClientDto bppcDocument) {
		// Unlike the ReportListFolderEntry overload, which uses the one-argument call, the EFA
		// folder and partition handlers pass false as a second argument.
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto(), false);
	}
	
	public void onEFAPartitionDetailSelection(EFAListPartitionEntry listEntry, DocumentClientDto bppcDocument) {
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto(), false);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Mirroring runs before the children are updated, so they receive the text after the
		// layout direction is set.
		this.mirror(direction);
		
		this.gridEFASearch.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		this.gridReportList.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Same order as the initial receive: mirror first, then the form, then the list.
		this.mirror(direction);
		
		this.gridEFASearch.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		this.gridReportList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * Mirrors only when the direction differs from the stored one. Example: starting at LTR, a
	 * switch to RTL mirrors once, and a second RTL notification does nothing.
	 */
	private void mirror(HasDirection.Direction direction) {
		if(!this.mirror.getDirection().equals(direction)) {
			this.mirror.setDirection(direction);
			
			this.mirror.mirror(this);
		}
	}

	public void onAuthorizationLoad(Authorization authorization) {
		// Stored for onXdsQuery, which reads it to decide list visibility.
		this.authorization = authorization;
		
		// Without the "DocumentQuery" right the search form itself is hidden.
		this.gridEFASearch.setVisible(authorization.get("DocumentQuery"));
		
		this.gridReportList.onAuthorizationLoad(authorization);
	}
}
