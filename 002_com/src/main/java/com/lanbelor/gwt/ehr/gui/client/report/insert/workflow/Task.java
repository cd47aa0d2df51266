/*
 * Shows one workflow task as a three-row GWT grid and turns the user's edits back into a workflow
 * task object. The rows hold status information with to-do hints and status buttons, the editable
 * task fields with stakeholder and recipient selectors, and the input/output document reference
 * lists. One constructor loads an existing task read-only and the other starts a new task from
 * candidate states; both build the widgets through initUI first, because the status button panel
 * is placed into the navigation grid that initUI creates. Clicking a status button switches to
 * edit mode, loads the task definition for the chosen type and status, and seeds the list of
 * required document class codes, which document adds, drops and removals keep in step. getTask
 * then validates the edits, stamps owner and times, and appends a task event to the history.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.TaskDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskEvent;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.ReportDocumentContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObjectWrapper;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropControlListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObjectListener;
import com.lanbelor.gwt.gui.client.widget.label.SpiritItemLabel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritClickListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipToggleButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** The task shows the state of a workflow, used in the workflow document insert form. */

public class Task extends Grid implements LanguageChangeListener, SpiritClickListener, DocumentReferenceListener
{
	//*************************************************************************************************
	// Data
	//*************************************************************************************************
	private WorkflowDefinition workflowDefinition                               = null;
    /**
     * The loaded task. It is null for a task created from candidates until getTask builds it in
     * edit mode, and the validation helpers reset it to null whenever a check fails.
     */
    private com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task                              = null;
	/**
	 * Position of this task in the workflow; addTaskEvent multiplies it by ten to form event
	 * identifiers.
	 */
	private int intTaskNumber                                                   = -1;
    /**
     * Definition that drives the status buttons, reference types and required class codes. onClick
     * replaces it with the definition for the chosen type and status; for a new task with several
     * candidates it stays null until then.
     */
    private TaskDefinition taskDefinition                                       = null;
    private Authorization authorization                                         = null;
	/**
	 * Candidate states offered for a new task. It is null for a task loaded through the first
	 * constructor, which makes the type-based status panel come out empty.
	 */
	private List<TaskState> taskCandidateList                                       = null;
	/**
	 * Required document class codes still missing. It is null until onClick calls
	 * setRequiredDocumentList, then shrinks as matching documents are added and grows again when
	 * they are removed.
	 */
	private List<Code> requiredDocumentList                                   = null;
    /**
     * Once set, it blocks edit mode, the drag-and-drop controller and the status buttons.
     */
    private boolean bolFinalState                                               = false;
	/**
	 * Becomes true after a status button click; it gates getTask's build path, updateTaskToDo and
	 * the adding of documents.
	 */
	private boolean bolEditMode                                                 = false;
    
    // Labels
    private Label labelActualOwner                                              = null;
    private Label labelLastModified                                             = null;
    private Label labelStatus                                                   = null;
    private Label labelTask                                                     = null;
    private Label labelPriority                                                 = null;
    private Label labelDescription                                              = null;
    
    // Edit - Default Mode
    private boolean isDescriptionMandatory = true;
    private Label actualOwner                                                   = null;
    private Label lastModified                                                  = null;
    /**
     * The label's item holds the raw status code, set when the status value set has loaded;
     * getTask passes that item to addTaskEvent as the predecessor status.
     */
    private SpiritItemLabel taskStatus                                                    = null;
    
    // Edit - Edit Mode
    private SpiritListBox listBoxTaskType                                               = null;
    private SpiritValueSetListBox listBoxPriority                                         = null;
    private SpiritValueSetListBox listBoxTaskStatus                                     = null;
    private TextArea description                                                = null;
    private WorkflowUserSelector selectorTaskStakeholder                                = null;
    private WorkflowUserSelector selectorNotificationRecipient                          = null;
    
    // UI
    private Grid navigationGrid                                                 = null;
    private Grid gridTaskDescription                                            = null;
    private HTML htmlTaskDescription                                            = null;
    private Grid taskStatusButtonPanel                                              = null;
    private Grid documentGrid                                                   = null;
    /**
     * Stays null for a task in final state, which leaves the document grids without drop targets
     * and passes no controller to the document entries.
     */
    private SpiritDragDropController ddControler = null;
    
    // Layout
    private ReportListEntryLayout layout                                       = null;
    private ReportListEntryLayout disableLayout                                       = null;
    
    // Documents
    private WorkflowDocumentReference inputDocumentGrid                            = null;
    private WorkflowDocumentReference outputDocumentGrid                           = null;
    
    // Listener
    private WorkflowTaskListener taskListener                                   = null;
    
    //Language
    private HasDirection.Direction direction                                    = null;
	private LanguageProperties language                                         = null;
	//
	// End of class data
	//*************************************************************************************************

	
    
    
    
	//*************************************************************************************************
	// Constructor
	//*************************************************************************************************
	/** Constructor - used to set the predecessor of the task.
	  * 
	  * @throws Exception */
	public Task(BasicConfiguration basicConfiguration, Configuration portalConfiguration, WorkflowDefinition workflowDefinition, Collection<SpiritListBoxItem> taskTypeList, com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task, int intTaskNumber, 
	        SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, boolean bolHasSuccessorTask, //is task successor available 
	        Authorization authorization, WorkflowTaskListener taskListener, ReportSubmissionListener reportListener, FormSubmissionListener formListener,ReportSearchResultListener searchResultListener) throws Exception
	{
	    // Three rows and one column: navigation/info, task fields and documents, each filled by
	    // initUI.
	    super(3, 1); //dimension of task
		
	    this.task = task;
	    this.intTaskNumber = intTaskNumber;
	    this.workflowDefinition = workflowDefinition;
	    // The definition is looked up by the task's stored state, so the status successors and
	    // final-state checks match the loaded task.
	    this.taskDefinition = workflowDefinition.getTaskDefinition(task.getTaskState());
	    this.authorization = authorization;
	    this.taskListener = taskListener;
	    
        // Only entries whose value equals the task's own type are kept; the placeholder below is
        // prepended only if more than one entry matches.
        List<SpiritListBoxItem> objTaskTypeList = new ArrayList<SpiritListBoxItem>();
	    if(taskTypeList != null)
		    for(SpiritListBoxItem taskType : taskTypeList)
		    	if(taskType.getValue().equals(task.getTaskType()))
		    		objTaskTypeList.add(taskType);
	    
	    if(objTaskTypeList.size() > 1)
	    	objTaskTypeList.add(0, new SpiritListBoxItem("<new task>", "<new task>", null));
	    
	    // Preselects the task's priority as a string. The items load asynchronously, so sorting
	    // happens in the callback once they arrive.
	    listBoxPriority = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskPriority, null, task.getPriority() + "");
	    listBoxPriority.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
		{
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) 
			{
				listBoxPriority.sortInt();
			}
		});
	    listBoxPriority.setWidth("100%");
	    
	    // Must run before initUI, because initUI reads isFinalState to decide whether to create
	    // the drag-and-drop controller.
	    initFinalState(bolHasSuccessorTask);
	    initUI(basicConfiguration, portalConfiguration, organizations, users, objTaskTypeList, reportListener, formListener,searchResultListener);	    
	    
	    // Once the status value set has loaded, the task's status is selected and its translated
	    // label shown; if the code is not in the set, the raw code is shown instead. Either way
	    // the raw code becomes the label's item.
	    listBoxTaskStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskStatus, null, task.getPriority() + "");
	    listBoxTaskStatus.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
		{
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) 
			{
				if(listBoxTaskStatus.setSelectedValue(Task.this.task.getStatus()))
					taskStatus.setLabel(listBoxTaskStatus.getSelectedLabel(), Task.this.task.getStatus());
				else
					taskStatus.setLabel(Task.this.task.getStatus(), Task.this.task.getStatus());
			}
		});
	    
	    
	    
	    // Buttons come from the definition's status successors; in final state initTaskStatusPanel
	    // leaves the panel empty.
	    initTaskStatusPanel(taskDefinition.getTaskStatusSuccessorList());
	    
	    // setTaskData fills the widgets created by initUI, so it must follow it.
	    // enableComponents(false) then starts the task read-only with the disabled layout.
	    setTaskData(task);
		enableComponents(false);
	}
	
	
	
    
    

	/** Constructor - used to create a new task from the given task candidates.
	  * 
	  * @throws Exception */
	public Task(BasicConfiguration basicConfiguration, Configuration portalConfiguration, WorkflowDefinition workflowDefinition, Collection<SpiritListBoxItem> taskTypeList, List<TaskState> taskCandidateList, int intTaskNumber, 
	        SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, 
	        Authorization authorization, WorkflowTaskListener listener, ReportSubmissionListener reportListener, FormSubmissionListener formListener,ReportSearchResultListener searchResultListener) throws Exception
	{
    	super(3, 1);

    	this.intTaskNumber = intTaskNumber;
        this.workflowDefinition = workflowDefinition;
        this.taskCandidateList = taskCandidateList;
        this.authorization = authorization;
        this.taskListener = listener;
        
        // A null or empty candidate list ends in the exception at the bottom, so every task built
        // here has at least one candidate.
        if(this.taskCandidateList != null && this.taskCandidateList.size() > 0)
        {
        	// With one candidate the definition is known now; with several it stays null until a
        	// status button click picks one.
        	if(this.taskCandidateList.size() == 1)
        		this.taskDefinition = workflowDefinition.getTaskDefinition(this.taskCandidateList.get(0).getTaskState());
	        
	        // Collects the types of all candidates without duplicates. For candidates of types A
	        // and B this gives "<new task>", A, B, so the user must pick a type first.
	        List<SpiritListBoxItem> objTaskTypeList = new ArrayList<SpiritListBoxItem>();
		    if(taskTypeList != null)
			    for(SpiritListBoxItem taskType : taskTypeList)
			    	for(TaskState taskCandidate : this.taskCandidateList)
				    	if(taskType.getValue().equals(taskCandidate.getTaskType()) && !objTaskTypeList.contains(taskType))
				    		objTaskTypeList.add(taskType);
		    
		    if(objTaskTypeList.size() > 1)
		    	objTaskTypeList.add(0, new SpiritListBoxItem("<new task>", "<new task>", null));
		    
		    // A new task starts with the priority value "2" preselected.
		    listBoxPriority = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskPriority, null, "2");
		    listBoxPriority.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
			{
				public void onInitializationFinished(Collection<SpiritListBoxItem> items) 
				{
					listBoxPriority.sortInt();
				}
			});
		    listBoxPriority.setWidth("100%");
	
		    initUI(basicConfiguration, portalConfiguration, organizations, users, objTaskTypeList, reportListener, formListener,searchResultListener);
		    
		    // A new task always starts in status READY, and that raw code becomes the label's item
		    // used for the first event.
		    listBoxTaskStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskStatus);
		    listBoxTaskStatus.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener()
			{
				public void onInitializationFinished(Collection<SpiritListBoxItem> items) 
				{
					if(listBoxTaskStatus.setSelectedValue("READY"))
						taskStatus.setLabel(listBoxTaskStatus.getSelectedLabel(), "READY");
					else
						taskStatus.setLabel("READY", "READY");
				}
			});
		    
		    // Shows the logged-in user as owner and preselects that user as stakeholder.
		    setTaskCandidates();
			
		    // With a single type, the panel gets the statuses of that type's candidates; otherwise
		    // it stays empty until the type change handler fills it.
		    if(objTaskTypeList != null && objTaskTypeList.size() == 1)
		    	initTaskStatusPanel(listBoxTaskType.getSelectedValue());
		    else
		    	initTaskStatusPanel((List<String>)null);
		    
			enableComponents(false);
        }
        else
        	throw new Exception("No task candidates given for creating task.");
	}
	
	
	
	
	
	/** Init UI used by both constructors. */
	private void initUI(BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, List<SpiritListBoxItem> objTaskTypeList,
							ReportSubmissionListener reportListener, FormSubmissionListener formListener,ReportSearchResultListener searchResultListener) throws Exception
	{
		/***** configuration **************/
		isDescriptionMandatory = portalConfiguration.getBooleanValue(
        		new String[]{"Document Insert", "Workflow Creator"},
        		"DescriptionMandatory");	
		
		
		// Navigation
		navigationGrid = new Grid(1, 3);
		// The navigation row keeps owner, modified and status info in column 0, the to-do hints in
		// column 1, and the status buttons in column 2, which initTaskStatusPanel fills later.
		// Both configuration switches are read from the section path "Document Insert" / "Workflow
		// Creator".
		navigationGrid.setCellPadding(0);
		navigationGrid.setCellSpacing(0);
		navigationGrid.setStyleName("xdw-separator");
		navigationGrid.setWidth("100%");
		
		Grid infoGrid = new Grid(3, 2);
        labelActualOwner = createBoldLabel("ActualOwner: *");
        actualOwner = createLabel("");
        labelLastModified = createBoldLabel("LastModified: *");
        lastModified = createLabel("");
        labelStatus = createBoldLabel("Status: *");
        taskStatus = createItemLabel("", null);
        infoGrid.setWidget(0, 0, labelActualOwner);
        infoGrid.setWidget(0, 1, actualOwner);
        infoGrid.setWidget(1, 0, labelLastModified);
        infoGrid.setWidget(1, 1, lastModified);
        infoGrid.setWidget(2, 0, labelStatus);
        infoGrid.setWidget(2, 1, taskStatus);
        
        gridTaskDescription = new Grid(1, 2);
        gridTaskDescription.setCellPadding(1);
        gridTaskDescription.setCellSpacing(1);
        // Hidden until updateTaskToDo finds something missing.
        gridTaskDescription.setVisible(false);
        htmlTaskDescription = new HTML();
        htmlTaskDescription.setStyleName("xdw-description");
        gridTaskDescription.setWidget(0, 1, htmlTaskDescription);
        gridTaskDescription.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
        gridTaskDescription.getCellFormatter().setStyleName(0, 0, "xdw-info");
        
        navigationGrid.setWidget(0, 0, infoGrid);
        navigationGrid.setWidget(0, 1, gridTaskDescription);
        navigationGrid.getCellFormatter().setWidth(0, 0, "500");
        
        navigationGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        navigationGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
        navigationGrid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
        navigationGrid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
        
        // Task
        Grid taskGrid = new Grid(1, 3);
        taskGrid.setCellSpacing(0);
        taskGrid.setCellPadding(0);
        
        // Task
        Grid taskGridCol1 = new Grid(0, 0);
        
        // Stakeholder / Notification recipient
        Grid taskGridCol2 = new Grid(2, 1);
        
        // taskGridCol1 starts with no rows and grows by one row per field below, so the task type
        // row exists only when there is a choice to make.
        labelTask = createBoldLabel("Task: *");
        labelPriority = createBoldLabel("Priority:");
        labelDescription = createBoldLabel("Description: *");
        
        listBoxTaskType = new SpiritListBox("comboTaskType", false, objTaskTypeList);
        listBoxTaskType.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event) 
			{
				// The "<new task>" placeholder and an empty selection are ignored. A real type
				// rebuilds the status buttons from that type's candidates and notifies the
				// listener; errors are shown as a warning popup in the current language.
				if( taskListener != null && listBoxTaskType.getSelectedValue() != null && !listBoxTaskType.getSelectedValue().equals("<new task>") )
				{
					try
					{
						initTaskStatusPanel(listBoxTaskType.getSelectedValue());
						taskListener.onTaskTypeChange(Task.this, listBoxTaskType.getSelectedValue());
					}
					catch(Exception e)
					{
						e.printStackTrace();
						new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
					}
				}
			}
		});
        
        description = new TextArea();
        description.setSize("100%", "110px");
        // Every description edit recomputes the to-do hints.
        description.addValueChangeHandler(new ValueChangeHandler<String>() 
		{
			@Override
			public void onValueChange(ValueChangeEvent<String> event) 
			{
				updateTaskToDo();
			}
		});
        
        selectorTaskStakeholder = new WorkflowUserSelector(organizations, users);
        selectorNotificationRecipient = new WorkflowUserSelector(organizations, users);
        // With "StakeAutoRecipient" enabled, adding or removing a stakeholder mirrors the change
        // in the notification recipient selector.
        if(portalConfiguration.getBooleanValue(
        		new String[]{"Document Insert", "Workflow Creator"},
        		"StakeAutoRecipient"))
        {
        	selectorTaskStakeholder.addWorkflowUserSelectorListener(new WorkflowUserSelectorListener()
			{
				@Override
				public void onUserRemove(WorkflowUser workflowUser)
				{
					selectorNotificationRecipient.removeSelected(workflowUser);
				}
				@Override
				public void onUserAdd(WorkflowUser workflowUser)
				{
					selectorNotificationRecipient.setSelected(workflowUser);
				}
			});
        }
        
        // More than one entry means the placeholder was added, so only then is the type row shown
        // and enabled.
        if(objTaskTypeList != null && objTaskTypeList.size() > 1)
        {
        	int rows = taskGridCol1.getRowCount();
        	taskGridCol1.resize(rows + 1, 2);
        	taskGridCol1.setWidget(rows, 0, labelTask);
        	taskGridCol1.setWidget(rows, 1, listBoxTaskType);
        	listBoxTaskType.setEnabled(true);
        }
        else
        {
        	labelTask.setVisible(false);
        	listBoxTaskType.setVisible(false);
        }
        
        int rows = taskGridCol1.getRowCount();
    	taskGridCol1.resize(rows + 1, 2);
    	taskGridCol1.setWidget(rows, 0, labelPriority);
    	taskGridCol1.setWidget(rows, 1, listBoxPriority);
    	
    	rows = taskGridCol1.getRowCount();
    	taskGridCol1.resize(rows + 1, 2);
    	taskGridCol1.setWidget(rows, 0, labelDescription);
    	taskGridCol1.setWidget(rows, 1, description);
    	taskGridCol1.getCellFormatter().setVerticalAlignment(rows, 0, HasVerticalAlignment.ALIGN_TOP);
        
        // Widths are set on row 0, whichever field ended up first.
        taskGridCol1.getCellFormatter().setWidth(0, 0, "200px");
        taskGridCol1.getCellFormatter().setWidth(0, 1, "300px");
        
        taskGridCol2.setWidget(0, 0, selectorTaskStakeholder);
        taskGridCol2.setWidget(1, 0, selectorNotificationRecipient);
        taskGridCol2.setWidth("100%");

        taskGrid.setWidget(0, 0, taskGridCol1);
        taskGrid.setWidget(0, 2, taskGridCol2);
        
        taskGrid.getCellFormatter().setWidth(0, 0, "500px");
        taskGrid.getCellFormatter().setWidth(0, 1, "24px");
        taskGrid.getCellFormatter().setWidth(0, 2, "500px");
        
        taskGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        taskGrid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
        
        // Documents
        if(!isFinalState())
		{
			// This controller exists only outside final state; without it no document can be
			// dropped onto the task.
			ddControler = new SpiritDragDropController();
			ddControler.addDropControlListener(new SpiritDropControlListener()
			{
				@Override
				public void onDrop(SpiritDragObject source, SpiritDragDropObjectWrapper target)
				{
					// Only a document context grid dropped onto one of the two reference grids is
					// handled; all other drops are ignored.
					Widget wT = target.getWidget();
					Widget wS = source.getWidget();
					
					if(wT instanceof WorkflowDocumentReference && wS instanceof ReportDocumentContextGrid)
					{
						WorkflowDocumentReference inOrOut = ((WorkflowDocumentReference)wT);
						DocumentClientDto document = ((ReportDocumentContextGrid)wS).getDocumentClientDto(); 
						
						// The document is removed from both grids first, so a drop moves it into
						// the target grid instead of listing it twice. Row 1, column 0 of each
						// reference widget is taken to be its grid of entries.
						Grid documentGrid = (Grid)inputDocumentGrid.getWidget(1, 0);
						for(int i = 0; i < documentGrid.getRowCount(); ++i)
						{
							WorkflowDocumentEntry entry = (WorkflowDocumentEntry)documentGrid.getWidget(i, 0);
							if(entry.getWorkflowAttachment().getDocument().equals(document))
							{
								documentGrid.removeRow(i);
							}
						}
						documentGrid = (Grid)outputDocumentGrid.getWidget(1, 0);
						for(int i = 0; i < documentGrid.getRowCount(); ++i)
						{
							WorkflowDocumentEntry entry = (WorkflowDocumentEntry)documentGrid.getWidget(i, 0);
							if(entry.getWorkflowAttachment().getDocument().equals(document))
							{
								documentGrid.removeRow(i);
							}
						}
						
						// The new attachment is stamped with the current time and the logged-in
						// user.
						WorkflowAttachment attachment = new WorkflowAttachment(document);
						attachment.setAttachedTime(new Date());
						attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
						
						inOrOut.addReferencedDocument(attachment,ddControler,authorization);
						
						try
						{
							// A failure while updating the required list is only printed, so the
							// drop still completes and the hints refresh.
							removeRequiredDocument(document);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						updateTaskToDo();
						
						// Clears the highlight that the drop objects set on enter.
						inputDocumentGrid.removeStyleName("xdw-dragdrop-border");
						outputDocumentGrid.removeStyleName("xdw-dragdrop-border");
					}
				}
			});
		}
        
        // Layout
        layout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
        layout.setWorkflowFormatCode("");
        layout.setIsContextMenuLifecycleEnabled(false);
        layout.setIsContextMenuStatusChangeEnabled(false);
        layout.setIsContextMenuDeleteEnabled(false);
        layout.setIsContextMenuXdrEnabled(false);
        layout.setIsContextMenuSignatureEnabled(false);
        // getType reads the type list box, which already exists at this point. Tasks whose type
        // contains "attest", and loaded tasks with status "completed" (case-insensitive), get no
        // edit or attest menu entries.
        if(this.getType().toLowerCase().contains("attest"))
        {
        	layout.setIsContextMenuEditEnabled(false);
        	layout.setIsContextMenuAttestEnabled(false);
        }
        else
        	if(task != null && task.getStatus() != null)
        	{
        		if(task.getStatus().toLowerCase().equals("completed"))
        		{
        			layout.setIsContextMenuEditEnabled(false);
        			layout.setIsContextMenuAttestEnabled(false);
        		}
        	}
        
        // Read-only layout with every context menu entry off; enableComponents swaps it in while
        // the task is not being edited.
        disableLayout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
        disableLayout.setWorkflowFormatCode("");
        disableLayout.setIsContextMenuEditEnabled(false);
    	disableLayout.setIsContextMenuAttestEnabled(false);
        disableLayout.setIsContextMenuLifecycleEnabled(false);
        disableLayout.setIsContextMenuStatusChangeEnabled(false);
        disableLayout.setIsContextMenuDeleteEnabled(false);
        disableLayout.setIsContextMenuXdrEnabled(false);
        disableLayout.setIsContextMenuSignatureEnabled(false);
        
        
        // Document grid
        documentGrid = new Grid(1, 3);
        documentGrid.setHeight("100%");
        
        // Both reference grids report removals back to this task and start hidden until documents
        // are present.
        inputDocumentGrid = new WorkflowDocumentReference(layout, "Input");
        inputDocumentGrid.addDocumentReferenceListener(this);
        inputDocumentGrid.setReportSearchResultListener(searchResultListener);
        inputDocumentGrid.setReportSubmissionListener(reportListener);
        inputDocumentGrid.setFormSubmissionListener(formListener);
        inputDocumentGrid.setVisible(false);
        
        outputDocumentGrid = new WorkflowDocumentReference(layout, "Output");
        outputDocumentGrid.addDocumentReferenceListener(this);
        outputDocumentGrid.setReportSearchResultListener(searchResultListener);
        outputDocumentGrid.setReportSubmissionListener(reportListener);
        outputDocumentGrid.setFormSubmissionListener(formListener);
        outputDocumentGrid.setVisible(false);
        
        // Without a controller the grids sit directly in the cells; otherwise each is wrapped in a
        // drop object that is registered with the controller.
        if(ddControler == null)
		{
        	documentGrid.setWidget(0, 0, inputDocumentGrid);
            documentGrid.setWidget(0, 2, outputDocumentGrid);
		}
        else
        {
        	SpiritDropObject inputTarget = new SpiritDropObject(inputDocumentGrid);
			inputTarget.addDropObjectListener(new SpiritDropObjectListener()
			{
				@Override
				public void onEnter(SpiritDragObject source, SpiritDragDropObject target)
				{}
				
				@Override
				public void onLeave(SpiritDragObject source, SpiritDragDropObject target)
				{}
				
				@Override
				public void onLeave(SpiritDragObject source, SpiritDropObject target)
				{
					// Only the SpiritDropObject variants react. onEnter uses setStyleName, which
					// replaces the grid's style names with the border class, while onLeave removes
					// only that class.
					inputDocumentGrid.removeStyleName("xdw-dragdrop-border");
				}
				
				@Override
				public void onEnter(SpiritDragObject source, SpiritDropObject target)
				{
					inputDocumentGrid.setStyleName("xdw-dragdrop-border");
				}
			});
        	
        	SpiritDropObject outputTarget = new SpiritDropObject(outputDocumentGrid);
        	outputTarget.addDropObjectListener(new SpiritDropObjectListener()
			{
				@Override
				public void onEnter(SpiritDragObject source, SpiritDragDropObject target)
				{}
				
				@Override
				public void onLeave(SpiritDragObject source, SpiritDragDropObject target)
				{}
				
				@Override
				public void onLeave(SpiritDragObject source, SpiritDropObject target)
				{
					outputDocumentGrid.removeStyleName("xdw-dragdrop-border");
				}
				
				@Override
				public void onEnter(SpiritDragObject source, SpiritDropObject target)
				{
					outputDocumentGrid.setStyleName("xdw-dragdrop-border");
				}
			});
        	
        	ddControler.addDropObject(inputTarget);
        	ddControler.addDropObject(outputTarget);
        	
        	documentGrid.setWidget(0, 0, inputTarget);
            documentGrid.setWidget(0, 2, outputTarget);
        }
        
        documentGrid.getCellFormatter().setWidth(0, 0, "500px");
        // Column 1 is the spacer between input and output, and enableDocumentProgress styles it.
        documentGrid.getCellFormatter().setWidth(0, 1, "24px");
        documentGrid.getCellFormatter().setWidth(0, 2, "500px");
        
        documentGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        documentGrid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
        
        documentGrid.getCellFormatter().setHeight(0, 0, "100%");
        documentGrid.getCellFormatter().setHeight(0, 2, "100%");
        
        
        
        
        // Background panel
        this.setWidget(0, 0, navigationGrid);
        // The three rows match the grid size passed to super in the constructors.
        this.setWidget(1, 0, taskGrid);
        this.setWidget(2, 0, documentGrid);
	}
    
    
    
    /**
     * Shared helper for plain labels.
     */
    public static Label createLabel(String text) 
	{
		Label label = new Label(text);
		label.setStyleName("label_normal");
		return label;
	}
	
	
	
    
    /**
     * Shared helper for bold field captions.
     */
    public static Label createBoldLabel(String text) 
	{
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		return label;
	}
	
	
	
	
	/**
	 * The item travels with the label; for taskStatus it carries the raw status code.
	 */
	private static SpiritItemLabel createItemLabel(String text, Object objItem) 
	{
		SpiritItemLabel label = new SpiritItemLabel(text, objItem);
		label.setStyleName("label_normal");
		return label;
	}
    
    
	public void enableDocumentProgress(boolean enableDocumentProgress)
	{
		// Does nothing before initUI has created the document grid; otherwise it toggles the
		// progress classes on the middle spacer cell.
		if(documentGrid == null)
			return;
		
		if(enableDocumentProgress)
			documentGrid.getCellFormatter().setStyleName(0, 1, "progress_1 progress");
		else
			documentGrid.getCellFormatter().removeStyleName(0, 1, "progress_1 progress");
	}
	
	
	
	
	
	/** Add a listener for document reference.
	  * The listener will be forwarded to the grids for input and output documents. */
	public void addDocumentReferenceListener(DocumentReferenceListener listener)
	{
		// The listener is forwarded to both reference grids, next to this task itself, which
		// initUI already registered.
		if(inputDocumentGrid != null)
			inputDocumentGrid.addDocumentReferenceListener(listener);
		
		if(outputDocumentGrid != null)
			outputDocumentGrid.addDocumentReferenceListener(listener);
	}
	
	
	
	
	
	/** Remove the document reference listener.
	  * The listener will be removed from the grids for input and output documents. */
	public void removeDocumentReferenceListener(DocumentReferenceListener listener)
	{
		// Removes the listener from both reference grids; this task's own registration is not
		// touched.
		if(inputDocumentGrid != null)
			inputDocumentGrid.removeDocumentReferenceListener(listener);
		
		if(outputDocumentGrid != null)
			outputDocumentGrid.removeDocumentReferenceListener(listener);
	}
	
	
	
    
    
    /***********************************************************************************************
     * Set the task state panel. The states of all task candidates of the given type are shown on the panel.
	  * 
	  * @throws Exception **/
	private void initTaskStatusPanel(String strTaskType) throws Exception
	{
		// Statuses are taken only from candidates whose type matches. With a null type or no
		// candidate list (first constructor) the list is empty and the panel is cleared. For
		// example, candidates A.READY and A.IN_PROGRESS with type A give two buttons.
		List<String> objTaskStatusList = new ArrayList<String>();
		
		if(strTaskType != null && taskCandidateList != null)
			for(TaskState taskCandidate : taskCandidateList)
				if(taskCandidate.getTaskType().equals(strTaskType))
					objTaskStatusList.add(taskCandidate.getStatus());
			
		initTaskStatusPanel(objTaskStatusList);
	}
	
	
	
	
	
	/** Set the task state panel. <br>
	  * A set of successor task states are taken and shown on panel.
	  * Without states or in final state an empty panel is shown. */
	private void initTaskStatusPanel(List<String> objTaskStatusList) throws Exception
	{
		// Creates one toggle button per status, in list order, with this task as click listener.
		// In final state or without statuses a 0x0 grid replaces the panel, so loops over its
		// columns find nothing.
		if(!isFinalState() && objTaskStatusList != null && !objTaskStatusList.isEmpty())
        {
            // Create
			taskStatusButtonPanel = new Grid(1, objTaskStatusList.size());
        	navigationGrid.setWidget(0, 2, taskStatusButtonPanel);
        	
        	SpiritTooltipToggleButton objButton = null;
            for(int intIndex = 0; intIndex < objTaskStatusList.size(); intIndex++)
            {
                String strTaskStatus = objTaskStatusList.get(intIndex);
                
                // Each button gets the status, an "action-" prefixed name and a
                // "workflow.task.status." prefixed key built from it.
                objButton = new SpiritTooltipToggleButton(strTaskStatus, "action-" + strTaskStatus, "workflow.task.status."+strTaskStatus, this);
    	        taskStatusButtonPanel.setWidget(0, intIndex, objButton);
            }
        }
		else
		{
            // Remove
			taskStatusButtonPanel = new Grid(0, 0);
			navigationGrid.setWidget(0, 2, taskStatusButtonPanel);
		}
	}
	
	
	
	
	
	private void enableTaskStatusButtons(boolean bolIsEnabled) throws Exception
	{
		// The panel has a single row, so its column count equals the number of buttons.
		int intButtonCount = taskStatusButtonPanel.getColumnCount();
		
		for(int intIndex = 0; intIndex < intButtonCount; intIndex++)
		{
			SpiritTooltipToggleButton objButton = (SpiritTooltipToggleButton)taskStatusButtonPanel.getWidget(0, intIndex);
			objButton.setEnabled(bolIsEnabled);
		}
	}
	
	
	
	
	
	/** Getter method for task.
	  * @return String **/
	public String getName()
	{
		// Both getters read the type list box, so they can return the "<new task>" placeholder
		// while it is selected.
		return listBoxTaskType.getSelectedLabel();
	}
	
	
	public String getType()
	{
		return listBoxTaskType.getSelectedValue();
	}
	
	
	
	
	
	/** Activate edit mode. <br>
	  * @return boolean **/
	private boolean activateEditMode()
	{
		// In final state edit mode is never entered and false is returned; onClick turns that into
		// a "completed" warning.
		if(!bolFinalState)
			bolEditMode = true;
		
		return bolEditMode;
	}
	
	
	
	
	
	public boolean isEditMode()
	{
		return bolEditMode;
	}
	
	
	
	
	
	/** Activate final state. <br>
	  * @return boolean **/
	private boolean activateFinalState()
	{
		bolFinalState = true;
		return bolFinalState;
	}
	
	
	
	
	
	/** Initialize edit mode. */
	private void initEditMode()
	{
		bolEditMode = false;
	}
	
	
	
	
	
	/** Initialize final state. <br>
	  * Check final state by candidate list and status. */
	private void initFinalState(boolean bolHasSuccessorTask)
	{
		// A successor task makes this task final at once. Otherwise it is final only when a
		// definition exists and lists neither status successors nor task successors; a null
		// definition leaves the task open.
		if(bolHasSuccessorTask)
		{
			this.bolFinalState = bolHasSuccessorTask;
		}
		else
		{
			if(this.taskDefinition != null)
			{
				boolean bolHasSuccessorStatusCandidate = true;
				if(this.taskDefinition.getTaskStatusSuccessorList() == null || this.taskDefinition.getTaskStatusSuccessorList().size() <= 0)
					bolHasSuccessorStatusCandidate = false;
				
				boolean bolHasSuccessorTaskCandidate = true;
				if(this.taskDefinition.getTaskSuccessorList() == null || this.taskDefinition.getTaskSuccessorList().size() <= 0)
					bolHasSuccessorTaskCandidate = false;
				
				if(!bolHasSuccessorStatusCandidate && !bolHasSuccessorTaskCandidate)
				{
					this.bolFinalState = true;
					return;
				}
			}
			
			this.bolFinalState = false;
		}
	}
	
	
	
	
	
	/** Check final state. <br>
	  * @return boolean **/
	public boolean isFinalState()
	{
		return this.bolFinalState;
	}
	
	
	
	
	
	/** Setter method for task.
	  * 
	  * @throws Exception */
	private void setTaskData(com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task) throws Exception
	{
		// The owner and last-modified labels show names parsed from the authors' person strings.
		actualOwner.setText(getPersonName(task.getActualOwner()));
		lastModified.setText(getPersonName(task.getLastModifiedBy()));
		
		listBoxTaskType.setSelectedValue(task.getTaskType());
		description.setText(task.getDescription());
		listBoxPriority.setSelectedValue(task.getPriority() + "");
		
		selectorTaskStakeholder.setSelectedAuthor(task.getTaskStakeholderList());
		selectorNotificationRecipient.setSelectedRecipient(task.getNotificationRecipientList());
		
		// Both grids are shown together as soon as either list holds documents.
		inputDocumentGrid.setReferencedDocuments(task.getInputList(), ddControler, authorization);
		if(task.getInputList()!=null && task.getInputList().size()!=0){
			inputDocumentGrid.setVisible(true);
			outputDocumentGrid.setVisible(true);
		}
		
		outputDocumentGrid.setReferencedDocuments(task.getOutputList(), ddControler, authorization);
		if(task.getOutputList()!=null && task.getOutputList().size()!=0){
			inputDocumentGrid.setVisible(true);
			outputDocumentGrid.setVisible(true);			
		}
	}
	
	
	
	
	
	/** Setter method for task.
	  * Call this function when task first inited!
	  *  
	  * @throws Exception */
	private void setTaskCandidates() throws Exception
	{
		// Only the owner label and the stakeholder selection are set; the remaining fields keep
		// their initUI defaults.
		actualOwner.setText(PortalMainPanel.getInstance().getUser().getStringFormat());
		selectorTaskStakeholder.setSelected(getActualWorkflowUser());
	}
	
	
	
	
	
	/***********************************************************************************************
	  * Set the task status panel for the given task type and lock the task type selection.
	  * 
	  * @param strTaskType.<br>
	  * @throws Exception **/
	public void setTaskStatus(String strTaskType) throws Exception
	{
		// Locks the type selection. The String overload reads the candidate list, so a task built
		// from a predecessor gets an empty panel here.
		this.listBoxTaskType.setEnabled(false);
		initTaskStatusPanel(strTaskType);
	}
	
	

	
	/** Update referenced document.
	  * 
	  * @param previousDocumentUniqueID
	  * @param document
	  * @throws Exception */
	public void updateReferencedDocument(String previousDocumentUniqueID, DocumentClientDto document) throws Exception
	{
		// The attachment replaces the entry with the previous id in the input grid. Because of the
		// short-circuit, the output grid is tried only when the input grid reports no match. If
		// neither grid holds the previous id, the document goes through addReferencedDocuments,
		// which requires edit mode.
		WorkflowAttachment attachment = new WorkflowAttachment(document);
		attachment.setAttachedTime(new Date());
		attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
		boolean update = inputDocumentGrid.updateReferencedDocument(previousDocumentUniqueID, attachment,ddControler,authorization);
		update = update || outputDocumentGrid.updateReferencedDocument(previousDocumentUniqueID, attachment,ddControler,authorization);
		
		if(!update)
		{
			List<DocumentClientDto> docs = new ArrayList<DocumentClientDto>();
			docs.add(document);
			addReferencedDocuments(docs);
		}
			
    }
    
	
	
	
	
	/** Add references to local grids and remove them from required schemes.
	  * The analyze engine checks the reference type defined in the workflow description file. <br>
	  * 
	  * @param objSelectedDocumentList
	  * @throws Exception */
	public void addReferencedDocuments(List<DocumentClientDto> objSelectedDocumentList) throws Exception
    {
		// Applies the normal edit-mode check.
		addReferencedDocuments(objSelectedDocumentList, false);
    }
	
	
	
	
	
	/** Add references to local grids and remove them from required schemes.
	  * The analyze engine checks the reference type defined in the workflow description file. <br>
	  * 
	  * @param objSelectedDocumentList
	  * @param overwriteEditMode
	  * @throws Exception */
	public void addReferencedDocuments(List<DocumentClientDto> objSelectedDocumentList, boolean overwriteEditMode) throws Exception
    {
		// The exception messages are message keys. A final task rejects every addition; otherwise
		// edit mode is required unless overwriteEditMode is set.
		if(isFinalState())
			throw new Exception("message.workflow.task.completed");
		else
			if(!overwriteEditMode && !isEditMode())
				throw new Exception("message.workflow.task.action");
		
		for(DocumentClientDto objSelectedDocument : objSelectedDocumentList)
		{
			// Deprecated documents are skipped entirely: they are neither referenced nor removed
			// from the required list.
			if(objSelectedDocument.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
				continue;
			
			// The definition decides whether a document is input or output. Any other or null type
			// adds nothing, but the document still counts against the required list below.
			String strReferenceType = this.taskDefinition.getDocumentReferenceType(objSelectedDocument);
			
			if(strReferenceType != null)
			{
				if(strReferenceType.equals("input")){
	    			WorkflowAttachment attachment = new WorkflowAttachment(objSelectedDocument);
	    			attachment.setAttachedTime(new Date());
	    			attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
					inputDocumentGrid.addReferencedDocument(attachment, ddControler, authorization);					
				}
				if(strReferenceType.equals("output")){
					WorkflowAttachment attachment = new WorkflowAttachment(objSelectedDocument);
	    			attachment.setAttachedTime(new Date());
	    			attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
					outputDocumentGrid.addReferencedDocument(attachment, ddControler, authorization);					
				}
			}
			
			removeRequiredDocument(objSelectedDocument);
		}
		
		// Update task description
		updateTaskToDo();
		// Both grids are shown together once either holds a reference.
		if(inputDocumentGrid.containsDocumentReferences() || outputDocumentGrid.containsDocumentReferences()){
			inputDocumentGrid.setVisible(true);
			outputDocumentGrid.setVisible(true);
		}
    }
	
	
	
	
	
	/** Get the successor of class task <br>
	  * If no candidates exists null is returned.
	  * 
	  * @return List of TaskStatusCandidate
	  * @throws Exception */
	public List<TaskState> getTaskCandidateList() throws Exception
	{
		// Works only for a loaded task with a definition and outside edit mode. A non-empty
		// successor list puts the task into final state and hides its status buttons, so calling
		// this getter marks the task finished.
		List<TaskState> objTaskSuccessorList = null;
		
		if(this.task != null && this.taskDefinition != null && !isEditMode())
		{
			objTaskSuccessorList = this.taskDefinition.getTaskSuccessorList();
			if(objTaskSuccessorList != null && objTaskSuccessorList.size() > 0)
			{
				activateFinalState();
				taskStatusButtonPanel.setVisible(false);
			}
		}
		
		return objTaskSuccessorList;
	}
	
	
	
	
	
	/** Check if the task definition contains any task-status-successor.
	  * 
	  * @return boolean
	  * @throws Exception */
	public boolean hasTaskStatusSuccessors() throws Exception
	{
		// Answers true when there is no loaded task, no definition or no successor list.
		if(this.task != null && this.taskDefinition != null && this.taskDefinition.getTaskStatusSuccessorList() != null)
			return this.taskDefinition.getTaskStatusSuccessorList().size() > 0;
		else
			return true;	// If task definition is not initiated return true to show all task status
	}
	
	
	
	
	
	/** Getter method for task.
	  * If edit mode is active, the task is built from the edit components and returned.
	  * 
	  * @return Task
	  * @throws Exception */
	public com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task getTask() throws Exception
	{
		// Outside edit mode only the stakeholder and recipient lists are refreshed on the existing
		// task, which stays null for a new task that was never edited.
		if(!isEditMode())
    	{	
    		if(this.task != null)
    		{
    			this.task.setTaskStakeholderList(this.selectorTaskStakeholder.getSelectedObjectsAuthorMetadataFormat());
    			
    			this.task.setNotificationRecipientList(this.selectorNotificationRecipient.getSelectedObjectsIntendedRecipientFormat());
    		}
    		
    		return task;
    	}
    	else
    	{
    		// Type and status come from the definition chosen in onClick. Validation runs before
    		// the identifier is assigned, and a failed check leaves the field null.
    		if(this.task == null)
    		{
    			this.task = new com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task();
    			this.task.setTaskType(this.taskDefinition.getTaskType());
    			this.task.setStatus(this.taskDefinition.getStatus());
    			
    			this.task.setInputList(this.inputDocumentGrid.getReferencedDocuments());//get references of documents
    			this.task.setOutputList(this.outputDocumentGrid.getReferencedDocuments());
    			this.task.setDescription(this.description.getText());
    			
    			isValidTask();
    			
    			// The identifier is "urn:uuid:" followed by a UUID from the host page.
    			this.task.setIdentifier("urn:uuid:" + Task.randomUUID());
    			
    			// Priority is set only when a value is selected; for example, "2" is parsed into
    			// the Integer 2.
    			if(this.listBoxPriority.getSelectedValue() != null && this.listBoxPriority.getSelectedValue().length() != 0)
    				this.task.setPriority(new Integer(this.listBoxPriority.getSelectedValue()));
    			
    			List<IntendedRecipientClientDto> recipients = selectorNotificationRecipient.getSelectedObjectsIntendedRecipientFormat();
    			this.task.setNotificationRecipientList(recipients);
    			
    			this.task.setActualOwner(getActualWorkflowUser().toAuthorMetadata());
    			this.task.setCreatedTime(new Date());
    			this.task.setCreatedBy(getActualWorkflowUser().toAuthorMetadata());
    			this.task.setLastModifiedTime(new Date());
    			this.task.setLastModifiedBy(getActualWorkflowUser().toAuthorMetadata());
    			List<AuthorMetadataClientDto> objTaskStakeholderList = this.selectorTaskStakeholder.getSelectedObjectsAuthorMetadataFormat();
    			// When no stakeholder is selected, the current user is appended to the task's
    			// existing stakeholder list.
    			if(objTaskStakeholderList != null && objTaskStakeholderList.size() > 0)
    				this.task.setTaskStakeholderList(objTaskStakeholderList);
    			else
    				this.task.getTaskStakeholderList().add(getActualWorkflowUser().toAuthorMetadata());
    			// Must run after the times are set, because the event time is copied from the
    			// last-modified time. The predecessor is the status shown when the task was
    			// loaded.
    			addTaskEvent((String)this.taskStatus.getItem(), this.task.getActualOwner());
    		}
    		else
    		{
    			// An existing task is updated only when the chosen definition's status differs
    			// from the stored one; otherwise it is returned unchanged.
    			if(!task.getStatus().equals(this.taskDefinition.getStatus()))
    			{
    				AuthorMetadataClientDto strLastOwner = this.task.getActualOwner();
    				AuthorMetadataClientDto strActualOwner = getActualWorkflowUser().toAuthorMetadata();
    				// The owner check runs before anything on the task is changed.
    				isValidTaskOwnerChange(strLastOwner, strActualOwner);
    				
                    // objLoadedTask is the same object as this.task, not a copy. Because
                    // isValidTask nulls the field before throwing, this reference lets the catch
                    // put the task back with its previous status.
                    com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task objLoadedTask = this.task;
                    String strPreviousStatus = objLoadedTask.getStatus();
                    this.task.setStatus(this.taskDefinition.getStatus());
                    
                    this.task.setInputList(this.inputDocumentGrid.getReferencedDocuments());
                    this.task.setOutputList(this.outputDocumentGrid.getReferencedDocuments());
                    this.task.setDescription(this.description.getText());
                    
                    try
                    {
                    	isValidTask();
                    }
                    catch(Exception e)
                    {
                    	this.task = objLoadedTask;
                    	this.task.setStatus(strPreviousStatus);
                    	throw e;
                    }
                    
                    if(this.listBoxPriority.getSelectedValue() != null && this.listBoxPriority.getSelectedValue().length() != 0)
        				this.task.setPriority(new Integer(this.listBoxPriority.getSelectedValue()));
                    
                    List<AuthorMetadataClientDto> objTaskStakeholderList = this.selectorTaskStakeholder.getSelectedObjectsAuthorMetadataFormat();
                    if(objTaskStakeholderList != null && objTaskStakeholderList.size() > 0)
        				this.task.setTaskStakeholderList(objTaskStakeholderList);
                    
                    // The start owner recorded in the event is the previous owner; the end owner
                    // is the current user.
                    this.task.setLastModifiedTime(new Date());
    				this.task.setLastModifiedBy(getActualWorkflowUser().toAuthorMetadata());
    				this.task.setActualOwner(strActualOwner);
    				addTaskEvent((String)this.taskStatus.getItem(), strLastOwner);
    			}
    		}
    		
    		return this.task;
    	}
	}
	
	
	
	
	
	/** Getter method for document references.
	  * 
	  * @return WorkflowDocumentReference */
	public WorkflowDocumentReference getInputDocumentReference()
	{
		return this.inputDocumentGrid;
	}
	
	
	
	public WorkflowDocumentReference getOutputDocumentReference()
	{
		return this.outputDocumentGrid;
	}
	
	
	
	
	
	/** Add task event.
	  * 
	  * @param strTaskStatusPredecessor</br>
	  * @param strStartOwner</br>
	  * @throws Exception **/
	private void addTaskEvent(String strTaskStatusPredecessor, AuthorMetadataClientDto strStartOwner) throws Exception
	{
		// The event type depends on the predecessor status. When none is defined, the task field
		// is cleared, an error popup is shown and an exception is thrown.
		String strEventType = this.taskDefinition.getEventType(strTaskStatusPredecessor);
		
		if(strEventType == null || strEventType.equals(""))
		{
			task = null;
			new SpiritMessagePopup(true).showError("message.workflow.error.predecessor.status", null, language, direction);
			throw new Exception("No event type found for predecessor task status '" + strTaskStatusPredecessor + "'.");
		}
		else
		{
			TaskEvent objTaskEvent = new TaskEvent();
			// For example, task number 2 with three earlier events gives 2*10 + 3 + 1 = 24.
			objTaskEvent.setEventIdentifier(intTaskNumber * 10 + this.task.getTaskEventHistoryList().size() + 1);
			// The event time copies the last-modified time, so callers set that time first.
			objTaskEvent.setEventTime(this.task.getLastModifiedTime());
			objTaskEvent.setTaskIdentifier(randomUUID());
			objTaskEvent.setEventType(strEventType);
			objTaskEvent.setStatus(this.task.getStatus());
			objTaskEvent.setPrincipal(createAuthorAndAuthorityHL7Format(this.task.getLastModifiedBy()));
			objTaskEvent.setStartOwner(createAuthorAndAuthorityHL7Format(strStartOwner));
			objTaskEvent.setEndOwner(createAuthorAndAuthorityHL7Format(this.task.getActualOwner()));
			
			// hasData is true when either the input list or the output list is non-empty.
			if((this.task.getInputList() != null && this.task.getInputList().size() > 0) || (this.task.getOutputList() != null && this.task.getOutputList().size() > 0))
				objTaskEvent.setHasData(true);
			
			this.task.getTaskEventHistoryList().add(objTaskEvent);
		}
	}
	
	
	
	
	
	/** Create author and authority to display it in correct order.
	  * 
	  * @param author
	  * @return String */
	private String createAuthorAndAuthorityHL7Format(AuthorMetadataClientDto author)
	{
		// Only the first institution is used; the person string is taken as it is.
		String xonOrganization = null;
		if(author.getInstitution() != null && author.getInstitution().size() != 0)
			xonOrganization = author.getInstitution().get(0);	// Get first or only organization
		
		String xcnPerson = author.getPerson();
		
		return createAuthorAndAuthorityHL7Format(xonOrganization, xcnPerson);
	}
	
	
	
	
	
	/** Create author and authority to display it in correct order.
	  * 
	  * @param xonOrganization
	  * @param xcnPerson
	  * @return String */
	private String createAuthorAndAuthorityHL7Format(String xonOrganization, String xcnPerson)
	{
		// Appends the organization's last "^" component to the person as an ISO-typed authority.
		// For example, organization "ORG^^^^^^^^^1.2.3" and person "P" give "P&1.2.3&ISO". Without
		// a person, an organization, a "^" or a non-empty last component, the person string is
		// returned unchanged.
		if(xcnPerson != null && xonOrganization != null && xonOrganization.contains("^"))
		{
			String uid = xonOrganization.substring(xonOrganization.lastIndexOf("^") + 1, xonOrganization.length());
			if(uid.length() != 0)
				xcnPerson = xcnPerson + "&" + uid + "&ISO";
		}
		
		return xcnPerson;
	}
	
	
	
	
	
	/** Check if a owner change is allowed by task candidate configuration.
	  * 
	  * @param strLastOwner
	  * @param strActualOwner
	  * @throws Exception */
	private void isValidTaskOwnerChange(AuthorMetadataClientDto strLastOwner, AuthorMetadataClientDto strActualOwner) throws Exception
	{
		// Owners are compared in that combined form, so the same person under another organization
		// counts as a change. The change is rejected only when the definition forbids owner
		// changes.
		String lastOwnerHL7Format = createAuthorAndAuthorityHL7Format(strLastOwner);
		String actualOwnerHL7Format = createAuthorAndAuthorityHL7Format(strActualOwner); 
		
		if(!this.taskDefinition.isChangeOwnerAllowed() && !lastOwnerHL7Format.equals(actualOwnerHL7Format))
		{
			new SpiritMessagePopup(true).showWarning("message.workflow.owner.change", null, language, direction);
			throw new Exception("An owner change isn't allowed for the task!");
		}
	}
	
	
	
	
	
	/** Check if the task is valid.
	  * 
	  * @throws Exception **/
	private void isValidTask() throws Exception
	{
    	// The checks run in order: type, status, required documents, description. Each failure
    	// clears the task field, shows a warning and throws.
    	if(this.task.getTaskType() == null || this.task.getTaskType().equals(""))
    	{
    		task = null;
    		new SpiritMessagePopup(true).showWarning("message.workflow.select.task.type", null, language, direction);
    		throw new Exception("Task validation failed, taskType empty!");
    	}
    	
    	if(this.task.getStatus() == null || this.task.getStatus().equals(""))
    	{
    		task = null;
    		new SpiritMessagePopup(true).showWarning("message.workflow.select.task.status", null, language, direction);
    		throw new Exception("Task validation failed, taskStatus empty!"); 
    	}
		
		// Any remaining required code fails validation, and the popup receives the comma-separated
		// display names of the missing codes.
		if(this.requiredDocumentList != null)
		{
			if (this.requiredDocumentList.size() > 0)
			{
				// Required documents are still missing
				String[] objMissingReferencesArray = containsRequiredReferences();
				task = null;
				new SpiritMessagePopup(true).showWarning("message.workflow.select.required.document", objMissingReferencesArray, null, language, direction);
	    		throw new Exception("Task validation failed, taskRequiredDocument empty!"); 
			}
		}
		
		// Only an exactly empty string counts as missing here; updateTaskToDo also treats
		// whitespace-only text as missing.
		if(this.task.getDescription() == null || this.task.getDescription().equals(""))
    	{
			if(this.isDescriptionMandatory)
			{
				task = null;
				new SpiritMessagePopup(true).showWarning("message.workflow.insert.task.description", null, language, direction);
				throw new Exception("Task validation failed, taskDescription empty!"); 
			}
			else
				this.task.setDescription(getName());
    	}
    }
	
	
	
	
	
	/** Build the comma separated list of the required documents still missing.
	  * 
	  * @return String array with the missing documents list
	  * @throws Exception */
	private String[] containsRequiredReferences() throws Exception
	{
		// Always returns a one-element array, holding an empty string when nothing is listed. For
		// example, displays A and B build "A, B, ", which is trimmed to "A, B".
		String strMissingDocumentList = "";
		if(this.requiredDocumentList != null)
		{
			for(Code objRequiredClassCode : this.requiredDocumentList)
				strMissingDocumentList += objRequiredClassCode.getDisplay() + ", ";
			
			strMissingDocumentList = strMissingDocumentList.length() > 2 ? strMissingDocumentList.substring(0, strMissingDocumentList.length() - 2) : strMissingDocumentList;
		}
		
		return new String[] {strMissingDocumentList};
	}
	
	
	
	
	
	/** Enable or disable edit components.
	  * 
	  * @param bolIsEnabled
	  * @throws Exception */
	private void enableComponents(boolean bolIsEnabled) throws Exception
	{
		// These four edit widgets follow the flag; the type list box is not touched here.
		this.listBoxPriority.setEnabled(bolIsEnabled);
        this.description.setEnabled(bolIsEnabled);
        this.selectorTaskStakeholder.setEnabled(bolIsEnabled);
        this.selectorNotificationRecipient.setEnabled(bolIsEnabled);
        
        // For a loaded task, both reference lists are rebuilt with the matching layout. While
        // editing, the controller and authorization are passed; while read-only, null is passed
        // for both.
        if(this.task != null)
        {
        	if(bolIsEnabled)
        	{
	        	this.inputDocumentGrid.setReportListEntryLayout(this.layout);
	        	this.outputDocumentGrid.setReportListEntryLayout(this.layout);
	        	this.inputDocumentGrid.setReferencedDocuments(task.getInputList(), ddControler, authorization);
	        	this.outputDocumentGrid.setReferencedDocuments(task.getOutputList(), ddControler, authorization);
        	}
        	else
        	{
        		this.inputDocumentGrid.setReportListEntryLayout(this.disableLayout);
        		this.outputDocumentGrid.setReportListEntryLayout(this.disableLayout);
        		this.inputDocumentGrid.setReferencedDocuments(task.getInputList(), null, null);
        		this.outputDocumentGrid.setReferencedDocuments(task.getOutputList(), null, null);
        	}
        }
        
        this.inputDocumentGrid.setEnabled(bolIsEnabled);
        this.outputDocumentGrid.setEnabled(bolIsEnabled);
	}
	
	
	
	
	
	/**
	 * Parses the author's person string through the String overload below.
	 */
	private String getPersonName(AuthorMetadataClientDto author)
	{
		String person = author.getPerson();
		return getPersonName(person);
	}
	/** Person string has the following format:
	  * IDNumber^^^Organization^Familyname^Givenname^
	  * @param person
	  * @return */
	private String getPersonName(String person)
	{
		// For "ID^^^ORG^FAM^GIV^" the remainder "^^ORG^FAM^GIV^" splits into five parts, so only
		// parts[4] ("GIV") is appended and "GIV " is returned.
		if(person == null)
    		return null;
    	
    	//remove IDNumber
    	int index = person.indexOf("^");
    	// When there is no "^", indexOf gives -1 and substring(0) keeps the whole string, which
    	// the next check returns as it is.
    	String person_without_identifier = person.substring(index+1,person.length());
    	
    	if(person_without_identifier.indexOf("^") == -1)
    		return person_without_identifier;
    	
    	// split drops trailing empty strings, so a trailing "^" does not add a part.
    	String personParts[] = person_without_identifier.split("\\^");
    	String personName = "";
    	
    	// Familyname Givenname
    	if(personParts.length >= 6)
    	{
    		if(personParts[4].length()!=0)
    			personName += personParts[4] + " ";
    		if(personParts[5].length()!=0)
    			personName += personParts[5] + " ";
    	}
    	// Familyname
    	else if(personParts.length >= 5)
		{
    		if(personParts[4].length()!=0)
    			personName += personParts[4] + " ";
		}
    	
    	//IDNumber Familyname
    	if(personParts.length >= 1 && personParts[0].length() != 0)
    		personName += personParts[0] + " ";
    	//Organization
    	if(personParts.length >= 2 && personParts[1].length() != 0)
    		personName += personParts[1] + " ";
    	// Each appended part is followed by a space, so a non-empty result ends with one.
    	return personName;
	}
	
	
	
	
	
	/** Generate unique uuid.
	  * 
	  * @return String */
	private static native String randomUUID() /*-{
		return $wnd.generateUUID();
	}-*/;
	// End of class methods
	//
	//*************************************************************************************************
	
	
	
	
	
	//*************************************************************************************************
	// Listener
	//*************************************************************************************************
	/** Change translation. */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Stores direction and language for the popups first, then retranslates the value-set
		// boxes, document grids, status buttons and labels. Both language callbacks do the same
		// work and differ only in which grid callback they forward to.
		this.direction = direction;
		this.language = language;
		
		this.listBoxPriority.changeLanguage(selectedLanguageCode);
		this.listBoxTaskStatus.changeLanguage(selectedLanguageCode);
		
		this.inputDocumentGrid.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		this.inputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.input"));
		
		this.outputDocumentGrid.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		this.outputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.output"));
		
		changeButtonLanguage(selectedLanguageCode, direction, language);
		
		changeLanguage(language);
	}
	
	
	
	
	
	/** Change translation. */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Same sequence as the initial callback, forwarding onLanguageChange to the grids.
		this.direction = direction;
		this.language = language;
		
		this.listBoxPriority.changeLanguage(selectedLanguageCode);
		this.listBoxTaskStatus.changeLanguage(selectedLanguageCode);
		
		this.inputDocumentGrid.onLanguageChange(selectedLanguageCode, direction, language);
		this.inputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.input"));
		
		this.outputDocumentGrid.onLanguageChange(selectedLanguageCode, direction, language);
		this.outputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.output"));
		
		changeButtonLanguage(selectedLanguageCode, direction, language);
		
		changeLanguage(language);
	}
	
	
	
	
	
	private void changeButtonLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Relies on the constructors having built the status panel; an empty 0x0 panel yields no
		// buttons.
		int intButtonCount = taskStatusButtonPanel.getColumnCount();
		
		for(int intIndex = 0; intIndex < intButtonCount; intIndex++)
		{
			SpiritTooltipToggleButton objButton = (SpiritTooltipToggleButton)taskStatusButtonPanel.getWidget(0, intIndex);
			objButton.onLanguageChange(selectedLanguageCode, direction, language);
		}
	}
	
	
	
	
	
	private void changeLanguage(LanguageProperties language)
	{
		// Translated texts replace the initial captions. The task caption always gets " *", the
		// description caption only when a description is mandatory.
		labelActualOwner.setText(language.getString("workflow.task.actual.owner"));
	    labelLastModified.setText(language.getString("workflow.task.last.modified"));
	    labelStatus.setText(language.getString("workflow.task.status"));
	    
	    // Edit
	    labelTask.setText(language.getString("workflow.task") + " *");
	    labelPriority.setText(language.getString("workflow.task.priority"));
	    labelDescription.setText(language.getString("workflow.task.description"));
	    if(isDescriptionMandatory)
	    	labelDescription.setText(labelDescription.getText() + " *");
        
        selectorTaskStakeholder.setLabel(language.getString("workflow.task.stakeholder"));
        selectorNotificationRecipient.setLabel(language.getString("workflow.task.notification.recipient"));
        // Re-renders the to-do hints in the new language.
        updateTaskToDo();
	}
	
	
	
	
	
	/** Handle task state button click. The edit components are enabled, the state buttons
	  * disabled and the task definition of the clicked state is loaded. */
	public void onClick(final SpiritTooltipToggleButton objActionButton) throws Exception
	{
		// Outside final state the click starts editing; in final state only a warning is shown.
		if(activateEditMode())
		{	
			// Keeps the clicked button down and disables all status buttons, so only one status is
			// chosen per edit.
			objActionButton.setDown(true);
			this.gridTaskDescription.setVisible(true);
			enableComponents(true);
			enableTaskStatusButtons(false);
			
			String strTaskStatus = objActionButton != null && objActionButton.getId() != null ? objActionButton.getId() : null;
			// The definition key is "<type>.<button id>"; for example, type A and id COMPLETED
			// give "A.COMPLETED". The required list and to-do hints are rebuilt from it before the
			// listener is told.
			this.taskDefinition = workflowDefinition.getTaskDefinition(this.listBoxTaskType.getSelectedValue() + "." + strTaskStatus);
			setRequiredDocumentList();
			updateTaskToDo();
			
			if(taskListener != null)
				taskListener.onTaskStatusChange(this, this.taskDefinition, this.requiredDocumentList);
		}
		else
			new SpiritMessagePopup(true).showWarning("message.workflow.task.completed", null, language, direction);
	}
	
	
	
	
	
	/** Method from Document reference listener.
	  * Re-adds the class codes of removed documents to the required documents.
	  * 
	  * @param objDocumentList
	  * @throws Exception */
	@Override
	public void onDocumentReferenceRemove(ArrayList<WorkflowAttachment> objDocumentList) throws Exception
	{
		// Both grids are hidden once neither holds a reference.
		if(!inputDocumentGrid.containsDocumentReferences() && !outputDocumentGrid.containsDocumentReferences()){
			inputDocumentGrid.setVisible(false);
			outputDocumentGrid.setVisible(false);
		}
		if(objDocumentList != null) 			
		{
			boolean bolToDoUpdate = false;
			
			for(WorkflowAttachment objDocument : objDocumentList)
			{
				IHEClassificationClientDto objClassCode = objDocument.getDocument().getClassCode();
				// A class code returns to the required list only when no remaining document in
				// either grid has it, so removing one of two documents of the same class keeps the
				// requirement met.
				if(!inputDocumentGrid.containsSpecificDocumentReference(objClassCode) && !outputDocumentGrid.containsSpecificDocumentReference(objClassCode)){
					boolean bolDocumentAdded = addRequiredDocument(objDocument);
					
					if(bolDocumentAdded)
						bolToDoUpdate = true;
				}
			}
				
			if(bolToDoUpdate)
				updateTaskToDo();
		}
	}
	
	
	
	
	
	/** Set the local document requirement list. <br>
	  * The list is used to monitor if additional references are needed. */
	private void setRequiredDocumentList() throws Exception
	{
		// A fresh list on each click, so earlier additions don't count for a newly chosen status.
		// It stays empty when the definition doesn't require references.
		requiredDocumentList = new ArrayList<Code>();
		
		if(taskDefinition.getRequiredClassCodeMap() != null && taskDefinition.isReferencesRequired())
		{
			Collection<Code> objValueList = taskDefinition.getRequiredClassCodeMap().values();
			requiredDocumentList.addAll(objValueList);
		}
	}
	
	
	
	
	
	/** Getter method for required documents. <br>
	  * @return Collection **/
	public Collection<com.lanbelor.valueset.model.interfaces.Code> getRequiredDocumentList()
	{
		// Returns all of the definition's required codes, not only the ones still missing.
		if(taskDefinition.getRequiredClassCodeMap() != null)
			return taskDefinition.getRequiredClassCodeMap().values();
		
		return null;
	}
	
	
	
	
	
	/** Remove document from local required scheme list.
	  * 
	  * @param objDocument
	  * @throws Exception */
	private boolean removeRequiredDocument(DocumentClientDto objDocument) throws Exception
	{
		// Matches by the node representation of the class code and removes one occurrence; returns
		// true only when something was removed.
		if(taskDefinition.getRequiredClassCodeMap() != null && taskDefinition.isReferencesRequired())
		{
			IHEClassificationClientDto objClassCode = objDocument.getClassCode();
			Code objCodeItem = taskDefinition.getRequiredClassCodeMap().get(objClassCode.getNodeRepresentation());
			
			if(objCodeItem != null)
				return this.requiredDocumentList.remove(objCodeItem);
		}
		
		return false;
	}
	
	
	
	
	
	/** Add document to local required scheme list.
	  * 
	  * @param objDocument
	  * @throws Exception */
	private boolean addRequiredDocument(WorkflowAttachment objDocument) throws Exception
	{
		// Returns true whenever the definition maps the class code, since adding to the list
		// always succeeds.
		if(taskDefinition.getRequiredClassCodeMap() != null && taskDefinition.isReferencesRequired())
		{
			IHEClassificationClientDto objClassCode = objDocument.getDocument().getClassCode();
			Code objCodeItem = taskDefinition.getRequiredClassCodeMap().get(objClassCode.getNodeRepresentation());
			
			if(objCodeItem != null)
				return this.requiredDocumentList.add(objCodeItem);
		}
		
		return false;
	}
	
	
	
    
    
    private void updateTaskToDo()
    {
    	// Does nothing before the language arrives or outside edit mode.
    	if(language != null && isEditMode()){
    		// ---------------------------------------------------------------------------
    		// Description to do
    		boolean bolHasDescription = true;	
    		if(description.getText() == null || description.getText().trim().equals(""))
    			bolHasDescription = false;
    		
    		// ---------------------------------------------------------------------------
    		// Documents to do
    		boolean bolContainsAllRequiredReferences = true;
    		String[] strMissingDocumentArray = null;
    		if(requiredDocumentList != null && requiredDocumentList.size() > 0)
    		{
    			try
    			{
    				// containsRequiredReferences always returns one element, so a non-empty
    				// required list always marks documents as missing.
    				strMissingDocumentArray = containsRequiredReferences();
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    			
    			if(strMissingDocumentArray != null && strMissingDocumentArray.length > 0)
    				bolContainsAllRequiredReferences = false;
    		}
    		
    		// ---------------------------------------------------------------------------
    		// Show task to do
    		StringBuffer buffer = new StringBuffer();
    		// The title line is written only when something is missing; otherwise the hint grid is
    		// hidden and its HTML is set to the empty buffer.
    		if(bolHasDescription && bolContainsAllRequiredReferences)
    		{
    			this.gridTaskDescription.setVisible(false);
    		}
    		else
    		{
    			buffer.append(language.getString("workflow.task.todo.title"));
    			buffer.append("<br>");
    			this.gridTaskDescription.setVisible(true);
    		}
    			
    		if(!bolHasDescription)
    		{
    			buffer.append(language.getString("workflow.task.todo.description"));
    			buffer.append("<br>");
    		}
    		
    		if(!bolContainsAllRequiredReferences)
    		{
    			buffer.append(language.getString("workflow.task.todo.document"));
    			buffer.append("<br>");
    			
    			for(String requiredDocument : strMissingDocumentArray)
    			{
    				// Each entry is indented with a bullet; since the array has one element, the
    				// whole comma-separated list appears as a single bullet.
    				buffer.append("&nbsp;&nbsp;&nbsp;* " + requiredDocument);
    				buffer.append("<br>");
    			}
    		}
    			
    		this.htmlTaskDescription.setHTML(buffer.toString());
    	}
    }
    
    
    
    
    
    private WorkflowUser getActualWorkflowUser()
    {
    	// Builds a new WorkflowUser on every call, from the logged-in user and that user's login
    	// organisation.
    	SpiritUserClientDto loggedInUser = PortalMainPanel.getInstance().getUser();
    	
    	return new WorkflowUser(loggedInUser.getLoginOrganisation(), loggedInUser);
    }
}
