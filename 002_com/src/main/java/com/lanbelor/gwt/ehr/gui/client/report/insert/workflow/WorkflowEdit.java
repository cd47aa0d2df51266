/*
 * Provides an abstract GWT panel that creates, views and resubmits an XDW workflow document for
 * the current patient. Loading chains two RPCs: retrieveWorkflowDocument supplies the workflow,
 * then queryWorkflowDefinition supplies its definition. After that, setWorkflow rebuilds one tab
 * per task once the task-type value set has loaded asynchronously. The task tab panel is the
 * shared state: tab 0 is a permanent "+" tab that appends a task, tabs 1..n hold Task widgets, and
 * intSelectedTab tracks the current one. A task status change sets workflowStatusSuccessor and
 * starts an XDS query for documents the user may reference. Submit rebuilds the Workflow from the
 * tabs and sends it as a new or replacing document, and the patient must be set first because
 * searches read its pid.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentReturnAll;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.TaskDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskEvent;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowEvent;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.report.DocumentRelationResolver;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportList;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListenerAdapter;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListFolderEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearch;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.OIDFactory;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.label.SpiritItemLabel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the listener for its task widgets, report lists, search panel, form
 * filler, authorization and language events, so all of their callbacks meet in this class's shared
 * fields.
 */
public abstract class WorkflowEdit extends Grid implements WorkflowListener, WorkflowTaskListener, FormSubmissionListener, ReportSubmissionListener, DocumentReferenceListener, ReportSearchListener, ReportListActionListener, AuthorizationListener, LanguageChangeListener
{
	/**
	 * Called when a form or report submission, update or cancel returns here; each subclass
	 * decides which view to show again.
	 */
	public abstract void navigateToWorkflowAfterSubmission();
	
	/**
	 * Drives task types, the initial task and the initial status. It is set by
	 * onWorkflowDefinitionChange or QueryWorkflowDefinition and must be non-null before any task
	 * tab can be built.
	 */
	private WorkflowDefinition selectedWorkflowDefinition = null;
	/**
	 * Workflow as last loaded or returned by a submit. It is null while a new workflow is being
	 * created, in which case getWorkflow builds one at submit time.
	 */
	private Workflow workflow = null;
	/**
	 * Added to the submit request only when non-null.
	 */
	private FolderClientDto folderDto = null;
	/**
	 * Metadata of the workflow document being edited. When non-null, a submit replaces that
	 * document instead of creating a new one.
	 */
	private DocumentClientDto documentDto = null;
	/**
	 * Status the workflow gets on submit. It is forced when a task definition allows exactly one
	 * status and is otherwise chosen in a list box; the value CLOSED disables the add-task tab.
	 */
	private String workflowStatusSuccessor = null;
	/**
	 * Workflow instance id without its urn:oid: prefix. A new workflow gets a freshly generated
	 * OID here.
	 */
	private String globalVisitNumber = null;
	
	/**
	 * Passed unchanged to every Task widget created by this panel.
	 */
	private SpiritOrganisationClientDto[] organizations = null;
	private SpiritUserClientDto[] users = null;
	private EhrPatientClientDto patientDto = null;
	
	private Grid statusPanel = null;
	private Label labelWorkflowStatus = null;
	/**
	 * Read-only status display. initExistingWorkflow only appends a next task when this label's
	 * item is OPEN, and it is null whenever a status list box is shown instead.
	 */
	private SpiritItemLabel itemLabelworkflowStatus = null;
	/**
	 * Never placed on screen; it only resolves a status code to its display label. It is set to
	 * null once onTaskStatusChange has frozen its selection into a label.
	 */
	private SpiritValueSetListBox listBoxWorkflowStatus = null;
	
	private Label labelWorkflowTitle = null;
	
	/**
	 * Tab 0 is the "+" tab and tabs 1..n are Task widgets in task order, so deck index and tab
	 * index coincide.
	 */
	private TabPanel taskTabPanel = null;
	/**
	 * Index of the task tab the user works on, -1 until a tab is chosen. Referencing documents and
	 * showing progress target the task at this index, and values below 1 make referencing refuse
	 * with a warning.
	 */
	private int intSelectedTab = -1;
	
	private Label labelReportSearch = null;
	private Label labelReportSearchDelimiter = null;
	private Label labelReportList = null;
	private Label labelReportInsert = null;
	private Label labelReportInsertDelimiter = null;
	private Label labelReportCreate = null;
	private Label labelPrint = null;
	private WorkflowPrintContextMenu printContextMenu = null;
	
	private Grid reportLinks = null;
	/**
	 * Holds the search form in row 0 and the reference list in row 1; the link handlers keep it
	 * visible only while either child is visible.
	 */
	private Grid reportGrid = null;
	
	// report search panel
	private ReportSearch reportSearch = null;
	
	// report list panels
	private ReportList reportList = null;
	/**
	 * Layout of the reference list, with all filters cleared and every context menu action
	 * switched off.
	 */
	private ReportListEntryLayout attachmentLayout = null;
	/**
	 * Lists the unattested documents of the workflow when an attestation task is active.
	 */
	private ReportList attestionList = null;
	private ReportListEntryLayout attestionLayout = null;
	
	/**
	 * When set, it is notified with null before any document view opens; it is also handed to
	 * every Task.
	 */
	private ReportSearchResultListener searchResultListener = null;
	
	/**
	 * UUID of the workflow document itself, so searches never offer it as a reference.
	 */
	private String thisDocumentUUID = null;
	
	private Grid controlGrid = null;
	private Button buttonSubmit = null;
	private Button buttonReset = null;
	
	private BasicConfiguration basicConfiguration = null;
	private Configuration portalConfiguration = null;
	/**
	 * Received through onAuthorizationLoad and passed into each Task created afterwards.
	 */
	private Authorization authorization = null;
	
	// language capabilities
	private String selectedLanguageCode = null;
	
	/**
	 * Used by every popup here together with language; both stay null until a language callback
	 * arrives.
	 */
	private HasDirection.Direction direction = null;
	
	private LanguageProperties language = null;
	
	/**
	 * Constructor
	 */
	public WorkflowEdit(BasicConfiguration configuration, Configuration portalConfig, SpiritOrganisationClientDto[] userOrganizations, SpiritUserClientDto[] userList) throws Exception
	{
		// Seven rows, one column: header, status, task tabs, report links, report grid,
		// attestation list and buttons, filled at the end of the constructor.
		super(7, 1);
		
		// default grid properties
		setCellSpacing(0);
		setCellPadding(0);
		setWidth("1024px");
		
		this.basicConfiguration = configuration;
		this.portalConfiguration = portalConfig;
		
		organizations = userOrganizations;
		users = userList;
		
		// set field
		labelWorkflowTitle = new Label("Workflow Title");
		labelWorkflowTitle.setStyleName("label_title");
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelWorkflowTitle);
		
		labelWorkflowStatus = new Label("Status:");
		labelWorkflowStatus.setStyleName("label_normal_bold");
		statusPanel = new Grid(1, 2);
		statusPanel.setWidget(0, 0, labelWorkflowStatus);
		
		// Loads the workflow status value set; setInitWorkflowStatus reads labels from it, but it
		// is never added to the status panel.
		listBoxWorkflowStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.WorkflowStatus);
		
		taskTabPanel = new TabPanel();
		taskTabPanel.setWidth("100%");
		
		Label addTab = new Label("+");
		addTab.setStyleName("addTab");
		Grid g = new Grid(1,1);
		g.setWidget(0, 0, addTab);
		// The empty HTML is the deck widget behind tab 0, so Task widgets added later sit at the
		// same deck index as their tab.
		taskTabPanel.add(new HTML(), g);
		
		// Selecting tab 0 appends a task, and selecting any other tab makes it the current task.
		taskTabPanel.getTabBar().addSelectionHandler(new SelectionHandler<Integer>() {
			
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				onAddTabPanelSelection(event.getSelectedItem());
			}
		});
		
		labelReportSearchDelimiter = new Label("/");
		labelReportInsertDelimiter = new Label("/");
		
		labelReportSearch = new Label("Search Documents");
		labelReportSearch.setStyleName("hyperlink_detail");
		labelReportSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Toggles the search form and keeps the container visible only while the search
				// form or the list is showing.
				reportSearch.setVisible(!reportSearch.isVisible());
				reportGrid.setVisible(reportSearch.isVisible() || reportList.isVisible());
			}
		});
		
		labelReportList = new Label("Document List");
		labelReportList.setStyleName("hyperlink_detail");
		labelReportList.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				reportList.setVisible(!reportList.isVisible());
				reportGrid.setVisible(reportSearch.isVisible() || reportList.isVisible());
			}
		});
		
		labelReportInsert = new Label("Document Insert");
		labelReportInsert.setStyleName("hyperlink_detail");
		labelReportInsert.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// Opens the report insert view and passes this panel to it, so its report
				// submission callbacks can end up in this class.
				PortalMainPanel.getInstance().showReportInsert(WorkflowEdit.this);
			}
		});
		
		labelReportCreate = new Label("Document Insert");
		labelReportCreate.setStyleName("hyperlink_detail");
		labelReportCreate.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// Opens an empty form filler with this panel passed along; onFormSubmission later
				// uses whatever ids storeUniqueID recorded.
				PortalMainPanel.getInstance().showFormFiller(null, null, WorkflowEdit.this);
			}
		});
		
		printContextMenu = new WorkflowPrintContextMenu();
		labelPrint = new Label("Print");
		labelPrint.setStyleName("hyperlink_detail");
		labelPrint.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) 
			{
				EhrCodeItem requiredDocument = null;
				
				// If the first task requires exactly one document type, only an XML document of
				// that class is printed; otherwise any XML document qualifies.
				if(taskTabPanel.getTabBar().getTabCount() > 1)
				{
					// Deck index 1 is the first task because index 0 holds the add tab's empty
					// content.
					Task firstTask = (Task) taskTabPanel.getDeckPanel().getWidget(1);
					
					// is the required document defined by the workflow definition?
					Collection<Code> requiredDocuments = firstTask.getRequiredDocumentList();
					if((requiredDocuments != null) && requiredDocuments.size() == 1)
					{
						// The single element is copied into an EhrCodeItem array, so it must be an
						// EhrCodeItem instance.
						requiredDocument = requiredDocuments.toArray(new EhrCodeItem[0])[0];
					}
				}
				
				// get referenced document
				List<WorkflowAttachment> referencedDocuments = getReferencedDocuments();
				DocumentClientDto document = null;
				
				// set the document
				for(WorkflowAttachment referencedDocument : referencedDocuments)
				{
					// The first text/xml attachment across all tasks, inputs before outputs, that
					// matches the required class code (if any) is used, and later matches are
					// ignored. Example: with no requirement and attachments PDF, XML A, XML B, A
					// is printed.
					if(referencedDocument.getDocument().getMimeType().equals("text/xml") && (document == null))
					{
						if(requiredDocument == null)
						{
							document = referencedDocument.getDocument();
						}
						else if(requiredDocument.getCode().equals(referencedDocument.getDocument().getClassCode().getNodeRepresentation()))
						{
							document = referencedDocument.getDocument();
						}
					}
				}
				
				// The document stays null when no attachment matches.
				printContextMenu.setDocument(document);
				printContextMenu.showContextMenu();
			}
		});
		
		Grid searchGrid = new Grid(1, 3);
		searchGrid.setCellPadding(0);
		searchGrid.setCellSpacing(0);
		searchGrid.setWidget(0, 0, labelReportSearch);
		searchGrid.setWidget(0, 1, labelReportSearchDelimiter);
		searchGrid.setWidget(0, 2, labelReportList);
		searchGrid.getCellFormatter().setWidth(0, 1, "10px");
		searchGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		
		Grid insertGrid = new Grid(1, 3);
		insertGrid.setCellPadding(0);
		insertGrid.setCellSpacing(0);
		insertGrid.setWidget(0, 0, labelReportInsert);
		insertGrid.setWidget(0, 1, labelReportInsertDelimiter);
		insertGrid.setWidget(0, 2, labelReportCreate);
		insertGrid.getCellFormatter().setWidth(0, 1, "10px");
		insertGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		
		Grid printGrid = new Grid(1, 2);
		printGrid.setCellPadding(0);
		printGrid.setCellSpacing(0);
		printGrid.setWidget(0, 0, labelPrint);
		printGrid.setWidget(0, 1, printContextMenu);
		
		// Three cells: the search links, the insert links and, when configured, the print link
		// aligned right.
		reportLinks = new Grid(1, 3);
		reportLinks.setWidth("1024px");
		reportLinks.setWidget(0, 0, searchGrid);
		reportLinks.setWidget(0, 1, insertGrid);
		
		// The print link is added only when WorkflowPrint is true under the Document Insert /
		// Workflow Creator configuration keys.
		if(portalConfig.getBooleanValue(new String[] {"Document Insert","Workflow Creator"},"WorkflowPrint"))
		{
			reportLinks.setWidget(0, 2, printGrid);
		}
		reportLinks.getCellFormatter().setWidth(0, 0, "250px");
		reportLinks.getCellFormatter().setWidth(0, 1, "300px");
		reportLinks.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		
		reportSearch = new ReportSearch(portalConfig, users);
		reportSearch.setVisible(false);
		
		// The reference list shows every document type with checkboxes; ticking an entry
		// references it into the current task.
		attachmentLayout = new ReportListEntryLayout(configuration, portalConfig);
		attachmentLayout.setIsDragAndDropEnabled(false);
		attachmentLayout.setClassCodeFilter(null);
		attachmentLayout.setFormatCodeFilter(null);
		attachmentLayout.setAttestionFilter(null);
		attachmentLayout.setWorkflowFormatCode(null);
		attachmentLayout.setFolderTypeCodeFilter(null);
		attachmentLayout.setIsEmptyFolderDisplay(false);
		// context menu actions
		attachmentLayout.setIsContextMenuAttestEnabled(false);
		attachmentLayout.setIsContextMenuLifecycleEnabled(false);
		attachmentLayout.setIsContextMenuStatusChangeEnabled(false);
		attachmentLayout.setIsContextMenuDeleteEnabled(false);
		attachmentLayout.setIsContextMenuXdrEnabled(false);
		attachmentLayout.setIsContextMenuSignatureEnabled(false);
		
		attachmentLayout.setIsRemoteObjectFilter(true);
		reportList = new ReportList(attachmentLayout);
		reportList.setListEntryCheckboxVisible(true);
		reportList.setDocumentFilterVisible(false);
		reportList.setDocumentExportVisible(false);
		reportList.setDocumentCompareVisible(false);
		reportList.setVisible(false);
		
		// Search results return through this panel's ReportSearchListener methods, which drop
		// already referenced documents before filling the list.
		reportSearch.addReportSearchListener(this);
		reportList.setReportListActionListener(this);
		
		// Unlike the reference list, this layout leaves its attestation filter and attest action
		// at their defaults. initAttestionList reads that filter to decide which class codes to
		// skip.
		attestionLayout = new ReportListEntryLayout(configuration, portalConfig);
		attestionLayout.setClassCodeFilter(null);
		attestionLayout.setWorkflowFormatCode(null);
		attestionLayout.setIsDragAndDropEnabled(false);
		attestionLayout.setIsContextMenuLifecycleEnabled(false);
		attestionLayout.setIsContextMenuStatusChangeEnabled(false);
		attestionLayout.setIsContextMenuDeleteEnabled(false);
		attestionLayout.setIsContextMenuXdrEnabled(false);
		attestionLayout.setIsContextMenuSignatureEnabled(false);
		
		attestionList = new ReportList(attestionLayout);
		attestionList.setListEntryCheckboxVisible(false);
		attestionList.setDocumentFilterVisible(false);
		attestionList.setDocumentExportVisible(false);
		attestionList.setDocumentCompareVisible(false);
		attestionList.setVisible(false);
		
		// Handles documents opened from the attestation list. An in-progress update disables
		// submit and reset, and a replaced document is removed from the list after the panel's
		// normal update.
		final ReportSubmissionListener reportSubmissionListener = new ReportSubmissionListener()
		{
			@Override
			public void onReportSubmissionCancel()
			{
				
			}
			
			@Override
			public void onReportSubmission(List<String> documentUniqueIDs)
			{
				
			}
			
			@Override
			public void onReportUpdate(boolean isInProgress)
			{
				enableControlButtons(!isInProgress);
			}
			
			@Override
			public void onReportUpdate(String previousDocumentUniqueID, String documentUniqueID)
			{
				// Runs the panel's own update first so the new version is fetched and referenced,
				// then drops the entry for the old unique id.
				WorkflowEdit.this.onReportUpdate(previousDocumentUniqueID, documentUniqueID);
				
				List<DocumentClientDto> documentsToRemove = new ArrayList<DocumentClientDto>();
				// Only the unique id is set on the DTO handed to removeDocuments.
				DocumentClientDto tmpToRemove = new DocumentClientDto();
				tmpToRemove.setUniqueId(previousDocumentUniqueID);
				documentsToRemove.add(tmpToRemove);
				
				attestionList.removeDocuments(documentsToRemove);
				
				// Hides the list once it has no entries left.
				if(attestionList.getResult() == null || attestionList.getResult().isEmpty())
				{
					attestionList.setVisible(false);
				}
			}
		};
		
		attestionList.setReportSubmissionListener(reportSubmissionListener);
		
		// Keeps its own id pair, separate from the panel's fields, so a form submitted from the
		// attestation list refreshes that list's entry rather than a task reference.
		final FormSubmissionListener formSubmissionListener = new FormSubmissionListener()
		{
			private String previousDocumentUniqueID = null;
			private String documentUniqueID = null;
			
			@Override
			public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID)
			{
				this.previousDocumentUniqueID = previousDocumentUniqueID;
				this.documentUniqueID = documentUniqueID;
			}
			
			@Override
			public void onFormSubmission()
			{
				navigateToWorkflowAfterSubmission();
				// Navigation happens first. The attestation entry is then refreshed, which does
				// nothing when no previous id was stored.
				updateAttestionForm(previousDocumentUniqueID, documentUniqueID);
			}
			
			@Override
			public void onFormSubmissionCancel()
			{
				navigateToWorkflowAfterSubmission();
			}
			
			@Override
			public String getGlobalVisitNumber()
			{
				return WorkflowEdit.this.getGlobalVisitNumber();
			}
		};
		
		attestionList.setFormSubmissionListener(formSubmissionListener);
		
		// Views opened from the attestation list use the attestation layout and the two listeners
		// above, so changes made there flow back into the list.
		attestionList.setReportListActionListener(new ReportListActionListenerAdapter()
		{
			@Override
			public void onReportView(DocumentClientDto documentDto)
			{
				if(searchResultListener != null)
				{
					searchResultListener.onResult(null);
				}
				
				PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), attestionLayout, reportSubmissionListener, formSubmissionListener);
			}
			
			@Override
			public void onReportView(ReportListDocumentEntry listEntry)
			{
				if(searchResultListener != null)
				{
					searchResultListener.onResult(null);
				}
				
				PortalMainPanel.getInstance().viewReport(listEntry.getDto(), new PurposeOfTransaction(PoTType.LoadDocument), attestionLayout, reportSubmissionListener, formSubmissionListener);
			}
			
			@Override
			public void onReportListDetailSelection(ReportListDocumentEntry listEntry)
			{
				PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), false, null);
			}
		});
		
		reportSearch.resizeRows(reportSearch.getRowCount() + 1);
		reportList.resizeRows(reportList.getRowCount() + 1);
		reportGrid = new Grid(2, 1);
		reportGrid.setCellPadding(0);
		reportGrid.setCellSpacing(0);
		reportGrid.setWidth("100%");
		// Hidden until a link click or a search shows it.
		reportGrid.setVisible(false);
		
		reportGrid.setWidget(0, 0, reportSearch);
		reportGrid.setWidget(1, 0, reportList);
		
		// define oked and reset button
		buttonReset = new Button("reset");
		
		buttonReset.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				try
				{
					// With a loaded workflow, reset rebuilds the tabs from the stored workflow
					// without appending a next task. Otherwise it restarts the selected definition
					// from its initial task and status.
					if(workflow != null)
					{
				    	setWorkflow(false);
					}
					else
					{
						clearData();
						
						try
						{
							List<TaskState> objTaskCandidateList = new ArrayList<TaskState>();
							// Throws when no definition has been chosen yet; the inner catch turns
							// that into a warning popup.
							objTaskCandidateList.add(selectedWorkflowDefinition.getInitTask());
							
							// init the workflow task tabpage
							addTaskTab(objTaskCandidateList, false);
							
							// set the start workflow status
					    	setInitWorkflowStatus(selectedWorkflowDefinition.getInitWorkflowStatus());
						}
						catch(Exception e)
						{
							e.printStackTrace();
							SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
					    	errorPopup.showWarning(e.getMessage(), null, language, direction);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
					errorPopup.showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
				}
			}
		});
		
		buttonSubmit = new Button("submit");
		buttonSubmit.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				try
				{
					submitWorkflowDocument();
				}
				catch(Exception e)
				{
					// After a failed submit the search form, reference list and attestation list
					// are hidden before the warning is shown.
					resetReport(false);
					e.printStackTrace();
					SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
			    	errorPopup.showWarning(e.getMessage(), null, language, direction);
				}
			}
		});
		
		controlGrid = EhrConstants.createControlGrid(2);
		controlGrid.setWidget(0, 0, buttonReset);
		controlGrid.setWidget(0, 1, buttonSubmit);
		
		// add widgets to detail panel
		setWidget(0, 0, headerGrid);
		setWidget(1, 0, statusPanel);
		setWidget(2, 0, taskTabPanel);
		setWidget(3, 0, reportLinks);
		setWidget(4, 0, reportGrid);
		setWidget(5, 0, attestionList);
		setWidget(6, 0, controlGrid);
		
		// set grid alignment
		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(5, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_CENTER);
	}
	
	public void setReportSearchResultListener(ReportSearchResultListener searchResultListener) 
	{
		this.searchResultListener = searchResultListener;
	}
	
	/**
	 * Must be called before showWorkflowEdit or any search, because those requests carry this
	 * patient. The patient is also passed to the search form and the print menu.
	 */
	public void setPatientData(EhrPatientClientDto patientDto)
	{
		this.patientDto = patientDto;
		reportSearch.setPatientData(patientDto, false);
		printContextMenu.setPatient(patientDto);
	}
	
	public boolean hasPatientData()
	{
		return (patientDto != null) ? true : false;
	}
	
	public EhrPatientClientDto getPatientData()
	{
		return patientDto;
	}
	
	/**
	 * Attached to the next submit request when non-null.
	 */
	public void setFolder(FolderClientDto folderDto)
	{
		this.folderDto = folderDto;
	}
	
	/**
	 * Tab 0 appends a task continuing from the last task tab, and an error popup appears if no
	 * task tab exists yet. Any other tab becomes the current task.
	 */
	private void onAddTabPanelSelection(int intSelectedItem)
	{
		if(intSelectedItem == 0)
		{
			int intTabCount = taskTabPanel.getTabBar().getTabCount();
			
			try
			{
				if(intTabCount > 1)
				{
					// The last deck widget is the most recent task, and its candidate list names
					// the tasks that may follow it.
					Task objTaskTab = (Task) taskTabPanel.getDeckPanel().getWidget(intTabCount - 1);
					List<TaskState> objTaskCandidateList = objTaskTab.getTaskCandidateList();
					
					// add the task tab
					addTaskTab(objTaskCandidateList, false);
				}
				else
				{
					throw new Exception("Initialization workflow definition wasn't successful.");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
		    	errorPopup.showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
			}
		}
		else
		{
			Task selectedTask = (Task) taskTabPanel.getDeckPanel().getWidget(intSelectedItem);
			// Links and buttons follow the task's edit mode. A task type containing "attest", in
			// any case, hides the document links and uses the attestation list instead.
			setEnabled(selectedTask.isEditMode(), selectedTask.getType().toLowerCase().contains("attest"));
			
			intSelectedTab = intSelectedItem;
		}
	}
	
	/**
	 * Adds a tab asynchronously. The new index is reserved now, the task-type value set loads, and
	 * the Task is built and selected only in the completion callback. A null or empty candidate
	 * list means no task can follow, so a warning shows and the current tab is reselected.
	 */
	private void addTaskTab(final List<TaskState> objTaskCandidateList, final boolean isSelectParentTask) throws Exception
	{
		if((objTaskCandidateList != null) && (objTaskCandidateList.size() > 0))
		{	
			// Before the add, the tab count equals the new tab's index. Example: the add tab plus
			// two tasks gives 3.
			intSelectedTab = taskTabPanel.getTabBar().getTabCount();
			
			SpiritValueSetListBox comboTaskType = new SpiritValueSetListBox(CSDefinition.XDW, null, selectedWorkflowDefinition.getTaskTypeMap());
			
			comboTaskType.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
				
				@Override
				public void onInitializationFinished(Collection<SpiritListBoxItem> taskTypeList) {
					try
					{
						// intSelectedTab is read when the callback runs, not when the load was
						// started.
						addNewTask(taskTypeList, objTaskCandidateList, intSelectedTab, isSelectParentTask);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
						errorPopup.showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
					}
				}
			});
			
			// The task is created only inside the listener attached above, once the box reports
			// its items; changeLanguage is called after that listener is in place.
			comboTaskType.changeLanguage(selectedLanguageCode);
		}
		else
		{
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning("message.workflow.finish.it", null, language, direction);
	    	
			taskTabPanel.selectTab(intSelectedTab);
		}
	}
	
	private void addNewTask(Collection<SpiritListBoxItem> taskTypeList, List<TaskState> taskCandidateList, int taskNumber, boolean isSelectParentTask) throws Exception
	{
		// The new Task gets this panel as its workflow, task and form listener, plus the current
		// definition, candidates and authorization.
		Task newTask = new Task(basicConfiguration, portalConfiguration, selectedWorkflowDefinition, taskTypeList, taskCandidateList, taskNumber, organizations, users, authorization, this, this, this, searchResultListener);
		newTask.addDocumentReferenceListener(this);	
		newTask.onLanguageChange(selectedLanguageCode, direction, language);
		
		Grid g = new Grid(1,1);
		g.setWidget(0, 0, new Label(newTask.getName()));
		
		taskTabPanel.add(newTask,g);
		
		// Attestion Issue
		if(newTask.getType().toLowerCase().contains("attest")) {
			// An attestation-type task fills the attestation list before it is selected.
			initAttestionList(newTask);
		}
		
		// When extending a loaded workflow, the last existing task stays selected instead of the
		// new one. Example: 3 tabs before the add gives index 3, which is decremented to 2.
		if(isSelectParentTask)
		{
			intSelectedTab--;
		}
		
		taskTabPanel.selectTab(intSelectedTab);
	}
	
	/**
	 * Sorts every document in the tasks' inputs and outputs. Unattested ones go into the
	 * attestation list, and attested ones become references of the attestation task. Documents
	 * without a class code, or whose class code is in the attestation filter, are skipped.
	 */
	private void initAttestionList(Task taskInstance) throws Exception
	{
		// The old content is cleared even for a final-state task, so such a task leaves the list
		// empty.
		if(attestionList.getResult() != null)
		{
			attestionList.getResult().clear();
		}
		
		if(taskInstance.isFinalState())
		{
			return;
		}
		
		List<DocumentClientDto> unattestedApprovedDocuments = new ArrayList<DocumentClientDto>();
		List<DocumentClientDto> unattestedDeprecatedDocuments = new ArrayList<DocumentClientDto>();
		List<DocumentClientDto> attestedDocuments = new ArrayList<DocumentClientDto>();
		
		// Reads the tasks from the tab widgets, so the current attestation task is included if it
		// already yields task data.
		ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks = getTasks();
		for (com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task : tasks)
		{
			List<WorkflowAttachment> inputs = task.getInputList();
			List<WorkflowAttachment> outputs = task.getOutputList();
			
			for (WorkflowAttachment input : inputs)
			{
				DocumentClientDto document = input.getDocument();
				if(document != null)
				{
					// A null or empty legal authenticator marks a document as unattested.
					if(document.getLegalAuthenticator() == null || document.getLegalAuthenticator().length() == 0)
					{
						if(document.getClassCode() != null && !attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							// Deprecated unattested documents are queued for a history lookup, and
							// any other status counts as approved.
							if(document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
							{
								unattestedDeprecatedDocuments.add(document);
							} else 
							{
								unattestedApprovedDocuments.add(document);
							}
						}
					} else 
					{
						if(document.getClassCode() != null && !attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							attestedDocuments.add(document);
						}
					}
				}
			}
			
			// Outputs are sorted by the same rules as inputs.
			for (WorkflowAttachment output : outputs)
			{
				DocumentClientDto document = output.getDocument();
				if(document != null)
				{
					if(document.getLegalAuthenticator() == null || document.getLegalAuthenticator().length() == 0)
					{
						if(document.getClassCode() != null && !attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							if(document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
							{
								unattestedDeprecatedDocuments.add(document);
							} else 
							{
								unattestedApprovedDocuments.add(document);
							}
						}
					} else 
					{
						if(document.getClassCode() != null && !attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							attestedDocuments.add(document);
						}
					}
				}
			}
		}
		
		if(unattestedApprovedDocuments.size() != 0)
		{
			attestionList.addDocuments(unattestedApprovedDocuments);
		}
		
		if(attestedDocuments.size() != 0)
		{
			taskInstance.addReferencedDocuments(attestedDocuments, true);
		}
		
		// Deprecated documents are listed at once and may later be swapped for their newest
		// approved version by the history lookup.
		if(unattestedDeprecatedDocuments.size() != 0)
		{
			attestionList.addDocuments(unattestedDeprecatedDocuments);
			
			// A separate, hidden search form runs the history queries; its listeners only touch
			// entries in attestionList.
			final ReportSearch reportSearch = new ReportSearch(portalConfiguration, users);
			reportSearch.setPatientData(getPatientData(), false);
			reportSearch.setVisible(false);
			
			for(DocumentClientDto unattestedDeprecatedDocument : unattestedDeprecatedDocuments)
			{
				// add the corresponding attestion search listener
				reportSearch.addReportSearchListener(new AttestionHistorySearchListener(unattestedDeprecatedDocument));
				// Each deprecated document adds one more listener to the same search form, so
				// every result reaches every listener. Each listener checks the returned chain for
				// its own document before replacing its entry.
				reportSearch.showDocumentHistory(unattestedDeprecatedDocument);
			}
		}
	}

	/**
	 * Resolves one deprecated, unattested document to the newest version in its replacement chain
	 * and updates that document's attestation entry.
	 */
	private class AttestionHistorySearchListener implements ReportSearchListener
	{
		private DocumentClientDto deprecatedUnattestedDocument = null;
		
		public AttestionHistorySearchListener(DocumentClientDto deprecatedUnattestedDocument)
		{
			this.deprecatedUnattestedDocument = deprecatedUnattestedDocument;			
		}
		
		@Override
		public void onXdsResult(PatientContentClientDto patient_content, ArrayList<XdsQPartialError> partial_errors)
		{
			// Anything other than exactly one returned root document restores the entry to the
			// original deprecated document.
			if(patient_content == null || patient_content.getDocuments() == null || patient_content.getDocuments().size() != 1)
			{
				attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), deprecatedUnattestedDocument);
				return;
			}
				
			boolean isUnattestedApproved = true;
			boolean isDocumentHistoryLine = false;
			
			DocumentClientDto unattestedDocument = patient_content.getDocuments().get(0);
			// Walks from the root down the first child while the status is Deprecated. Example: A
			// and B deprecated, C approved ends at C with the flag still true; if B had no
			// children, the walk stops at B and the flag turns false.
			while(unattestedDocument.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
			{
				// The chain must pass through this listener's own document, otherwise the result
				// belongs to another listener's query and is ignored.
				if(unattestedDocument.getUniqueId().equals(deprecatedUnattestedDocument.getUniqueId()))
				{
					isDocumentHistoryLine = true;
				}
				if(unattestedDocument.getChildDocuments() == null)
				{
					isUnattestedApproved = false;
					break;
				}
				else if(unattestedDocument.getChildDocuments().size() == 0)
				{
					isUnattestedApproved = false;
					break;
				}
				else
				{
					unattestedDocument = unattestedDocument.getChildDocuments().get(0);
				}
			}
			
			// A chain ending in a non-deprecated version replaces the entry, while a dead end
			// keeps the original deprecated document.
			if(isDocumentHistoryLine)
			{
				if(isUnattestedApproved)
				{
					attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), unattestedDocument);
				}
				else
				{
					attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), deprecatedUnattestedDocument);
				}		
			}	
		}
		
		@Override
		public void onXdsReset()
		{
			
		}
		
		@Override
		public void onXdsQuery()
		{
			attestionList.resetListEntryProgress(deprecatedUnattestedDocument.getUniqueId());
		}
		
		@Override
		public void onXdsFailure(Throwable caught)
		{
			attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), deprecatedUnattestedDocument);
		}
	}
	
	/**
	 * For an OPEN loaded workflow whose last task has no status successors, appends the next task
	 * tab from that task's candidates and keeps the last existing task selected. Each null check
	 * makes the call a no-op when the label, its item or a task tab is missing.
	 */
	private void initExistingWorkflow() throws Exception
	{
		if(itemLabelworkflowStatus != null)
		{
			if(itemLabelworkflowStatus.getItem() != null)
			{
				if(((String) itemLabelworkflowStatus.getItem()).equals("OPEN"))
				{
					int intTabCount = taskTabPanel.getTabBar().getTabCount();
					
					if(intTabCount > 1)
					{
						Task objLastTask = (Task) taskTabPanel.getDeckPanel().getWidget(intTabCount - 1);
						
						if(objLastTask != null)
						{
							boolean bolHasStatusSuccessors = objLastTask.hasTaskStatusSuccessors();
							
							if(!bolHasStatusSuccessors)
							{
								List<TaskState> objTaskCandidateList = objLastTask.getTaskCandidateList();
								addTaskTab(objTaskCandidateList, true);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method is called to initialize the report edit form (workflow tab)
	 */
	public void showWorkflowEdit(DocumentClientDto documentDto)
	{
		// start the xdw retrieve document function
		this.documentDto = documentDto;
		
		// Keeps the workflow document's own UUID so it is excluded from reference search results.
		thisDocumentUUID = documentDto.getUUID();
		
		XdwRetrieveRq request = new XdwRetrieveRq(patientDto, documentDto);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.LoadDocument_XDW));
		
		// The callback's constructor hides the panels immediately; loading continues in
		// RetrieveWorkflowDocument.onSuccess.
		EhrRS_Xdw.Util.getInstance().retrieveWorkflowDocument(request, new EhrRpcWrapper(request, new EhrPortalCallback(new RetrieveWorkflowDocument())));
	}
	
	/**
	 * First loading step. It shows progress in the task row and hides the status, links, reports,
	 * buttons and attestation list until the definition query succeeds.
	 */
	class RetrieveWorkflowDocument implements AsyncCallback<XdwRetrieveRsp>
	{
		public RetrieveWorkflowDocument()
		{
			// while retrieving the workflow document showing progress
			setWidget(2, 0, new ProgressGrid("1"));

			// disable status panel
			statusPanel.setVisible(false);

			// disable report panel
			reportLinks.setVisible(false);
			reportGrid.setVisible(false);

			// disable control panel
			controlGrid.setVisible(false);

			attestionList.setVisible(false);
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			// Clearing documentDto makes a later submit create a new document instead of replacing
			// one.
			documentDto = null;
			
			// clear the taskTabPanel
			clearCell(2, 0);
		}
		
		@Override
		public void onSuccess(XdwRetrieveRsp result)
		{	
			workflow = result.getWorkflow();
			
			// A workflow without an instance id gets a new OID and sequence number 0. Otherwise
			// the stored id minus urn:oid: becomes the visit number, e.g. urn:oid:1.2.3 becomes
			// 1.2.3.
			if(workflow.getInstanceId() == null || workflow.getInstanceId().trim().length() == 0)
			{
				globalVisitNumber = OIDFactory.getInstance().newOID();
				
				workflow.setInstanceId(globalVisitNumber);
				workflow.setDocumentSequenceNumber(0);
			}
			else
			{
				globalVisitNumber = workflow.getInstanceId();
				globalVisitNumber = globalVisitNumber.replace("urn:oid:", "");
			}
			
			// Second RPC: the workflow's definition references select the definition that builds
			// its tabs.
			queryWorkflowDefinition(workflow.getDefinitionReferenceList());
		}
	}
	
	/**
	 * Queries definitions for the given ids; QueryWorkflowDefinition uses only the first
	 * definition returned.
	 */
	public void queryWorkflowDefinition(List<String> objWorkflowDefinitionIdListd)
	{
		XdwQRq request = new XdwQRq(objWorkflowDefinitionIdListd);
		
		EhrRS_Xdw.Util.getInstance().queryWorkflowDefinition(request, new EhrRpcWrapper(request, new EhrPortalCallback(new QueryWorkflowDefinition())));
	}
	
	class QueryWorkflowDefinition implements AsyncCallback<XdwQRsp>
	{
		public QueryWorkflowDefinition()
		{
			
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			// clear the taskTabPanel
			clearCell(2, 0);
		}
		
		@Override
		public void onSuccess(XdwQRsp result)
		{
			// Puts the tab panel back into the row the progress grid occupied and shows the hidden
			// panels again.
			setWidget(2, 0, taskTabPanel);
			statusPanel.setVisible(true);
			reportLinks.setVisible(true);
			reportGrid.setVisible(true);
			controlGrid.setVisible(true);
			
			try
			{
				// Only the first definition is used. An empty result throws, and the catch clears
				// the tabs.
				selectedWorkflowDefinition = result.getWorkflowDefinitionList().get(0);
				labelWorkflowTitle.setText(selectedWorkflowDefinition.getDescription());
				
				// set the workflow data
		    	setWorkflow(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
				errorPopup.showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
		    	
				clearData();
			}
		}
	}
	
	/**
	 * Rebuilds the status label and all task tabs from the stored workflow; with isInitNextTask, a
	 * next task may be appended for an open workflow. Both workflow and selectedWorkflowDefinition
	 * must be set.
	 */
	private void setWorkflow(boolean isInitNextTask) throws Exception
	{
		clearData();
		
    	// set the workflow status
    	setInitWorkflowStatus(workflow.getStatus());
    	
    	// set the workflow task tabpage
    	setTasks(workflow.getTaskList(), isInitNextTask);

    	// Runs with the loaded status right away; the tabs themselves appear only later, when the
    	// task-type load completes.
    	setTaskCreationEnabled();    	
	}
	
	/**
	 * Resets the status state, removes every task tab except the add tab and disables editing.
	 */
	public void clearData()
	{		
		itemLabelworkflowStatus = null;	
		workflowStatusSuccessor = null;
		
		// Removing index 1 repeatedly shifts the later tabs down until only the add tab at index 0
		// remains.
		while(taskTabPanel.getTabBar().getTabCount() != 1)
		{
			taskTabPanel.remove(1);
		}
		
		setEnabled(false, false);
	}
	
	/**
	 * For attestation tasks the document links are always hidden, and the attestation list is
	 * shown according to bolEnabled. For other tasks the links follow bolEnabled, and disabling
	 * also hides the reports and the attestation list.
	 */
	private void setEnabled(boolean bolEnabled, boolean isAttestion)
	{		
		if(isAttestion)
		{
			enableControlButtons(bolEnabled);
			
			labelReportList.setVisible(false);
			labelReportSearchDelimiter.setVisible(false);		
			labelReportSearch.setVisible(false);
			labelReportInsert.setVisible(false);
			labelReportInsertDelimiter.setVisible(false);
			labelReportCreate.setVisible(false);
			
			// bolEnabled is passed as the attestation flag, so enabling an attestation task is
			// what reveals the attestation list.
			resetReport(bolEnabled);
		}
		else
		{
			enableControlButtons(bolEnabled);
			
			labelReportList.setVisible(bolEnabled);
			labelReportSearchDelimiter.setVisible(bolEnabled);		
			labelReportSearch.setVisible(bolEnabled);
			labelReportInsert.setVisible(bolEnabled);
			labelReportInsertDelimiter.setVisible(bolEnabled);
			labelReportCreate.setVisible(bolEnabled);
			
			if(!bolEnabled)
			{
				// When enabled, the report panels keep their current visibility.
				resetReport(false);
			}
		}
	}
	
	public void enableControlButtons(boolean isEnabled)
	{
		buttonSubmit.setEnabled(isEnabled);
		buttonReset.setEnabled(isEnabled);
	}
	
	/**
	 * Hides the search form and reference list and clears their ticks. The attestation list is
	 * shown only when asked for and only when its result has both documents and filtered
	 * documents.
	 */
	private void resetReport(boolean isAttestion)
	{
		reportGrid.setVisible(false);
		reportSearch.setVisible(false);
		reportList.setVisible(false);
		reportList.deselectListEntries();
		
		// A null result, no documents, or all documents filtered out keeps the list hidden.
		if(attestionList.getResult() != null && attestionList.getResult().getDocuments().size() != 0 && attestionList.getResult().getFilterDocuments().size() != 0) {
			attestionList.setVisible(isAttestion);
		} else {
			attestionList.setVisible(false);
		}
	}
	
	/**
	 * Builds the Workflow to submit from the tabs, or returns null when reading the tasks fails or
	 * validation fails. A new workflow gets the definition reference, the status and one history
	 * event; an existing one gets an event only when its status changes.
	 */
	private Workflow getWorkflow() throws Exception
	{
		ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> objTaskList = null;
		
	    try
	    {
	    	objTaskList = getTasks();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	// A failure reading the tabs returns null, and submitWorkflowDocument then stops
	    	// without sending anything.
	    	return null;
	    }
	    
	    boolean bolIsValid = isValidWorkflow(workflowStatusSuccessor, objTaskList);
	    
	    if(!bolIsValid)
	    {
	    	return null;
	    }
		
    	if(workflow == null)
    	{
    		workflow = new Workflow();
    		workflow.getDefinitionReferenceList().add(selectedWorkflowDefinition.getIdentifier());
    		workflow.setStatus(workflowStatusSuccessor);
    		// The first event has an empty previous status and takes its task data from the last
    		// task's latest event.
    		workflow.getDocumentHistoryList().add(addWorkflowEvent("", workflow.getStatus(), getTaskEventForWorkflowEvent(objTaskList)));
    	}
    	else
    	{
    		// Example: OPEN to CLOSED adds an event from OPEN to CLOSED, while OPEN to OPEN adds
    		// none.
    		if(!workflow.getStatus().equals(workflowStatusSuccessor))
    		{
    			workflow.getDocumentHistoryList().add(addWorkflowEvent(workflow.getStatus(), workflowStatusSuccessor, getTaskEventForWorkflowEvent(objTaskList)));
        		workflow.setStatus(workflowStatusSuccessor);
    		}
    	}

		// The stored task list is always replaced, so the submitted tasks are exactly those read
		// from the tabs.
		workflow.setTaskList(objTaskList);
		
		return workflow;
	}
	
	/**
	 * Relies on isValidWorkflow having rejected an empty task list. The last task also needs at
	 * least one event, or the get call throws.
	 */
	private TaskEvent getTaskEventForWorkflowEvent(ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks) throws Exception
	{
		List<TaskEvent> objTaskEventList = tasks.get(tasks.size()-1).getTaskEventHistoryList();
		return objTaskEventList.get(objTaskEventList.size()-1);
	}
	
	/**
	 * The author is the logged-in user with their login organisation, rendered through
	 * WorkflowUser.toString, and the time comes from the client clock.
	 */
	private WorkflowEvent addWorkflowEvent(String strPreviousStatus, String strActualStatus, TaskEvent objTaskEvent) throws Exception
	{
		WorkflowEvent workflowEvent = new WorkflowEvent();
		workflowEvent.setPreviousStatus(strPreviousStatus);
		workflowEvent.setActualStatus(strActualStatus);
		
		// get logged in user data
		SpiritUserClientDto loggedInUser = PortalMainPanel.getInstance().getUser();
		WorkflowUser wu = new WorkflowUser(loggedInUser.getLoginOrganisation(), loggedInUser);
		workflowEvent.setAuthor(wu.toString());
		
		workflowEvent.setEventTime(new Date());
		workflowEvent.setIdentifier(objTaskEvent.getTaskIdentifier());
		workflowEvent.setTaskEventType(objTaskEvent.getEventType());

		return workflowEvent;
	}
	
	/**
	 * A null or empty status is checked first, then a missing or empty task list; each shows its
	 * own warning and returns false.
	 */
	private boolean isValidWorkflow(String strWorkflowStatus, ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> objTaskList) throws Exception
	{
		if((strWorkflowStatus == null) || strWorkflowStatus.equals(""))
		{
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning("message.workflow.select.status", null, language, direction);
			
			return false;
		}
		
		if((objTaskList == null) || (objTaskList.size() <= 0))
		{
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning("message.workflow.add.task", null, language, direction);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clears the task tabs and, once the task-type value set has loaded, adds one tab per stored
	 * task.
	 */
	private void setTasks(final ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks, final boolean isInitNextTask) throws Exception
	{
		while(taskTabPanel.getTabBar().getTabCount() != 1)
		{
			taskTabPanel.remove(1);
		}
		
		SpiritValueSetListBox comboTaskType = new SpiritValueSetListBox(CSDefinition.XDW, null, selectedWorkflowDefinition.getTaskTypeMap());
		comboTaskType.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			
			@Override
			public void onInitializationFinished(Collection<SpiritListBoxItem> taskTypeList) {
				try
				{
					addTasks(taskTypeList, tasks, isInitNextTask);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
			    	errorPopup.showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
				}
			}
		});
		
		comboTaskType.changeLanguage(selectedLanguageCode);
	}
	
	private void addTasks(Collection<SpiritListBoxItem> taskTypeList, ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks, boolean isInitNextTask) throws Exception
	{
		for(int i = 0; i < tasks.size(); i++)
		{
			// Task numbers start at 1 to match the tab indices; the boolean argument is true for
			// every task except the last.
			Task existingTask = new Task(basicConfiguration, portalConfiguration, selectedWorkflowDefinition, taskTypeList, tasks.get(i), i + 1, organizations, users, i < tasks.size()-1, authorization, this, this, this, searchResultListener);
			existingTask.addDocumentReferenceListener(this);
			existingTask.onLanguageChange(selectedLanguageCode, direction, language);
			
			Grid g = new Grid(1,1);
			g.setWidget(0, 0, new Label(existingTask.getName()));
			
			taskTabPanel.add(existingTask,g);
		}
		
		// Selects the last task: n tasks occupy tabs 1..n.
		intSelectedTab = tasks.size();
		taskTabPanel.selectTab(intSelectedTab);
		
		if(isInitNextTask)
		{
			// Runs only after the tabs exist, because it reads the last tab.
			initExistingWorkflow();
		}
	}
	
	/**
	 * Reads the task data of each task tab from index 1 on, skipping tabs that yield null.
	 */
	private ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> getTasks() throws Exception
	{
		ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> objTaskList = new ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task>();
		int intTabCount = taskTabPanel.getTabBar().getTabCount();
		
		for(int intIndex = 1; intIndex < intTabCount; intIndex++)
		{
			Task objTaskTab = (Task) taskTabPanel.getDeckPanel().getWidget(intIndex);
			com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task objTask = objTaskTab.getTask();
			
			if(objTask != null)
			{
				objTaskList.add(objTask);
			}
		}
		
		return objTaskList;
	}
	
	private void updateReferencedDocument(String previousDocumentUniqueID, DocumentClientDto document)
	{
		// Needs a task tab to be current; index 0 or -1 shows a warning instead.
		if(intSelectedTab > 0)
		{
			try
			{
				Task objSelectedTask = (Task) taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
				objSelectedTask.updateReferencedDocument(previousDocumentUniqueID, document);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
		    	errorPopup.showWarning(e.getMessage(), null, language, direction);
			}
		}
		else
		{
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning("message.workflow.reference.failed", null, language, direction);
		}
	}
	
	/**
	 * Adds the documents to the current task's references and removes them, and the given folders,
	 * from the reference list so they cannot be picked twice.
	 */
	private void referenceSelectedDocuments(List<FolderClientDto> selectedFolders, List<DocumentClientDto> selectedDocuments)
	{
		if(intSelectedTab > 0)
		{
			try
			{
				Task objSelectedTask = (Task) taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
				objSelectedTask.addReferencedDocuments(selectedDocuments);
				
				// selectedFolders is null when this is called from XdsReferencedDocumentQuery.
				reportList.removeFolders(selectedFolders);
				reportList.removeDocuments(selectedDocuments);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
		    	errorPopup.showWarning(e.getMessage(), null, language, direction);
			}
		}
		else
		{
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning("message.workflow.reference.failed", null, language, direction);
		}
	}
	
	private List<FolderClientDto> getSelectedFolders()
	{	
		List<ReportListFolderEntry> folderEntries = reportList.getSelectedFolderEntries();
		List<FolderClientDto> folderDtos = new ArrayList<FolderClientDto>();

		for (ReportListFolderEntry folderEntry : folderEntries)
		{
			folderDtos.add(folderEntry.getDto());
		}
		return folderDtos;
	}
	
	/**
	 * Expands the ticked folders and documents into the list of documents to reference, using
	 * DocumentRelationResolver with the reference list's layout. When nothing is ticked, an info
	 * popup appears and an empty list is returned.
	 */
	private List<DocumentClientDto> getSelectedDocuments()
	{
		List<DocumentClientDto> documentDtoList = new ArrayList<DocumentClientDto>();
		
		// get folders
		List<ReportListFolderEntry> folders = reportList.getSelectedFolderEntries();
		// return all document entries
		List<ReportListDocumentEntry> documents = reportList.getSelectedDocumentEntries(false);
		
		if(folders.size() == 0 && documents.size() == 0)
		{
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showInfo("message.workflow.select.document", language, direction);
	    	
	    	return documentDtoList;
		}
		
		// get all folder documents
		for(ReportListFolderEntry folder : folders)
		{
			List<DocumentClientDto> documentChildList = new ArrayList<DocumentClientDto>();
			// Each folder's documents are resolved, each is expanded through resolveDocument into
			// a fresh list, and that list replaces documentDtoList before the next folder.
			documentDtoList = DocumentRelationResolver.resolveFolderDocuments(folder.getDto(), documentDtoList, attachmentLayout);
			
			if(documentDtoList != null)
			{
				for(DocumentClientDto document : documentDtoList)
				{
					DocumentRelationResolver.resolveDocument(document, documentChildList, attachmentLayout);
				}
			}
			
			documentDtoList = documentChildList;
		}
		
		// get selected documents
		for(ReportListDocumentEntry document : documents)
		{
			// Only ticked document entries are expanded and appended.
			if(document.isListEntrySelected())
			{		
				DocumentRelationResolver.resolveDocument(document.getDto(), documentDtoList, attachmentLayout);
			}
		}
		
		return documentDtoList;
	}
	
	/**
	 * Sends the workflow built from the tabs, as a new document or as a replacement of the loaded
	 * one. A null workflow from getWorkflow ends the call without a request.
	 */
	private void submitWorkflowDocument() throws Exception
	{
		Workflow workflow = getWorkflow();
		if (workflow == null)
		{
			return;
		}
		// A new workflow takes the visit number generated for it; an existing one resets the visit
		// number from its id minus urn:oid:.
		if(workflow.getInstanceId() == null || workflow.getInstanceId().trim().length() == 0)
		{
			workflow.setInstanceId(globalVisitNumber);
			workflow.setDocumentSequenceNumber(0);
		}
		else
		{
			globalVisitNumber = workflow.getInstanceId();
			globalVisitNumber = globalVisitNumber.replace("urn:oid:", "");
		}

		XdwSubmitRq request = new XdwSubmitRq(getPatientData(), workflow);
		if (folderDto != null)
			request.setFolder(folderDto);
		
		// check whether the document is replaced or it is a new one
		if(documentDto != null)
		{
			// The loaded document becomes the parent, and the purpose switches to replacement.
			request.setParentWorkflowDocument(documentDto);
			request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.ReplaceDocument_XDW));
		}
		else
		{
			// new one
			request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.SubmitDocument_XDW));
		}
		
		// The callback's constructor disables the buttons and the add tab until the response
		// arrives.
		EhrRS_Xdw.Util.getInstance().submitWorkflowDocument(request, new EhrRpcWrapper(request, new EhrPortalCallback(new SubmitWorkflowDocument())));
	}
	
	class SubmitWorkflowDocument implements AsyncCallback<XdwSubmitRsp>
	{
		public SubmitWorkflowDocument()
		{
			enableControlButtons(false);
			taskTabPanel.getTabBar().setTabEnabled(0, false);
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			enableControlButtons(true);
			taskTabPanel.getTabBar().setTabEnabled(0, true);
		}
		
		@Override
		public void onSuccess(XdwSubmitRsp result)
		{
			// force patient data reload
			PortalMainPanel.getInstance().setSelectedPatient(patientDto, -1, -1, true, null);
			
			enableControlButtons(true);
			taskTabPanel.getTabBar().setTabEnabled(0, true);
			
			StringBuffer detail = new StringBuffer();
			
			// At most the first two success details are shown, separated by a dashed line; any
			// further ones are not displayed.
			if(result.getResponseDetail() != null)
			{
				List<String> details = result.getResponseDetail().getListSuccess();
				if(details != null)
				{
					if(details.size()>=1) detail = detail.append(details.get(0));
					if(details.size()>=2)
					{
						detail.append("\n\n");
						detail.append("--------------------------------------------------------------------------");
						detail.append("\n\n");
						detail = detail.append(details.get(1));
					}
				}
			}
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showInfo("report.create.document.success", detail.toString(), language, direction);
			
			// The returned metadata and workflow become the loaded state, so the next submit
			// replaces this new version.
			documentDto = result.getWorkflowMetadata();
			WorkflowEdit.this.workflow = result.getWorkflow();
			thisDocumentUUID = documentDto.getUUID();
			
			try
			{
				// Rebuilds the tabs from the returned workflow without appending a next task.
				setWorkflow(false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SpiritMessagePopup messageFailurePopup = new SpiritMessagePopup(true);
				messageFailurePopup.showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
			}
		}
	}
	
	/**
	 * Starts a new workflow from the chosen definition. The loaded workflow and document are
	 * dropped, a fresh visit OID is made, the tabs are cleared, and the initial task and status
	 * are set; a null definition is ignored.
	 */
	public void onWorkflowDefinitionChange(WorkflowDefinition workflowDefinition)
	{
		if(workflowDefinition == null)
		{
			return;
		}
		
		selectedWorkflowDefinition = workflowDefinition;
		labelWorkflowTitle.setText(selectedWorkflowDefinition.getDescription());
		
		workflow = null;
		documentDto = null;
		// Stays empty only if adding the initial task throws, because setInitWorkflowStatus
		// overwrites it below.
		workflowStatusSuccessor = "";
		globalVisitNumber = OIDFactory.getInstance().newOID();
		
		// clear workflow
		clearData();
		reportList.deselectListEntries();
		
		try
		{
			List<TaskState> objTaskCandidateList = new ArrayList<TaskState>();
			objTaskCandidateList.add(selectedWorkflowDefinition.getInitTask());
			
			addTaskTab(objTaskCandidateList, false);
			
	    	setInitWorkflowStatus(selectedWorkflowDefinition.getInitWorkflowStatus());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			final SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning(e.getMessage(), null, language, direction);
		}
	}
	
	/**
	 * Relabels the current tab after a type change and, for an attestation type, refreshes the
	 * attestation list.
	 */
	public void onTaskTypeChange(Task taskInstance, String taskType) {
		try	{			
			// Takes the widget at the current tab index, not taskInstance itself.
			Widget w = taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
			
			// The task is removed and added again with a label of its new name as the tab, so it
			// moves to the end of the tab bar.
			if(taskTabPanel.remove(w)){
				Grid g = new Grid(1,1);
				g.setWidget(0, 0, new Label(taskInstance.getName()));
				taskTabPanel.add(w, g);
			}
			
			if(taskInstance.getType().toLowerCase().contains("attest")) {
				initAttestionList(taskInstance);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
			errorPopup.showWarning(e.getMessage(), null, language, direction);
		}
	}
	
	/**
	 * Reacts to a task status choice. It enables editing, settles the workflow status from the
	 * task definition and starts a search for documents the task may reference.
	 */
	public void onTaskStatusChange(Task taskInstance, TaskDefinition objTaskDefinition, List<Code> classCodeItems)
	{
		try
		{
			setEnabled(true, taskInstance.getType().toLowerCase().contains("attest"));
			
			List<String> objStatusList = objTaskDefinition.getWorkflowStatusList();
			
			// Exactly one allowed status is applied directly and shown as a label. Otherwise a
			// list box offers a blank entry plus the value-set items whose code is allowed, e.g.
			// [OPEN, CLOSED] gives blank, OPEN, CLOSED in value-set order.
			if((objStatusList != null) && (objStatusList.size() == 1))
			{
				workflowStatusSuccessor = objStatusList.get(0);
				
				if(listBoxWorkflowStatus != null)
				{
					// The label comes from the constructor's list box, which is then dropped, so
					// this conversion happens at most once.
					String strStatusCode = listBoxWorkflowStatus.getSelectedValue();
					String strStatusLabel = listBoxWorkflowStatus.getSelectedLabel();
					
					itemLabelworkflowStatus = new SpiritItemLabel(strStatusLabel, strStatusCode);
					itemLabelworkflowStatus.setStyleName("label_normal");
					statusPanel.setWidget(0, 1, itemLabelworkflowStatus);
					
					listBoxWorkflowStatus = null;
				}
				
				setTaskCreationEnabled();
			}
			else
			{				
				final SpiritValueSetListBox comboWorkflowStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.WorkflowStatus);
				comboWorkflowStatus.setSpiritValueSetListBoxListener(
					new SpiritValueSetListBoxListener()
					{
						@Override
						public void onInitializationFinished(Collection<SpiritListBoxItem> items)
						{
							List<SpiritListBoxItem> filteredItems = new ArrayList<SpiritListBoxItem>();
							
							// The blank first item allows no status to be selected;
							// isValidWorkflow rejects an empty status on submit.
							filteredItems.add(new SpiritListBoxItem("", "", null));
							
							if(items != null)
							{
								for(SpiritListBoxItem item : items)
								{
									for(String objStatus : objStatusList)
									{
										// Items keep the value-set order, and an allowed status
										// missing from the value set cannot be chosen.
										if(item.getValue().equals(objStatus))
										{
											filteredItems.add(item);
										}
									}
								}
							}
							
							comboWorkflowStatus.initListBox(filteredItems);
							// Preselects the current successor when it is among the items.
							comboWorkflowStatus.setSelectedValue(workflowStatusSuccessor);
						}
					}
				);
				
				comboWorkflowStatus.changeLanguage(selectedLanguageCode);
				
				comboWorkflowStatus.addChangeHandler(new ChangeHandler()
				{
					public void onChange(ChangeEvent event)
					{
						workflowStatusSuccessor = comboWorkflowStatus.getSelectedValue();
						
						// Choosing CLOSED disables the add tab immediately, and any other choice
						// re-enables it.
						setTaskCreationEnabled();
					}
				});
				
				statusPanel.setWidget(0, 1, comboWorkflowStatus);
				// With the label cleared, initExistingWorkflow will not append a next task.
				itemLabelworkflowStatus = null;
			}

			// Runs in both branches, so the reference list follows this task's required class
			// codes.
			searchDocuments(classCodeItems);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SpiritMessagePopup errorPopup = new SpiritMessagePopup(true);
	    	errorPopup.showWarning(e.getMessage(), null, language, direction);
		}
	}
	
	/**
	 * documents removed from a task reference are offered again in the report list
	 */
	public void onDocumentReferenceRemove(ArrayList<WorkflowAttachment> workflowAttachments) throws Exception
	{
		List<DocumentClientDto> dtoList = new ArrayList<DocumentClientDto>();
		for(WorkflowAttachment attachment : workflowAttachments)
		{
			dtoList.add(attachment.getDocument());
		}
		reportList.addDocuments(dtoList);
	}
	
	/**
	 * A CLOSED workflow cannot take a new task; any other status, including null, keeps the add
	 * tab enabled.
	 */
	private void setTaskCreationEnabled()
	{
		if((workflowStatusSuccessor != null) && workflowStatusSuccessor.equals("CLOSED"))
		{
			taskTabPanel.getTabBar().setTabEnabled(0, false);
		}
		else
		{
			taskTabPanel.getTabBar().setTabEnabled(0, true);
		}
	}

	/**
	 * Sets the successor and shows it as a label, using the value set's display text when the list
	 * box knows the code and the raw code otherwise.
	 */
	private void setInitWorkflowStatus(String strStatus) throws Exception
	{
		workflowStatusSuccessor = strStatus;
		
		if(listBoxWorkflowStatus != null)
		{
			if (listBoxWorkflowStatus.setSelectedValue(strStatus))
			{
				itemLabelworkflowStatus = new SpiritItemLabel(listBoxWorkflowStatus.getSelectedLabel(), strStatus);
				itemLabelworkflowStatus.setStyleName("label_normal");
			}
			else
			{
				itemLabelworkflowStatus = new SpiritItemLabel(strStatus, strStatus);
				itemLabelworkflowStatus.setStyleName("label_normal");
			}
		}
		else
		{
			itemLabelworkflowStatus = new SpiritItemLabel(strStatus, strStatus);
			itemLabelworkflowStatus.setStyleName("label_normal");
		}
		
		statusPanel.setWidget(0, 1, itemLabelworkflowStatus);
	}
	
	/**
	 * this method searches for the ajacent documents of the workflow last document defined by task status and actual workflow step
	 * 
	 * @param classCodeItems this parameter is used to search for the next document codes from actual task
	 */
	private void searchDocuments(List<Code> classCodeItems)
	{
		// get the actual search parameter
		XdsQArgsDocument arguments = reportSearch.getSearchParameter(true);
		
		// if the argument isn't defined at default return all documents
		if(arguments == null)
		{
			// No parameters from the search form means the query covers every document.
			arguments = new XdsQArgsDocumentReturnAll();
		}
		
		// only approved documents are available to reference
		arguments.setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });

		// Without class codes, both approved and deprecated documents are returned, overriding the
		// approved-only line above. With class codes, only approved documents of those classes are
		// returned.
		if(classCodeItems == null || classCodeItems.size() == 0)
		{
			// document list contains all approved and deprecated documents (return everything which is available)
			arguments.setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" });
		}
		else
		{
			ArrayList<IHEClassificationClientDto> classCodes = new ArrayList<IHEClassificationClientDto>();
			for(Code classCodeItem : classCodeItems)
			{
				IHEClassificationClientDto dto = new IHEClassificationClientDto();
				// Each code becomes a classification with its code, its display name and a single
				// coding scheme.
				dto.setNodeRepresentation(classCodeItem.getCode());
				dto.setValue(classCodeItem.getDisplay());
				dto.setSchema(new String[] { classCodeItem.getCodingScheme() });
				
				classCodes.add(dto);		
			}
			arguments.setClassCodes(classCodes);
		}
		
		// return report list with document referencing constraints - the aim is to search for all documents which are possible referenceable for the next task of the actual workflow segment (last defined workflow step by the actual status successor) 
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getPatientData().getPid(), arguments);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments_ToReferenceToXDW));
		
		// Results go to XdsQuery directly rather than through the search form's listeners.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsQuery())));
	}
	
	/**
	 * Fills the reference list with the search results minus documents that are already
	 * referenced.
	 */
	public class XdsQuery implements AsyncCallback<EhrXdsQRsp>
	{
		public XdsQuery()
		{
			reportList.onXdsQuery();
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			reportList.onXdsFailure(caught);
		}
		
		@Override
		public void onSuccess(EhrXdsQRsp result)
		{
			if(result == null)
			{
				// A null response resets the list.
				reportList.onXdsReset();
			}
			else
			{
				PatientContentClientDto patientContent = filterAlreadyReferencedDocumentUUIDs(result.getResponseData());
				reportList.onXdsResult(patientContent, result.getPartialErros());
				
				// this functionality is state of configuration
				try
				{
					// The list opens by itself only when there are documents and
					// DisplayToReference is true; a configuration error is only logged.
					if((patientContent.getDocuments() != null) && (patientContent.getDocuments().size() != 0) && portalConfiguration.getBooleanValue(new String[] {"Document Insert","Workflow Creator"}, "DisplayToReference"))
					{
						reportList.setVisible(true);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * this method filters the referenced search query result - documents which are already referenced cannot be referenced again
	 */
	private PatientContentClientDto filterAlreadyReferencedDocumentUUIDs(PatientContentClientDto patientContent)
	{
		// Removes entries from the given content in place and returns the same object. With
		// WorkflowFilterReferenced false, only the workflow document itself is removed; when it is
		// true, or reading it fails, every UUID from getAlreadyReferencedDocumentUUIDs is removed.
		List<DocumentClientDto> documents = patientContent.getDocuments();
		if(documents == null)
		{
			return patientContent;
		}
		
		try
		{
			// is the filtering enabled
			if(!portalConfiguration.getBooleanValue(new String[] {"Document Insert","Workflow Creator"}, "WorkflowFilterReferenced")) {
				
				DocumentClientDto actualDocument = null;
				
				for(DocumentClientDto document : documents)
				{
					// Only the last match is kept, so one entry for the workflow document is
					// removed.
					if(document.getUUID().equals(thisDocumentUUID))
					{
						actualDocument = document;
					}
				}
				
				if(actualDocument != null)
				{
					documents.remove(actualDocument);
				}
				
				return patientContent;
			}
		}
		catch(ConfigurationException e)
		{
			e.printStackTrace();
		}
		
		List<String> referencedDocumentUUIDs = getAlreadyReferencedDocumentUUIDs();
		List<DocumentClientDto> removeEntries = new ArrayList<DocumentClientDto>();
		
		// Matches are collected first and removed afterwards, so the list is not modified while it
		// is being iterated.
		for(DocumentClientDto document : documents)
		{
			for(String referencedDocumentUUID : referencedDocumentUUIDs)
			{
				if(document.getUUID().equals(referencedDocumentUUID))
				{
					removeEntries.add(document);
				}
			}
		}
		
		for(DocumentClientDto removeEntry : removeEntries)
		{
			documents.remove(removeEntry);
		}
		
		return patientContent;
	}
	
	/**
	 * this method is to get all referenced UUIDs of the input/output document used by all tasks
	 */
	private List<String> getAlreadyReferencedDocumentUUIDs()
	{
		// Returns the workflow document's UUID and the UUIDs of every input and output in the
		// stored workflow, not the tabs. The list is empty when no workflow is loaded, so a new
		// workflow filters nothing.
		List<String> alreadyReferencedUUIDs = new ArrayList<String>();
		
		if(workflow == null)
		{
			return alreadyReferencedUUIDs;
		}
		
		if(thisDocumentUUID != null)
		{
			alreadyReferencedUUIDs.add(thisDocumentUUID);
		}
			
		List<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks = workflow.getTaskList();
		for(com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task : tasks)
		{
			// get all referenced input document UUIDs
			List<WorkflowAttachment> input = task.getInputList();
			for(WorkflowAttachment in : input)
			{
				alreadyReferencedUUIDs.add(in.getDocument().getUUID());
			}	
			
			// get all referenced output document UUIDs
			List<WorkflowAttachment> output = task.getOutputList();
			for(WorkflowAttachment out : output)
			{
				alreadyReferencedUUIDs.add(out.getDocument().getUUID());
			}
		}
		
		return alreadyReferencedUUIDs;
	}
	
	/**
	 * this method is to get all referenced documents of the input/output document used by all tasks
	 */
	private List<WorkflowAttachment> getReferencedDocuments()
	{
		// Collects the attachments of every task tab in tab order, inputs before outputs; the
		// print link picks its document from this list.
		List<WorkflowAttachment> referencedDocuments = new ArrayList<WorkflowAttachment>();
		
		int tasks = taskTabPanel.getTabBar().getTabCount();
		for(int i=1; i<tasks; i++)
		{
			Task task = (Task) taskTabPanel.getDeckPanel().getWidget(i);

			// get all referenced input documents
			List<WorkflowAttachment> input = task.getInputDocumentReference().getReferencedDocuments();
			for(WorkflowAttachment in : input)
			{
				referencedDocuments.add(in);
			}
			
			// get all referenced output documents
			List<WorkflowAttachment> output = task.getOutputDocumentReference().getReferencedDocuments();
			for(WorkflowAttachment out : output)
			{
				referencedDocuments.add(out);
			}
		}
		
		return referencedDocuments;
	}
	
	/**
	 * method overrides method from ReportSearchListener interface in order to react on a xds query
	 */
	@Override
	public void onXdsQuery()
	{
		// A query started from the search form swaps the form for the result list.
		reportGrid.setVisible(true);
		reportSearch.setVisible(false);
		reportList.setVisible(true);
		reportList.onXdsQuery();
	}

	/**
	 * method overrides method from ReportSearchListener interface in order to react on a xds result reporting of the report list
	 */
	@Override
	public void onXdsResult(PatientContentClientDto patientContent, ArrayList<XdsQPartialError> partialErrors)
	{
		// Already referenced documents, and the workflow itself, are filtered out before display.
		patientContent = filterAlreadyReferencedDocumentUUIDs(patientContent);
		reportList.onXdsResult(patientContent, partialErrors);
	}

	/**
	 * method overrides method from ReportSearchListener interface in order to react on a xds failure
	 */
	@Override
	public void onXdsFailure(Throwable caught)
	{
		// On failure the search form comes back in place of the list.
		reportGrid.setVisible(true);
		reportSearch.setVisible(true);
		reportList.setVisible(false);
	}

	/**
	 * method overrides method from ReportSearchListener interface in order to react on a xds reset
	 */
	@Override
	public void onXdsReset()
	{	
				
	}

	/**
	 * This listener is a default listener defined by the ReportListActionListener. This ensures the document detail view.
	 */
	@Override
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry)
	{
		PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), false, null);
	}

	/**
	 * NOT FOR ATTESTION
	 */
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {}
	
	/**
	 * NOT FOR ATTESTION
	 */
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry){}

	/**
	 * This listener is a default listener defined by the ReportListActionListener. This ensures the mask detail view.
	 */
	@Override
	public void onReportListDetailSelection(ReportListFolderEntry listEntry)
	{
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto(), false);
	}

	public void onEFAFolderDetailSelection(ReportListFolderEntry listEntry)
	{
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto(), false);
	}

	/**
	 * not used for the workflow creator
	 */
	@Override
	public void onReportListHistorySelection(DocumentClientDto documentDto)
	{
				
	}

	/**
	 * Executed if any document is selected.
	 */
	@Override
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto)
	{
		// Ticking one folder references every ticked folder and document at once into the current
		// task, not just the one passed in.
		referenceSelectedDocuments(getSelectedFolders(), getSelectedDocuments());
		
		return true;
	}

	/**
	 * Executed if any document is reset.
	 */
	@Override
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto)
	{
				
	}

	/**
	 * Executed if any document is selected.
	 */
	@Override
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto)
	{
		// Works like the folder case: all ticked entries are referenced together.
		referenceSelectedDocuments(getSelectedFolders(), getSelectedDocuments());
		
		return true;
	}

	/**
	 * Executed if any document is reset.
	 */
	@Override
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto)
	{
				
	}

	/**
	 * NOT FOR ATTESTION
	 */
	public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder){}
	
	/**
	 * NOT FOR ATTESTION
	 */
	public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation){}

	public void onReportView(DocumentClientDto documentDto)
	{
		if(searchResultListener != null)
		{
			searchResultListener.onResult(null);
		}
		
		// Views opened from the reference list use its layout and no submission listeners.
		PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), attachmentLayout, null, null);
	}

	@Override
	public void onReportView(ReportListDocumentEntry listEntry)
	{
		onReportView(listEntry.getDto());	
	}


	/**
	 * If the Authorization information is published.
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization)
	{
		// Stored for Tasks created later; existing task tabs keep the authorization they were
		// built with.
		this.authorization = authorization;
		
		//how should the report list behave with respect to different authorization settings?
		if(attestionList != null)
		{
			attestionList.onAuthorizationLoad(authorization);
			// Export stays hidden even after the list applies the authorization settings.
			attestionList.setDocumentExportVisible(false);
		}
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Stored before the children are updated, because Tasks and list boxes created later read
		// these fields.
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		
		// do any stuff dependent from the actual language
		changeLanguage(language);

		// children
		if(listBoxWorkflowStatus != null)
		{
			listBoxWorkflowStatus.changeLanguage(selectedLanguageCode);
		}
		reportSearch.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		reportList.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		attestionList.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		attestionList.setTitle(language.getString("report.unattested"));
		printContextMenu.onLanguageChange(selectedLanguageCode, direction, language);
		
		int tabs = taskTabPanel.getTabBar().getTabCount();
		// Starts at 1 to skip the add tab.
		for(int i=1; i<tabs; i++)
		{
			Task t = (Task)taskTabPanel.getDeckPanel().getWidget(i);
			t.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		}
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		
		// do any stuff dependent from the actual language
		changeLanguage(language);
		
		// children
		if(listBoxWorkflowStatus != null)
		{
			listBoxWorkflowStatus.changeLanguage(selectedLanguageCode);
		}
		reportSearch.onLanguageChange(selectedLanguageCode, direction, language);
		reportList.onLanguageChange(selectedLanguageCode, direction, language);
		attestionList.onLanguageChange(selectedLanguageCode, direction, language);
		attestionList.setTitle(language.getString("report.unattested"));
		printContextMenu.onLanguageChange(selectedLanguageCode, direction, language);
		
		int tabs = taskTabPanel.getTabBar().getTabCount();
		// Starts at 1 to skip the add tab's empty content.
		for(int i=1; i<tabs; i++)
		{
			Task t = (Task)taskTabPanel.getDeckPanel().getWidget(i);
			t.onLanguageChange(selectedLanguageCode, direction, language);
		}
	}
	
	private void changeLanguage(LanguageProperties language)
	{
		labelWorkflowStatus.setText(language.getString("workflow.status"));
		labelReportSearch.setText(language.getString("workflow.link.report.search"));
		labelReportList.setText(language.getString("workflow.link.report.list"));
		labelReportInsert.setText(language.getString("workflow.link.report.insert"));
		labelReportCreate.setText(language.getString("workflow.link.report.create"));
		labelPrint.setText(language.getString("workflow.link.report.print"));
		buttonSubmit.setText(language.getString("workflow.document.submit"));
		buttonReset.setText(language.getString("workflow.document.reset"));
	}
	
	//
	// the listener functions are defined by form filler and report private submission listener 
	//
	
	private String previousDocumentUniqueID = null;
	/**
	 * Ids recorded by storeUniqueID for the next onFormSubmission. updateReferencedForm and
	 * updateAttestionForm clear documentUniqueID afterwards.
	 */
	private String documentUniqueID = null;
	// this method is called because of sequential steps
	@Override
	public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID)
	{
		this.previousDocumentUniqueID = previousDocumentUniqueID;
		this.documentUniqueID = documentUniqueID;
	}
	
	// this method is called after form successful submitted or error occured
	@Override
	public void onFormSubmission()
	{
		// With a stored id, the new form version is fetched and referenced; without one, the
		// reference search reruns with no class codes.
		navigateToWorkflowAfterSubmission();
		
		if((documentUniqueID != null) && (documentUniqueID.length() != 0))
		{
			updateReferencedForm(previousDocumentUniqueID, new String[] { documentUniqueID });
		}
		else
		{
			searchDocuments(null);
		}
	}
	
	@Override
	public void onFormSubmissionCancel()
	{
		navigateToWorkflowAfterSubmission();
	}
	
	public String getGlobalVisitNumber()
	{
		return globalVisitNumber;
	}
	
	// the listener functions are defined by the report submission listener
	@Override
	public void onReportSubmission(List<String> documentUUIDs)
	{
		navigateToWorkflowAfterSubmission();
		
		// Several submitted documents are fetched in one query and are all referenced into the
		// current task.
		if((documentUUIDs != null) && (documentUUIDs.size() != 0))
		{
			updateReferencedForm(null, documentUUIDs.toArray(new String[0]));
		}
		else
		{
			searchDocuments(null);
		}
	}

	@Override
	public void onReportUpdate(boolean isInProgress)
	{
		
	}

	@Override
	public void onReportUpdate(String previousDocumentUUID, String uuid)
	{		
		// An updated document replaces its previous version in the current task; an empty new id
		// reruns the search instead.
		navigateToWorkflowAfterSubmission();
		
		if((uuid != null) && (uuid.length() != 0))
		{
			updateReferencedForm(previousDocumentUUID, new String[] { uuid });
		}
		else
		{
			searchDocuments(null);
		}
	}
	
	@Override
	public void onReportSubmissionCancel()
	{
		navigateToWorkflowAfterSubmission();
	}
	
	// report catcher
	private void updateReferencedForm(String previousDocumentUniqueID, String[] documentUniqueID)
	{		
		// Looks the documents up by unique id. XdsReferencedDocumentQuery then replaces the
		// previous version or adds them as new references.
		XdsQArgsDocumentByUid findDocument = new XdsQArgsDocumentByUid();
		findDocument.setUniqueIds(documentUniqueID);
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getPatientData().getPid(), findDocument);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsReferencedDocumentQuery(previousDocumentUniqueID))));
		
		// Only documentUniqueID is cleared; previousDocumentUniqueID keeps its value until the
		// next storeUniqueID.
		this.documentUniqueID = null;
	}
	
	/**
	 * Shows progress on the current task while the lookup runs and hides it when the lookup ends.
	 */
	private class XdsReferencedDocumentQuery implements AsyncCallback<EhrXdsQRsp>
	{
		private String previousDocumentUniqueID = null;
		
		public XdsReferencedDocumentQuery(String previousDocumentUniqueID)
		{
			this.previousDocumentUniqueID = previousDocumentUniqueID;
			
			enableDocumentProgress(true);
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			enableDocumentProgress(false);
		}
		
		@Override
		public void onSuccess(EhrXdsQRsp result)
		{	
			enableDocumentProgress(false);
			
			if(result == null)
			{
				return;
			}
			
			PatientContentClientDto patientContent = result.getResponseData();
			if(patientContent == null)
			{
				return;
			}
			
			if((patientContent.getDocuments() == null) || (patientContent.getDocuments().size() == 0))
			{
				return;
			}
			
			// With a previous id, only the first returned document replaces it. Otherwise all
			// returned documents are referenced, with no folders to remove.
			if(previousDocumentUniqueID != null)
			{
				updateReferencedDocument(previousDocumentUniqueID, patientContent.getDocuments().get(0));
			}
			else
			{
				referenceSelectedDocuments(null, patientContent.getDocuments());
			}
		}
	}
	
	// attestion catcher
	private void updateAttestionForm(String previousDocumentUniqueID, String documentUniqueID)
	{
		// do nothing, if the document is not in the attestion list
		if(previousDocumentUniqueID == null)
		{
			return;
		}
		
		// Fetches the new version so XdsAttestedDocumentQuery can put it into the attestation
		// entry keyed by the previous id.
		XdsQArgsDocumentByUid findDocument = new XdsQArgsDocumentByUid();
		findDocument.setUniqueIds(new String[] { documentUniqueID });
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getPatientData().getPid(), findDocument);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsAttestedDocumentQuery(previousDocumentUniqueID))));
		
		// Clears the panel's own field, not the copy held by the attestation form listener.
		this.documentUniqueID = null;
	}
	
	/**
	 * Puts the attestation entry into progress state and, on success, replaces it with the first
	 * returned document.
	 */
	private class XdsAttestedDocumentQuery implements AsyncCallback<EhrXdsQRsp>
	{
		private String previousDocumentUniqueID = null;
		
		public XdsAttestedDocumentQuery(String previousDocumentUniqueID)
		{
			this.previousDocumentUniqueID = previousDocumentUniqueID;
			
			attestionList.resetListEntryProgress(previousDocumentUniqueID);
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			
		}
		
		@Override
		public void onSuccess(EhrXdsQRsp result)
		{	
			if(result == null)
			{
				return;
			}
			
			PatientContentClientDto patientContent = result.getResponseData();
			if(patientContent == null)
			{
				return;
			}
			
			if((patientContent.getDocuments() == null) || (patientContent.getDocuments().size() == 0))
			{
				return;
			}

			attestionList.resetListEntry(previousDocumentUniqueID, patientContent.getDocuments().get(0));
		}
	}
	
	/**
	 * control the document progress of the selected task
	 */
	private void enableDocumentProgress(boolean enableDocumentProgress)
	{
		// Targets whichever task tab is current when the callback runs.
		Task objSelectedTask = (Task) taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
		if(objSelectedTask != null)
		{
			objSelectedTask.enableDocumentProgress(enableDocumentProgress);
		}
	}
}
