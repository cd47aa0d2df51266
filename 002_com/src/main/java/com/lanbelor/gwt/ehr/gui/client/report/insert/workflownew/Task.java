/*
 * Builds and runs the editor for one workflow task as a five-row GWT grid. The rows hold the
 * status info with a to-do hint, then priority and description, stakeholders, notification
 * recipients, and the input and output document columns with a report context menu between them.
 * One constructor shows a saved task read-only until a step is picked in the activity list; the
 * other starts a new task from candidate task states. Picking a step calls onTaskStatusChange,
 * which enters edit mode and loads the matching definition and its required document classes.
 * Document drops, additions and removals keep requiredDocumentList in step, updateTaskToDo
 * rewrites the hint after each change, and getTask validates the inputs and writes them into the
 * task model with a new history event.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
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
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportList;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextToggleItem;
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
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipToggleButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the reference listener of both document columns, so a removal in either
 * column can put its document class back on the required list.
 */
public class Task extends Grid implements LanguageChangeListener, DocumentReferenceListener {
	
	/**
	 * Looked up again whenever the selected step changes, to replace taskDefinition with the
	 * definition for the new task state.
	 */
	private WorkflowDefinition								workflowDefinition		 		= null;
	/**
	 * Null for a task being created until getTask builds it in edit mode; isValidTask and
	 * addTaskEvent set it back to null when they fail.
	 */
	private com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task	task					 	= null;
	/**
	 * Multiplied by ten in addTaskEvent to form event identifiers, so the first event of task 3
	 * gets 31.
	 */
	private int												intTaskNumber					= -1;
	/**
	 * Definition for the current task state. The new-task constructor leaves it null when several
	 * candidates exist, so a type and step must be chosen before getTask, addTaskEvent or the
	 * required-document methods run.
	 */
	private TaskDefinition									taskDefinition					= null;
	private Authorization									authorization					= null;
	
	/**
	 * Set only by the second constructor; initTaskStatusPanel(String) reads it to list the
	 * statuses offered for a type, so for a saved task that overload yields just the blank entry.
	 */
	private List<TaskState>									taskCandidateList				= null;
	/**
	 * Document classes still missing for the chosen step. onTaskStatusChange fills it, attaching a
	 * matching document shrinks it, and removing one grows it again; while it is non-empty
	 * isValidTask rejects the task.
	 */
	private List<Code>										requiredDocumentList			= null;
	
	/**
	 * Once true it stays true, and isFinalState may also set it lazily. A final task gets no
	 * drag-and-drop controller and no step list, and it refuses new references.
	 */
	private boolean											bolFinalState					= false;
	/**
	 * True only after a non-blank step is selected; getTask uses it to choose between returning,
	 * building or updating the model.
	 */
	private boolean											bolEditMode						= false;
	
	private Label											labelTaskActivity				= null;
	
	private Label											labelActualOwner				= null;
	private Label											labelLastModified				= null;
	private Label											labelStatus						= null;
	private Label											labelTaskType					= null;
	private Label											labelPriority					= null;
	private Label											labelDescription				= null;
	/**
	 * Overwritten from the portal configuration in initUI; it also decides whether the description
	 * label shows an asterisk.
	 */
	private boolean											isDescriptionMandatory 			= true;
	
	private Label											labelDataActualOwner			= null;
	private Label											labelDataLastModified			= null;
	/**
	 * Shows the translated status and keeps the raw status code as its item; getTask reads that
	 * item as the predecessor status for the history event.
	 */
	private SpiritItemLabel									taskStatus						= null;
	
	private SpiritListBox									listBoxTaskType					= null;
	/**
	 * Recreated by each initTaskStatusPanel call; its first entry is always blank, which stands
	 * for no step chosen.
	 */
	private SpiritTranslatableListBox						listBoxTaskActivity			 	= null;
	private SpiritValueSetListBox							listBoxTaskPriority			 	= null;
	/**
	 * Never placed in the grid; it only translates the status code shown in taskStatus once its
	 * values have loaded.
	 */
	private SpiritValueSetListBox							listBoxTaskStatus			 	= null;
	
	private TextArea										description						= null;
	private WorkflowParticipant								taskStakeholder					= null;
	private WorkflowParticipant								taskRecipient   				= null;
	
	private Grid											navigationGrid				 	= null;
	private Grid											infoGrid							= null;
	private Grid											gridTaskDescription				= null;
	private HTML											htmlTaskDescription				= null;
	private Grid											taskStatusButtonPanel			= null;
	private Grid											documentGrid					= null;
	
	/**
	 * Exists only for non-final tasks. It is passed to the document columns so their entries can
	 * be dragged, and null is passed instead while the columns are shown disabled.
	 */
	private SpiritDragDropController						ddControler						= null;

	/**
	 * Used while editing; some context menu actions are always off here, and edit and attest may
	 * also be turned off in initUI.
	 */
	private ReportListEntryLayout							layout							= null;  
	/**
	 * Turns every context menu action off; enableComponents uses it while the task is read-only.
	 */
	private ReportListEntryLayout							disableLayout					= null;  
	
	private WorkflowDocumentReference						inputDocumentGrid				= null;
	private DocumentReferenceContextGrid					reportContextGrid				= null;
	private WorkflowDocumentReference						outputDocumentGrid				= null;
	private ReportList										reportList						= null;
	private WorkflowTaskListener							workflowTaskListener			= null;
	/**
	 * Null until a language callback arrives; popups and translated list boxes receive these two
	 * values.
	 */
	private HasDirection.Direction 							direction 						= null;
	private LanguageProperties								language						= null;
	 
	/**
	 * Shows a saved task, and bolHasSuccessorTask forces the final state. The call order matters:
	 * the priority box must exist before initUI places it, and initFinalState must run before
	 * initUI so the layout knows whether to show the step list. listBoxTaskStatus comes after
	 * initUI because its callback writes to the taskStatus label created there.
	 */
	public Task(BasicConfiguration basicConfiguration, final Configuration portalConfiguration, WorkflowDefinition workflowDefinition, Collection<SpiritListBoxItem> taskTypeList, 
				com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task, int intTaskNumber, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, boolean bolHasSuccessorTask, 
				Authorization authorization, WorkflowTaskListener workflowTaskListener, ReportSubmissionListener reportListener, FormSubmissionListener formListener, 
				ReportSearchResultListener searchResultListener) throws Exception {
		
		super(5,1);
		
		this.task 						= task;
		this.intTaskNumber				= intTaskNumber;
		this.workflowDefinition 		= workflowDefinition;
		// Definition for the saved state; initFinalState and initUI read it.
		this.taskDefinition				= workflowDefinition.getTaskDefinition(task.getTaskState());
		
		this.authorization 				= authorization;
		this.workflowTaskListener 		= workflowTaskListener;
			
		// Keeps only the list items whose value equals this task's type, so the type box cannot
		// offer any other type.
		List<SpiritListBoxItem> objTaskTypeList = new ArrayList<SpiritListBoxItem>();
		if (taskTypeList != null) {
			for (SpiritListBoxItem taskType : taskTypeList) {
				if (taskType.getValue().equals(task.getTaskType())) {
					objTaskTypeList.add(taskType);
				}
			}
		}
		// The placeholder is added only when more than one item matched; initUI shows the type box
		// only in that case, and its change handler ignores the placeholder and removes it once a
		// real type is chosen.
		if (objTaskTypeList.size() > 1) {
			objTaskTypeList.add(0, new SpiritListBoxItem("<new task>", "<new task>", null));
		}
		
		// Preselects the stored priority, turned into its string form, so 2 becomes "2".
		listBoxTaskPriority = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskPriority, null, task.getPriority() + "");
		listBoxTaskPriority.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
				// Sorting is done in this callback because the value set's items exist only once
				// it fires.
				listBoxTaskPriority.sortInt();
			}
		});
		listBoxTaskPriority.setWidth("100%");
		
		initFinalState(bolHasSuccessorTask);
		initUI(basicConfiguration, portalConfiguration, organizations, users, objTaskTypeList,reportListener, formListener, searchResultListener);
		
		listBoxTaskStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskStatus, null, task.getStatus());
		listBoxTaskStatus.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
				// If the stored status code is in the value set, the label shows its display text,
				// otherwise the raw code; the code itself is kept as the label's item either way.
				if (listBoxTaskStatus.setSelectedValue(Task.this.task.getStatus())) {
					taskStatus.setLabel(listBoxTaskStatus.getSelectedLabel(), Task.this.task.getStatus());
				} else {
					taskStatus.setLabel(Task.this.task.getStatus(), Task.this.task.getStatus());
				}
			}
		});
		// Fills owner, last modifier, description, participants and documents from the model,
		// using the widgets that initUI built.
		setTaskData(task);
		
		// Starts read-only; choosing a step in the activity list is what enables editing.
		enableComponents(false);
	}

	/**
	 * Starts a new task from candidate states and throws for a null or empty list. With one
	 * candidate its definition is known at once; with several, taskDefinition stays null until a
	 * type and step are chosen. initFinalState is not called here, so the task starts non-final.
	 */
	public Task(BasicConfiguration basicConfiguration, final Configuration portalConfiguration, WorkflowDefinition workflowDefinition, Collection<SpiritListBoxItem> taskTypeList,
				List<TaskState> taskCandidateList, int intTaskNumber, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, 
				Authorization authorization, WorkflowTaskListener workflowTaskListener, ReportSubmissionListener reportListener, FormSubmissionListener formListener,
				ReportSearchResultListener searchResultListener) throws Exception {
		
		super(5,1);
		
		this.intTaskNumber				= intTaskNumber;
		this.workflowDefinition 		= workflowDefinition;
		this.taskCandidateList 			= taskCandidateList;
		this.authorization 				= authorization;
		this.workflowTaskListener 		= workflowTaskListener;
		
		if (taskCandidateList == null || taskCandidateList.size() <= 0) {
			throw new Exception("No task candidates given for creating task.");
		} else if (taskCandidateList.size() == 1) {
			this.taskDefinition	= workflowDefinition.getTaskDefinition(taskCandidateList.get(0).getTaskState());
		}
		
		// Collects each distinct type value found among the candidates, in the order of
		// taskTypeList. For example, candidates with types A, A and B give two items, so the
		// placeholder is added and the type box is shown.
		List<SpiritListBoxItem> objTaskTypeList = new ArrayList<SpiritListBoxItem>();
		if (taskTypeList != null) {
			for (SpiritListBoxItem taskType : taskTypeList) {
				for (TaskState taskCandidate : taskCandidateList) {
					if (taskType.getValue().equals(taskCandidate.getTaskType()) && !objTaskTypeList.contains(taskType)) {
						objTaskTypeList.add(taskType);
					}
				}
			}
		}
		if (objTaskTypeList.size() > 1) {
			objTaskTypeList.add(0, new SpiritListBoxItem("<new task>", "<new task>", null));
		}
		// New tasks default to priority value "2".
		listBoxTaskPriority = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskPriority, null, "2");
		listBoxTaskPriority.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
				listBoxTaskPriority.sortInt();
			}
		});
		listBoxTaskPriority.setWidth("100%");
		
		initUI(basicConfiguration, portalConfiguration, organizations, users, objTaskTypeList, reportListener, formListener, searchResultListener);
		
		// Nothing is preselected here; the callback selects READY, or shows the raw code when the
		// value set has no such entry.
		listBoxTaskStatus = new SpiritValueSetListBox(CSDefinition.XDW, SchemeSetDefinition.TaskStatus);
		listBoxTaskStatus.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
				if (listBoxTaskStatus.setSelectedValue("READY")) {
					taskStatus.setLabel(listBoxTaskStatus.getSelectedLabel(), "READY");
				} else {
					taskStatus.setLabel("READY", "READY");
				}
			}
		});
		enableComponents(false);
	}

	/**
	 * Builds every widget and lays out the grid rows: 0 for navigation (info plus to-do hint), 1
	 * for priority and description, 2 for stakeholders, 3 for recipients and 4 for the document
	 * columns. The caller must set task, taskDefinition and listBoxTaskPriority first.
	 */
	private void initUI(BasicConfiguration basicConfiguration, final Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users, List<SpiritListBoxItem> objTaskTypeList, 
						ReportSubmissionListener reportListener, FormSubmissionListener formListener, ReportSearchResultListener searchResultListener) throws Exception {
		
		isDescriptionMandatory 		= portalConfiguration.getBooleanValue(new String[] {"Document Insert", "Workflow Creator"}, "DescriptionMandatory");

		labelTaskType				= createBoldLabel("Task: *");
		labelTaskActivity			= createBoldLabel("Task status: *");
		
		labelActualOwner			= createBoldLabel("ActualOwner: *");
		labelDataActualOwner		= createLabel("");
		// Shows the logged-in user as owner; setTaskData overwrites it for a saved task.
		labelDataActualOwner.setText(PortalMainPanel.getInstance().getUser().getStringFormat());
		
		labelLastModified			= createBoldLabel("LastModified: *");
		labelDataLastModified		= createLabel("");
		
		labelStatus					= createBoldLabel("Status: *");
		taskStatus					= createItemLabel("", null);
		
		Grid taskGrid				= new Grid(2, 2);

		labelPriority				= createBoldLabel("Priority:");
		labelDescription			= createBoldLabel("Description: *");
		
		listBoxTaskType				= new SpiritListBox("comboTaskType", false, objTaskTypeList);
		listBoxTaskType.setWidth("200px");
		listBoxTaskType.setVisible(false);
		listBoxTaskType.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				// An empty selection or the placeholder is ignored. Otherwise the step list is
				// rebuilt for the chosen type, the listener is told, the hint is refreshed, and
				// the placeholder is removed so it cannot be chosen again.
				if (workflowTaskListener != null && listBoxTaskType.getSelectedValue() != null && !listBoxTaskType.getSelectedValue().equals("<new task>")) {
					try {
						initTaskStatusPanel(listBoxTaskType.getSelectedValue());
						workflowTaskListener.onTaskTypeChange(Task.this, listBoxTaskType.getSelectedValue());
						updateTaskToDo();
						listBoxTaskType.removeValue("<new task>");
					} catch (Exception e) {
						e.printStackTrace();
						// Errors are shown as a warning popup with the stack trace instead of
						// leaving the event handler.
						new SpiritMessagePopup(true).showWarning(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e), language, direction);
					}
				}
			}
		});

		description					= new TextArea();
		description.setSize("100%", "110px");
		// A change to the description text refreshes the to-do hint.
		description.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				updateTaskToDo();
			}
		});
		
		// Both participant panels receive the final-state flag once, when they are built.
		taskStakeholder				= new WorkflowParticipant(portalConfiguration, organizations, "workflow.task.stakeholder", isFinalState());
		taskRecipient				= new WorkflowParticipant(portalConfiguration, organizations, "workflow.task.notification.recipient", isFinalState());
		if(portalConfiguration.getBooleanValue(new String[] {"Document Insert", "Workflow Creator"}, "StakeAutoRecipient")) {
		} 

		// iOffset is the row where the owner, modified and status rows start. A final task gets a
		// 3x2 grid with offset 0 and no type or step rows. Several types give a 5x2 grid with the
		// type in row 0, the step label in row 1 and offset 2. Otherwise a 4x2 grid has the step
		// label in row 0 and offset 1.
		int iOffset = 0;
		if (isFinalState()) {
			infoGrid = new Grid(3, 2);
		} else {
			if (objTaskTypeList != null && objTaskTypeList.size() > 1) {
				infoGrid				= new Grid(5, 2);
				infoGrid.setWidget(0, 0, labelTaskType);
				infoGrid.setWidget(0, 1, listBoxTaskType);
				infoGrid.setWidget(1, 0, labelTaskActivity);
				listBoxTaskType.setVisible(true);
				iOffset = 2;
			} else {
				infoGrid				= new Grid(4, 2);
				infoGrid.setWidget(0, 0, labelTaskActivity);
				iOffset = 1;
			}
		}
		
		infoGrid.setWidget(iOffset + 0, 0, labelActualOwner);
		infoGrid.setWidget(iOffset + 0, 1, labelDataActualOwner);
		
		infoGrid.setWidget(iOffset + 1, 0, labelLastModified);
		infoGrid.setWidget(iOffset + 1, 1, labelDataLastModified);
		
		infoGrid.setWidget(iOffset + 2, 0, labelStatus);
		infoGrid.setWidget(iOffset + 2, 1, taskStatus);
		
		infoGrid.getCellFormatter().setWidth(0, 0, "200px");
		
		// A saved task selects its type and offers the definition's successor statuses. A new task
		// with a single type offers that type's candidate statuses. Otherwise the list holds only
		// the blank entry until a type is picked.
		if (task != null) {
			listBoxTaskType.setSelectedValue(task.getTaskType());
			initTaskStatusPanel(taskDefinition.getTaskStatusSuccessorList());
		} else if (objTaskTypeList != null && objTaskTypeList.size() == 1) {
			initTaskStatusPanel(listBoxTaskType.getSelectedValue());
		} else {
			initTaskStatusPanel((List<String>)null);
		}
		
		taskGrid.setWidget(0, 0, labelPriority);
		taskGrid.setWidget(0, 1, listBoxTaskPriority);
		taskGrid.setWidget(1, 0, labelDescription);
		taskGrid.setWidget(1, 1, description);
		
		taskGrid.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		taskGrid.getCellFormatter().setWidth(0, 0, "200px");
		taskGrid.getCellFormatter().setWidth(1, 1, "80%");
		
		gridTaskDescription 			= new Grid(1, 2);
		gridTaskDescription.setCellPadding(1);
		gridTaskDescription.setCellSpacing(1);
		htmlTaskDescription				= new HTML();
		htmlTaskDescription.setStyleName("xdw-description");
		gridTaskDescription.setWidget(0, 1, htmlTaskDescription);
		gridTaskDescription.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
		gridTaskDescription.getCellFormatter().setStyleName(0, 0, "xdw-info");
		
		
		navigationGrid = new Grid(1, 2);
		navigationGrid.setCellPadding(0);
		navigationGrid.setCellSpacing(0);
		navigationGrid.setStyleName("xdw-separator");
		navigationGrid.setWidth("100%");
		
		navigationGrid.setWidget(0, 0, infoGrid);
		navigationGrid.setWidget(0, 1, gridTaskDescription);
		navigationGrid.getCellFormatter().setWidth(0, 0, "500px");
		navigationGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		navigationGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
		
		// Drag-and-drop is wired only for tasks that can still change.
		if (!isFinalState()) {
			ddControler = new SpiritDragDropController();
			ddControler.addDropControlListener(new SpiritDropControlListener() {
				public void onDrop(SpiritDragObject source, SpiritDragDropObjectWrapper target) {
					Widget wT = target.getWidget();
					Widget wS = source.getWidget();
					
					// Only report entries dropped on one of the two document columns are handled;
					// other drops are ignored.
					if (wT instanceof WorkflowDocumentReference && wS instanceof ReportDocumentContextGrid) {
						WorkflowDocumentReference inOrOut = (WorkflowDocumentReference) wT;
						DocumentClientDto document = ((ReportDocumentContextGrid) wS).getDocumentClientDto();
						
						// Row 1, column 0 of each column holds its grid of entries. An entry for
						// the same document is removed from both columns before the new one is
						// added, so moving a document between input and output leaves one copy.
						Grid documentGrid = (Grid) inputDocumentGrid.getWidget(1, 0);
						
						for (int i = 0; i < documentGrid.getRowCount(); i++) {
							
							WorkflowDocumentEntry entry = (WorkflowDocumentEntry) documentGrid.getWidget(i, 0);
							if (entry.getWorkflowAttachment().getDocument().equals(document)) {
								documentGrid.removeRow(i);
							}
						}
						
						documentGrid = (Grid) outputDocumentGrid.getWidget(1, 0);
						
						for (int i = 0; i < documentGrid.getRowCount(); i++) {
							
							WorkflowDocumentEntry entry = (WorkflowDocumentEntry) documentGrid.getWidget(i, 0);
							if (entry.getWorkflowAttachment().getDocument().equals(document)) {
								documentGrid.removeRow(i);
							}
						}
						// The new attachment is stamped with the current time and the logged-in
						// user.
						WorkflowAttachment attachment = new WorkflowAttachment(document);
						attachment.setAttachedTime(new Date());
						attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
						inOrOut.addReferencedDocument(attachment, ddControler, authorization);
						// A failure to update the required list is only logged, so the drop itself
						// still completes.
						try {
							removeRequiredDocument(document);
						} catch (Exception e) {
							e.printStackTrace();
						}
						updateTaskToDo();
						
						// Clears the hover highlight that the drop targets' onEnter set.
						inputDocumentGrid.removeStyleName("xdw-dragdrop-border");
						outputDocumentGrid.removeStyleName("xdw-dragdrop-border");
					}
				}
			});
		}
		
		// In the edit layout, lifecycle, status change, delete, XDR and signature actions are
		// always off. Edit and attest stay on unless the selected type contains "attest" or the
		// saved task's status is "completed", both compared in lower case.
		layout	= new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		layout.setWorkflowFormatCode("");
		layout.setIsContextMenuLifecycleEnabled(false);
		layout.setIsContextMenuStatusChangeEnabled(false);
		layout.setIsContextMenuDeleteEnabled(false);
		layout.setIsContextMenuXdrEnabled(false);
		layout.setIsContextMenuSignatureEnabled(false);
		
		if(getType() != null && getType().toLowerCase().contains("attest")) {
			layout.setIsContextMenuEditEnabled(false);
			layout.setIsContextMenuAttestEnabled(false);
		} else if(task != null && task.getStatus() != null && task.getStatus().toLowerCase().equals("completed")) {
			layout.setIsContextMenuEditEnabled(false);
			layout.setIsContextMenuAttestEnabled(false);
		}	
		
		disableLayout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		disableLayout.setWorkflowFormatCode("");
		disableLayout.setIsContextMenuEditEnabled(false);
		disableLayout.setIsContextMenuAttestEnabled(false);
		disableLayout.setIsContextMenuLifecycleEnabled(false);
		disableLayout.setIsContextMenuStatusChangeEnabled(false);
		disableLayout.setIsContextMenuDeleteEnabled(false);
		disableLayout.setIsContextMenuXdrEnabled(false);
		disableLayout.setIsContextMenuSignatureEnabled(false);
		
		documentGrid = new Grid(1, 3);
		documentGrid.setHeight("100%");
		
		// Both columns start with the edit layout and this task as reference listener;
		// enableComponents swaps the layout later.
		inputDocumentGrid = new WorkflowDocumentReference(layout, "Input");
		inputDocumentGrid.addDocumentReferenceListener(this);
		inputDocumentGrid.setReportSearchResultListener(searchResultListener);
		inputDocumentGrid.setReportSubmissionListener(reportListener);
		inputDocumentGrid.setFormSubmissionListener(formListener);
		
		outputDocumentGrid = new WorkflowDocumentReference(layout, "Output");
		outputDocumentGrid.addDocumentReferenceListener(this);
		outputDocumentGrid.setReportSearchResultListener(searchResultListener);
		outputDocumentGrid.setReportSubmissionListener(reportListener);
		outputDocumentGrid.setFormSubmissionListener(formListener);
		
		// Without a controller the columns sit directly in the grid cells. Otherwise each column
		// is wrapped as a drop target registered with the controller, and the wrapper goes into
		// the cell.
		if (ddControler == null) {
			documentGrid.setWidget(0, 0, inputDocumentGrid);
			documentGrid.setWidget(0, 2, outputDocumentGrid);
		} else {
			SpiritDropObject inputTarget = new SpiritDropObject(inputDocumentGrid);
			inputTarget.addDropObjectListener(new SpiritDropObjectListener() {
				// Shows a highlight border while a drag hovers over the column; the enter and
				// leave variants for drag-drop objects do nothing.
				public void onLeave(SpiritDragObject source, SpiritDropObject target) {
					inputDocumentGrid.removeStyleName("xdw-dragdrop-border");
				}
				public void onEnter(SpiritDragObject source, SpiritDropObject target) {
					inputDocumentGrid.setStyleName("xdw-dragdrop-border");
				}
				public void onEnter(SpiritDragObject source, SpiritDragDropObject target) {
				}
				public void onLeave(SpiritDragObject source, SpiritDragDropObject target) {
				}
			});

			SpiritDropObject outputTarget = new SpiritDropObject(outputDocumentGrid);
			outputTarget.addDropObjectListener(new SpiritDropObjectListener() {
				public void onLeave(SpiritDragObject source, SpiritDropObject target) {
					outputDocumentGrid.removeStyleName("xdw-dragdrop-border");
				}
				public void onEnter(SpiritDragObject source, SpiritDropObject target) {
					outputDocumentGrid.setStyleName("xdw-dragdrop-border");
				}
				public void onEnter(SpiritDragObject source, SpiritDragDropObject target) {
				}
				public void onLeave(SpiritDragObject source, SpiritDragDropObject target) {
				}
			});
			
			ddControler.addDropObject(inputTarget);
			ddControler.addDropObject(outputTarget);
			
			documentGrid.setWidget(0, 0, inputTarget);
			documentGrid.setWidget(0, 2, outputTarget);
		}
		
		// The menu value picks the action: show or hide the report list (also adding or removing
		// the separator above row 4), insert a report or create one. Any other item is taken to
		// carry a SearchFilter as its data object: the list is shown and searched, and the item's
		// parent toggle is marked selected.
		SpiritContextMenuListener contextListener = new SpiritContextMenuListener() {
			public void onContextItemSelect(SpiritContextItem selectdItem) {
				reportContextGrid.hide();
				String itemValue = selectdItem.getValue();
				
				if(selectdItem != null && itemValue != null) {
					
					if(itemValue.equals("workflow.link.report.list.show")) {
						
						if(workflowTaskListener != null) {
							workflowTaskListener.onTaskReportList(true);
						}
						
						getCellFormatter().addStyleName(4, 0, "xdw-separator");
						
					} else if(itemValue.equals("workflow.link.report.list.hide")) {
						
						if(workflowTaskListener != null) {
							workflowTaskListener.onTaskReportList(false);
						}
						
						getCellFormatter().removeStyleName(4, 0, "xdw-separator");
					
					} else if(itemValue.equals("workflow.link.report.insert")) {
						
						if(workflowTaskListener != null) {
							workflowTaskListener.onTaskReportInsert();
						}
						
					} else if(itemValue.equals("workflow.link.report.create")) {
						
						if(workflowTaskListener != null) {
							workflowTaskListener.onTaskReportCreate();
						}
						
					} else {
						SearchFilter searchFilter = (SearchFilter) selectdItem.getDataObject();
						
						if(workflowTaskListener != null) {
							workflowTaskListener.onTaskReportList(true);
							workflowTaskListener.onTaskReportSearch(searchFilter);
							
							getCellFormatter().addStyleName(4, 0, "xdw-separator");
							
							if(selectdItem.getParentItem() != null) {
								((SpiritContextToggleItem) selectdItem.getParentItem()).setIsSelected(true);
								reportContextGrid.onLanguageChange(null, direction, language);
							}
						}
					}
				}
			}
		};
		
		// Sits in the middle cell between the two columns; a click opens its context menu.
		reportContextGrid = new DocumentReferenceContextGrid(portalConfiguration, contextListener);
		reportContextGrid.setStyleName("attachment-txt");
		reportContextGrid.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				reportContextGrid.showContextMenu();
			}
		});
		documentGrid.setWidget(0, 1, reportContextGrid);
		
		documentGrid.getCellFormatter().setWidth(0, 0, "500px");
		documentGrid.getCellFormatter().setWidth(0, 1, "24px");
		documentGrid.getCellFormatter().setWidth(0, 2, "500px");
		documentGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		documentGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
		documentGrid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
		documentGrid.getCellFormatter().setHeight(0, 0, "100%");
		documentGrid.getCellFormatter().setHeight(0, 2, "100%");
		
		// The first five rows are fixed; addReportList may add a sixth.
		setWidget(0, 0, navigationGrid);
		setWidget(1, 0, taskGrid);
		setWidget(2, 0, taskStakeholder);
		setWidget(3, 0, taskRecipient);
		setWidget(4, 0, documentGrid);
		
		getCellFormatter().setStyleName(1, 0, "xdw-separator");
		getCellFormatter().setStyleName(2, 0, "xdw-separator");
		getCellFormatter().setStyleName(3, 0, "xdw-separator");
		
		// Has no visible effect until language is set, because updateTaskToDo returns early while
		// it is null.
		updateTaskToDo();
	}

	public static Label createLabel(String text) {
		Label label = new Label(text);
		label.setStyleName("label_normal");
		return label;
	}

	public static Label createBoldLabel(String text) {
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		return label;
	}
	
	private static SpiritItemLabel createItemLabel(String text, Object objItem) {
		SpiritItemLabel label = new SpiritItemLabel(text, objItem);
		label.setStyleName("label_normal");
		return label;
	}

	/**
	 * Adds the list as a sixth row, or shrinks the grid back to five rows for null. The separator
	 * above the list row appears only while the list is visible, and the context grid's toggle
	 * follows that visibility.
	 */
	public void addReportList(ReportList reportList) {
		this.reportList = reportList;
		if(reportList != null) {
			resize(6, 1);
			setWidget(5, 0, reportList);
			if(reportList.isVisible()) {
				getCellFormatter().addStyleName(4, 0, "xdw-separator");
			}
			reportContextGrid.setReportListToggle(reportList.isVisible());
		} else {
			resize(5, 1);
			getCellFormatter().removeStyleName(4, 0, "xdw-separator");
		}
	}
	
	/**
	 * Returns at once if the document grid has not been built. While progress is on, the middle
	 * cell shows the progress style and the context grid is hidden.
	 */
	public void enableDocumentProgress(boolean enableDocumentProgress) {
		
		if(documentGrid == null) return;
		
		reportContextGrid.setVisible(!enableDocumentProgress);
		
		if(enableDocumentProgress) {
			documentGrid.getCellFormatter().setStyleName(0, 1, "progress_1 progress");
		} else {
			documentGrid.getCellFormatter().removeStyleName(0, 1, "progress_1 progress");
		}
	}

	/**
	 * Registers the listener on both columns, so it hears removals from either one.
	 */
	public void addDocumentReferenceListener(DocumentReferenceListener listener) {
		if(inputDocumentGrid != null) {
			inputDocumentGrid.addDocumentReferenceListener(listener);
		}
		if(outputDocumentGrid != null) {
			outputDocumentGrid.addDocumentReferenceListener(listener);
		}
	}
	
	public void removeDocumentReferenceListener(DocumentReferenceListener listener) {
		if(inputDocumentGrid != null) {
			inputDocumentGrid.removeDocumentReferenceListener(listener);
		}
		if(outputDocumentGrid != null) {
			outputDocumentGrid.removeDocumentReferenceListener(listener);
		}
	}
	
	/**
	 * Offers each candidate status of the given type; for example, candidates (A, ready) and (A,
	 * done) give two statuses for type A. Without a candidate list, as for a saved task, only the
	 * blank entry remains.
	 */
	private void initTaskStatusPanel(String strTaskType) throws Exception {
		
		List<String> objTaskStatusList	= new ArrayList<String>();
		
		if (strTaskType != null && taskCandidateList != null) {
			for (TaskState taskCandidate : taskCandidateList) {
				if (taskCandidate.getTaskType().equals(strTaskType)) {
					objTaskStatusList.add(taskCandidate.getStatus());
				}
			}
		}
		initTaskStatusPanel(objTaskStatusList);
	}
	
	/**
	 * Does nothing for a final task, which keeps its previous widgets. Otherwise it builds a new
	 * list box and puts it in the step cell, row 1 when the type box is visible and row 0 when it
	 * is not; the box is disabled when it has no statuses besides the blank one.
	 */
	private void initTaskStatusPanel(List<String> objTaskStatusList) throws Exception {
		
		if (isFinalState()) {
			return;
		}
		
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		items.add(0, new SpiritListBoxItem("", "", null));

		if (objTaskStatusList != null && objTaskStatusList.size() != 0) {
			for (String taskStatus : objTaskStatusList) {
				// Label and translation key are built from the status code, so code S gives
				// workflow.task.status.S, and the raw code is the item that onTaskStatusChange
				// receives.
				items.add(new SpiritListBoxItem("workflow.task.status."+taskStatus, "workflow.task.status."+taskStatus, taskStatus));
			}
		}
		listBoxTaskActivity = new SpiritTranslatableListBox("workflow.task.status", false, items);
		listBoxTaskActivity.setWidth("200px");
		listBoxTaskActivity.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				try {
					onTaskStatusChange((String) listBoxTaskActivity.getSelectedObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// A list built after the language arrived is translated right away; an earlier one is
		// translated later by changeButtonLanguage.
		if(direction != null && language != null) {
			listBoxTaskActivity.onLanguageChange(null, direction, language);
		}
		
		if (isFinalState() || (objTaskStatusList == null || objTaskStatusList.size() == 0)) {
			listBoxTaskActivity.setEnabled(false);
		}
		
		if (listBoxTaskType.isVisible()) {
			infoGrid.setWidget(1, 1, listBoxTaskActivity);
		} else {
			infoGrid.setWidget(0, 1, listBoxTaskActivity);
		}
	}
	
	private void enableTaskStatusButtons(boolean bolIsEnabled) throws Exception {
		
		int intButtonCount = taskStatusButtonPanel.getColumnCount();
		for (int intIndex = 0; intIndex < intButtonCount; intIndex++) {
			SpiritTooltipToggleButton objButton = (SpiritTooltipToggleButton) taskStatusButtonPanel.getWidget(0, intIndex);
			objButton.setEnabled(bolIsEnabled);
		}
	}
	
	
	/**
	 * Comes from the type box, so it is null or the placeholder until a real type is selected.
	 */
	public String getName() {
		return listBoxTaskType.getSelectedLabel();
	}
	
	public String getType() {
		return listBoxTaskType.getSelectedValue();
	}
	
	private boolean activateEditMode() {
		if (!bolFinalState) {
			bolEditMode = true;
		}
		return bolEditMode;
	}
	
	public boolean isEditMode() {
		return bolEditMode;
	}
	
	/**
	 * Sets the flag whatever the state, unlike the conditional check in isFinalState.
	 */
	private boolean activateFinalState() {
		bolFinalState = true;
		return bolFinalState;
	}
	
	/**
	 * Final when a successor task exists, or when the definition has neither status successors nor
	 * task successors; without a definition the task is not final.
	 */
	private void initFinalState(boolean bolHasSuccessorTask) {
		if (bolHasSuccessorTask) {
			bolFinalState = bolHasSuccessorTask;
		} else if (taskDefinition != null) {
			boolean bolHasSuccessorStatusCandidate	= true;
			if (taskDefinition.getTaskStatusSuccessorList() == null || taskDefinition.getTaskStatusSuccessorList().size() <= 0) {
				bolHasSuccessorStatusCandidate = false;
			}
			boolean bolHasSuccessorTaskCandidate	= true;
			if (taskDefinition.getTaskSuccessorList() == null || taskDefinition.getTaskSuccessorList().size() <= 0){
				bolHasSuccessorTaskCandidate = false;
			}
			if (!bolHasSuccessorStatusCandidate && !bolHasSuccessorTaskCandidate) {
				bolFinalState = true;
			} else {
				bolFinalState = false;
			}
		} else {
			bolFinalState = false;
		}	
	}
	
	public boolean isFinalState() {
		if (bolFinalState) {
			return bolFinalState;
		}
		
		List<TaskState> objTaskSuccessorList = null;
		// Only a saved task that is not being edited can become final here: when its definition
		// has no status successors but does have task successors, the flag is set and stays set
		// for later calls.
		if (task != null && taskDefinition != null && !isEditMode()) {
			
			boolean bolHasStatusSuccessors = hasTaskStatusSuccessors();
			
			if (!bolHasStatusSuccessors) {
				objTaskSuccessorList = taskDefinition.getTaskSuccessorList();
				if (objTaskSuccessorList != null && objTaskSuccessorList.size() > 0){
					bolFinalState = true;
				}
			}
		}
		return bolFinalState;
	}

	private void setTaskData(com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task task) throws Exception {
		
		labelDataActualOwner.setText(getPersonName(task.getActualOwner()));
		labelDataLastModified.setText(getPersonName(task.getLastModifiedBy()));

		description.setText(task.getDescription());
		listBoxTaskPriority.setSelectedValue(task.getPriority()+"");
		
		// A final task with no stakeholders drops that row and its separator; otherwise the panel
		// is filled. Recipients follow the same rule below.
		if (isFinalState() && (task.getTaskStakeholderList() == null || task.getTaskStakeholderList().size() == 0)) {
			remove(taskStakeholder);
			getCellFormatter().removeStyleName(2, 0, "xdw-separator");
		} else {
			taskStakeholder.setParticipant(task.getTaskStakeholderList(), null);
		}
		
		if (isFinalState() && (task.getNotificationRecipientList() == null || task.getNotificationRecipientList().size() == 0)) {
			remove(taskRecipient);
			getCellFormatter().removeStyleName(3, 0, "xdw-separator");
		} else {
			taskRecipient.setParticipant(null, task.getNotificationRecipientList());
		}
		
		// The drag controller is null for final tasks and is passed on as such.
		inputDocumentGrid.setReferencedDocuments(task.getInputList(), ddControler, authorization);
		outputDocumentGrid.setReferencedDocuments(task.getOutputList(), ddControler, authorization);
	}

	/**
	 * Rebuilds the step list for a type from the candidates given to the second constructor.
	 */
	public void setTaskStatus(String strTaskType) throws Exception {
		initTaskStatusPanel(strTaskType);
	}
	
	public void updateReferencedDocument(String previousDocumentUniqueID, DocumentClientDto document) throws Exception {
		
		// try to update document in input or output grid
		
		WorkflowAttachment attachment = new WorkflowAttachment(document);
		attachment.setAttachedTime(new Date());
		attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
		
		// The column that holds previousDocumentUniqueID gets the new attachment. The output
		// column is tried only when input had no match, because the or short-circuits. A document
		// in neither column is added like a newly selected one, which throws unless the task is
		// editable.
		boolean update = inputDocumentGrid.updateReferencedDocument(previousDocumentUniqueID, attachment, ddControler, authorization);
		update = update || outputDocumentGrid.updateReferencedDocument(previousDocumentUniqueID, attachment, ddControler, authorization);
		
		if(!update) {
			// reference not found, create new one 
			List<DocumentClientDto> docs = new ArrayList<DocumentClientDto>();
			docs.add(document);
			addReferencedDocuments(docs);
		}
	}
	
	public void addReferencedDocuments(List<DocumentClientDto> objSelectedDocumentList) throws Exception {
		addReferencedDocuments(objSelectedDocumentList, false);
	}
	
	/**
	 * Throws a message key when the task is final, or when it is not in edit mode and
	 * overwriteEditMode is false; otherwise each document is placed in the column its definition
	 * names.
	 */
	public void addReferencedDocuments(List<DocumentClientDto> objSelectedDocumentList, boolean overwriteEditMode) throws Exception {
		if (isFinalState()) {
			throw new Exception("message.workflow.task.completed");
		}
		
		if (!overwriteEditMode && !isEditMode()) {
			throw new Exception("message.workflow.task.action");
		}
		
		for (DocumentClientDto objSelectedDocument : objSelectedDocumentList) {
			
			// Documents with the ebXML deprecated status are skipped entirely.
			if (objSelectedDocument.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
				continue;
			}
			// The definition decides the column for each document. Null means neither column, but
			// the document's class is still struck from the required list below.
			String strReferenceType = taskDefinition.getDocumentReferenceType(objSelectedDocument);
			if (strReferenceType != null) {
				if (strReferenceType.equals("input")) {
					WorkflowAttachment attachment = new WorkflowAttachment(objSelectedDocument);
					attachment.setAttachedTime(new Date());
					attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
					inputDocumentGrid.addReferencedDocument(attachment, ddControler, authorization);
				}
				if (strReferenceType.equals("output")) {
					WorkflowAttachment attachment = new WorkflowAttachment(objSelectedDocument);
					attachment.setAttachedTime(new Date());
					attachment.setAttachedBy(PortalMainPanel.getInstance().getUser().getStringFormat());
					outputDocumentGrid.addReferencedDocument(attachment, ddControler, authorization);
				}
			}
			removeRequiredDocument(objSelectedDocument);
		}
		updateTaskToDo();
	}
	
	/**
	 * Returns the definition's task successors only for a saved task that is not being edited,
	 * otherwise null. When successors exist it also marks the task final, disables the step list
	 * and hides the to-do hint.
	 */
	public List<TaskState> getTaskCandidateList() {
		
		List<TaskState> objTaskSuccessorList = null;
		if (task != null && taskDefinition != null && !isEditMode()) {
			objTaskSuccessorList = taskDefinition.getTaskSuccessorList();
			if (objTaskSuccessorList != null && objTaskSuccessorList.size() > 0){
				activateFinalState();
				if (listBoxTaskActivity != null) {
					listBoxTaskActivity.setEnabled(false);
				}
				gridTaskDescription.setVisible(false);
			}
		}
		return objTaskSuccessorList;
	}

	public boolean hasTaskStatusSuccessors() {
		
		// Returns true when there is no saved task, no definition or no successor list, so
		// isFinalState keeps such tasks open.
		if (task != null && taskDefinition != null && taskDefinition.getTaskStatusSuccessorList() != null) {
			return taskDefinition.getTaskStatusSuccessorList().size() > 0;
		}
		return true;
	}
	
	public com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task getTask() throws Exception {
		
		// Outside edit mode this returns the saved task with its participants refreshed, or null
		// for a new task that never entered a step.
		if (!isEditMode()) {
			if (task != null) {
				task.setTaskStakeholderList(taskStakeholder.getParticipants());
				task.setNotificationRecipientList(taskRecipient.getRecipients());
			}
			return task;
		} else if (task == null) {
			task = new com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task();
			task.setTaskType(taskDefinition.getTaskType());
			task.setStatus(taskDefinition.getStatus());
			task.setInputList(inputDocumentGrid.getReferencedDocuments());
			task.setOutputList(outputDocumentGrid.getReferencedDocuments());
			task.setDescription(description.getText());
			
			isValidTask();
			
			// The identifier is urn:uuid: followed by the value from randomUUID.
			task.setIdentifier("urn:uuid:" + randomUUID());
			// The priority is taken only when a value is selected; new Integer throws
			// NumberFormatException for a non-numeric value.
			if (listBoxTaskPriority.getSelectedValue() != null && listBoxTaskPriority.getSelectedValue().length() != 0) {
				task.setPriority(new Integer(listBoxTaskPriority.getSelectedValue()));
			}
			task.setTaskStakeholderList(taskStakeholder.getParticipants());
			task.setNotificationRecipientList(taskRecipient.getRecipients());
			
			task.setActualOwner(getActualWorkflowUser().toAuthorMetadata());
			
			task.setCreatedTime(new Date());
			task.setCreatedBy(getActualWorkflowUser().toAuthorMetadata());
			
			task.setLastModifiedTime(new Date());
			task.setLastModifiedBy(getActualWorkflowUser().toAuthorMetadata());
			
			List<AuthorMetadataClientDto> objTaskStakeholderList = taskStakeholder.getParticipants();
			// With no stakeholders chosen, the current user is added as stakeholder.
			if (objTaskStakeholderList != null && objTaskStakeholderList.size() > 0) {
				task.setTaskStakeholderList(objTaskStakeholderList);
			} else {
				task.getTaskStakeholderList().add(getActualWorkflowUser().toAuthorMetadata());
			}
			
			// The taskStatus label still holds the status shown before the step was chosen (READY
			// for a new task), and that becomes the predecessor status of the history event.
			addTaskEvent((String) taskStatus.getItem(), task.getActualOwner());
			
		} else if (!task.getStatus().equals(taskDefinition.getStatus())) {
			
			AuthorMetadataClientDto strLastOwner = task.getActualOwner();
			AuthorMetadataClientDto strActualOwner = getActualWorkflowUser().toAuthorMetadata();
			
			// objLoadedTask is the same object as task. It is kept so the catch block can put it
			// back, with its previous status, after isValidTask has set the field to null, and
			// then rethrow.
			com.lanbelor.ehr.base.plugin.xdw.data.workflow.Task objLoadedTask = task;
			String strPreviousStatus = objLoadedTask.getStatus();
			task.setStatus(taskDefinition.getStatus());
			
			task.setInputList(inputDocumentGrid.getReferencedDocuments());
			task.setOutputList(outputDocumentGrid.getReferencedDocuments());
			task.setDescription(description.getText());
			
			try {
				isValidTask();
			} catch (Exception e) {
				task = objLoadedTask;
				task.setStatus(strPreviousStatus);
				throw e;
			}
			
			if (listBoxTaskPriority.getSelectedValue() != null && listBoxTaskPriority.getSelectedValue().length() != 0) {
				task.setPriority(new Integer(listBoxTaskPriority.getSelectedValue()));
			}
			// Stakeholders are replaced only if some are chosen; an empty panel keeps the saved
			// list.
			List<AuthorMetadataClientDto> objTaskStakeholderList = taskStakeholder.getParticipants();
			if (objTaskStakeholderList != null && objTaskStakeholderList.size() > 0) {
				task.setTaskStakeholderList(objTaskStakeholderList);
			}
			task.setLastModifiedTime(new Date());
			task.setLastModifiedBy(getActualWorkflowUser().toAuthorMetadata());
			
			// Ownership moves to the current user, and the event records the previous owner as its
			// start owner.
			task.setActualOwner(strActualOwner);
			
			addTaskEvent((String) taskStatus.getItem(), strLastOwner);
			
		}
		return task;
	}
	
	public WorkflowDocumentReference getInputDocumentReference() {
		return inputDocumentGrid;
	}
	
	public WorkflowDocumentReference getOutputDocumentReference() {
		return outputDocumentGrid;
	}
	
	private void addTaskEvent(String strTaskStatusPredecessor, AuthorMetadataClientDto strStartOwner) throws Exception {
		
		// Appends one history event for the move from the predecessor status. With no event type
		// for that status, the task is set to null, an error popup is shown and an exception is
		// thrown.
		String strEventType = taskDefinition.getEventType(strTaskStatusPredecessor);
		if (strEventType != null && !strEventType.equals("")) {
			TaskEvent objTaskEvent = new TaskEvent();
			// For example, task number 3 with two earlier events gives 3*10 + 2 + 1 = 33.
			objTaskEvent.setEventIdentifier((intTaskNumber*10) + task.getTaskEventHistoryList().size() + 1);
			// Time and principal come from the task's last-modified fields, so getTask must set
			// those before calling this.
			objTaskEvent.setEventTime(task.getLastModifiedTime());
			objTaskEvent.setTaskIdentifier(randomUUID());
			objTaskEvent.setEventType(strEventType);
			objTaskEvent.setStatus(task.getStatus());
			objTaskEvent.setPrincipal(createAuthorAndAuthorityHL7Format(task.getLastModifiedBy()));
			objTaskEvent.setStartOwner(createAuthorAndAuthorityHL7Format(strStartOwner));
			objTaskEvent.setEndOwner(createAuthorAndAuthorityHL7Format(task.getActualOwner()));
			// The event is marked as having data when either document list is non-empty.
			if ((task.getInputList() != null && task.getInputList().size() > 0) || (task.getOutputList() != null && task.getOutputList().size() > 0)) {
				objTaskEvent.setHasData(true);
			}
			task.getTaskEventHistoryList().add(objTaskEvent);
		} else {
			task = null;
			new SpiritMessagePopup(true).showError("message.workflow.error.predecessor.status", null, language, direction);
			throw new Exception("No event type found for predecessor task status '" + strTaskStatusPredecessor + "'.");
		}
	}
	
	private String createAuthorAndAuthorityHL7Format(AuthorMetadataClientDto author) {
		String xonOrganization = null;
		// Uses the first institution entry, if there is one, as the organization.
		if(author.getInstitution() != null && author.getInstitution().size() != 0) xonOrganization = author.getInstitution().get(0);
		String xcnPerson = author.getPerson();
		return createAuthorAndAuthorityHL7Format(xonOrganization, xcnPerson);
	}
	
	private String createAuthorAndAuthorityHL7Format(String xonOrganization, String xcnPerson) {
		
		// the last ^-separated component of the organization is appended to the person as assigning authority
		
		String uid;
		// For example, organization "Org^^^x.y.z" with person "P^S^G" gives uid "x.y.z" and the
		// result "P^S^G&x.y.z&ISO". An organization ending in ^ gives an empty uid and leaves the
		// person unchanged, and a null person stays null.
		if(xcnPerson != null && xonOrganization != null && xonOrganization.contains("^")) {
			uid = xonOrganization.substring(xonOrganization.lastIndexOf("^")+1, xonOrganization.length());
			if(uid.length() != 0) {
				xcnPerson = xcnPerson + "&" + uid + "&ISO";
			}
		}
		return xcnPerson;
	}    
	
	private boolean isValidTaskOwnerChange(AuthorMetadataClientDto strLastOwner, AuthorMetadataClientDto strActualOwner) {
		
		String lastOwnerHL7Format = createAuthorAndAuthorityHL7Format(strLastOwner);
		String actualOwnerHL7Format = createAuthorAndAuthorityHL7Format(strActualOwner);
		// The owner may change when the definition allows it. Otherwise the formatted owners must
		// match, so the same person with a different assigning authority counts as a change.
		if (taskDefinition.isChangeOwnerAllowed()) {
			return true;
		} else if (lastOwnerHL7Format.equals(actualOwnerHL7Format)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks run in this order and stop at the first failure. Every failure sets task to null
	 * before throwing, so the next getTask() call in edit mode builds a fresh task instead of
	 * reusing a half-filled one; getTask puts a loaded task back with its previous status.
	 */
	private void isValidTask() throws Exception {
		if (task.getTaskType() == null || task.getTaskType().equals("")) {
			task = null;
			new SpiritMessagePopup(true).showWarning("message.workflow.select.task.type", null, language, direction);
			throw new Exception("Task validation failed, taskType empty!");
			
		} else if (task.getStatus() == null || task.getStatus().equals("")) {
			task = null;
			new SpiritMessagePopup(true).showWarning("message.workflow.select.task.status", null, language, direction);
			throw new Exception("Task validation failed, taskStatus empty!");
			
		} else if (requiredDocumentList != null && requiredDocumentList.size() > 0) {
			String[] objMissingReferencesArray = containsRequiredReferences();
			task = null;
			new SpiritMessagePopup(true).showWarning("message.workflow.select.required.document", objMissingReferencesArray, null, language, direction);
			
			throw new Exception("Task validation failed, taskRequiredDocument empty!");
			
		} else if (task.getDescription() == null || task.getDescription().equals("")) {
			// do not enforce user to insert a description if no description text is required
			if (isDescriptionMandatory) {
				task = null;
				new SpiritMessagePopup(true).showWarning("message.workflow.insert.task.description", null, language, direction);
				throw new Exception("Task validation failed, taskDescription empty!");
			} else {
				// When a description is optional, an empty one is filled with the selected type's
				// label.
				task.setDescription(getName());
			}
		}
	}
	
	/**
	 * Always returns a one-element array. For example, displays Lab and Imaging give "Lab,
	 * Imaging, ", and cutting the last two characters leaves "Lab, Imaging"; an empty or null list
	 * gives one empty string.
	 */
	private String[] containsRequiredReferences() throws Exception {
	
		String strMissingDocumentList = "";
		if (requiredDocumentList != null) {
			for (Code objRequiredClassCode : requiredDocumentList) {
				strMissingDocumentList	=	strMissingDocumentList + objRequiredClassCode.getDisplay() + ", ";
			}
			
			strMissingDocumentList = strMissingDocumentList.length() > 2 ? strMissingDocumentList.substring(0, strMissingDocumentList.length()-2) : strMissingDocumentList;
		}
		return new String[] {strMissingDocumentList};
	}
	
	private void enableComponents(boolean bolIsEnabled) {
		listBoxTaskPriority.setEnabled(bolIsEnabled);
		description.setEnabled(bolIsEnabled);
		reportContextGrid.setEnabled(bolIsEnabled);
		
		taskStakeholder.setEnabled(bolIsEnabled);
		taskRecipient.setEnabled(bolIsEnabled);
		// A saved task re-renders its columns from the saved lists with the matching layout.
		// Disabled columns get no drag controller and no authorization, and the document row is
		// hidden when both saved lists are empty.
		if (task != null) {
			if (bolIsEnabled) {
				inputDocumentGrid.setReportListEntryLayout(layout);
				outputDocumentGrid.setReportListEntryLayout(layout);
				inputDocumentGrid.setReferencedDocuments(task.getInputList(), ddControler, authorization);
				outputDocumentGrid.setReferencedDocuments(task.getOutputList(), ddControler, authorization);
				documentGrid.setVisible(true);
			} else {
				inputDocumentGrid.setReportListEntryLayout(disableLayout);
				outputDocumentGrid.setReportListEntryLayout(disableLayout);
				inputDocumentGrid.setReferencedDocuments(task.getInputList(), null, null);
				outputDocumentGrid.setReferencedDocuments(task.getOutputList(), null, null);
				if((task.getInputList() == null || task.getInputList().size() == 0)
						&& (task.getOutputList() == null || task.getOutputList().size() == 0)) {
					documentGrid.setVisible(false);
				}
			}
		}
		inputDocumentGrid.setEnabled(bolIsEnabled);
		outputDocumentGrid.setEnabled(bolIsEnabled);
		
		// The report list is shown only while editing.
		if(reportList != null) {
			reportList.setVisible(bolIsEnabled);
			reportContextGrid.setReportListToggle(reportList.isVisible());
		}
		
		// The separator above row 4 appears only when both the document row and the report list
		// below it are visible.
		if(documentGrid.isVisible() && reportList != null && reportList.isVisible()) {
			getCellFormatter().addStyleName(4, 0, "xdw-separator");
		} else {
			getCellFormatter().removeStyleName(4, 0, "xdw-separator");
		}
	}
	
	private String getPersonName(AuthorMetadataClientDto author) {
		String person = author.getPerson();
		return getPersonName(person);
	}
	
	private String getPersonName(String person) { 
		// UID&&&&&&^Surname^Forename^prefix^^TRE
		if (person == null){
			return null;
		}
		int
		index = person.indexOf("^");
		// Everything up to the first ^ is dropped; a value without any ^ comes back whole, because
		// indexOf gives -1 and substring starts at 0.
		String person_without_identifier = person.substring(index+1, person.length());
		if (person_without_identifier.indexOf("^") == -1) {
			return person_without_identifier;
		}
		// For example, "42^Surname^Given^^^Prefix" splits into Surname, Given, an empty part,
		// another empty part and Prefix, giving "Prefix Surname Given " with a trailing space.
		// split drops trailing empty parts, so "S^G^^^" yields only two parts.
		String[] personParts = person_without_identifier.split("\\^");

		// order is: component 5 + component 6 + surname + forename(givenName)
		String personName = "";
		if (personParts.length >= 6) { // components 5 and 6 present
			if (personParts[4].length() != 0) {
				personName = personName + personParts[4] + " ";
			}
			if (personParts[5].length() != 0) {
				personName = personName + personParts[5] + " ";
			}
		}else if (personParts.length >= 5){ // component 5 present
			if (personParts[4].length() != 0) {
				personName = personName + personParts[4] + " ";
			}
		}
			
		if (personParts.length >= 1) { // at minimum surname
			if (personParts[0].length() != 0) {
				personName = personName + personParts[0] + " ";
			}
		}
		if (personParts.length >= 2) { // at minimum surname, givenName
			if (personParts[1].length() != 0) {
				personName = personName + personParts[1] + " ";
			}
		}
		
		return personName;
	}
	
	/********************************************************************************************************
	 * Get randomUUID from javascript                                                                       * 
	 ********************************************************************************************************/
	private static native String randomUUID() /*-{
		return $wnd.UUID.genV4().hexString;
	}-*/;
	
	
	///////////////////////////////////////
	// multi language implementation     //
	///////////////////////////////////////
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		// Direction and language are stored first, because changeLanguage ends in updateTaskToDo
		// and the popups read them. Both language callbacks do the same work.
		this.direction = direction;
		this.language = language;
		listBoxTaskPriority.changeLanguage(selectedLanguageCode);
		listBoxTaskStatus.changeLanguage(selectedLanguageCode);
		taskStakeholder.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		taskRecipient.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		inputDocumentGrid.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		inputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.input"));
		reportContextGrid.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		outputDocumentGrid.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		outputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.output"));
		// The step list is recreated by initTaskStatusPanel, so it is read through the field at
		// call time and skipped while null.
		changeButtonLanguage(selectedLanguageCode, direction, language);
		changeLanguage(language);
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		listBoxTaskPriority.changeLanguage(selectedLanguageCode);
		listBoxTaskStatus.changeLanguage(selectedLanguageCode);
		taskStakeholder.onLanguageChange(selectedLanguageCode, direction, language);
		taskRecipient.onLanguageChange(selectedLanguageCode, direction, language);
		inputDocumentGrid.onLanguageChange(selectedLanguageCode, direction, language);
		inputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.input"));
		reportContextGrid.onLanguageChange(selectedLanguageCode, direction, language);
		outputDocumentGrid.onLanguageChange(selectedLanguageCode, direction, language);
		outputDocumentGrid.setDocumentReferenceLabel(language.getString("workflow.task.document.output"));
		changeButtonLanguage(selectedLanguageCode, direction, language);
		changeLanguage(language);
	}
	
	private void changeButtonLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		if(listBoxTaskActivity != null) {
			listBoxTaskActivity.onLanguageChange(selectedLanguageCode, direction, language);
		}
	}
	
	private void changeLanguage(LanguageProperties language) {
		// Labels are rebuilt from translation keys; the description asterisk is added only when a
		// description is mandatory.
		labelTaskType.setText(language.getString("workflow.task") + " *");
		labelTaskActivity.setText(language.getString("workflow.task.step") + " *");
		labelActualOwner.setText(language.getString("workflow.task.actual.owner"));
		labelLastModified.setText(language.getString("workflow.task.last.modified"));
		labelStatus.setText(language.getString("workflow.task.status"));
		labelPriority.setText(language.getString("workflow.task.priority"));
		labelDescription.setText(language.getString("workflow.task.description"));
		if (isDescriptionMandatory) {
			labelDescription.setText(labelDescription.getText() + " *");
		}
		
		// This is the first call that can fill the to-do hint, because language was null until
		// now.
		updateTaskToDo();
	}
	
	//<!-- task state change
	private void onTaskStatusChange(String taskStatus) {
		// A blank step leaves edit mode, disables the inputs and goes back to the definition of
		// the saved task state.
		if (taskStatus == null || taskStatus.length() == 0) {
			enableComponents(false);
			bolEditMode	= false;
			if (task != null) {
				taskDefinition	= workflowDefinition.getTaskDefinition(task.getTaskState());
			}
			updateTaskToDo();
		} else {
			// For a non-final task the definition key is the selected type value, a dot and the
			// status code, so type T and status S give T.S. Required classes are reloaded from it,
			// passed to the context menu filter and to the listener. requiredDocumentList must be
			// set before updateTaskToDo builds the hint.
			if (!isFinalState()) {
				enableComponents(true);
				bolEditMode					= true;
				taskDefinition				= workflowDefinition.getTaskDefinition(listBoxTaskType.getSelectedValue() + "." + taskStatus);
				requiredDocumentList		= getRequiredDocumentList();
				reportContextGrid.addRequiredDocumentFilter(requiredDocumentList);
				updateTaskToDo();
				
				if (workflowTaskListener != null) {
					workflowTaskListener.onTaskStatusChange(this, taskDefinition, requiredDocumentList);
				}
			} else {
				// A final task only shows a warning and stays as it is.
				new SpiritMessagePopup(true).showWarning("message.workflow.task.completed", null, language, direction);
			}
		}
	}
	//-->
	
	//<!-- document reference navigation
	@Override
	public void onDocumentReferenceRemove(ArrayList<WorkflowAttachment> objDocumentList) throws Exception {
		
		// Each removed document's class goes back on the required list only when neither column
		// still holds a document of that class; the hint is refreshed only if something was added.
		if (objDocumentList != null) {
			boolean bolToDoUpdate	= false;
			for (WorkflowAttachment objDocument : objDocumentList) {
				IHEClassificationClientDto objClassCode = objDocument.getDocument().getClassCode();
				if (!inputDocumentGrid.containsSpecificDocumentReference(objClassCode) && !outputDocumentGrid.containsSpecificDocumentReference(objClassCode)) {
					boolean bolDocumentAdded	= addRequiredDocument(objDocument);
					if (bolDocumentAdded) {
						bolToDoUpdate	= true;
					}
				}
			}
			if (bolToDoUpdate) {
				updateTaskToDo();
			}
		}
	}
	
	public List<Code> getRequiredDocumentList() {
		// Returns a new list of the definition's required classes, or an empty list when
		// references are not required; taskDefinition must be set.
		List<Code> requiredDocumentList = new ArrayList<Code>();
		
		if (taskDefinition.getRequiredClassCodeMap() != null && taskDefinition.isReferencesRequired()) {
			Collection<Code> objValueList = taskDefinition.getRequiredClassCodeMap().values();
			requiredDocumentList.addAll(objValueList);
		}
		
		return requiredDocumentList;
	}
	
	private boolean removeRequiredDocument(DocumentClientDto objDocument) throws Exception {
		if (taskDefinition.getRequiredClassCodeMap() != null && taskDefinition.isReferencesRequired()) {
			IHEClassificationClientDto objClassCode = objDocument.getClassCode();
			// The class code's node representation is the map key; List.remove drops a single
			// occurrence of the matching code.
			Code objCodeItem	= taskDefinition.getRequiredClassCodeMap().get(objClassCode.getNodeRepresentation());
			if (objCodeItem != null) {
				return	requiredDocumentList.remove(objCodeItem);
			}
		}
		return false;
	}
	
	private boolean addRequiredDocument(WorkflowAttachment objDocument) throws Exception {
		if (taskDefinition.getRequiredClassCodeMap() != null && taskDefinition.isReferencesRequired()) {
			IHEClassificationClientDto objClassCode = objDocument.getDocument().getClassCode();
			Code objCodeItem	= taskDefinition.getRequiredClassCodeMap().get(objClassCode.getNodeRepresentation());
			
			if (objCodeItem != null) {
				// Appends the code even when it is already listed.
				return	requiredDocumentList.add(objCodeItem);
			}
		}
		return false;
	}	
	//-->
	
	private void updateTaskToDo() {
		
		// Nothing is drawn before a language has arrived.
		if(language == null) return;
		
		if (isFinalState()) {
			gridTaskDescription.setVisible(false);
			return;
		} else {
			gridTaskDescription.setVisible(true);
		}
		
		boolean bolHasDescription	= true;
		if (description.getText() == null || description.getText().trim().equals("")) {
			bolHasDescription	= false;
		}
		
		boolean bolContainsAllRequiredReferences = true;
		String[] strMissingDocumentArray = null;
		// containsRequiredReferences always returns one element, so any outstanding required class
		// counts as missing.
		if(requiredDocumentList != null && requiredDocumentList.size() > 0) {
			try {
				strMissingDocumentArray = containsRequiredReferences();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (strMissingDocumentArray != null && strMissingDocumentArray.length > 0) {
				bolContainsAllRequiredReferences = false;
			}
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(language.getString("workflow.task.todo.title"));
		buffer.append("<br>");
		// The first hint asks for a type while none, or only the placeholder, is selected.
		if (listBoxTaskType.getSelectedValue() == null || listBoxTaskType.getSelectedValue().equals("") 
				|| listBoxTaskType.getSelectedValue().equals("<new task>")) {
			
			buffer.append(language.getString("workflow.task.todo.select.task"));
			buffer.append("<br>");
			htmlTaskDescription.setHTML(buffer.toString());

		} else if (listBoxTaskActivity.getSelectedValue() == null || listBoxTaskActivity.getSelectedValue().equals("")) {
			
			List<TaskState> objTaskSuccessorList = null;
			if (task != null && taskDefinition != null && !isEditMode()) {
				objTaskSuccessorList = taskDefinition.getTaskSuccessorList();
			}
			
			// For a saved task whose owner may not change, a warning popup is shown and the hint
			// is left as it was when there are no successors or no listener; otherwise the
			// listener is asked to prepare the next task.
			if (task != null) { // already existing task
				AuthorMetadataClientDto strLastOwner = task.getActualOwner();
				AuthorMetadataClientDto strActualOwner = getActualWorkflowUser().toAuthorMetadata();
				
				if (!isValidTaskOwnerChange(strLastOwner, strActualOwner)) {
					
					if (objTaskSuccessorList == null || objTaskSuccessorList.size() == 0 || workflowTaskListener == null) {
						new SpiritMessagePopup(true).showWarning("message.workflow.owner.change", null, language, direction);
						return;
					} else {
						workflowTaskListener.onTaskNextInit();
					}
				}
			}
			
			// Without task successors, a list with more than two items (blank plus several
			// statuses) asks the user to choose; with one status the blank is removed and that
			// status is chosen automatically, which enters edit mode through onTaskStatusChange.
			// With successors the prompt already appears at more than one item, since starting a
			// new process is also an option.
			if (objTaskSuccessorList == null || objTaskSuccessorList.size() == 0) {
				if (listBoxTaskActivity.getItemCount() > 2) {
					buffer.append(language.getString("workflow.task.todo.select.task.status"));
					buffer.append("<br>");
					htmlTaskDescription.setHTML(buffer.toString());
				} else {
					listBoxTaskActivity.removeValue("");
					listBoxTaskActivity.setSelectedIndex(0);
					onTaskStatusChange((String) listBoxTaskActivity.getSelectedObject());
				}
			} else {
				if (listBoxTaskActivity.getItemCount() > 1) {
					buffer.append(language.getString("workflow.task.todo.select.task.status.or.new.process"));
					buffer.append("<br>");
					htmlTaskDescription.setHTML(buffer.toString());
				} else {
					listBoxTaskActivity.removeValue("");
					listBoxTaskActivity.setSelectedIndex(0);
					onTaskStatusChange((String) listBoxTaskActivity.getSelectedObject());
				}
			}
		} else {
			// Once a step is chosen, the hint lists only what is still missing and is hidden when
			// nothing is.
			if(!bolHasDescription) {
				buffer.append(language.getString("workflow.task.todo.description"));
				buffer.append("<br>");
			}
			if(!bolContainsAllRequiredReferences) {
				buffer.append(language.getString("workflow.task.todo.document"));
				buffer.append("<br>");
				for(String requiredDocument : strMissingDocumentArray) {
					buffer.append("&nbsp;&nbsp;&nbsp;* " + requiredDocument);
					buffer.append("<br>");
				}
			}
			htmlTaskDescription.setHTML(buffer.toString());

			if (bolHasDescription && bolContainsAllRequiredReferences) {
				gridTaskDescription.setVisible(false);
			}
		}
	}

	/**
	 * Built fresh on each call from the logged-in user and that user's login organisation.
	 */
	private WorkflowUser getActualWorkflowUser() {
		SpiritUserClientDto loggedInUser = PortalMainPanel.getInstance().getUser();
		return new WorkflowUser(loggedInUser.getLoginOrganisation(), loggedInUser);
	}
}
