package com.lanbelor.gwt.ehr.gui.client.report.search.attestion;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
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
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;

/**
 * Read-only search panel that lists a patient's approved documents in a ReportList and routes list
 * actions to the portal main panel. The list stays hidden until the first query starts.
 */
public class UnattestedSearchView extends SpiritBorderPanel implements ReportSearchListener, ReportListActionListener, LanguageChangeListener, AuthorizationListener {
	/**
	 * Mirror support
	 */
	private SpiritLayoutMirror mirror = null;
	
	/**
	 * Report Label
	 */
	private Label labelReportAttestion = null;
	
	/**
	 * Report Grid List
	 */
	private ReportList gridReportList = null;
	
	/**
	 * Render layout for the report list grid
	 */
	private ReportListEntryLayout layout = null;
	
	/**
	 * Indicate the automatic search when displaying entries
	 */
	private boolean automaticSearch = false;
	
	/**
	 * Reads the automatic-search flag from the "Document Search"/"General" configuration section
	 * at construction, so later changes to that setting are not seen by this instance.
	 */
	public UnattestedSearchView(BasicConfiguration basicConfiguration, Configuration portalConfiguration) throws Exception {
		super("5", true);
		// Border Panel Setup
		setSize("1054px", "1");
		setStyleName("bg_document_search bg_ltr");

		// Mirror
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

		// Report Grid
		Grid gridReportMain = new Grid(2, 1);
		gridReportMain.setCellSpacing(0);
		gridReportMain.setCellPadding(0);
		gridReportMain.setSize("1024px", "450");

		// Report Label
		labelReportAttestion = new Label("Document Attestion");
		labelReportAttestion.setStyleName("label_title");

		// Report Information Title Row
		Grid gridReportListTitle = EhrConstants.createTitleGrid();
		gridReportListTitle.setWidget(0, 0, labelReportAttestion);

		// Report Grid List
		layout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		// The layout is configured for viewing only. Filters are cleared, all editing, lifecycle,
		// status, delete, XDR and signature menu actions are off, empty folders are skipped and
		// the attested marker is hidden.
		layout.setClassCodeFilter(null);
		layout.setFormatCodeFilter(null);
		layout.setWorkflowFormatCode(null);
		layout.setIsContextMenuEditEnabled(false);
		layout.setIsContextMenuLifecycleEnabled(false);
		layout.setIsContextMenuStatusChangeEnabled(false);
		layout.setIsContextMenuDeleteEnabled(false);
		layout.setIsContextMenuXdrEnabled(false);
		layout.setIsContextMenuSignatureEnabled(false);
		layout.setIsEmptyFolderDisplay(false);
		layout.setIsAttestedVisible(false);
		
		gridReportList = new ReportList(layout);
		gridReportList.setDocumentCompareVisible(false);
		// Hidden until onXdsQuery shows it, and hidden again by onXdsReset.
		gridReportList.setVisible(false);
		// This view receives the list's actions; many of them are deliberate no-ops further down.
		gridReportList.setReportListActionListener(this);
		
		// Report Main Panel
		gridReportMain.setWidget(0, 0, gridReportListTitle);
		gridReportMain.setWidget(1, 0, gridReportList);

		gridReportMain.getCellFormatter().setHeight(0, 0, "30");
		gridReportMain.getCellFormatter().setHeight(1, 0, "1");

		gridReportMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridReportMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);

		gridReportMain.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// Set this main grid as the content of the panel
		setWidget(gridReportMain);
		
		// Read whether to search automatically when patient data is set
		automaticSearch = portalConfiguration.getBooleanValue(new String[] {"Document Search", "General"}, "UnattestedReportTarget");
	}
	
	/**
	 * Add a listener to known when a search was performed
	 * 
	 * @param listener
	 */
	public void setReportSearchResultListener(ReportSearchResultListener listener) {
		gridReportList.setReportSearchResultListener(listener);
	}
	
	/**
	 * Set the patient data to search for and if to automatically execute the search (document search)
	 * 
	 * @param patientDto - patient to perform the xds search
	 * @param doDocumentSearch - perform the automatic search
	 */
	public void setPatientData(EhrPatientClientDto patientDto, boolean doDocumentSearch) {
		// The patient is stored on the grid before the null check, so passing null also clears the
		// stored patient before the view resets.
		gridReportList.setPatientData(patientDto);
		if(patientDto == null) {
			onXdsReset();
			return;
		}
		
		// Check to display or to auto-search
		if(automaticSearch && doDocumentSearch) {
			// Without automatic search, a new patient is only queried when a non-empty list is
			// already shown, so stale rows get refreshed. An empty or never-run list stays as it
			// is.
			search();
		} else if(gridReportList.getResult() != null && ! gridReportList.getResult().isEmpty() && doDocumentSearch) {
			// Re-query
			search();
		}
	}

	/**
	 * Perform Report Search Query
	 */
	public void search() {
		// Approved documents for the patient
		XdsQArgsDocument arguments = new XdsQArgsDocument();
		// Restricts the query to documents whose registry status is Approved.
		arguments.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});

		// Build out the request
		EhrXdsQDocumentRq xdsQueryRequest = new EhrXdsQDocumentRq(gridReportList.getPatientData().getPid(), arguments);
		// The callback is wrapped twice: the inner portal callback and the outer RPC wrapper,
		// which also gets the request object.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(xdsQueryRequest, new EhrRpcWrapper(xdsQueryRequest,
				  														new EhrPortalCallback(new
				  																				  AttestionQuery())));
	}
	class AttestionQuery implements AsyncCallback<EhrXdsQRsp> {
		/**
		 * Building the callback is what puts the grid into its querying state and shows it. In
		 * search() this happens before the RPC is sent, so a separate onXdsQuery call is not
		 * needed there.
		 */
		public AttestionQuery() { onXdsQuery(); }

		public void onFailure(Throwable caught) { onXdsFailure(caught); }
		public void onSuccess(EhrXdsQRsp result) {
			  // A null response is still passed on as an empty result, so the grid always leaves
			  // its querying state.
			  if(result == null) { onXdsResult(null, null); return; }
			  onXdsResult(result.getResponseData(), result.getPartialErros());
		}
	}
	
	
	/**
	 * Query the document history and show it in the report list
	 * 
	 * @param pixIDs
	 * @param document
	 */
	private void searchDocumentHistory(ArrayList<EhrPIDClientDto> pixIDs, DocumentClientDto document) {
		// A null document is ignored before any query state changes, so the list stays as it was.
		if (document == null) return;

		XdsQArgsDocHistory history = new XdsQArgsDocHistory();
		// The history query is keyed by the document's UUID together with its home community id.
		history.setUUID(document.getUUID());
		history.setHomeCommunityID(document.getHomeCommunityId());

		EhrXdsQArgsReq xdsQueryRequest = new EhrXdsQArgsReq(pixIDs, history);
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(xdsQueryRequest,
																 new EhrRpcWrapper(xdsQueryRequest,
																					 new EhrPortalCallback(new
																										  XdsHistoryQuery())));
	}
	
	/**
	 * The empty constructor still runs AttestionQuery's constructor through the implicit super()
	 * call, so onXdsQuery also runs here. It shares the result handling, so history rows replace
	 * the current list.
	 */
	class XdsHistoryQuery extends AttestionQuery { public XdsHistoryQuery() { } }
	
	/**
	 * Indicate if this container has patient data associated with it to query for information
	 * 
	 * @return boolean - if patient data is available to search by
	 */
	public boolean hasPatientData() { return gridReportList.getPatientData() != null; }

	
	// ReportSearchListener
	
	/**
	 * Execute when a query to the search result grid is stated
	 */
	public void onXdsQuery() {
		gridReportList.onXdsQuery();
		gridReportList.setVisible(true);
	}
	
	/**
	 * Execute when a query to the search result grid has returned a result
	 */
	public void onXdsResult(PatientContentClientDto patient_content, ArrayList<XdsQPartialError> partial_errors) {
		// Checkboxes are hidden before the results are handed to the grid, because selection is
		// not used in this view.
		gridReportList.setListEntryCheckboxVisible(false);
		gridReportList.onXdsResult(patient_content, partial_errors);
	}

	/**
	 * Execute when a query to the search result grid has failed
	 */
	public void onXdsFailure(Throwable caught) {
		gridReportList.onXdsFailure(caught);
	}

	/**
	 * Execute when a query to the search result grid has been cleared
	 */
	public void onXdsReset() {
		// Hiding before the reset means a view with no patient shows no list, not even an empty
		// one.
		gridReportList.setVisible(false);
		gridReportList.onXdsReset();
	}

	
	// ReportListActionListener

	/**
	 * Execute when a query from the result grid has selected to view a document HTML render
	 */
	public void onReportView(DocumentClientDto documentDto) {
		// Display through the portal main panel
		PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument_PS), layout, null, null);
	}

	/**
	 * Execute when a query from the result grid has selected to view a document HTML render
	 */
	public void onReportView(ReportListDocumentEntry listEntry) { onReportView(listEntry.getDto()); }
	
	/**
	 * Execute when a query from the result grid has selected to view a document detail
	 */
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
		// Swap to the detail view
		PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), true, null);
	}
	
	/**
	 * Execute when a query from the result grid has selected to edit workflow
	 */
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {

	}
	
	/**
	 * Exectue when a query from the result grid has selected to edit CDA
	 */
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) {

	}
	
	/**
	 * Execute when a query from the result grid has selected to navigate to a folder
	 */
	public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
		// Swap to the detail view 
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());
	}

	/**
	 * Behaves the same as the folder detail selection and opens the folder detail view.
	 */
	public void onEFAFolderDetailSelection(ReportListFolderEntry listEntry) {
		// Swap to the detail view 
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());
	}

	/**
	 * Execute when a query from the result grid has selected to navigate to a Documents history
	 * 
	 * @param documentDto - document to display the history for
	 */
	public void onReportListHistorySelection(DocumentClientDto documentDto) {
		// Same precondition as search(): a patient must already be set on the grid.
		searchDocumentHistory(gridReportList.getPatientData().getPid(), documentDto);
	}

	/**
	 * Execute when a folder checkbox shall be selected. Return whether there is an actual change and the content of the list changed. 
	 */
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) { return true; }

	/**
	 * Execute when a folder checkbox was deselected
	 */
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) { }

	/**
	 * Execute when a document checkbox shall be selected. Return whether there is an actual change and the content of the list changed. 
	 */
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) { return true; }

	/**
	 * Execute when a document checkbox was deselected
	 */
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) { }

	/**
	 * Allow document drop into a folder
	 */
	public void onDragDocumentToFolder(SpiritDragObject dragSource, DocumentClientDto document, FolderClientDto folder) { PortalMainPanel.getInstance().linkDocumentToFolder(dragSource, document, folder); }
	
	/**
	 * Allow document to document relationship
	 */
	public void onDragDocumentToDocument(SpiritDragObject dragSource, DocumentClientDto source, DocumentClientDto target, String relation) { PortalMainPanel.getInstance().linkDocumentToDocument(dragSource, source, target, relation); }

	
	// LanguageChangeListener

	/**
	 * Initial language initialization. Allow to setup the current logic.
	 *  
	 * @param selectedLanguageCode - properties code
	 * @param direction - direction of the language LTR, RTL
	 * @param mainLanguageProperties - actual properties object with the language values
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Direction
		mirror(direction);

		// Propagate to Grid
		gridReportList.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);

		// Set values
		changeLanguage(mainLanguageProperties);
	}

	/**
	 * Change the language by clicking on the language button
	 *  
	 * @param selectedLanguageCode - properties code
	 * @param direction - direction of the language LTR, RTL
	 * @param mainLanguageProperties - actual properties object with the language values
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Direction
		mirror(direction);

		// Propagate to Grid
		gridReportList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);

		// Set values
		changeLanguage(mainLanguageProperties);
	}

	/**
	 * Function to actual set the language according to the current properties provided
	 * 
	 * @param language - current language property values
	 */
	private void changeLanguage(LanguageProperties language) {
		labelReportAttestion.setText(language.getString("report.unattested"));
	}

	/**
	 * Mirror the components based on the text direction
	 * 
	 * @param direction LTR or RTL based
	 */
	private void mirror(HasDirection.Direction direction) {
		// Mirror only when the direction actually changes, so repeated notifications do not
		// re-mirror the panel. The mirror starts as LTR, so an initial LTR language does nothing.
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}


	// AuthorizationListener
	
	/**
	 * Allow rendering based on user authorization
	 * 
	 * @param authorization user specific permissions
	 */
	public void onAuthorizationLoad(Authorization authorization) {
		// Query Permissions
		setVisible(authorization.get("DocumentQuery"));
		gridReportList.onAuthorizationLoad(authorization);
	}
}
