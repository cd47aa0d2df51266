/*
 * Builds the advanced document search panel as a single-column grid of seven rows: saved-filter
 * selector at the top, a spacer, a slot in row 2 for either the quick filter or the edit filter, a
 * manager spacer, the filter manager, a search spacer and the report list at the bottom. The
 * selector sends its link events to this view, both filters and the manager, and the manager sends
 * its events to this view and both filters. Both filters report queries to this view and to the
 * report list, which holds the results. The view tracks a quick-search flag and an edit-filter
 * flag and uses them to decide visibility and which filter a save reads from. Language and
 * authorization events are passed on to the children, and report-list actions go to the
 * PortalMainPanel singleton.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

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
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportList;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListFolderEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListObjects;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class AdvancedSearchView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener, ReportSearchListener, ReportListActionListener, AdvancedSearchLinkListener, AdvancedSearchManagerListener, FormSubmissionListener{
	//MAIN
	private Grid gridReportMain = null;
	//SELECTOR
	private AdvancedSearchSelector searchSelector = null;
	//QUICK SEARCH FILTER
	private Grid filterSpace = null;
	/**
	 * The quick and edit filters share grid row 2, and each selection handler puts its own filter
	 * there, so only the last one placed is attached; the row stays empty until the first such
	 * selection.
	 */
	private AdvancedSearchQuickFilter searchQuickFilter = null;
	private AdvancedSearchEditFilter searchEditFilter = null;
	//MANAGER
	private Grid managerSpace = null;
	private AdvancedSearchManager searchManager = null;
	//SEARCH DATA
	private Grid searchSpace = null;
	//REPORT LIST
	private boolean isQuickSearchMode = false;
	/**
	 * True only between an edit selection and the next quick, add or patient change; it is passed
	 * to the selector on save so an edited filter is told apart from a new one.
	 */
	private boolean isEditFilterMode = false;
	private ReportListEntryLayout layout = null;
	private ReportList reportList = null;
	//AUTOMATIC REPORT SEARCH
	private boolean isAutomaticSearch = false;
	//LANGUAGE
	private LanguageProperties language = null;
	private HasDirection.Direction direction = null;
	/**
	 * Creates every child hidden except the selector and connects the listeners before the
	 * children are put into the grid.
	 */
	public AdvancedSearchView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritUserClientDto[] users) throws Exception{
		super("5", true);
		setStyleName("bg_document_search bg_ltr");
		//REPORT LIST
		layout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		layout.setAttestionFilter(null);
		//GRID
		gridReportMain = new Grid(7,1);
		gridReportMain.setCellSpacing(0);
		gridReportMain.setCellPadding(0);
		gridReportMain.setSize("1024px", "400px");
		//SELECTOR
		searchSelector = new AdvancedSearchSelector(portalConfiguration);
		//QUICK SEARCH FILTER
		filterSpace = EhrConstants.createSpaceGrid();
		filterSpace.setVisible(false);
		searchQuickFilter = new AdvancedSearchQuickFilter(portalConfiguration, users);
		searchQuickFilter.setVisible(false);
		searchEditFilter = new AdvancedSearchEditFilter(portalConfiguration, users);
		searchEditFilter.setVisible(false);
		//MANAGER
		managerSpace = EhrConstants.createSpaceGrid();
		managerSpace.setVisible(false);
		searchManager = new AdvancedSearchManager();
		searchManager.setVisible(false);
		// Manager events reach this view and both filters, so a save can act on whichever filter
		// the current mode picks.
		searchManager.addAdvancedSearchManagerListener(this);
		searchManager.addAdvancedSearchManagerListener(searchQuickFilter);
		searchManager.addAdvancedSearchManagerListener(searchEditFilter);
		//SEARCH LISTENERS
		searchSelector.addAdvancedSearchLinkListener(this);
		searchSelector.addAdvancedSearchLinkListener(searchQuickFilter);
		searchSelector.addAdvancedSearchLinkListener(searchEditFilter);
		searchSelector.addAdvancedSearchLinkListener(searchManager);
		//SEARCH DATA
		searchSpace = EhrConstants.createSpaceGrid();
		searchSpace.setVisible(false);
		//REPORT LIST
		reportList = new ReportList(layout);
		reportList.setVisible(false);
		reportList.setHeight("400px");
		reportList.setReportListActionListener(this);
		//SET LISTENERS
		searchQuickFilter.addReportSearchListener(this);
		searchQuickFilter.addReportSearchListener(reportList);
		searchEditFilter.addReportSearchListener(this);
		searchEditFilter.addReportSearchListener(reportList);
		//GRID WIDGETS
		gridReportMain.setWidget(0, 0, searchSelector);
		gridReportMain.setWidget(1, 0, filterSpace);
		gridReportMain.setWidget(3, 0, managerSpace);
		gridReportMain.setWidget(4, 0, searchManager);
		gridReportMain.setWidget(5, 0, searchSpace);
		gridReportMain.setWidget(6, 0, reportList);
		//GRID ALIGNMENT
		gridReportMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(5, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(6, 0, HasVerticalAlignment.ALIGN_TOP);
		// Rows 0 and 1 are fixed at 1px so they shrink to their content instead of sharing the
		// grid's 400px height.
		gridReportMain.getCellFormatter().setHeight(0, 0, "1px");
		gridReportMain.getCellFormatter().setHeight(1, 0, "1px");
		setWidget(gridReportMain);
		//AUTOMATIC REPORT SEARCH
		isAutomaticSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "StandardReportTarget");
	}
	/**
	 * Results are delivered by the report list, so the outside result listener is attached there.
	 */
	public void setReportSearchResultListener(ReportSearchResultListener listener){
		reportList.setReportSearchResultListener(listener);
	}
	public ReportListObjects getResult(){
		return reportList.getResult();
	}
	/**
	 * Searches always run through the quick filter, whichever filter is on screen.
	 */
	public void reportSearch(){
		searchQuickFilter.reportSearch();
	}
	/**
	 * Opening a filter (true) shows both spacers and hides the results. Closing it hides the
	 * manager spacer, and shows the filter spacer and the list only if the list already holds a
	 * result (non-null, possibly empty); otherwise the list stays hidden.
	 */
	public void displayFilter(boolean isSelected){
		filterSpace.setVisible(isSelected);
		managerSpace.setVisible(isSelected);
		if(isSelected){
			reportList.setVisible(false);
		}
		else{
			if(reportList.getResult() != null){
				filterSpace.setVisible(true);
				reportList.setVisible(true);
			}
			else{
				reportList.setVisible(false);
			}
		}
	}
	/**
	 * Resets both modes and the selector, gives the patient to both filters and the list, and
	 * hides every panel. With automatic search on and doDocumentSearch true, a search runs. If
	 * automatic search is off, a search runs only when the list's current result is non-empty and
	 * doDocumentSearch is true. In every other case the result is set to null. For example, with
	 * doDocumentSearch false the result is cleared even if automatic search is on.
	 */
	public void setPatientData(EhrPatientClientDto patientDto, boolean doDocumentSearch){
		//DATA
		isQuickSearchMode = false;
		isEditFilterMode = false;
		searchSelector.deselectAll();
		searchSelector.buttonUp();
		searchQuickFilter.setPatientData(patientDto);
		searchEditFilter.setPatientData(patientDto);
		reportList.setPatientData(patientDto);
		//VISIBLE
		filterSpace.setVisible(false);
		searchQuickFilter.setVisible(false);
		searchEditFilter.setVisible(false);
		managerSpace.setVisible(false);
		searchManager.setVisible(false);
		searchSpace.setVisible(false);
		reportList.setVisible(false);
		//SEARCH
		if(isAutomaticSearch && doDocumentSearch){
			reportSearch();
		}
		else if(reportList.getResult() != null && !reportList.getResult().isEmpty() && doDocumentSearch){
			reportSearch();
		}
		else{
			reportList.setResult(null);
		}
		
	}
	/**
	 * The edit filter's copy of the patient decides the answer.
	 */
	public boolean hasPatientData(){
		return searchEditFilter.hasPatientData();
	}
	@Override
	public void onAuthorizationLoad(Authorization authorization){
		// The selector is shown only when the authorization grants "DocumentQuery".
		searchSelector.setVisible(authorization.get("DocumentQuery"));
		reportList.onAuthorizationLoad(authorization);
	}
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		searchSelector.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		searchQuickFilter.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		searchEditFilter.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		searchManager.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		reportList.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		searchSelector.onLanguageChange(selectedLanguageCode, direction, language);
		searchQuickFilter.onLanguageChange(selectedLanguageCode, direction, language);
		searchEditFilter.onLanguageChange(selectedLanguageCode, direction, language);
		searchManager.onLanguageChange(selectedLanguageCode, direction, language);
		reportList.onLanguageChange(selectedLanguageCode, direction, language);
	}
	/**
	 * Runs when a filter starts a query. It hides both filters and the manager spacer and shows
	 * the list. The manager and search spacer stay visible only in quick mode.
	 */
	@Override
	public void onXdsQuery(){
		filterSpace.setVisible(true);
		searchQuickFilter.setVisible(false);
		searchEditFilter.setVisible(false);
		managerSpace.setVisible(false);
		searchManager.setVisible(isQuickSearchMode);
		searchSpace.setVisible(isQuickSearchMode);
		reportList.setVisible(true);
		searchSelector.addUp();
		searchSelector.editUp();
	}
	@Override
	public void onXdsResult(PatientContentClientDto patient_content, ArrayList<XdsQPartialError> partial_errors) {}
	@Override
	public void onXdsFailure(Throwable caught) {}
	@Override
	public void onXdsReset() {}
	/**
	 * Returns true only in quick mode while the quick filter is hidden, which is the state after a
	 * quick query. In any other case it resets the quick filter before returning false.
	 */
	@Override
	public boolean isReturnToQuickSearchFilter(){
		boolean isReturnToQuickSearchFilter = isQuickSearchMode && !searchQuickFilter.isVisible();
		if(!isReturnToQuickSearchFilter){
			searchQuickFilter.searchReset();
		}
		return isReturnToQuickSearchFilter;
	}
	@Override
	public void onSearchQuickSelection(boolean isSelected){
		displayFilter(isSelected);
		isQuickSearchMode = isSelected;
		isEditFilterMode = false;
		searchQuickFilter.setVisible(isSelected);
		gridReportMain.setWidget(2, 0, searchQuickFilter);
		searchManager.setVisible(false);
		searchManager.setSaveAndSearchVisible(isSelected);
		searchSpace.setVisible(false);
		searchSelector.addUp();
		searchSelector.editUp();
	}
	@Override
	public void onSearchSelection(SearchFilter searchFilter) {
		isQuickSearchMode = false;
	}
	@Override
	public void onSearchFilterAddSelection(boolean isSelected){
		displayFilter(isSelected);
		isQuickSearchMode = false;
		isEditFilterMode = false;
		//FILTER
		searchEditFilter.setTtlteLabel(language.getString("report.label.add.filter"));
		searchEditFilter.setVisible(isSelected);
		gridReportMain.setWidget(2, 0, searchEditFilter);
		searchManager.setVisible(isSelected);
		searchManager.setSaveAndSearchVisible(false);
		searchSpace.setVisible(false);
		searchSelector.deselectAll();
		searchSelector.editUp();
	}
	@Override
	public void onSearchFilterEditSelection(boolean isSelected, SearchFilter searchFilter){
		displayFilter(isSelected);
		isQuickSearchMode = false;
		isEditFilterMode = true;
		searchEditFilter.setTtlteLabel(language.getString("report.label.edit.filter"));
		searchEditFilter.setVisible(isSelected);
		gridReportMain.setWidget(2, 0, searchEditFilter);
		searchManager.setVisible(isSelected);
		searchManager.setSaveAndSearchVisible(false);
		searchSpace.setVisible(false);
		searchSelector.addUp();
	}
	@Override
	public void onRemoveFilter(SearchFilter searchFilter) {
		isQuickSearchMode = false;
		displayFilter(false);
		searchQuickFilter.setVisible(false);
		searchEditFilter.setVisible(false);
		searchManager.setVisible(false);
		searchSpace.setVisible(false);
	}
	@Override
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry){
		PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), true, null);
	}
	@Override
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {
		PortalMainPanel.getInstance().showWorkflowEdit(listEntry.getDto());
	}
	@Override
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) {
	}
	@Override
	public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());
	}
	@Override
	public void onReportListHistorySelection(DocumentClientDto documentDto){
	}
	/**
	 * Accepts every folder selection without recording it.
	 */
	@Override
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {
		return true;
	}
	@Override
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {
		
	}
	/**
	 * Accepts every document selection without recording it.
	 */
	@Override
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {
		return true;
	}
	@Override
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) {
	}
	@Override
	public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder) {
		PortalMainPanel.getInstance().linkDocumentToFolder(drag_source, document, folder);
	}
	@Override
	public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation) {
		PortalMainPanel.getInstance().linkDocumentToDocument(drag_source, source, target, relation);
	}
	@Override
	public void onReportView(DocumentClientDto documentDto) {
		PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), layout,  null,  null);
	}
	@Override
	public void onReportView(ReportListDocumentEntry listEntry){
		onReportView(listEntry.getDto());
	}
	@Override
	public void onSaveFilter(SearchFilter searchFilter){
		SearchFilter parameterFilter = null;
		//QUICK
		if(isQuickSearchMode){
			parameterFilter = searchQuickFilter.getSearchFilterData(searchFilter);
			if(searchSelector.onSaveFilter(parameterFilter, true, isEditFilterMode)){
				searchManager.setVisible(false);
				searchSpace.setVisible(false);
				isQuickSearchMode = false;
			}
		}
		else{
			parameterFilter = searchEditFilter.getSearchFilterData(searchFilter);
			searchSelector.onSaveFilter(parameterFilter, false, isEditFilterMode);
		}
	}
	@Override
	public void onSaveAndSearchFilter(SearchFilter searchFilter){
		SearchFilter parameterFilter = searchEditFilter.getSearchFilterData(searchFilter);
		searchSelector.onSaveAndSearchFilter(parameterFilter, isEditFilterMode);
	}
	@Override
	public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID) {}
	@Override
	public void onFormSubmission() {
		reportSearch();
		PortalMainPanel.getInstance().showAdvancedSearch();
	}
	@Override
	public void onFormSubmissionCancel() {
		PortalMainPanel.getInstance().showAdvancedSearch();
	}
	@Override
	public String getGlobalVisitNumber() {
		return null;
	}
}
