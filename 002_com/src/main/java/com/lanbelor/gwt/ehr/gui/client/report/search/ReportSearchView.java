/*
 * Combines a search form, a hidden spacer row and a result list into one document search panel and
 * routes events between them. Search events from the form arrive through onXdsQuery, onXdsResult,
 * onXdsFailure and onXdsReset, and are passed on to the list, which they also show or hide.
 * Actions picked in the list, such as opening details, linking by drag and drop or viewing a
 * report, are forwarded to the PortalMainPanel singleton. Language events mirror the layout before
 * both child grids receive them. The loaded Authorization sets whether the whole panel and the
 * result list are visible.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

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
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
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

public class ReportSearchView extends SpiritBorderPanel implements ReportSearchListener, ReportListActionListener, FormSubmissionListener, LanguageChangeListener, AuthorizationListener
{
	/**
	 * Tracks the layout direction currently applied; it starts at LTR to match the bg_ltr style
	 * set in the constructor.
	 */
	private SpiritLayoutMirror mirror = null;
	private Grid gridReportMain = null;
	private Grid gridSpace = null;
	private ReportSearch gridReportSearch = null;
	private ReportList gridReportList = null;
	private ReportListEntryLayout layout = null;
	/**
	 * Null until onAuthorizationLoad runs; onXdsQuery treats null as full access.
	 */
	private Authorization authorization = null;
	
	/**
	 * Read from the StandardReportTarget key of the Document Search configuration; when true,
	 * setPatientData searches whenever doDocumentSearch is requested, even with an empty list.
	 */
	private boolean automaticSearch = false;

	public ReportSearchView (BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritUserClientDto[] users) throws Exception
	{
		super ("5", true);
		
		this.setStyleName("bg_document_search bg_ltr");		// CSS for mirror
		
		this.mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		this.gridReportMain = new Grid (3, 1);
		this.gridReportMain.setCellSpacing(0);
		this.gridReportMain.setCellPadding(0);
		this.gridReportMain.setSize("1024px", "400px");

		// The same layout instance is handed to the list and later to viewReport, so list entries
		// and opened reports share it.
		this.layout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		this.layout.setAttestionFilter(null);
		this.gridReportSearch = new ReportSearch(portalConfiguration, users);
		this.gridReportSearch.setVisible(true);
		this.gridReportList = new ReportList(this.layout);
		// The list stays hidden until onXdsQuery, so only the search form shows before the first
		// query.
		this.gridReportList.setVisible(false);
		
		// Registering this view with both grids makes the onXds and onReportList callbacks below
		// the path between form, list and main panel.
		this.gridReportSearch.addReportSearchListener(this);
		this.gridReportList.setReportListActionListener(this);
		this.gridReportList.setFormSubmissionListener(this);
		
		this.gridReportMain.setWidget(0, 0, this.gridReportSearch);
		this.gridReportMain.setWidget(1, 0, this.createSpaceGrid());
		this.gridReportMain.setWidget(2, 0, this.gridReportList);

		// Rows 0 and 1 get a height of 1 so they shrink to their content and the list row takes
		// the rest of the 400px grid.
		this.gridReportMain.getCellFormatter().setHeight(0, 0, "1");
		this.gridReportMain.getCellFormatter().setHeight(1, 0, "1");
		this.gridReportMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		this.gridReportMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		this.gridReportMain.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);

		this.setWidget(this.gridReportMain);

		this.automaticSearch = portalConfiguration.getBooleanValue(new String[] {"Document Search", "General"}, "StandardReportTarget");
	}
	
	public void setReportSearchResultListener (ReportSearchResultListener listener)
	{
		this.gridReportList.setReportSearchResultListener(listener);
	}

	/**
	 * Hands the patient to both grids, then either resets or searches. A null patient clears and
	 * hides the list. Otherwise a search runs only if doDocumentSearch is true and either
	 * automatic search is configured or the list already holds a non-empty result; for example,
	 * with automaticSearch false and an empty list, a new patient only fills the form.
	 */
	public void setPatientData (EhrPatientClientDto patientDto, boolean doDocumentSearch, String xdsRelation)
	{
		this.gridReportSearch.setPatientData(patientDto, doDocumentSearch);
		
		this.gridReportList.setPatientData(patientDto);
		// The first-page view is used only when no xdsRelation is given.
		this.gridReportList.setFirstPageView(xdsRelation == null);

		// Reset view
		if (patientDto == null)
		{
			this.onXdsReset();
			return;
		}
		
		if (this.automaticSearch && doDocumentSearch)
			this.reportSearch();
		else if (this.gridReportList.getResult() != null && !this.gridReportList.getResult().isEmpty() && doDocumentSearch)
			this.reportSearch();
	}
	
	public ReportListObjects getResult()
	{
		return this.gridReportList.getResult();
	}

	/**
	 * Starts a search in the form with the arguments false and null; the form then reports back
	 * through the onXds callbacks of this view.
	 */
	public void reportSearch() 
	{
		this.gridReportSearch.searchReport(false, null);
	}
	
	public boolean hasPatientData() 
	{
		return this.gridReportSearch.hasPatientData();
	}

	/**
	 * Kept in a field because onXdsQuery and onXdsReset toggle its visibility together with the
	 * list.
	 */
	private Grid createSpaceGrid() 
	{
		this.gridSpace = EhrConstants.createSpaceGrid();
		this.gridSpace.setVisible(false);
		
		return this.gridSpace;
	}

	/**
	 * Shows spacer and list before the list handles the query; with an authorization loaded, both
	 * follow the DocumentQuery right, and without one both become visible.
	 */
	@Override
	public void onXdsQuery() 
	{
		if (this.authorization != null)
		{
			this.gridSpace.setVisible(this.authorization.get("DocumentQuery"));
			this.gridReportList.setVisible(this.authorization.get("DocumentQuery"));
		}
		else
		{
			this.gridSpace.setVisible(true);
			this.gridReportList.setVisible(true);
		}

		this.gridReportList.onXdsQuery();
	}

	@Override
	public void onXdsResult(PatientContentClientDto patient_content, ArrayList<XdsQPartialError> partial_errors) 
	{
		// Row checkboxes are switched off before the list renders the result.
		this.gridReportList.setListEntryCheckboxVisible(false);
		this.gridReportList.onXdsResult(patient_content, partial_errors);
	}

	@Override
	public void onXdsFailure(Throwable caught) 
	{
		this.gridReportList.onXdsFailure(caught);
	}

	/**
	 * Also reached from setPatientData with a null patient; hides spacer and list so only the form
	 * remains.
	 */
	@Override
	public void onXdsReset() 
	{
		this.gridSpace.setVisible(false);
		this.gridReportList.setVisible(false);
		this.gridReportList.onXdsReset();
	}

	@Override
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry)
	{
		PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), true,null);
	}

	@Override
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) 
	{
		PortalMainPanel.getInstance().showWorkflowEdit(listEntry.getDto());
	}

	@Override
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry)
	{
	}

	@Override
	public void onReportListDetailSelection(ReportListFolderEntry listEntry) 
	{
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());
	}

	@Override
	public void onReportListHistorySelection(DocumentClientDto documentDto) 
	{
		this.gridReportSearch.showDocumentHistory(documentDto);
	}

	/**
	 * Always returns true and keeps no record of the selected folder; the document checkbox
	 * handler below does the same.
	 */
	@Override
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) 
	{
		return true;
	}

	@Override
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) 
	{
	}

	@Override
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) 
	{
		return true;
	}

	@Override
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) 
	{
	}

	@Override
	public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder) 
	{
		PortalMainPanel.getInstance().linkDocumentToFolder(drag_source, document, folder);
	}

	@Override
	public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation) 
	{
		PortalMainPanel.getInstance().linkDocumentToDocument(drag_source, source, target, relation);
	}

	@Override
	public void onReportView(DocumentClientDto documentDto) 
	{
		PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), this.layout, null,null);
	}

	/**
	 * Delegates to the DocumentClientDto overload so both paths open the report with the
	 * LoadDocument purpose and the shared layout.
	 */
	@Override
	public void onReportView(ReportListDocumentEntry listEntry) 
	{
		this.onReportView(listEntry.getDto());
	}

	@Override
	public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID)
	{
	}

	@Override
	public void onFormSubmission() 
	{
	}

	@Override
	public void onFormSubmissionCancel() 
	{
	}

	/**
	 * No visit number is held here, so this always returns null.
	 */
	@Override
	public String getGlobalVisitNumber() 
	{
		return null;
	}

	/**
	 * Both language callbacks mirror the panel first and then pass the same arguments to the form
	 * and the list.
	 */
	@Override
	public void onLanguageInitialRecieve (String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) 
	{
		this.mirror(direction);

		this.gridReportSearch.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		this.gridReportList.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	@Override
	public void onLanguageChange (String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) 
	{
		this.mirror(direction);
		
		this.gridReportSearch.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		this.gridReportList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * Mirrors only when the requested direction differs from the stored one, so repeated events
	 * with the same direction leave the layout untouched; the stored direction is updated before
	 * mirroring.
	 */
	private void mirror(HasDirection.Direction direction)
	{
		if (!this.mirror.getDirection().equals(direction))
		{
			this.mirror.setDirection(direction);
			this.mirror.mirror(this);
		}
	}

	/**
	 * Stores the authorization for later onXdsQuery calls, hides the whole panel without the
	 * DocumentQuery right, and passes the authorization on to the list.
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization)
	{
		this.authorization = authorization;
		
		this.setVisible(authorization.get("DocumentQuery"));
		
		this.gridReportList.onAuthorizationLoad(authorization);
	}
}
