/*
 * Combines a workflow search form, a patient list and a report list into one three-row panel for
 * searching workflow documents. Row 0 holds the search form and row 1 a spacer, while onPdqQuery
 * and onXdsQuery swap the patient list or the report list into row 2, and onXdsReset clears it.
 * Selecting a patient row expands it in place with that patient's documents, grouped under titles
 * by workflow and task type; a second selection collapses it again. Language, direction and
 * authorization are cached when they arrive and then passed on to the child widgets and to every
 * workflow entry built later. Report actions and context-menu actions are forwarded to the
 * PortalMainPanel singleton.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.workflow;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientList;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportList;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListFolderEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for its own child widgets: the search form reports patient and document
 * queries here, and the patient list, report list and workflow entries report selections and
 * context-menu actions here.
 */
public class WorkflowSearchView extends SpiritBorderPanel implements PatientSearchListener,
                                                                             ReportSearchListener, 
                                                                             PatientListActionListener,
                                                                             ReportListActionListener,
                                                                             MultiPatientReportContextMenuListener,
                                                                             LanguageChangeListener, 
                                                                             AuthorizationListener {

    /**
     * Three rows, one column: row 0 holds the search form, row 1 the spacer, and row 2 whichever
     * result list the last query placed there.
     */
    private Grid   gridReportMain    = null; 
    /**
     * Spacer in row 1; it is hidden until a query runs, and authorization may keep it hidden.
     */
    private Grid   gridSpace         = null;
    
    private WorkflowSearch gridWorkflowSearch  = null;
    private PatientList    gridPatientList = null;
    private ReportList     gridReportList  = null;
    
    /**
     * One entry layout shared by the report list, by every workflow entry built in
     * buildWorkflowList and by onReportView; its lifecycle, delete, XDR and signature context-menu
     * items are turned off in the constructor.
     */
    private ReportListEntryLayout layout = null;
    
    /**
     * Stays null until onAuthorizationLoad runs; while it is null, both query handlers show their
     * list and spacer without checking rights.
     */
    private Authorization      authorization      = null;
    /**
     * Cached by the language callbacks so that workflow entries built later get the current
     * direction and language; both stay null until the first language callback.
     */
    private HasDirection.Direction direction           = null;
    private LanguageProperties     language            = null;
    
    /**
     * Starts at LTR, so nothing is mirrored until a language with another direction arrives.
     */
    private SpiritLayoutMirror mirror = null;
    
    /**
     * Read once in the constructor from the portal configuration; setPatientData checks it.
     */
    private boolean automaticSearch = false;
    
    /**
     * Kept here and also handed to the report list; onPdqQuery calls it with null to clear earlier
     * document results.
     */
    private ReportSearchResultListener reportSearchResultListener = null;

    public WorkflowSearchView( BasicConfiguration  basicConfiguration,
            Configuration portalConfiguration,
            PatientDataLabelCreator patientDataLabelCreator,
            SpiritUserClientDto[] users           )  throws Exception {
        
        // Passes "5" and true to the SpiritBorderPanel constructor.
        super("5",true);
        
        this.setStyleName("bg_document_search bg_ltr");
        
        mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
      
        // Set up the main grid
        gridReportMain = new Grid(3,1);
        gridReportMain.setCellSpacing(0);
        gridReportMain.setCellPadding(0);
        gridReportMain.setSize("1024px","400px");

        // Shows the search form at once and calls setDateSelection; setPatientData later switches
        // between setDateSelection and resetDateSelection depending on whether a patient is set.
        gridWorkflowSearch = new WorkflowSearch(portalConfiguration, users);
        gridWorkflowSearch.setVisible(true);
        gridWorkflowSearch.setDateSelection();        
        
        // Set up the patient list
        gridPatientList = new PatientList(portalConfiguration, patientDataLabelCreator);
        // Hides the patient administration controls, since the list only serves as a workflow
        // browser here.
        gridPatientList.setPatientAdministrationControlVisible(false);
        
        // set up the report list
        layout = new ReportListEntryLayout(basicConfiguration, portalConfiguration);
        layout.setIsContextMenuLifecycleEnabled(false);
        layout.setIsContextMenuDeleteEnabled(false);
        layout.setIsContextMenuXdrEnabled(false);
        layout.setIsContextMenuSignatureEnabled(false);
        // Clears the class code, format code and attestation filters on the layout, so the report
        // list is not narrowed by them.
        layout.setClassCodeFilter(null);
        layout.setFormatCodeFilter(null);
        layout.setAttestionFilter(null);
        
        gridReportList = new ReportList(layout);
        gridReportList.setDocumentCompareVisible(false);
        
        // Add the listeners
        gridWorkflowSearch.addPatientSearchListener(gridPatientList);
        gridWorkflowSearch.addPatientSearchListener(this);
        gridWorkflowSearch.addReportSearchListener(gridReportList);
        gridWorkflowSearch.addReportSearchListener(this);

        gridPatientList.setPatientListActionListener(this);
        gridReportList.setReportListActionListener(this);

        // Build the main panel
        gridReportMain.setWidget(0,0,gridWorkflowSearch);
        // Row 2 is left empty here and is filled only when a query starts.
        gridReportMain.setWidget(1,0,createSpaceGrid());
        
        // The 1px heights let rows 0 and 1 shrink to their content, leaving the rest of the 400px
        // to the result list in row 2.
        gridReportMain.getCellFormatter().setHeight(0,0,"1px");
        gridReportMain.getCellFormatter().setHeight(1,0,"1px");

        gridReportMain.getCellFormatter().setVerticalAlignment(0,0,HasVerticalAlignment.ALIGN_TOP);
        gridReportMain.getCellFormatter().setVerticalAlignment(1,0,HasVerticalAlignment.ALIGN_TOP);
        gridReportMain.getCellFormatter().setVerticalAlignment(2,0,HasVerticalAlignment.ALIGN_TOP);

        // Whether a document search starts automatically when patient data is set
        automaticSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "WorkflowReportTarget");
        
        setWidget(gridReportMain);        

    }
    
    /**
     * Stores the listener and passes it on to the report list; a listener set after a query has
     * already run only sees later results.
     */
    public void setReportSearchResultListener(ReportSearchResultListener result_listener) {
        
        reportSearchResultListener = result_listener;
        gridReportList.setReportSearchResultListener(reportSearchResultListener);
        
    }

    /**
     * Passes the patient to the search form and sends the report list back to its first page; a
     * null patient resets both lists and the date selection.
     */
    public void setPatientData( EhrPatientClientDto patient_dto, boolean doDocumentSearch ) {

        gridWorkflowSearch.setPatientData( patient_dto );
        gridReportList.setFirstPageView(true);
        
        if (patient_dto == null)  {
            
            onXdsReset();
            gridWorkflowSearch.setDateSelection();            
        }
        else{
            
            // A search runs only when doDocumentSearch is true and at least one of these holds:
            // automatic search is configured, the report list already holds results, or the
            // patient list has entries. For example, with automaticSearch false, an empty report
            // list and two patient entries, the third branch starts the search. With
            // doDocumentSearch false, no branch runs.
            gridWorkflowSearch.resetDateSelection();

            // The AutomaticSearch flag is set
            if ( automaticSearch && doDocumentSearch ) {

                gridWorkflowSearch.onSearch();

            }
            // There are document entries in the cache.
            else if ( gridReportList.getResult() != null && !gridReportList.getResult().isEmpty() && doDocumentSearch ) {

                gridWorkflowSearch.onSearch();

            }
            // No document entries in the cache but rather some patient entries should be present.
            // Do a document search of the actual patient.
            else if ( gridPatientList.getPatientListEntries()!=null && gridPatientList.getPatientListEntries().size()!=0 && doDocumentSearch  ) {

                gridWorkflowSearch.onSearch();

            }

        }

    }

    /**
     * Starts a search with whatever criteria the form currently holds.
     */
    public void search( ) {

        gridWorkflowSearch.onSearch();

    }

    public boolean hasPatientData( ) {

        return gridWorkflowSearch.hasPatientData();

    }
    /**
     * Keeps a reference in gridSpace so the query and reset handlers can change its visibility
     * later.
     */
    private Grid createSpaceGrid( ) {
        gridSpace = EhrConstants.createSpaceGrid();
        gridSpace.setVisible(false);
        return gridSpace;
    }

    //
    // Implements PatientSearchListener
    //
    public void onPdqQuery() {
        
        // Places the patient list in row 2, in place of the report list if it was there. With
        // authorization loaded, the spacer follows the DocumentQuery right and the list follows
        // the PatientQuery right.
        gridReportMain.setWidget(2,0,gridPatientList);
        if (authorization !=null) {
            gridSpace.setVisible(authorization.get("DocumentQuery"));
            gridPatientList.setVisible(authorization.get("PatientQuery"));
        }
        else{
            gridSpace.setVisible(true);
            gridPatientList.setVisible(true);
        }

        // Calls the result listener with null, which the existing comment calls a reset, so
        // earlier document results are cleared when a patient query starts.
        if (reportSearchResultListener!=null) {
            
            // invoke the reset
            reportSearchResultListener.onResult(null);
            
        }
        
    }

    public void onPdqResult(List<EhrPatientClientDto> result) {
        
    }

    public void onPdqFailure(Throwable t) {
        
    }

    /**
     * Acts as a toggle. An entry with more than one row is already expanded and is cut back to its
     * single patient row. An entry with one row gets its patient's documents appended, grouped by
     * workflow and task type. It returns early on a null entry, a null patient content or a null
     * document list.
     */
    public void onPatientListEntrySelection(PatientListEntry patientListEntry, int listIndex, int rowIndex) {
        
        if (patientListEntry == null) {
            return;
        }
        
        if (patientListEntry.getRowCount() > 1) {            
            patientListEntry.resize(1, 1);
            return;
        }
        
        PatientContentClientDto patientContent = patientListEntry.getDto().getPatientContent();
        if (patientContent == null) {
            return;
        }
        
        List<DocumentClientDto> documents = patientContent.getDocuments();
        if (documents == null) {
            return;
        }

        // Get the workflow status - including all documents of each status
        HashMap<String, HashMap<String,List<DocumentClientDto>>> workflowStatusSorted = getWorkflowDocumentsTypeSorted(documents);
            
        // Build up the workflow list
        buildWorkflowList(patientListEntry, workflowStatusSorted);

    }
    
    /**
     * Builds a map from workflow description to task-type label to documents. A document matches a
     * workflow definition when the first schema element of one of its event codes equals that
     * definition's identifier. For such a match, the event code's node representation is turned
     * into its label through the matching list box; if the list box does not hold that value, the
     * raw representation is used as the key. A document is added once for every event code that
     * matches.
     */
    private HashMap<String, HashMap<String,List<DocumentClientDto>>> getWorkflowDocumentsTypeSorted(List<DocumentClientDto> documents) {
        
        HashMap<String, HashMap<String,List<DocumentClientDto>>> workflowMap = new HashMap<String, HashMap<String,List<DocumentClientDto>>>();
        
        List<WorkflowDefinition> workflowDefinitions = gridWorkflowSearch.getWorkflowDefinitionList();
        
        for (DocumentClientDto document : documents) {
            for (WorkflowDefinition workflowDefinition : workflowDefinitions) {
                List<IHEClassificationClientDto> eventCodes = document.getEventCode();
                for (IHEClassificationClientDto eventCode : eventCodes) {
                    String [] schema = eventCode.getSchema();
                    // Expects each event code to carry at least one schema element.
                    if (schema[0].equals(workflowDefinition.getIdentifier())) {
                        String workflowName = workflowDefinition.getDescription();
                        // convert the status
                        String taskType = eventCode.getNodeRepresentation();
                        HashMap<String, SpiritValueSetListBox> workflowDefinitionTaskTypeMap = gridWorkflowSearch.getWorkflowDefinitionTaskTypeMap();
                        SpiritValueSetListBox listBoxWorkflowTaskType = workflowDefinitionTaskTypeMap.get(workflowDefinition.getIdentifier());
                        if (listBoxWorkflowTaskType.setSelectedValue(eventCode.getNodeRepresentation())) {
                            taskType = listBoxWorkflowTaskType.getSelectedLabel();
                        }

                        HashMap<String,List<DocumentClientDto>> taskTypeMap = workflowMap.get(workflowName);
                        // The first document of a new workflow starts a new inner map holding a
                        // single-element list. Lists are sorted only when a later document is
                        // added, so every list with two or more elements ends up sorted.
                        if (taskTypeMap == null) {
                            List<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
                            documentList.add(document);
                            taskTypeMap = new HashMap<String,List<DocumentClientDto>>();
                            taskTypeMap.put(taskType, documentList);
                        }
                        else {
                            List<DocumentClientDto> documentList = taskTypeMap.get(taskType);
                            if (documentList == null) {
                                documentList = new ArrayList<DocumentClientDto>();
                            }
                            documentList.add(document);
                            
                            // Sort the correspondent document list
                            DtoSorter sorter = new DtoSorter(19, true);
                            Collections.sort(documentList, sorter);
                            
                            taskTypeMap.put(taskType, documentList);
                        }
                        // Writing the inner map back is needed only when it was just created; for
                        // an existing workflow it puts the same object again.
                        workflowMap.put(workflowName, taskTypeMap);
                    }
                }
            }
        }
                    
        return workflowMap;
    }
    
    /**
     * Adds rows to the patient entry: one title row per workflow and task-type pair, then one row
     * per document. For example, one workflow with statuses holding 2 documents and 1 document
     * turns a 1-row entry into 1 + 2 titles + 3 documents = 6 rows. Both maps are HashMaps, so the
     * title groups follow hash order, not alphabetical order.
     */
    private void buildWorkflowList(PatientListEntry patientListEntry, HashMap<String, HashMap<String,List<DocumentClientDto>>> workflowStatusSorted) {
        ReportListDocumentEntry entry;

        Iterator<Map.Entry<String, HashMap<String,List<DocumentClientDto>>>> workflowSet = workflowStatusSorted.entrySet().iterator();
        while (workflowSet.hasNext()) {
            Map.Entry<String, HashMap<String,List<DocumentClientDto>>> workflowEntry = workflowSet.next();
            
            String workflow = workflowEntry.getKey(); 
            HashMap<String,List<DocumentClientDto>> taskTypeMap = workflowEntry.getValue();
            
            Iterator<Map.Entry<String,List<DocumentClientDto>>> taskTypeSet = taskTypeMap.entrySet().iterator();
            while (taskTypeSet.hasNext()) {
                Map.Entry<String,List<DocumentClientDto>> taskTypeEntry = taskTypeSet.next();
                
                String status = taskTypeEntry.getKey();
                
                // Add the title in the patient list
                String workflowStatus = workflow + " : " + status;
                addWorkflowTypeTitle(patientListEntry, workflowStatus);
                
                // Get the correspondent documents list
                List<DocumentClientDto> documents = taskTypeEntry.getValue();
                for (DocumentClientDto document : documents) {
                    // Each document row is a full report entry built with the shared layout and
                    // the cached authorization, with the other optional arguments left null or
                    // zero.
                    entry = new ReportListDocumentEntry(layout, 
                                                        null, 
                                                        document, 
                                                        0,
                                                        null, 
                                                        null, 
                                                        authorization, 
                                                        null, 
                                                        null);
                    // Applies the cached direction and language right away, since these entries
                    // are created after the language callbacks have already run.
                    entry.onLanguageChange(null, direction, language);
                    entry.setListEntrySelectionVisible(false);
                    // Routes detail, view and context-menu actions from these entries back to this
                    // view's ReportListActionListener and context-menu methods.
                    entry.setReportListActionListener(this);
                    entry.setContextSelectionListener(this);
                    // Links the patient to the entry, so onReportListDetailSelection and
                    // onReportView(ReportListDocumentEntry) can make that patient the selected
                    // one.
                    entry.setPatient(patientListEntry.getDto());
                    ((Grid)entry.getWidget(0,0)).getCellFormatter().setWidth(0, 0, "20");
                    int rows = patientListEntry.getRowCount();
                    patientListEntry.resize(rows+1, 1);
                    patientListEntry.setWidget(rows, 0, entry);
                }
            }
        }
    }
    
    /**
     * Appends one title row of 30 height, aligned to the middle, with the text "workflow :
     * status"; each call grows the entry by exactly one row.
     */
    private void addWorkflowTypeTitle(PatientListEntry patientListEntry, String workflowStatus) {
        
        Label labelWorkflowStatus = new Label(workflowStatus); 
        labelWorkflowStatus.setStyleName("label_title");
        
        Grid duplicatesGrid = EhrConstants.createTitleGrid();
        duplicatesGrid.setWidget(0, 0, labelWorkflowStatus);
        
        int rows = patientListEntry.getRowCount();
        
        patientListEntry.resize(rows+1, 1);
        patientListEntry.setWidget(rows,0,duplicatesGrid);
        
        patientListEntry.getCellFormatter().setHeight(rows, 0, "30");
        patientListEntry.getCellFormatter().setVerticalAlignment(rows, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    }
    
   public void onPatientListDetailSelection(PatientListEntry patientListEntry,
                                             int listIndex, int rowIndex) {
        // Opens the patient detail with the list and row indexes of the selected patient row.
        PortalMainPanel.getInstance().showPatientDetail(patientListEntry.getDto(), listIndex, rowIndex);
    }

    /**
     * Returns false for every patient.
     */
    public boolean onPatientListCheckboxSelection(PatientListEntry patientListEntry) {
        return false;
    }

    public void onPatientListCheckboxDeSelection(PatientListEntry patientListEntry) {

    }

    // 
    // Implements ReportSearchListener
    // 
    public void onXdsQuery() {

        // Puts the report list in row 2, in place of the patient list if it was there; with
        // authorization loaded, both the spacer and the list follow the DocumentQuery right.
        gridReportMain.setWidget(2,0,gridReportList);
        if (authorization !=null) {
            gridSpace.setVisible(authorization.get("DocumentQuery"));
            gridReportList.setVisible(authorization.get("DocumentQuery"));
        }
        else{
            gridSpace.setVisible(true);
            gridReportList.setVisible(true);
        }

    }

    /**
     * Only hides the list entry checkboxes; the report list receives the results itself as a
     * listener registered in the constructor.
     */
    public void onXdsResult(PatientContentClientDto result, ArrayList<XdsQPartialError> xdsErrors) {
        // disable the checkboxes
        gridReportList.setListEntryCheckboxVisible(false);
    }

    public void onXdsFailure(Throwable t) {

    }

    /**
     * Hides the spacer, takes both lists out of the main grid and clears their content, which
     * leaves row 2 empty until the next query; setPatientData also calls this when the patient is
     * null.
     */
    public void onXdsReset() {
        
        gridSpace.setVisible(false);
        gridReportMain.remove(gridPatientList);
        gridReportMain.remove(gridReportList);
        gridReportList.onXdsReset();
        gridPatientList.resetPatientListEntries();

    }

    // 
    // Implements ReportListActionListener
    // 
    public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {

        // Makes the entry's patient the selected one, with -1 for both indexes, before the report
        // detail opens; entries built in buildWorkflowList always carry a patient.
        EhrPatientClientDto patientDto = listEntry.getPatient();
        if (patientDto != null) {
            PortalMainPanel.getInstance().setSelectedPatient(patientDto, -1, -1); 
        }

        PortalMainPanel.getInstance().showReportDetail(null, listEntry.getDto(), true, null);
    }

    /**
     * Opens the workflow editor for the document of the chosen entry.
     */
    public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {

        PortalMainPanel.getInstance().showWorkflowEdit(listEntry.getDto());

    }

    public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) {
        

    }

    /**
     * Both folder callbacks open the same folder detail view.
     */
    public void onReportListDetailSelection(ReportListFolderEntry listEntry) {

        PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());

    }
    
    public void onEFAFolderDetailSelection(ReportListFolderEntry listEntry) {

        PortalMainPanel.getInstance().showFolderDetail(listEntry.getDto());

    }

    /**
     * Hands the history request to the search form, which displays it.
     */
    public void onReportListHistorySelection(DocumentClientDto documentDto) {

        gridWorkflowSearch.showDocumentHistory(documentDto);

    }

    /**
     * Returns true for every folder and every document checkbox selection; the matching
     * deselection callbacks do nothing.
     */
    public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {

        return true;

    }

    public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {
        

    }

    public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {

        return true;

    }

    public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) {
        

    }

    /**
     * Both drag callbacks pass the source widget, the dragged document and the target straight to
     * PortalMainPanel, which links them.
     */
    public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document_dto_source, FolderClientDto folder_dto_target) {

        PortalMainPanel.getInstance().linkDocumentToFolder(drag_source, document_dto_source, folder_dto_target);

    }

    public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto document_dto_source, DocumentClientDto document_dto_target, String link_type) {

        PortalMainPanel.getInstance().linkDocumentToDocument(drag_source, document_dto_source, document_dto_target, link_type);

    }

    //
    // Implements MultiPatientReportContextMenuListener
    //
    public void beforeContextMenuDisplay() {

    }

    public void beforeContextItemSelect() {

    }

    public void afterContextMenuDisplay() {

        // nothing to do

    }

    /**
     * Selects the patient of the entry under the context menu, with -1 for both indexes, before
     * the menu item acts; a null patient leaves the current selection unchanged.
     */
    public void beforeContextItemSelect(EhrPatientClientDto selectedPatient) {
        
        if (selectedPatient != null) {
            PortalMainPanel.getInstance().setSelectedPatient(selectedPatient, -1, -1); 
        }

    }

    public void onReportView(DocumentClientDto document_dto) {

        // Opens the document with the LoadDocument_XDW purpose of transaction and the shared
        // layout, so it uses the same layout settings as the report list.
        PortalMainPanel.getInstance().viewReport(document_dto, new PurposeOfTransaction(PoTType.LoadDocument_XDW), layout, null, null);

    }

    /**
     * Selects the entry's patient first, when there is one, and then calls the document overload.
     */
    public void onReportView(ReportListDocumentEntry listEntry) {
        
        EhrPatientClientDto patientDto = listEntry.getPatient();
        if (patientDto != null) {
            PortalMainPanel.getInstance().setSelectedPatient(patientDto, -1, -1);
        }

        onReportView(listEntry.getDto());

    }



    /**
     * Stores direction and language for later workflow entries, mirrors the layout if the
     * direction changed, and passes the language on to all three children. It then sets the search
     * form title from the "report.workflow" key, after the form's own language call.
     */
    public void onLanguageInitialRecieve( String              language_code, 
                                          HasDirection.Direction direction, 
                                          LanguageProperties  language      ) {
        
        this.direction = direction;
        this.language = language;
        
        mirror(direction);

        gridWorkflowSearch.onLanguageInitialRecieve(language_code, direction, language);
        gridWorkflowSearch.setHeaderTitle(language.getString("report.workflow"));

        gridPatientList.onLanguageInitialRecieve(language_code, direction, language);
        gridReportList.onLanguageInitialRecieve(language_code, direction, language);

    }

    /**
     * Does the same steps as the initial callback, but calls each child's onLanguageChange.
     */
    public void onLanguageChange( String              language_code, 
                                  HasDirection.Direction direction, 
                                  LanguageProperties  language      ) {
        
        this.direction = direction;
        this.language = language;
        
        mirror(direction);

        gridWorkflowSearch.onLanguageChange(language_code, direction, language);
        gridWorkflowSearch.setHeaderTitle(language.getString("report.workflow"));

        gridPatientList.onLanguageChange(language_code, direction, language);
        gridReportList.onLanguageChange(language_code, direction, language);

    }

    /**
     * Mirrors the panel only when the direction really changes; it starts at LTR, so an RTL
     * language mirrors once and a later LTR language mirrors back. Without this check, receiving
     * the same direction twice would flip the layout a second time.
     */
    private void mirror( HasDirection.Direction direction ) {

        if ( !mirror.getDirection().equals(direction) ) {
                        
            mirror.setDirection(direction);
            mirror.mirror(this);
            
        }

    }

    /**
     * Caches the authorization for later queries and workflow entries, shows the search form only
     * with the DocumentQuery right, and hands the authorization to the report list.
     */
    public void onAuthorizationLoad(Authorization authorization) {

        this.authorization = authorization;
        
        gridWorkflowSearch.setVisible(authorization.get("DocumentQuery"));
        
        gridReportList.onAuthorizationLoad(authorization);
        
    }

}
