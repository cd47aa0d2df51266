/*
 * Provides a GWT panel for editing a workflow document: a status block, a tab panel with one tab
 * per task and a trailing "+" tab, a list of unattested documents, and reset and submit buttons.
 * Loading runs as a chain of asynchronous calls: the workflow document is retrieved, its
 * definition is queried, and the task tabs are rebuilt once a task-type list box finishes loading.
 * Tasks call back into this editor to change the status, search patient documents and add
 * references, and checked documents move from the report list into the selected task. Submitting
 * collects the tasks from the tabs, records a workflow event when the status changes, sends the
 * workflow and reloads the returned version. Fields such as the selected tab index, the pending
 * status and the visit number are shared by many callbacks, so they must be set before the
 * asynchronous steps that read them complete.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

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
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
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
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.OIDFactory;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.label.SpiritItemLabel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The grid is also the outer layout. The many listener interfaces let tasks, report lists, the
 * search, authorization and language services all call back into this one object. A subclass only
 * has to supply navigateToWorkflowAfterSubmission.
 */
public abstract class WorkflowEdit extends Grid implements WorkflowListener, WorkflowTaskListener, FormSubmissionListener, ReportSubmissionListener, DocumentReferenceListener, ReportSearchListener, ReportListActionListener, AuthorizationListener, LanguageChangeListener
{
	/**
	 * Supplies the task types, the initial task and the initial status. It is set by
	 * onWorkflowDefinitionChange or by the definition query and is read by every task creation, so
	 * it must be set before any tab is added.
	 */
	private WorkflowDefinition selectedWorkflowDefinition = null;
	/**
	 * Workflow last loaded or returned by a submission, or null for a new workflow until
	 * getWorkflow creates one. getWorkflow changes and returns this same object.
	 */
	private Workflow workflow = null;
	/**
	 * Folder added to every later submission request when it is not null.
	 */
	private FolderClientDto existingFolder = null;
	private boolean isEFASubmission = false;
	/**
	 * Metadata of the workflow document being edited. When it is not null, a submission replaces
	 * this document instead of creating a new one.
	 */
	private DocumentClientDto documentDto = null;
	/**
	 * Status the workflow gets on the next submission. It is compared with the stored status to
	 * decide whether to record a workflow event, and "CLOSED" disables the "+" tab.
	 */
	private String workflowStatusSuccessor = null;
	/**
	 * Workflow instance ID without its "urn:oid:" prefix, or a fresh OID for a new workflow. Form
	 * fillers read it through getGlobalVisitNumber.
	 */
	private String globalVisitNumber = null;
	private SpiritOrganisationClientDto[] organizations = null;
	private SpiritUserClientDto[] users = null;
	
	private EhrPatientClientDto patientDto = null;
	
	private Grid statusPanel = null;
	private Label labelWorkflowStatus = null;
	/**
	 * Read-only status label. It is null while the status must be picked from a combo box, and
	 * initNextTask adds tasks automatically only when this label's item is "OPEN".
	 */
	private SpiritItemLabel itemLabelWorkflowStatus = null;
	/**
	 * Not added to any panel here. It only serves as a lookup from a status code to its localized
	 * label.
	 */
	private SpiritValueSetListBox listBoxWorkflowStatus = null;
	private Label labelWorkflowCreator = null;
    private Label labelWorkflowCreationDate = null;
    private Label labelWorkflowLastEditor = null;
    private Label labelWorkflowLastEditDate = null;
    private Label labelDataWorkflowCreator = null;
    private Label labelDataWorkflowCreationDate = null;
    private Label labelDataWorkflowLastEditor = null;
    private Label labelDataWorkflowLastEditDate = null;
	private Label labelWorkflowTitle = null; 

	/**
	 * Caption of the trailing tab, and selecting that tab adds a task. removeTaskTabs reuses this
	 * same label each time it rebuilds the tab.
	 */
	private SpiritTooltipLabel labelAddNewTab = null;
	private TabPanel taskTabPanel = null;
	/**
	 * Deck index of the current task tab, or -1 before any task tab exists. addTaskTab also uses
	 * it to hold the index that a pending new task will take.
	 */
	private int intSelectedTab = -1;
	/**
	 * Hidden search driven by onTaskReportSearch. Its results come back through this object's
	 * ReportSearchListener methods.
	 */
	private ReportSearch reportSearch = null;
	/**
	 * Patient documents offered for referencing. Checking an entry moves it into the selected
	 * task.
	 */
	private ReportList reportList = null;
	private ReportListEntryLayout attachmentLayout = null;
	/**
	 * Documents referenced by the workflow that still have no legal authenticator. It is shown for
	 * attestation tasks.
	 */
	private ReportList attestionList = null;
	private ReportListEntryLayout attestionLayout = null;
    private ReportSearchResultListener searchResultListener = null;
    /**
     * UUID of the edited workflow document, which is kept out of the documents offered for
     * referencing.
     */
    private String thisDocumentUUID = null;
	
	private Grid controlGrid = null; 
	private Button buttonSubmit = null; 
	private Button buttonReset = null; 
	
	private BasicConfiguration basicConfiguration = null;
	private Configuration portalConfiguration = null;
	
	/**
	 * Set by onAuthorizationLoad and passed to each task created after that.
	 */
	private Authorization authorization = null;
    
    /**
     * Stored by the language callbacks and used by later popups, list boxes and new tasks. These
     * fields stay null until the first language event arrives.
     */
    private String selectedLanguageCode = null;
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;	
	
	/**
	 * The Constructor for WorkflowEdit
	 * @param basicConfiguration
	 * @throws Exception
	 */
	public WorkflowEdit(BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users) throws Exception
	{
		// Delegates with the header row enabled.
		this(basicConfiguration, portalConfiguration, organizations, users, true);
	}
	
	/**
	 * The Constructor for WorkflowEdit
	 * @param basicConfiguration
	 * @throws Exception
	 */
	public WorkflowEdit(BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, boolean isAddHeader) throws Exception
	{
		// All widgets are built once here, and later loads only swap tab contents and label texts.
		// The status panel is a 3x5 grid: the status is in row 0, the creator and creation date
		// are in the left columns, the last editor and last edit date are in columns 3 and 4, and
		// column 2 is a narrow spacer.
		super();
		setCellSpacing(0);
		setCellPadding(0);
		setWidth("1024px");

		this.basicConfiguration = basicConfiguration;
		this.portalConfiguration = portalConfiguration;
		
		this.organizations = organizations;
		this.users = users;
		
        // Created with the workflow status value set so that codes can be turned into display
        // labels.
        listBoxWorkflowStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.WorkflowStatus);

		labelWorkflowTitle = new Label("Workflow Title");
		labelWorkflowTitle.setStyleName("label_title");
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelWorkflowTitle);
		
		Grid statusGrid = new Grid(1, 1);
		statusGrid.setStyleName("xdw-border");
		
		// Three rows and five columns. The column widths are set on row 0 only.
		statusPanel = new Grid(3, 5);
		statusPanel.getCellFormatter().setWidth(0, 0, "200px");
        statusPanel.getCellFormatter().setWidth(0, 1, "300px");
        statusPanel.getCellFormatter().setWidth(0, 2, "24px");
        statusPanel.getCellFormatter().setWidth(0, 3, "200px");
        statusPanel.getCellFormatter().setWidth(0, 4, "300px");
        
        labelWorkflowStatus = new Label("Status:");
        labelWorkflowStatus.setStyleName("label_normal_bold");
        labelWorkflowCreator = new Label("Creator:");
        labelWorkflowCreator.setStyleName("label_normal_bold");
        labelDataWorkflowCreator = new Label("");
        labelWorkflowCreationDate = new Label("Creation date:");
        labelWorkflowCreationDate.setStyleName("label_normal_bold");
        labelDataWorkflowCreationDate = new Label("");
        labelWorkflowLastEditor = new Label("Last editor:");
        labelWorkflowLastEditor.setStyleName("label_normal_bold");
        labelDataWorkflowLastEditor = new Label("");
        labelWorkflowLastEditDate = new Label("Last edited:");
        labelWorkflowLastEditDate.setStyleName("label_normal_bold");
        labelDataWorkflowLastEditDate = new Label("");
        statusPanel.setWidget(0, 0, labelWorkflowStatus);
        statusPanel.setWidget(1, 0, labelWorkflowCreator);
        statusPanel.setWidget(1, 1, labelDataWorkflowCreator);
        statusPanel.setWidget(2, 0, labelWorkflowCreationDate);
        statusPanel.setWidget(2, 1, labelDataWorkflowCreationDate);
        statusPanel.setWidget(1, 3, labelWorkflowLastEditor);
        statusPanel.setWidget(1, 4, labelDataWorkflowLastEditor);
        statusPanel.setWidget(2, 3, labelWorkflowLastEditDate);
        statusPanel.setWidget(2, 4, labelDataWorkflowLastEditDate);
        
        statusGrid.setWidget(0, 0, statusPanel);
 
        taskTabPanel = new TabPanel();
        taskTabPanel.setWidth("100%");
        
        labelAddNewTab = new SpiritTooltipLabel("+", "Add a new process");
        labelAddNewTab.setStyleName("addTab");
		Grid g = new Grid(1, 1);
        g.setWidget(0, 0, labelAddNewTab);
        // The "+" tab is added with an empty HTML body as the last tab. getTaskTabCount and every
        // insert before it rely on "+" staying last.
        taskTabPanel.add(new HTML(), g);
        
        // Change the selected subject
        taskTabPanel.getTabBar().addSelectionHandler(new SelectionHandler<Integer>() {
            // Every tab selection goes to onTabPanelSelection with the tab's index, including
            // clicks on "+".
            public void onSelection(SelectionEvent<Integer> event) {
            	onTabPanelSelection(event.getSelectedItem());
            }
        });
        
        // Setup report search.
        this.reportSearch = new ReportSearch(portalConfiguration, this.users);
        // Stays hidden, and only its query and its results are used.
        this.reportSearch.setVisible(false);
        
        // Layout of the selectable report list: it has no drag and drop, no filters and no
        // context-menu actions, so entries can only be viewed or checked for referencing.
        this.attachmentLayout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
        this.attachmentLayout.setIsDragAndDropEnabled(false);
        this.attachmentLayout.setClassCodeFilter(null);
        this.attachmentLayout.setFormatCodeFilter(null);
        this.attachmentLayout.setAttestionFilter(null);
        this.attachmentLayout.setWorkflowFormatCode(null);
        this.attachmentLayout.setFolderTypeCodeFilter(null);
        this.attachmentLayout.setIsEmptyFolderDisplay(false);
        this.attachmentLayout.setIsContextMenuAttestEnabled(false);
        this.attachmentLayout.setIsContextMenuLifecycleEnabled(false);
        this.attachmentLayout.setIsContextMenuStatusChangeEnabled(false);
        this.attachmentLayout.setIsContextMenuDeleteEnabled(false);
        this.attachmentLayout.setIsContextMenuXdrEnabled(false);
        this.attachmentLayout.setIsContextMenuSignatureEnabled(false);
        this.attachmentLayout.setIsRemoteObjectFilter(true);
        // The entry checkboxes are shown because checking an entry is what triggers referencing,
        // through the checkbox selection handlers below.
        this.reportList = new ReportList(this.attachmentLayout);
        this.reportList.setListEntryCheckboxVisible(true);
		this.reportList.setDocumentFilterVisible(true);
		this.reportList.setDocumentExportVisible(false);
		this.reportList.setDocumentCompareVisible(false);
		this.reportList.setVisible(false);
		this.reportSearch.addReportSearchListener(this);
		this.reportList.setReportListActionListener(this);
		
		// Leaves the attestation filter at its default value. initAttestionList reads that filter
		// to exclude class codes from attestation.
		this.attestionLayout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		this.attestionLayout.setClassCodeFilter(null);
		this.attestionLayout.setWorkflowFormatCode(null);
		this.attestionLayout.setIsDragAndDropEnabled(false);
		this.attestionLayout.setIsContextMenuLifecycleEnabled(false);
		this.attestionLayout.setIsContextMenuStatusChangeEnabled(false);
		this.attestionLayout.setIsContextMenuDeleteEnabled(false);
		this.attestionLayout.setIsContextMenuXdrEnabled(false);
		this.attestionLayout.setIsContextMenuSignatureEnabled(false);
        this.attestionList = new ReportList(this.attestionLayout);
		this.attestionList.setListEntryCheckboxVisible(false);
		this.attestionList.setDocumentFilterVisible(false);
		this.attestionList.setDocumentExportVisible(false);
		this.attestionList.setDocumentCompareVisible(false);
		this.attestionList.setVisible(false);
		
		// Listener for reports opened from the attestation list. Progress toggles the buttons, and
		// an update replaces the reference and drops the superseded entry from the list.
		final ReportSubmissionListener reportSubmissionListener = new ReportSubmissionListener()
		{
			@Override
			public void onReportUpdate(boolean isInProgress) {
				// Keeps the buttons disabled while the report update is running.
				enableControlButtons(!isInProgress);
			}
			
			@Override
			public void onReportSubmissionCancel() {
			}
			
			@Override
			public void onReportSubmission(List<String> documentUniqueID) {
			}

			@Override
			public void onReportUpdate(String previousDocumentUniqueID, String documentUniqueID) {
				// The outer handler runs first and queries the new document to replace the
				// reference in the selected task. The attestation entry is then removed.
				WorkflowEdit.this.onReportUpdate(previousDocumentUniqueID, documentUniqueID);
				// Remove item from list.
				List<DocumentClientDto> documentsToRemove = new ArrayList<DocumentClientDto>();
				// This DTO carries only the old unique ID, which identifies the superseded entry
				// to remove.
				DocumentClientDto tmpToRemove = new DocumentClientDto();
				tmpToRemove.setUniqueId(previousDocumentUniqueID);
				documentsToRemove.add(tmpToRemove);
				attestionList.removeDocuments(documentsToRemove);
				// Hides the list once the last unattested entry is gone.
				if (attestionList.getResult() == null || attestionList.getResult().isEmpty())
					attestionList.setVisible(false);
			}
		};	
		
		this.attestionList.setReportSubmissionListener(reportSubmissionListener);
		
		// Keeps its own pair of IDs, separate from the editor's fields, so IDs stored for
		// attestation forms and for reference forms are held apart.
		final FormSubmissionListener formSubmissionListener = new FormSubmissionListener()
		{
			private String previousDocumentUniqueID = null;
			private String documentUniqueID = null;
			
			@Override
			public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID) {
				this.previousDocumentUniqueID = previousDocumentUniqueID;
				this.documentUniqueID = documentUniqueID;
			}
			
			// after submission
			@Override
			public void onFormSubmission() {
				// Returns to the workflow view first, then reloads the attested document to
				// refresh its list entry. updateAttestionForm sends nothing when no previous ID
				// was stored.
				navigateToWorkflowAfterSubmission();
				updateAttestionForm(this.previousDocumentUniqueID, documentUniqueID);
			}
			
			@Override
			public void onFormSubmissionCancel() {
				navigateToWorkflowAfterSubmission();
			}
			
			@Override
			public String getGlobalVisitNumber() {
				return WorkflowEdit.this.getGlobalVisitNumber();
			}
		};
		
		this.attestionList.setFormSubmissionListener(formSubmissionListener);
		
		// Add ReportListActionListener.
		this.attestionList.setReportListActionListener(new ReportListActionListenerAdapter() {
			// Any shown search result is cleared with a null result. The report then opens with
			// both attestation listeners, so edits come back to this list.
			public void onReportView(DocumentClientDto documentDto) {
				if (searchResultListener != null)
					searchResultListener.onResult(null);
				PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), attestionLayout, reportSubmissionListener, formSubmissionListener);
			}

			public void onReportView(ReportListDocumentEntry listEntry) {
				if (searchResultListener != null)
					searchResultListener.onResult(null);
				PortalMainPanel.getInstance().viewReport(listEntry.getDto(), new PurposeOfTransaction(PoTType.LoadDocument), attestionLayout, reportSubmissionListener, formSubmissionListener);
			}

			public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
				PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), false, null);
			}
		});
				
		// Incrementing row count of wrapping grids.
		reportSearch.resizeRows(reportSearch.getRowCount() + 1);
		reportList.resizeRows(reportList.getRowCount() + 1);
        
		this.buttonReset = new Button("reset");		
		this.buttonReset.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try{
					// With a loaded workflow, reset rebuilds the tabs from the stored workflow
					// without adding a next task. For a new workflow it rebuilds the initial task
					// and status from the definition.
					if (workflow != null){
						setWorkflow(false);
					}else{
						clearData();
						try{
							List<TaskState> objTaskCandidateList = new ArrayList<TaskState>();
							// Throws when no definition has been selected yet, and the inner catch
							// shows that as a warning.
							objTaskCandidateList.add(selectedWorkflowDefinition.getInitTask());
							addTaskTab(objTaskCandidateList, false); 
							setInitWorkflowStatus(selectedWorkflowDefinition.getInitWorkflowStatus());    
						}catch (Exception e){
							e.printStackTrace();

							new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					
					new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
				}
			};
		});
		this.buttonSubmit = new Button("submit");
		// Any exception hides the report panels and shows a warning. Validation problems inside
		// submitWorkflowDocument show their own popups and return without throwing.
		this.buttonSubmit.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try{
					submitWorkflowDocument();    						
				}catch (Exception e){
					resetReport(false);
					
					e.printStackTrace();
					
					new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
				}
			};
		});
	    this.controlGrid = EhrConstants.createControlGrid(2);
		this.controlGrid.setWidget(0, 0, this.buttonReset);
		this.controlGrid.setWidget(0, 1, this.buttonSubmit);
		
		// row is the header offset: -1 without a header, so content starts at row 0, and 0 with
		// one. With a header, the status is in row 1, the tasks in row 3, the attestation list in
		// row 5 and the buttons in row 6, while rows 2 and 4 stay empty. Without one, these move
		// to rows 0, 2, 4 and 5.
		int row = -1;
		
		if (isAddHeader){
			row = 0;
		    resize(7, 1);
		    
		    setWidget(0, 0, headerGrid);
		    getCellFormatter().setHeight(0, 0, "30px");
		    getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
			getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		}else
			resize(6, 1);
		// These row numbers must match the cells that the retrieve callbacks style and clear by
		// fixed index.
		setWidget(row + 1, 0, statusGrid);
	    setWidget(row + 3, 0, taskTabPanel);
	    setWidget(row + 5, 0, this.attestionList);
	    setWidget(row + 6, 0, this.controlGrid);
	    
	    getCellFormatter().setVerticalAlignment(row + 1, 0, HasVerticalAlignment.ALIGN_TOP);
	    getCellFormatter().setVerticalAlignment(row + 3, 0, HasVerticalAlignment.ALIGN_TOP);
	    getCellFormatter().setVerticalAlignment(row + 4, 0, HasVerticalAlignment.ALIGN_TOP);
	    getCellFormatter().setVerticalAlignment(row + 5, 0, HasVerticalAlignment.ALIGN_TOP);
	}
	
	/**
	 * Sets the listener notified about report search results.
	 * @param searchResultListener
	 */
	public void setReportSearchResultListener(ReportSearchResultListener searchResultListener)
	{
		this.searchResultListener = searchResultListener;
	}
	
    
	/**
	 * Called after every form or report submission or cancel, before any follow-up query. The
	 * subclass decides which view to return to.
	 */
	public abstract void navigateToWorkflowAfterSubmission();
    
	public void setPatientData(EhrPatientClientDto patientDto)
	{
		this.patientDto = patientDto;
		// The hidden search also gets the patient. Document queries and submissions read the PID
		// through getPatientData, so this must be set before them.
		this.reportSearch.setPatientData(patientDto, false);
	}
	
    /**
     * Checks, if given patient data is initialized.
     */
    public boolean hasPatientData()
    {
    	return this.patientDto != null;
    }
    
    public EhrPatientClientDto getPatientData()
    {
    	return this.patientDto;
    }
	
	/**
	 * Set the folder details
	 * @param folderDto
	 * @param isEFASubmission
	 */
	public void setFolder(FolderClientDto folderDto, boolean isEFASubmission)
	{
		// Both values are copied into every later submission request.
		this.existingFolder = folderDto;
		this.isEFASubmission = isEFASubmission;
	}	
	
	/**
	 * Event handler for selection of tabs.
	 * @param intSelectedTabIndex
	 */
	private void onTabPanelSelection(int intSelectedTabIndex)
	{
		// Tab indices match deck widgets one to one: task tabs are at 0 to count-1 and "+" is at
		// count. With 3 tasks, selecting index 1 activates that task, and selecting index 3 adds a
		// new task from the candidate list of the task at index 2.
		int intTabCount = getTaskTabCount();
		if (taskTabPanel.getDeckPanel().getWidget(intSelectedTabIndex) instanceof Task){
			Task selectedTask = (Task)taskTabPanel.getDeckPanel().getWidget(intSelectedTabIndex);
			boolean isAttest = false;
			if(selectedTask.getType() != null)
			{
				// Any task type that contains "attest", ignoring case, counts as an attestation
				// task.
				isAttest = selectedTask.getType().toLowerCase().contains("attest");
			}
			// Editable tasks enable the buttons, and attestation tasks also show the unattested
			// list.
			setEnabled(selectedTask.isEditMode(), isAttest);
			intSelectedTab = intSelectedTabIndex;				
		}else if (intSelectedTabIndex == intTabCount){
			try{
				// When no task tab exists, no definition has been applied yet, and this is
				// reported as an error.
				if (intTabCount > 0){
					Task objTaskTab = (Task)taskTabPanel.getDeckPanel().getWidget(intTabCount - 1);
					List<TaskState> objTaskCandidateList = objTaskTab.getTaskCandidateList();
					addTaskTab(objTaskCandidateList, false);
				}else
					throw new Exception("Initialization workflow definition wasn't successful.");
			}catch (Exception e){
				e.printStackTrace();
				new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
			}
		}
	}
	
	private void addTaskTab(List<TaskState> objTaskCandidateList, boolean isSelectParentTask)
	{
		// A null or empty candidate list means no further task is possible. The selection moves
		// back to the last task tab, which is tab count minus 2 because "+" is last, and a finish
		// message is shown.
		if (objTaskCandidateList != null && objTaskCandidateList.size() > 0){
			// Reserves the new tab's index before the asynchronous load. With 2 tasks it becomes
			// 2, and the new task gets number 3.
			intSelectedTab = getTaskTabCount();
			// The task types load asynchronously, and the task is only built in the finished
			// callback, so the tab appears after this method has returned.
			SpiritValueSetListBox comboTaskType = new SpiritValueSetListBox(CSDefinition.XDW, null, selectedWorkflowDefinition.getTaskTypeMap());
			comboTaskType.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
			{
				@Override
				public void onInitializationFinished(Collection<SpiritListBoxItem> taskTypeList) {
					try{
						addNewTask(taskTypeList, objTaskCandidateList, intSelectedTab + 1, isSelectParentTask);
					}catch (Exception e){
						e.printStackTrace();
						new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
					}
				}
			});
			comboTaskType.changeLanguage(selectedLanguageCode);
		}else{
			taskTabPanel.selectTab(taskTabPanel.getTabBar().getTabCount() - 2);
			new SpiritMessagePopup(true).showWarning("message.workflow.finish.it", null, language, direction);
		}
	}
	
	private void addNewTask(Collection<SpiritListBoxItem> taskTypeList, List<TaskState> taskCandidateList, int taskNumber, boolean isSelectParentTask) throws Exception
	{
		// The editor is passed as three listener arguments, together with the current
		// search-result listener and authorization.
		Task newTask = new Task(basicConfiguration, portalConfiguration,
 				selectedWorkflowDefinition, taskTypeList, taskCandidateList, taskNumber, 
 				organizations, users, authorization,
 				this, this, this, this.searchResultListener);
		newTask.addDocumentReferenceListener(this);
		newTask.onLanguageChange(selectedLanguageCode, direction, language);
		Grid g = new Grid(1, 1);
        g.setWidget(0, 0, new Label(newTask.getName()));
        // Inserting at the current task count puts the new tab directly before "+".
        taskTabPanel.insert(newTask, g, getTaskTabCount());
        
        // A new attestation task rebuilds the unattested list from all tasks.
        if (newTask.getType().toLowerCase().contains("attest")){
        	initAttestionList(newTask);
        }
        
        // After insertion the count is one higher, so count-2 is the task that was last before.
        // With 3 tasks, the new task goes to index 3 and the selection goes to index 2.
        if (isSelectParentTask)
        	intSelectedTab = getTaskTabCount() - 2;
		taskTabPanel.selectTab(intSelectedTab);		
	}
	
	private void initAttestionList(Task taskInstance) throws Exception
	{
		// Clears previous entries first. A task in a final state then returns with the list left
		// empty.
		if (this.attestionList.getResult() != null)
			this.attestionList.getResult().clear();
		if (taskInstance.isFinalState())
		{
			return;
		}
		// Every document referenced by any task is sorted. Unauthenticated documents become
		// approved or deprecated attestation candidates, and authenticated ones are handed to the
		// task as referenced. In both cases, documents with no class code or with a class code in
		// the attestation filter are skipped.
		List<DocumentClientDto> unattestedApprovedDocuments = new ArrayList<DocumentClientDto>();
		List<DocumentClientDto> unattestedDeprecatedDocuments = new ArrayList<DocumentClientDto>();
		List<DocumentClientDto> attestedDocuments = new ArrayList<DocumentClientDto>();
		ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks = getTasks();
		for(com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task : tasks)
		{
			List<WorkflowAttachment> inputs = task.getInputList();
			List<WorkflowAttachment> outputs = task.getOutputList();
			
			for (WorkflowAttachment input : inputs)
			{
				DocumentClientDto document = input.getDocument();
				if (document != null)
				{
					// A null or empty legal authenticator marks a document as not yet attested.
					if (document.getLegalAuthenticator() == null || document.getLegalAuthenticator().length() == 0)
					{
						if (document.getClassCode() != null && !this.attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							// Deprecated documents are kept apart because a newer version may
							// exist, and the history search below resolves them.
							if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
								unattestedDeprecatedDocuments.add(document);
							else
								unattestedApprovedDocuments.add(document);
						}
					}
					else 
					{
						if (document.getClassCode() != null && !this.attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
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
				if (document != null)
				{
					if (document.getLegalAuthenticator() == null || document.getLegalAuthenticator().length() == 0)
					{
						if (document.getClassCode() != null && !this.attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
								unattestedDeprecatedDocuments.add(document);
							else
								unattestedApprovedDocuments.add(document);
						}
					}
					else
					{
						if (document.getClassCode() != null && !this.attestionLayout.getAttestionFilter().contains(document.getClassCode().getNodeRepresentation()))
						{
							attestedDocuments.add(document);
						}
					}
				}
			}
		}
			
		if (unattestedApprovedDocuments.size() != 0)
			this.attestionList.addDocuments(unattestedApprovedDocuments);
		
		if (attestedDocuments.size() != 0)
			taskInstance.addReferencedDocuments(attestedDocuments, true);
		
		// Handle deprecated documents.
		if (unattestedDeprecatedDocuments.size() != 0)
		{
			this.attestionList.addDocuments(unattestedDeprecatedDocuments);
			// A separate hidden search keeps these history queries away from the editor's own
			// report search and list.
			final ReportSearch reportSearch = new ReportSearch(this.portalConfiguration, this.users);
			reportSearch.setPatientData(getPatientData(), false);
			reportSearch.setVisible(false);
			
			// Search the history of each deprecated document.
			for (DocumentClientDto unattestedDeprecatedDocument : unattestedDeprecatedDocuments)
			{
				// Each deprecated document gets its own listener on the shared search, so each
				// later history result reaches every listener added so far. On a single-root
				// result, a listener acts only if its own document lies on the returned chain. On
				// any other result shape, it resets its entry to itself.
				reportSearch.addReportSearchListener(new AttestionHistorySearchListener(unattestedDeprecatedDocument));
				reportSearch.showDocumentHistory(unattestedDeprecatedDocument);
			}
		}
	}
	
	/**
	 * Replaces a deprecated attestation entry with the latest version in its history chain, or
	 * restores the original entry when no such version is found.
	 */
	private class AttestionHistorySearchListener implements ReportSearchListener
    {
		private DocumentClientDto deprecatedUnattestedDocument = null;
		
		public AttestionHistorySearchListener(DocumentClientDto deprecatedUnattestedDocument)
		{
			this.deprecatedUnattestedDocument = deprecatedUnattestedDocument;
			// The buttons stay disabled until this document's history query reports a result, a
			// query start or a failure.
			enableControlButtons(false);
		}
		
		@Override
		public void onXdsResult(PatientContentClientDto patient_content, ArrayList<XdsQPartialError> partial_errors) {
			// The expected result is one root document whose first children form the chain of
			// newer versions.
			enableControlButtons(true);
			// The parameter patient_content should contain a tree of all previous documents. The lowermost document should be valid.
			if (patient_content != null && patient_content.getDocuments() != null && patient_content.getDocuments().size() == 1)
			{
				// The loop follows first children while the status is Deprecated. If D1 is
				// deprecated and is this listener's document, D2 is its deprecated child and D3 is
				// D2's approved child, then D1 sets the history flag, the loop stops at D3, and
				// the entry is replaced by D3. If D2 had no children, the chain would end
				// deprecated and the entry would be reset to D1.
				boolean isUnattestedApproved = true;
				boolean isDocumentHistoryLine = false;
				DocumentClientDto unattestedDocument = patient_content.getDocuments().get(0);
				while (unattestedDocument.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
				{
					if (unattestedDocument.getUniqueId().equals(this.deprecatedUnattestedDocument.getUniqueId()))
						isDocumentHistoryLine = true;
					if (unattestedDocument.getChildDocuments() == null){
						isUnattestedApproved = false;
						break;
					}
					if (unattestedDocument.getChildDocuments().size() == 0){
						isUnattestedApproved = false;
						break;
					}
					// next document
					unattestedDocument = unattestedDocument.getChildDocuments().get(0);
				}
				
				// When this listener's document is not on the chain, the result belongs to another
				// listener and is ignored. A result with zero or several roots restores the
				// original entry.
				if (isDocumentHistoryLine)
				{
					if (isUnattestedApproved)
						attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), unattestedDocument);
					else
						attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), deprecatedUnattestedDocument);
				}
			}
			else
				attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), deprecatedUnattestedDocument);
		}

		@Override
		public void onXdsReset() {
		}

		@Override
		public void onXdsQuery() {
			// A query start marks the entry as loading and re-enables the buttons, so they are not
			// held disabled for the whole history query.
			attestionList.resetListEntryProgress(deprecatedUnattestedDocument.getUniqueId());			
			enableControlButtons(true);
		}

		@Override
		public void onXdsFailure(Throwable caught) {
			attestionList.resetListEntry(deprecatedUnattestedDocument.getUniqueId(), deprecatedUnattestedDocument);			
			enableControlButtons(true);
		}
    }
	
	/**
	 * Adds the next task to the current tab panel.
	 */
	private void initNextTask()
	{
		// Tasks are added automatically only while the shown status is "OPEN" and the last task
		// has no status successors. The new tab is created with the previous task kept selected.
		if (itemLabelWorkflowStatus != null && itemLabelWorkflowStatus.getItem() != null && itemLabelWorkflowStatus.getItem().equals("OPEN")){
			int intTabCount = getTaskTabCount();
			if (intTabCount != 0){
				Task objLastTask = (Task)taskTabPanel.getDeckPanel().getWidget(intTabCount - 1);
				if (objLastTask != null){
					boolean bolHasStatusSuccessors = objLastTask.hasTaskStatusSuccessors();
					if (!bolHasStatusSuccessors){
						List<TaskState> objTaskCandidateList = objLastTask.getTaskCandidateList();
						addTaskTab(objTaskCandidateList, true);
					}
				}
			}
		}
	}
	
	/**
	 * Default selection of data to edit in workflow.
	 * @param documentDto
	 */
	public void showWorkflowEdit(DocumentClientDto documentDto)
	{
		// Stored before the retrieve because the definition step, the filtering of documents
		// offered for referencing and the next submission all depend on them.
		this.documentDto = documentDto;
		this.thisDocumentUUID = documentDto.getUUID();
		XdwRetrieveRq request = new XdwRetrieveRq(patientDto, documentDto);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.LoadDocument_XDW));
		// Starts the load chain: the retrieve, then the definition query, then the tab rebuild.
		EhrRS_Xdw.Util.getInstance().retrieveWorkflowDocument(request, new EhrRpcWrapper(request, new EhrPortalCallback(new RetrieveWorkflowDocument())));
	}	
	
	class RetrieveWorkflowDocument implements AsyncCallback<XdwRetrieveRsp> 
	{
		/**
		 * The progress style goes on cell (0,0), which holds the title header when a header row
		 * was added and the status grid otherwise. onSuccess removes the style, but onFailure does
		 * not.
		 */
		public RetrieveWorkflowDocument()
		{
			// Show progress and hide the panels until the workflow is loaded
			getCellFormatter().setStyleName(0, 0, "progress");
			statusPanel.setVisible(false);
			controlGrid.setVisible(false);
			attestionList.setVisible(false);
		}
		
		public void onFailure(Throwable caught) 
		{
			documentDto = null;
			// Row 2 is the empty spacer row when a header was added and the task tab panel when it
			// was not.
			clearCell(2, 0);
		}

		public void onSuccess(XdwRetrieveRsp xdwRsp) 
		{
			getCellFormatter().removeStyleName(0, 0, "progress");
			workflow = xdwRsp.getWorkflow();
			
			// A retrieved workflow without an instance ID gets a fresh OID and sequence number 0.
			// Otherwise the prefix is stripped, so "urn:oid:1.2.3" becomes "1.2.3".
			if (workflow.getInstanceId() == null || workflow.getInstanceId().trim().length() == 0){
				globalVisitNumber = OIDFactory.getInstance().newOID();
				workflow.setInstanceId(globalVisitNumber);
				workflow.setDocumentSequenceNumber(0);
			}else{
				globalVisitNumber = workflow.getInstanceId();
				globalVisitNumber = globalVisitNumber.replace("urn:oid:", "");
			}
			
			// The next step of the chain needs the definition IDs referenced by the workflow.
			queryWorkflowDefinition(workflow.getDefinitionReferenceList());
		}
	}
	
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
		
		public void onFailure(Throwable caught) 
		{
			clearCell(2, 0);
		}

		public void onSuccess(XdwQRsp xdwQRsp) 
		{
			statusPanel.setVisible(true);
			controlGrid.setVisible(true);
			try{
				// Only the first returned definition is used. An empty list throws, which is shown
				// as an error and leaves the editor cleared.
				selectedWorkflowDefinition = xdwQRsp.getWorkflowDefinitionList().get(0);
				labelWorkflowTitle.setText(selectedWorkflowDefinition.getDescription());
				// true lets setWorkflow add the next task automatically once the tabs are rebuilt.
				setWorkflow(true);    
			}catch (Exception e){
				e.printStackTrace();
				new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
				
				clearData();
			}
		}
	}
	
	private void setWorkflow(boolean isInitNextTask) throws Exception
	{
		// The order matters. clearData nulls the status label and the pending status and leaves
		// only the "+" tab. The stored status then restores both, and only after that are the
		// tasks rebuilt, so the "+" state computed at the end sees the stored status.
		clearData();
		setInitWorkflowStatus(workflow.getStatus());
		setWorkflowParticipantData(workflow.getTaskList());
		setTasks(workflow.getTaskList(), isInitNextTask);
	}
	
	/**
	 * Clear data of panels and clear the tab panel.
	 */
	public void clearData()
	{
		// The buttons stay disabled and the report panels hidden until a task is selected or
		// changes status.
		itemLabelWorkflowStatus = null;
		workflowStatusSuccessor = null;
		removeTaskTabs();
		setEnabled(false, false);
	}
	
	/**
	 * Button and panel enabler.
	 * @param bolEnabled
	 */
	private void setEnabled(boolean bolEnabled, boolean isAttestion)
	{
		// The report panels change only for attestation tasks or when disabling. Enabling a task
		// that is not an attestation task leaves the search and list as they were.
		enableControlButtons(bolEnabled);
		
		if(isAttestion)
			resetReport(bolEnabled);
		else if(!bolEnabled)
		{
			resetReport(false);
		}
	}
	
	public void enableControlButtons(boolean isEnabled)
	{
		this.buttonSubmit.setEnabled(isEnabled);
		this.buttonReset.setEnabled(isEnabled);
	}
	
	private void resetReport(boolean isAttestion)
	{
		reportSearch.setVisible(false);
		reportList.setVisible(false);
		reportList.deselectListEntries();
		// The attestation list stays hidden when it has no result, no documents, or nothing left
		// after its filter. Otherwise it is visible only for attestation tasks.
		if (attestionList.getResult() == null || attestionList.getResult().getDocuments().size() == 0 || attestionList.getResult().getFilterDocuments().size() == 0)
			attestionList.setVisible(false);
		else{
			attestionList.setVisible(isAttestion);
		}
	}
	
	/**
	 * Set the values of workflow to db object.
	 * @return
	 */
	private Workflow getWorkflow() throws Exception
	{
		
		// Failures while collecting tabs are shown here and turned into a null return, so
		// submitWorkflowDocument stops without throwing.
		ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> objTaskList = null;
		try{
			objTaskList = getTasks();
		}catch (Exception e){
			new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
			return null;
		}
		
		// Validation shows a warning and returns false for a missing status or an empty task list.
		// getTaskEventForWorkflowEvent below relies on at least one task.
		boolean bolIsValid = isValidWorkflow(workflowStatusSuccessor, objTaskList);
		if (bolIsValid == false)
			return null;
	
		// A new workflow gets the definition reference, the pending status and a first event whose
		// previous status is the empty string.
		if (this.workflow == null){
			this.workflow = new Workflow();
			this.workflow.getDefinitionReferenceList().add(selectedWorkflowDefinition.getIdentifier());
			// Root workflow.
 			this.workflow.setStatus(workflowStatusSuccessor);

			// Workflow based timestamps and user data.
			TaskEvent objTaskEvent = getTaskEventForWorkflowEvent(objTaskList);
			WorkflowEvent objWorkflowEvent = addWorkflowEvent("", this.workflow.getStatus(), objTaskEvent);
			this.workflow.getDocumentHistoryList().add(objWorkflowEvent);
		}else if (!this.workflow.getStatus().equals(this.workflowStatusSuccessor)){
			// Add workflow event.
			TaskEvent objTaskEvent = getTaskEventForWorkflowEvent(objTaskList);
			// An existing workflow records an event only when its status actually changes. A
			// change from OPEN to CLOSED adds an event from OPEN to CLOSED and then sets CLOSED,
			// while resubmitting with the same status adds no event.
			WorkflowEvent objWorkflowEvent = addWorkflowEvent(this.workflow.getStatus(), this.workflowStatusSuccessor, objTaskEvent);
			this.workflow.getDocumentHistoryList().add(objWorkflowEvent);
			this.workflow.setStatus(this.workflowStatusSuccessor);
		}
		
		// The task list is always replaced with the tasks currently in the tabs.
		this.workflow.setTaskList(objTaskList);
		return this.workflow;
	}
	
	private TaskEvent getTaskEventForWorkflowEvent(ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks) throws Exception
	{
		// Uses the newest event of the last task. An empty event list throws, and that exception
		// reaches the submit button's handler.
		List<TaskEvent> objTaskEventList = (tasks.get(tasks.size() -1)).getTaskEventHistoryList();
		return objTaskEventList.get(objTaskEventList.size() -1);
	}
	
	private WorkflowEvent addWorkflowEvent(String strPreviousStatus, String strActualStatus, TaskEvent objTaskEvent) throws Exception
	{
		WorkflowEvent workflowEvent = new WorkflowEvent();
		workflowEvent.setPreviousStatus(strPreviousStatus);
		workflowEvent.setActualStatus(strActualStatus);
		SpiritUserClientDto loggedInUser = PortalMainPanel.getInstance().getUser(); 
		// The author is the logged-in user with their login organisation, stored in WorkflowUser's
		// string form. The event time comes from the client clock.
		WorkflowUser wu = new WorkflowUser(loggedInUser.getLoginOrganisation(), loggedInUser);
		workflowEvent.setAuthor(wu.toString());
		workflowEvent.setEventTime(new Date());
		// The event takes the task event's identifier and type, which ties the status change to
		// the task that caused it.
		workflowEvent.setIdentifier(objTaskEvent.getTaskIdentifier());
		workflowEvent.setTaskEventType(objTaskEvent.getEventType());

		return workflowEvent;
	}
	
	/**
	 * Validates the workflow appropriately to the current XDW definition.
	 * @param strWorkflowStatus
	 * @param objTaskList
	 * @throws Exception
	 */
	private boolean isValidWorkflow(String strWorkflowStatus, ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> objTaskList) throws Exception
	{
		
		if (strWorkflowStatus == null || strWorkflowStatus.equals("")){
			new SpiritMessagePopup(true).showWarning("message.workflow.select.status", null, language, direction);
			return false;
		}else if (objTaskList == null || objTaskList.size() <= 0){
			new SpiritMessagePopup(true).showWarning("message.workflow.add.task", null, language, direction);
			return false;
		}else
			return true;
	}
	
	/**
	 * Sets the tabs of the tab panel.
	 * @param tasks
	 * @param isInitNextTask
	 * @throws Exception
	 */
	private void setTasks(ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks, boolean isInitNextTask) throws Exception
	{
		// The tabs are cleared at once, and the rebuild waits for the task-type list box callback.
		removeTaskTabs();
		
		SpiritValueSetListBox comboTaskType = new SpiritValueSetListBox(CSDefinition.XDW, null, selectedWorkflowDefinition.getTaskTypeMap());
		comboTaskType.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
		{
			@Override
			public void onInitializationFinished(Collection<SpiritListBoxItem> taskTypeList) {
				try{
					addTasks(taskTypeList, tasks, isInitNextTask);					
				}catch (Exception e){
					e.printStackTrace();
					new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
				}
			}
		});
		comboTaskType.changeLanguage(selectedLanguageCode);
	}
	
	private void addTasks(Collection<SpiritListBoxItem> taskTypeList, ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks, boolean isInitNextTask) throws Exception
	{
		for (int i = 0; i < tasks.size(); i++){
			// Tasks are numbered from 1, and each task except the last gets true for the flag, so
			// 3 tasks give true, true, false.
			Task existingTask = new Task(basicConfiguration, portalConfiguration, selectedWorkflowDefinition, taskTypeList, tasks.get(i), 
										i + 1, organizations, users, i < (tasks.size() - 1), 
										authorization, this, this, this, searchResultListener);
			existingTask.addDocumentReferenceListener(this);
			existingTask.onLanguageChange(selectedLanguageCode, direction, language);
			Grid g = new Grid(1, 1);
			g.setWidget(0, 0, new Label(existingTask.getName()));
			taskTabPanel.insert(existingTask, g, getTaskTabCount());
		}
		
		// The last task is selected before a next task may be added.
		intSelectedTab = getTaskTabCount() - 1;		
		taskTabPanel.selectTab(intSelectedTab);
		if (isInitNextTask)
			initNextTask();
		
		// Runs last, so a CLOSED status disables the "+" tab only after the tasks are in place.
		setTaskCreationEnabled();
	}
	
	private int getTaskTabCount()
	{
		// Subtracts the trailing "+" tab, so 0 is returned when only "+" is present.
		return taskTabPanel.getTabBar().getTabCount() - 1;
	}
	
	private void removeTaskTabs()
	{
		// Removes every tab including "+", then adds "+" back so that it stays last.
		while (taskTabPanel.getTabBar().getTabCount() != 0){
			taskTabPanel.remove(0);
		}
		Grid g = new Grid(1 , 1);
		g.setWidget(0, 0, labelAddNewTab);
		taskTabPanel.add(new HTML(), g);
	}
	
	/**
	 * Collects the task objects of all task tabs.
	 * @return
	 * @throws Exception
	 */
	private ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> getTasks() throws Exception
	{
		ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> objTaskList = new ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task>();
		int intTabCount = getTaskTabCount();
		for (int intIndex = 0; intIndex < intTabCount; intIndex++){
			// Tasks whose getTask returns null are left out.
			Task objTaskTab = (Task)taskTabPanel.getDeckPanel().getWidget(intIndex);
			com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task objTask = objTaskTab.getTask();
			if (objTask != null)
				objTaskList.add(objTask);
		}		
		
		return objTaskList;
	}
	
	/**
	 * Updates the document reference in the selected task.
	 * @param document
	 */
	private void updateReferencedDocument(String previousDocumentUniqueID, DocumentClientDto document) 
	{
		// The unset value -1 is rejected with a warning, so any selected task accepts an updated
		// reference.
		if (intSelectedTab >= 0){
			try{
				Task objSelectedTask = (Task)taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
				objSelectedTask.updateReferencedDocument(previousDocumentUniqueID, document);					
			}catch (Exception e){
				e.printStackTrace();
				new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
			}
		}else{
			new SpiritMessagePopup(true).showWarning("message.workflow.reference.failed", null, language, direction);
		}
	}
		
	private void referenceSelectedDocuments(List<FolderClientDto> selectedFolders, List<DocumentClientDto> selectedDocuments)
	{
		try{
			// Adds the documents to the task at intSelectedTab, then removes the folders and
			// documents from the report list. The list is hidden once no document remains.
			Task objSelectedTask = (Task)taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
			
			objSelectedTask.addReferencedDocuments(selectedDocuments);
			this.reportList.removeFolders(selectedFolders);
			this.reportList.removeDocuments(selectedDocuments);
			
			if (reportList.getResult().getDocuments().size() == 0){
				reportList.setVisible(false);
			}
		}catch (Exception e){
			e.printStackTrace();
			new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
		}
	}
	
	/**
	 * Gets the selected folders.
	 * @return
	 */
	private List<FolderClientDto> getSelectedFolders()
	{
		List<ReportListFolderEntry> folderEntries = reportList.getSelectedFolderEntries();
		List<FolderClientDto> folderDtos = new ArrayList<FolderClientDto>();
		for(ReportListFolderEntry folderEntry : folderEntries)
		{
			folderDtos.add(folderEntry.getDto());
		}
		return folderDtos;
	}
	
	/**
	 * Checks which documents in the document list are selected and returns a list with the selected documents.
	 */
	private List<DocumentClientDto> getSelectedDocuments()
	{
		List<DocumentClientDto> documentDtoList = new ArrayList<DocumentClientDto>();
		
		List<ReportListFolderEntry> folders = reportList.getSelectedFolderEntries();
		List<ReportListDocumentEntry> documents = reportList.getSelectedDocumentEntries(false);
		
		// When nothing is checked, an info message is shown and an empty list is returned.
		if (folders.size() == 0 && documents.size() == 0){
			new SpiritMessagePopup(true).showInfo("message.workflow.select.document", language, direction);			
		}else{
			for (ReportListFolderEntry folder: folders)	{
				List<DocumentClientDto> documentChildList = new ArrayList<DocumentClientDto>();
				// For each folder, the documents gathered so far go to the resolver together with
				// the folder. The result is then expanded document by document into a new list,
				// which replaces the gathered list.
				documentDtoList = DocumentRelationResolver.resolveFolderDocuments(folder.getDto(), documentDtoList, this.attachmentLayout);
				if (documentDtoList != null)
				{	for(DocumentClientDto document: documentDtoList)
					{
						DocumentRelationResolver.resolveDocument(document, documentChildList, this.attachmentLayout);
					}
				}
				documentDtoList = documentChildList;
			}				
			for(ReportListDocumentEntry document : documents){
				// Only entries that are still selected are resolved and added.
				if (document.isListEntrySelected()){
					DocumentRelationResolver.resolveDocument(document.getDto(), documentDtoList, this.attachmentLayout);
				}
			}
		}
		
		return documentDtoList;
	} 

	private void submitWorkflowDocument() throws Exception
	{
		// null means validation failed, and a warning has already been shown.
		Workflow workflow = getWorkflow();
		if (workflow == null)
			return;
		
		// Normalizes the instance ID the same way as after a retrieve. A new workflow takes the
		// visit number chosen when its definition was selected.
		if (workflow.getInstanceId() == null || workflow.getInstanceId().trim().length() == 0){
			workflow.setInstanceId(globalVisitNumber);
			workflow.setDocumentSequenceNumber(0);
		}else{
			globalVisitNumber = workflow.getInstanceId();
			globalVisitNumber = globalVisitNumber.replace("urn:oid:", "");
		}
		
	    XdwSubmitRq request = new XdwSubmitRq(getPatientData(), workflow);
	    request.setIsEFASubmission(this.isEFASubmission);
		if (existingFolder != null)
			request.setFolder(existingFolder);
		// A loaded document is replaced. Otherwise a new workflow document is submitted.
		if (this.documentDto != null){
		    request.setParentWorkflowDocument(this.documentDto);
		    request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.ReplaceDocument_XDW));
		}else
			request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.SubmitDocument_XDW));
			
	    EhrRS_Xdw.Util.getInstance().submitWorkflowDocument(request, new EhrRpcWrapper(request, new EhrPortalCallback(new SubmitWorkflowDocument())));
	}

	class SubmitWorkflowDocument implements AsyncCallback<XdwSubmitRsp> 
	{
		public SubmitWorkflowDocument()
		{
		    // The "+" tab is the last tab, at tab count minus 1.
		    enableControlButtons(false);
		    // The "+" tab is disabled while the submission is in flight and re-enabled on both
		    // success and failure, unless the workflow is closed.
		    taskTabPanel.getTabBar().setTabEnabled(taskTabPanel.getTabBar().getTabCount() - 1, false);
		}
		
		public void onFailure(Throwable caught) 
		{
			enableControlButtons(true);
		    setTaskCreationEnabled();
		}

		public void onSuccess(XdwSubmitRsp xdwSubRsp) 
		{			
			PortalMainPanel.getInstance().setSelectedPatient(patientDto, -1, -1, true, null);
			enableControlButtons(true);
		    setTaskCreationEnabled();
			
			// The detail text stays empty when the response has no detail or no success list.
			StringBuffer detail = new StringBuffer();
		    if(xdwSubRsp.getResponseDetail()!=null)
		    {
		        List<String> details = xdwSubRsp.getResponseDetail().getListSuccess();
		        if(details != null)
		        {
		            // At most two detail entries are shown, separated by a rule. Any further entries
		            // are not shown.
		            if (details.size() >= 1)
		            	detail = detail.append(details.get(0));
		            if(details.size() >= 2)
		            {
		                detail.append("\n\n--------------------------------------------------------------------------\n\n");
		                detail = detail.append(details.get(1));
		            }

		        }
		    }
	    	new SpiritMessagePopup(true).showInfo("report.create.document.success", detail.toString(), language, direction);
	    	
	    	// The returned metadata becomes the document that the next submission replaces, so
	    	// later submissions replace it instead of creating another one.
	    	WorkflowEdit.this.documentDto = xdwSubRsp.getWorkflowMetadata();
	    	WorkflowEdit.this.workflow = xdwSubRsp.getWorkflow();
			WorkflowEdit.this.thisDocumentUUID = WorkflowEdit.this.documentDto.getUUID();
			
	    	try{
				// Rebuilds the tabs from the returned workflow without adding a next task.
				WorkflowEdit.this.setWorkflow(false);
			}catch (Exception e){
				e.printStackTrace();
				new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
			}
		}
	}

	/**
	 * Enables the controls of workflow edit. Creates the first task of selected workflow.
	 */
	public void onWorkflowDefinitionChange(WorkflowDefinition workflowDefinition) 
	{
		// A null definition leaves the editor unchanged.
		if ( workflowDefinition == null )	{
			return;
		}
	
		selectedWorkflowDefinition = workflowDefinition;
		labelWorkflowTitle.setText(selectedWorkflowDefinition.getDescription());
		// Clears the loaded workflow and document, so the next submission creates a new document.
		// The empty pending status would fail validation until setInitWorkflowStatus sets the
		// definition's initial status below.
		workflow = null;
		documentDto = null;
		workflowStatusSuccessor = "";
		// Each newly chosen definition starts a new visit number.
		this.globalVisitNumber = OIDFactory.getInstance().newOID();

		clearData();
		reportList.deselectListEntries();
		try{
			List<TaskState> objTaskCandidateList = new ArrayList<TaskState>();
			objTaskCandidateList.add(selectedWorkflowDefinition.getInitTask());
			addTaskTab(objTaskCandidateList, false); 
			setInitWorkflowStatus(selectedWorkflowDefinition.getInitWorkflowStatus());			
		}catch (Exception e){
			e.printStackTrace();
			new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
		}
	}
			
	/**
	 * Sets the status of the changed task and renews the caption of the selected tab.
	 */
	public void onTaskTypeChange(Task taskInstance, String taskType) 
	{	
		try{
			// The tab is removed and inserted again at the same index to refresh its caption. If
			// removal fails, the old caption stays.
			taskInstance.setTaskStatus(taskType);
			
			// The widget is looked up by intSelectedTab, so the changed task is expected to be the
			// selected one.
			Widget w = taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
			if(taskTabPanel.remove(w))
			{
				Grid g = new Grid(1, 1);
				g.setWidget(0, 0, new Label(taskInstance.getName()));
				taskTabPanel.insert(w, g, intSelectedTab);
				taskTabPanel.selectTab(intSelectedTab);			
			}
			
			if(taskInstance.getType().toLowerCase().contains("attest"))
				initAttestionList(taskInstance);
		}catch (Exception e){
			e.printStackTrace();
			new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
		}
	}
	
	public void onTaskStatusChange(Task taskInstance, TaskDefinition objTaskDefinition, List<Code> classCodeItems)
	{
		try{
			// Any status change makes the task editable.
			setEnabled(true, taskInstance.getType().toLowerCase().contains("attest"));
			
			List<String> objStatusList = objTaskDefinition.getWorkflowStatusList();
			// Exactly one allowed status is applied directly as a read-only label. Zero or several
			// give a combo box that starts with a blank entry, offers only the allowed codes, and
			// is preselected with the current pending status.
			if (objStatusList != null && objStatusList.size() == 1){
				workflowStatusSuccessor = objStatusList.get(0);
				if (listBoxWorkflowStatus != null){
					boolean isKnownStatus = listBoxWorkflowStatus.setSelectedValue(workflowStatusSuccessor);
					String strStatusCode = workflowStatusSuccessor;
					// A code that the value set does not know is shown as the raw code.
					String strStatusLabel = isKnownStatus ? listBoxWorkflowStatus.getSelectedLabel() : workflowStatusSuccessor;
					this.itemLabelWorkflowStatus = new SpiritItemLabel(strStatusLabel, strStatusCode);
					itemLabelWorkflowStatus.setStyleName("label_normal");
					statusPanel.setWidget(0, 1, itemLabelWorkflowStatus);
				}
			}else{
				final SpiritValueSetListBox comboWorkflowStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.WorkflowStatus);
				comboWorkflowStatus.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
				{
					@Override
					public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
						List<SpiritListBoxItem> filteredItems = new ArrayList<SpiritListBoxItem>();
						// Choosing the blank first entry sets the pending status to the empty
						// string, which validation rejects.
						filteredItems.add(new SpiritListBoxItem("", "", null));
						if (items != null){
							for (SpiritListBoxItem item : items){
								for (String objStatus : objStatusList){
									// The offered items keep the order of the value set, not the
									// order of the allowed list.
									if (item.getValue().equals(objStatus)){
										filteredItems.add(item);
									}
								}
							}
						}
						comboWorkflowStatus.initListBox(filteredItems);
						comboWorkflowStatus.setSelectedValue(workflowStatusSuccessor);
					}
				});
				comboWorkflowStatus.changeLanguage(selectedLanguageCode);
				comboWorkflowStatus.setWidth("200px");
				comboWorkflowStatus.addChangeHandler(new ChangeHandler()
				{
					public void onChange(ChangeEvent event)
					{
						workflowStatusSuccessor = comboWorkflowStatus.getSelectedValue();
						// Picking CLOSED disables the "+" tab right away.
						setTaskCreationEnabled();
					}
				});
				statusPanel.setWidget(0, 1, comboWorkflowStatus);
				// A null label means initNextTask adds no tasks automatically while a status still
				// has to be chosen.
				itemLabelWorkflowStatus = null;
			}

			// Each status change also queries patient documents that are then filtered to the
			// task's class codes.
			searchDocuments(classCodeItems);
		}catch (Exception e){
			e.printStackTrace();
			new SpiritMessagePopup(true).showWarning(e.getMessage(), null, language, direction);
		}
	}
	
	/**
	 * Add new task tab if needed.
	 */
	public void onTaskNextInit()
	{
		initNextTask(); 
	}
	
	/**
	 * Visibility change of the report list.
	 */
	public void onTaskReportList(boolean isVisible)
	{
		reportList.setVisible(isVisible);
	}

	/**
	 * Runs the report search with the given filter. 
	 */
	public void onTaskReportSearch(SearchFilter searchFilter)
	{
		reportSearch.resetSearchFilter();
		reportSearch.setSearchFilter(searchFilter);
		reportSearch.searchReport(true, true);
		reportList.filterDocuments(null);
	}
	
	/**
	 * Shows the report insert page.
	 */
	public void onTaskReportInsert()
	{
		PortalMainPanel.getInstance().showReportInsert(this);
	}
	
	/**
	 * Show the form filler frame.
	 */
	public void onTaskReportCreate()
	{
		PortalMainPanel.getInstance().showFormFiller(null, null, this);
	}
	
	@Override
	public void onDocumentReferenceRemove(ArrayList<WorkflowAttachment> workflowAttachments) throws Exception
	{
		// Removed references go back into the selectable report list, which is shown again.
		List<DocumentClientDto> dtoList = new ArrayList<DocumentClientDto>();
		for (WorkflowAttachment attachment : workflowAttachments)
			dtoList.add(attachment.getDocument());
		
		reportList.addDocuments(dtoList);
		reportList.setVisible(true);
	}
	
	/**
	 * Enables the task add tab, or disables and hides it when the workflow is closed.
	 */
	private void setTaskCreationEnabled()
	{
		// When the workflow is CLOSED the trailing "+" tab is disabled and its label hidden so that
		// no more tasks can be added. Otherwise it is re-enabled after being disabled during submission.
		boolean isClosed = workflowStatusSuccessor != null && workflowStatusSuccessor.equals("CLOSED");
		taskTabPanel.getTabBar().setTabEnabled(taskTabPanel.getTabBar().getTabCount() - 1, !isClosed);
		labelAddNewTab.setVisible(!isClosed);
	}
	
	/**
	 * Sets the given status of the workflow to status panel.
	 * @param strStatus
	 * @throws Exception
	 */
	private void setInitWorkflowStatus(String strStatus) throws Exception
	{
		// Sets both the pending status and the read-only label. The localized label is used when
		// the value set knows the code, and the raw code otherwise.
		workflowStatusSuccessor = strStatus;
		if (listBoxWorkflowStatus != null && listBoxWorkflowStatus.setSelectedValue(strStatus)){
			this.itemLabelWorkflowStatus = new SpiritItemLabel(listBoxWorkflowStatus.getSelectedLabel(), strStatus);
			itemLabelWorkflowStatus.setStyleName("label_normal");
		}else{
			this.itemLabelWorkflowStatus = new SpiritItemLabel(strStatus, strStatus);
			itemLabelWorkflowStatus.setStyleName("label_normal");
		}
		statusPanel.setWidget(0, 1, itemLabelWorkflowStatus);
	}
	
	private void setWorkflowParticipantData(ArrayList<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks)
	{
		if(tasks == null || tasks.size() == 0)
			return;
		
		// The creator and creation date come from the first task, and the last editor and edit
		// time from the last task. A missing value leaves the label text as it was.
		com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task firstTask = tasks.get(0);
		com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task lastTask = tasks.get(tasks.size()-1);
		
		if(firstTask!=null && firstTask.getCreatedBy()!=null && firstTask.getCreatedBy().getPerson()!=null)
			this.labelDataWorkflowCreator.setText(new SpiritUserClientDto(firstTask.getCreatedBy().getPerson()).getStringFormat());	
		if(firstTask!=null && firstTask.getCreatedTime() != null)
			this.labelDataWorkflowCreationDate.setText(EhrDateTimeFormater.formatDateWithTimeZone(firstTask.getCreatedTime()));
		if(lastTask.getLastModifiedBy() != null && lastTask.getLastModifiedBy().getPerson() != null)
			this.labelDataWorkflowLastEditor.setText(new SpiritUserClientDto(lastTask.getLastModifiedBy().getPerson()).getStringFormat());
		if(lastTask != null && lastTask.getLastModifiedTime() != null)
			this.labelDataWorkflowLastEditDate.setText(EhrDateTimeFormater.formatDateWithTimeZone(lastTask.getLastModifiedTime()));
	}
	
	/**
	 * Run the XDS query to results for a patient.
	 * @param classCodeItems
	 */
	private void searchDocuments(List<Code> classCodeItems)
	{
		XdsQArgsDocument arguments = new XdsQArgsDocument();
		// Only approved documents are queried for the patient's PID, so getPatientData must return
		// a patient here.
		arguments.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getPatientData().getPid(), arguments); 
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments_ToReferenceToXDW));
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsQuery(classCodeItems))));
	}
	
	/**
	 * Feeds the patient's documents for referencing into the report list and attaches that list to
	 * the selected task.
	 */
	public class XdsQuery implements AsyncCallback<EhrXdsQRsp> 
    {
		private List<Code> classCodeItems = null;
    	
    	public XdsQuery(List<Code> classCodeItems)
    	{
    		this.classCodeItems = classCodeItems;
    		// The report list enters its loading state when the query is sent.
    		reportList.onXdsQuery();
    	}
    	
		public void onFailure(Throwable caught)
		{
			reportList.onXdsFailure(caught);
		}
		
		public void onSuccess(EhrXdsQRsp resp)
		{
			if (resp == null)
				reportList.onXdsReset();
			else
			{
				PatientContentClientDto patientContent = resp.getResponseData();
				// Documents already referenced and the edited document are removed before display.
				patientContent = filterAlreadyReferencedDocumentUUIDs(resp.getResponseData());
				reportList.onXdsResult(patientContent, resp.getPartialErros());
				List<ReportListDocumentEntry> filteredDocuments = null;
				if(this.classCodeItems != null && this.classCodeItems.size() != 0)
				{
					// Class code display names are joined with "||" and the trailing separator is
					// dropped, so "A" and "B" give "A||B||" and then "A||B".
					StringBuffer buffer = new StringBuffer();
					for(Code classCodeItem : this.classCodeItems)
					{
						buffer.append(classCodeItem.getDisplay());
						buffer.append("||");
					}
					String classCodeFilter = buffer.toString();
					classCodeFilter = classCodeFilter.substring(0, classCodeFilter.length() - 2);
					filteredDocuments = reportList.filterDocuments(classCodeFilter);
				}
				try
				{	
					// With no documents left, the selected task gets a null list.
					if (patientContent.getDocuments() == null || patientContent.getDocuments().size() == 0){
						int intSelectedTab = taskTabPanel.getTabBar().getSelectedTab();
						Task objSelectedTask = (Task)taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
						objSelectedTask.addReportList(null);
					}else{
						// Check portal configuration setting, if we are allowed to really display and stylize the documents to be referenced.
						if(WorkflowEdit.this.portalConfiguration.getBooleanValue(new String[]{"Document Insert", "Workflow Creator"}, "DisplayToReference"))
							reportList.setVisible(true);
						// The list is shown only when the DisplayToReference flag is set, and
						// hidden again when the class-code filter left no entries.
						if(filteredDocuments!=null && filteredDocuments.size()==0)
							reportList.setVisible(false);
						
						int intSelectedTab = taskTabPanel.getTabBar().getSelectedTab();
						Task objSelectedTask = (Task)taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
						objSelectedTask.addReportList(reportList);
					}
				}
				catch(Exception e)
				{
					// Configuration and cast errors are only printed, and the task then gets no
					// list.
					e.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * Removes the already referenced documents from the patient content. If filtering of referenced documents is
	 * disabled by configuration, only the current document is removed.
	 */
	private PatientContentClientDto filterAlreadyReferencedDocumentUUIDs(PatientContentClientDto patientContent)
	{
		// Filters the list returned by getDocuments and returns the same content object.
		List<DocumentClientDto> documents = patientContent.getDocuments();
		if (documents == null)
			return patientContent;
		
		try {
			// With the WorkflowFilterReferenced flag off, only the entry whose UUID matches the
			// edited document is removed.
			if(!this.portalConfiguration.getBooleanValue(new String[]{"Document Insert", "Workflow Creator"}, "WorkflowFilterReferenced"))
			{
				// Remove actual document if listed in any case.
				DocumentClientDto actualDocument = null;
				for (DocumentClientDto document : documents){
					if (document.getUUID().equals(this.thisDocumentUUID))
						actualDocument = document;
				}
				if (actualDocument != null)
					documents.remove(actualDocument);
				return patientContent;
			}
		} catch (ConfigurationException e) {
			// If the flag cannot be read, the full filtering below runs.
			e.printStackTrace();
		}
		// get list of referenced document UUIDs
		List<String> referencedDocumentUUIDs = getAlreadyReferencedDocumentUUIDs();
		// check all documents from patient content if they are contained in the already referenced doc UUIDs list 
		List<DocumentClientDto> removeEntries = new ArrayList<DocumentClientDto>();
		// Matches are collected first and removed afterwards, because removing from a list while a
		// for-each loop iterates it throws ConcurrentModificationException.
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
	 * Works from the references in the task tabs, plus the stored workflow, that is the last one
	 * loaded or submitted, and the edited document itself. Without a workflow only the tab
	 * references are included.
	 */
	private List<String> getAlreadyReferencedDocumentUUIDs()
	{
		List<String> alreadyReferencedUUIDs = new ArrayList<String>();
		for (WorkflowAttachment referenced : getReferencedDocuments())
		{
			if (referenced.getDocument() != null)
				alreadyReferencedUUIDs.add(referenced.getDocument().getUUID());
		}
		
		// Check for null.
		if(this.workflow == null){
			return alreadyReferencedUUIDs;
		}
		
		// The edited document and every input and output of the stored tasks are added. Duplicates
		// with the tab references make no difference, because the list is only used for matching.
		if (this.thisDocumentUUID != null)
			alreadyReferencedUUIDs.add(this.thisDocumentUUID);
		
		List<com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task> tasks = workflow.getTaskList();
		for(com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task : tasks)
		{
			List<WorkflowAttachment> input = task.getInputList();
			for(WorkflowAttachment in : input)
			{
				alreadyReferencedUUIDs.add(in.getDocument().getUUID());
			}
			List<WorkflowAttachment> output = task.getOutputList();
			for(WorkflowAttachment out : output)
			{
				alreadyReferencedUUIDs.add(out.getDocument().getUUID());
			}
		}
		return alreadyReferencedUUIDs;
	}

	private List<WorkflowAttachment> getReferencedDocuments()
	{
		List<WorkflowAttachment> referencedDocuments = new ArrayList<WorkflowAttachment>();
		int taskTabCount = getTaskTabCount();
		for (int i = 0; i < taskTabCount; i++){
			Task task = (Task)taskTabPanel.getDeckPanel().getWidget(i);
			// Inputs and outputs of every task tab are both gathered.
			List<WorkflowAttachment> input = task.getInputDocumentReference().getReferencedDocuments();
			for (WorkflowAttachment in : input)
			{
				referencedDocuments.add(in);
			}
			List<WorkflowAttachment> output = task.getOutputDocumentReference().getReferencedDocuments();
			for (WorkflowAttachment out : output)
			{
				referencedDocuments.add(out);
			}		
		}
		
		return referencedDocuments;
	}
	
	@Override
	public void onXdsQuery() 
	{
		// Results appear in the report list, so the search form is hidden while the query runs.
		reportSearch.setVisible(false);
		reportList.setVisible(true);
		reportList.onXdsQuery();
	}

	@Override
	public void onXdsResult(PatientContentClientDto patientContent, ArrayList<XdsQPartialError> partialErrors) {
		// Applies the same filtering as task-triggered searches.
		patientContent = filterAlreadyReferencedDocumentUUIDs(patientContent);
		reportList.onXdsResult(patientContent, partialErrors);
	}

	@Override
	public void onXdsFailure(Throwable caught) 
	{
		// On failure the search form is shown again and the list hidden.
		reportSearch.setVisible(true);
		reportList.setVisible(false);
	}

	@Override
	public void onXdsReset()
	{
		
	}
	
	// ReportListActionListener
	@Override
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
		// Opens the detail view read-only for the entry's document and folder.
		PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), false, null);
	}

	@Override
	public void onReportListEditWorkflowSelection(
			ReportListDocumentEntry listEntry) {
		
	}

	@Override
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) 
	{		
	}
	
	@Override
	public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto(), false);
	}

	public void onEFAFolderDetailSelection(ReportListFolderEntry listEntry) 
	{
		PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto(), false);
	}

	@Override
	public void onReportListHistorySelection(DocumentClientDto documentDto) 
	{	
	}

	@Override
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) 
	{
		// Checking any entry references all currently checked folders and documents into the
		// selected task in one step.
		referenceSelectedDocuments(getSelectedFolders(), getSelectedDocuments());
		return true;
	}

	@Override
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {
	}

	@Override
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) 
	{
		referenceSelectedDocuments(getSelectedFolders(), getSelectedDocuments());
		return true;
	}

	@Override
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) {
	}
	@Override
	public void onDragDocumentToFolder(SpiritDragObject drag_source,
			DocumentClientDto document, FolderClientDto folder) {
		
	}

	@Override
	public void onDragDocumentToDocument(SpiritDragObject drag_source,
			DocumentClientDto source, DocumentClientDto target, String relation) {
		
	}
	
	@Override
	public void onReportView(DocumentClientDto documentDto)
	{	
		// Any shown search result is cleared with a null result. The report then opens with the
		// attachment layout and without submission listeners.
		if (searchResultListener != null)
			searchResultListener.onResult(null);
		PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument), attachmentLayout, null, null);
	}

	@Override
	public void onReportView(ReportListDocumentEntry listEntry) {
		onReportView(listEntry.getDto());
	}

    @Override
	public void onAuthorizationLoad(Authorization authorization) {
		// Stored for tasks created later. The attestation list receives it directly, and its
		// export is hidden again afterwards.
		this.authorization = authorization;
		
		if (attestionList != null){
			attestionList.onAuthorizationLoad(authorization);
			attestionList.setDocumentExportVisible(false);
		}
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// The stored values are used by later popups, list boxes and new tasks, and every existing
		// task tab is updated here too.
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		changeLanguage(language);
		listBoxWorkflowStatus.changeLanguage(selectedLanguageCode);
		reportSearch.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		reportList.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		attestionList.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		attestionList.setTitle(language.getString("report.unattested"));
		int taskTabCount = getTaskTabCount();
		for (int i = 0; i < taskTabCount; i++){
			Task t = (Task)taskTabPanel.getDeckPanel().getWidget(i);
			t.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		}	
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Propagates to the same components as the initial language event, but through each
		// component's change method.
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		changeLanguage(language);
		listBoxWorkflowStatus.changeLanguage(selectedLanguageCode);
		reportSearch.onLanguageChange(selectedLanguageCode, direction, language);
		reportList.onLanguageChange(selectedLanguageCode, direction, language);
		attestionList.onLanguageChange(selectedLanguageCode, direction, language);
		attestionList.setTitle(language.getString("report.unattested"));
		int taskTabCount = getTaskTabCount();
		for (int i = 0; i < taskTabCount; i++){
			Task t = (Task)taskTabPanel.getDeckPanel().getWidget(i);
			t.onLanguageChange(selectedLanguageCode, direction, language);
		}	
	}
	
	private void changeLanguage(LanguageProperties language)
	{
		labelWorkflowStatus.setText(language.getString("workflow.status"));
		this.labelAddNewTab.setTooltipText(language.getString("workflow.add.new.task"));
		buttonSubmit.setText(language.getString("workflow.document.submit"));
		buttonReset.setText(language.getString("workflow.document.reset"));
	}
	
	/**
	 * IDs stored by storeUniqueID for a submitted form. updateReferencedForm clears
	 * documentUniqueID once its query is sent, so a later submission without new IDs falls back to
	 * a fresh search.
	 */
	private String previousDocumentUniqueID = null;
	private String documentUniqueID = null;
	public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID)
	{
		this.previousDocumentUniqueID = previousDocumentUniqueID;
		this.documentUniqueID = documentUniqueID;
	}
	
	public void onFormSubmission() 
	{
		navigateToWorkflowAfterSubmission();
		// A new unique ID queries that document and replaces or adds the reference. Without one,
		// the patient documents are searched again with no class-code filter.
		if (this.documentUniqueID != null && this.documentUniqueID.length() != 0)
			updateReferencedForm(this.previousDocumentUniqueID, new String[]{this.documentUniqueID});
		else
			this.searchDocuments(null); // with null the filtering should be disabled
	}

	public void onFormSubmissionCancel() 
	{
		navigateToWorkflowAfterSubmission();
	}
	
	public String getGlobalVisitNumber()
	{
		return this.globalVisitNumber;
	}

	public void onReportSubmission(List<String> documentUniqueID)
	{
		navigateToWorkflowAfterSubmission();
		// Every returned unique ID is queried at once, and without a previous ID the results are
		// added as new references.
		if (documentUniqueID != null && documentUniqueID.size() != 0)
			updateReferencedForm(null, documentUniqueID.toArray(new String[0]));
		else
			searchDocuments(null); // with null the filtering should be disabled
	}
	
	public void onReportUpdate(boolean isInProgress) 
	{
	}
	
	public void onReportUpdate(String previousDocumentUniqueID, String documentUniqueID) 
	{
		navigateToWorkflowAfterSubmission();
		// A non-empty new ID replaces the reference to the previous document. Otherwise the
		// documents are searched again.
		if (documentUniqueID != null && documentUniqueID.length() != 0)
		{
			updateReferencedForm(previousDocumentUniqueID, new String[]{documentUniqueID});
		}
		else
			searchDocuments(null); // with null the filtering should be disabled
	}

	@Override
	public void onReportSubmissionCancel()
	{
		navigateToWorkflowAfterSubmission();
	}
	
	/**
	 * Queries the documents by unique ID. The callback then either replaces the reference to the
	 * previous document or adds the returned documents to the selected task.
	 */
	private void updateReferencedForm(String previousDocumentUniqueID, String[] documentUniqueID)
	{
		XdsQArgsDocumentByUid findDocument = new XdsQArgsDocumentByUid();
		findDocument.setUniqueIds(documentUniqueID);
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getPatientData().getPid(), findDocument);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsReferencedDocumentQuery(previousDocumentUniqueID))));
		this.documentUniqueID = null;
	}
	
	private class XdsReferencedDocumentQuery implements AsyncCallback<EhrXdsQRsp> 
	{
		private String previousDocumentUniqueID = null;
		
		public XdsReferencedDocumentQuery(String previousDocumentUniqueID)
		{
			this.previousDocumentUniqueID = previousDocumentUniqueID;
			// Shows progress on the selected task and disables the buttons until the query ends.
			enableDocumentProgress(true);
			enableControlButtons(false);
		}
		
			public void onFailure(Throwable caught)
		{
			enableDocumentProgress(false);
            enableControlButtons(true);
		}
		
		public void onSuccess(EhrXdsQRsp resp)
		{
			enableDocumentProgress(false);
			enableControlButtons(true);
			
			if (resp == null)
				return;
			PatientContentClientDto patientContent = resp.getResponseData();
			if (patientContent == null)
				return;
			if (patientContent.getDocuments() == null || patientContent.getDocuments().size() == 0)
				return;
			// With a previous ID, only the first returned document replaces that reference.
			// Otherwise all returned documents are added to the selected task.
			if(this.previousDocumentUniqueID != null)
				updateReferencedDocument(this.previousDocumentUniqueID, patientContent.getDocuments().get(0));
			else
			{
				referenceSelectedDocuments(null, patientContent.getDocuments());
			}
		}
    }	
	
	private void updateAttestionForm(String previousDocumentUniqueID, String documentUniqueID)
	{
		// Without a previous ID no attested version needs to replace an entry, so no query is
		// sent.
		if(previousDocumentUniqueID==null)
			return;
		XdsQArgsDocumentByUid findDocument = new XdsQArgsDocumentByUid();
		findDocument.setUniqueIds(new String[]{documentUniqueID});
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getPatientData().getPid(), findDocument);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsAttestedDocumentQuery(previousDocumentUniqueID))));
		this.documentUniqueID = null;
	}

	private class XdsAttestedDocumentQuery implements AsyncCallback<EhrXdsQRsp> 
	{
		private String previousDocumentUniqueID = null;
		
		public XdsAttestedDocumentQuery(String previousDocumentUniqueID)
		{
			this.previousDocumentUniqueID = previousDocumentUniqueID;
			// The superseded entry shows progress until the new version replaces it.
			attestionList.resetListEntryProgress(previousDocumentUniqueID);
			enableControlButtons(false);
		}
		
		public void onFailure(Throwable caught)
		{
			enableControlButtons(true);
		}
		
		public void onSuccess(EhrXdsQRsp resp)
		{
			enableControlButtons(true);
			if (resp == null)
				return;
			PatientContentClientDto patientContent = resp.getResponseData();
			if (patientContent == null)
				return;
			if (patientContent.getDocuments() == null || patientContent.getDocuments().size() == 0)
				return;
			// The first returned document takes the place of the superseded entry.
			attestionList.resetListEntry(this.previousDocumentUniqueID, patientContent.getDocuments().get(0));
		}
    }	
	
	/**
	 * Enable or disable document progress for selected task.
	 * @param enableDocumentProgress
	 */
	private void enableDocumentProgress(boolean enableDocumentProgress){
		// Works on the task at intSelectedTab.
		Task objSelectedTask = (Task)taskTabPanel.getDeckPanel().getWidget(intSelectedTab);
		if (objSelectedTask!=null)
			objSelectedTask.enableDocumentProgress(enableDocumentProgress);				
	}
	
}
