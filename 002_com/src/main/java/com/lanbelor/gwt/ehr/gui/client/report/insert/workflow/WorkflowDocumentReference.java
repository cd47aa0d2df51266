package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListFolderEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * This panel shows all the workflow documents referenced in current workflow document in a table.
 * Also an option to remove the selected reference document is provided.
 */
public class WorkflowDocumentReference extends Grid implements ReportListActionListener, LanguageChangeListener {
    
    /** Report List Entry Layout Panel */
    private ReportListEntryLayout layout = null;
    
    /** True if the underlying workflow modality is not for read only view */
    private boolean isReportModifyEnabled = true;
    
    /** Document reference of the workflow document */
    private Grid referenceDocumentGrid = null;
    
    /** Label to display workflow document reference */
    private Label labelDocumentReference = null;
    
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;
    private List<DocumentReferenceListener> documentReferenceListeners = new ArrayList<DocumentReferenceListener> ();
    private ReportSubmissionListener reportSubmissionListener = null;
    private FormSubmissionListener formSubmissionListener = null;
    private ReportSearchResultListener searchResultListener = null;
    
    /**
    * Constructor to create a panel for workflow document referenced in the current workflow document.
    * 
    * @param layout Report List Entry Layout Panel
    * @param reference Document reference label
    */
    public WorkflowDocumentReference(ReportListEntryLayout layout, String reference) {

        // Two rows in one column: row 0 holds the title bar and row 1 holds the list of referenced
        // documents.
        super(2, 1);
        setCellPadding(0);
        setCellSpacing(0);
        setWidth("100%");
        setHeight("100%");
        
        setReportListEntryLayout(layout);
        
        // Starts with no rows. The row count is the number of referenced documents, which
        // containsDocumentReferences and every loop in this class rely on.
        this.referenceDocumentGrid = new Grid(0, 0);
        this.referenceDocumentGrid.setCellPadding(0);
        this.referenceDocumentGrid.setCellSpacing(0);
        this.referenceDocumentGrid.setWidth("100%");
        
        this.labelDocumentReference = new Label(reference);
        this.labelDocumentReference.setStyleName("label_title");
        
        /** Title row above the referenced document list. */
        Grid titleGrid = new Grid(1, 1);
        titleGrid.setCellPadding(0);
        titleGrid.setCellSpacing(0);
        titleGrid.setWidth("100%");
        titleGrid.setHeight("20px");
        titleGrid.setWidget(0, 0, this.labelDocumentReference);
        titleGrid.getCellFormatter().setStyleName(0, 0, "title_bg_1 bg_title");
        titleGrid.getCellFormatter().setWidth(0, 0, "100%");
        titleGrid.getCellFormatter().setHeight(0, 0, "20px");
        
        // The title row keeps a fixed height, and the list row takes the rest of the height. Both
        // rows align their content to the top.
        getCellFormatter().setHeight(0, 0, "30");
        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setHeight(1, 0, "100%");
        getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);

        setWidget(0, 0, titleGrid);
        setWidget(1, 0, referenceDocumentGrid);
    }
    
    public void setReportListEntryLayout(ReportListEntryLayout layout) {
        this.layout = layout;   
    }
    
    public void addDocumentReferenceListener(DocumentReferenceListener listener) {
        this.documentReferenceListeners.add(listener);
    }

    public void removeDocumentReferenceListener(DocumentReferenceListener listener) {
        this.documentReferenceListeners.remove(listener);
    }
    public void setReportSubmissionListener(ReportSubmissionListener reportListener) {
        this.reportSubmissionListener = reportListener;   
    }
    
    public void setFormSubmissionListener(FormSubmissionListener formListener) {
        this.formSubmissionListener = formListener;   
    }
    
    public void setReportSearchResultListener(ReportSearchResultListener searchResultListener) {
        this.searchResultListener = searchResultListener;
    }
    
    /**
    * Enables or disables current panel.
    * 
    * @param isEnabled True of enabling the panel
    */
    public void setEnabled(boolean isEnabled) {
        // Only rows that exist at this call are changed. The stored flag is also passed to the
        // detail view in onReportListDetailSelection.
        int rows = this.referenceDocumentGrid.getRowCount();
        for (int i=0;i<rows;i++) {
            ((WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0)).setListEntrySelectionVisible(isEnabled);
        }
        this.isReportModifyEnabled = isEnabled;
    }
    
    /**
    * Displays a label for the document reference.
    * 
    * @param documentReferenceLabel Document reference label
    */
    public void setDocumentReferenceLabel(String documentReferenceLabel) {
        this.labelDocumentReference.setText(documentReferenceLabel);
    }
    
    /**
    * Set referenced workflow documents to the current workflow document.
    * 
    * @param referencedDocuments Referenced document to be added. 
    * Note that this will replace existing referenced document.
    * @param ddControler Drag Drog controller to be used in panel.
    * @param authorization Authorization to be used in panel.
    */
    public void setReferencedDocuments(List<WorkflowAttachment> referencedDocuments,
        SpiritDragDropController ddControler, Authorization authorization) {

        // clear() removes the widgets but keeps the cells. resize(0, 0) drops the rows so that new
        // entries are appended from row 0.
        this.referenceDocumentGrid.clear();
        this.referenceDocumentGrid.resize(0, 0);
        
        // An input list holding the same UUID twice yields one row, because addReferencedDocument
        // skips duplicates.
        for (WorkflowAttachment referencedDocument: referencedDocuments) {
            addReferencedDocument(referencedDocument, ddControler, authorization);
        }
    }
    
    /**
    * Updates a referenced document in the list.
    * 
    * @param previousDocumentUniqueID Document reference in previous version of workflow.
    * @param attachment Updated document to be replaced with earlier version.
    * @param ddControler Drag Drop controller to be used in panel.
    * @param authorization Authorization to be given for panel.
    * 
    * @return True if update is successful.
    */
    public boolean updateReferencedDocument(String previousDocumentUniqueID, WorkflowAttachment attachment,
        SpiritDragDropController ddControler, Authorization authorization) {
        
        // The replacement entry always gets the drag-drop controller, authorization and listeners,
        // whatever its loader URI. It also takes the direction and language stored by the last
        // language event; before any event these are null.
        WorkflowDocumentEntry wde = new WorkflowDocumentEntry(this.layout, attachment, ddControler, authorization,
            this.reportSubmissionListener, this.formSubmissionListener);
        wde.setReportListActionListener(this);
        wde.onLanguageChange(null, this.direction, this.language);

        int rows = this.referenceDocumentGrid.getRowCount();
        
        // Rows are matched by unique ID, not by UUID as in addReferencedDocument. Only the first
        // match is replaced.
        for (int i = 0; i < rows; i++) {
            WorkflowDocumentEntry documentEntry = (WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0);
            if (documentEntry != null && documentEntry.getWorkflowAttachment() != null &&
                documentEntry.getWorkflowAttachment().getDocument() != null) {
            
                String uniqueID = documentEntry.getWorkflowAttachment().getDocument().getUniqueId();
                if (uniqueID != null && uniqueID.equals(previousDocumentUniqueID)) {
                    // Carries over whether the replaced row showed its selection control.
                    wde.setListEntrySelectionVisible(documentEntry.isListEntrySelectionVisible());
                    this.referenceDocumentGrid.setWidget(i, 0, wde);
                    return true;
                }
            }
        }
        
        // No row matched, so the new entry is discarded and the grid is unchanged.
        return false;
    }
    
    /**
    * Adds an referenced document to the current workflow document.
    * 
    * @param referencedDocument Document to be added.
    * @param ddControler Drag Drop controller to be used in panel.
    * @param authorization Authorization to be given for panel.
    */
    public void addReferencedDocument(WorkflowAttachment referencedDocument,
        SpiritDragDropController ddControler, Authorization authorization) {

        // referencedDocument and its document must be non-null, because their UUID is read below.
        int rows = this.referenceDocumentGrid.getRowCount();
        
        /** Don't add duplicated reference document. */
        for (int i=0;i<rows;i++) {
            Widget w = this.referenceDocumentGrid.getWidget(i, 0);
            if (w != null && w instanceof WorkflowDocumentEntry) {
                WorkflowAttachment wa = ((WorkflowDocumentEntry)w).getWorkflowAttachment();
                if (wa != null && wa.getDocument() != null) {
                    // A document with the same UUID is already listed, so nothing is added.
                    if (wa.getDocument().getUUID().equals(referencedDocument.getDocument().getUUID())) {
                        return;
                    }
                }
            }
        }
        
        WorkflowDocumentEntry wde = null;
        
        // Only entries with a non-empty loader URI get drag-drop, authorization and listeners, and
        // report their actions back to this panel. Other entries are display-only.
        if (referencedDocument.getDocument().getLoaderUri() != null &&
            referencedDocument.getDocument().getLoaderUri().length() != 0) {
            
            wde = new WorkflowDocumentEntry(this.layout, referencedDocument, ddControler, authorization,
                this.reportSubmissionListener, this.formSubmissionListener);
            wde.setReportListActionListener(this);
        } else {
            wde = new WorkflowDocumentEntry(this.layout, referencedDocument, null, null, null, null);
        }
        // Applies the language stored from the last language event, so an entry added later
        // matches the entries already shown.
        wde.onLanguageChange(null, this.direction, this.language);
        wde.setListEntrySelectionVisible(this.isReportModifyEnabled);
        
        rows = this.referenceDocumentGrid.getRowCount();
        // Appends one row. For example, with 2 rows the grid is resized to 3, and the entry goes
        // into row 2.
        this.referenceDocumentGrid.resize(rows + 1, 1);
        this.referenceDocumentGrid.setWidget(rows, 0, wde);
        this.referenceDocumentGrid.getCellFormatter().setVerticalAlignment(rows, 0, HasVerticalAlignment.ALIGN_TOP);
    }
    
    /**
    * Gives list of referenced document currently contained in the current workflow document.
    * 
    * @return List of refernced document for current workflow document.
    */
    public List<WorkflowAttachment> getReferencedDocuments() {
        
        // Results follow row order. The list is empty when there are no rows. Every row is assumed
        // to hold a WorkflowDocumentEntry.
        List<WorkflowAttachment> attachedDocument = new ArrayList<WorkflowAttachment>();
        int rows = this.referenceDocumentGrid.getRowCount();
        for (int i=0;i<rows;i++) {
            attachedDocument.add(((WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0)).getWorkflowAttachment());
        }
        return attachedDocument;
    }
    
    /**
    * Remove a document currently selected.
    */
    private void removeSelectedDocument() {

        ArrayList<WorkflowAttachment> objDocumentList = new ArrayList<WorkflowAttachment>();
        
        for (int i=0;i<this.referenceDocumentGrid.getRowCount();i++) {
            WorkflowDocumentEntry entry = (WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0);
            if (entry.isListEntrySelected()) {
                objDocumentList.add(entry.getWorkflowAttachment());
                // Also called when i is the last row, so a removal empties the current index
                // before the scan restarts.
                this.referenceDocumentGrid.removeRow(i);
                // Restart the scan since the rows have shifted
                i = -1;
            }
        }
        // Listeners are called once with all removed attachments, even when that list is empty. An
        // exception from one listener is printed, and the listeners after it are not called.
        try {
            for(DocumentReferenceListener listener : this.documentReferenceListeners) {
                listener.onDocumentReferenceRemove(objDocumentList);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Every row must have an attachment, a document and a class code. The result is true when any
     * row matches both the node representation and the schema.
     */
    public boolean containsSpecificDocumentReference(IHEClassificationClientDto objClassCode) throws Exception {

        int intRows = this.referenceDocumentGrid.getRowCount();

        for (int i=0;i<intRows;i++) {
            DocumentClientDto document =
                ((WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0)).getWorkflowAttachment().getDocument();
            IHEClassificationClientDto objDocClassCode = document.getClassCode();
            if (objClassCode.getNodeRepresentation().equals(objDocClassCode.getNodeRepresentation())) {
                // Compare schema
                int intCompare = compareStringArray(objClassCode.getSchema(), objDocClassCode.getSchema());
                if (intCompare == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
    * Compare two string array.
    * 
    * @param strStringArray String array. 
    * @param strStringArrayToCompare String Array to be matched with the earlier one.
    * 
    * @return  0: Both arrays are null, or they have the same number of entries with the same values
    *          1: Only the second array is null, or the first array has more entries
    *         -1: Otherwise
    * 
    * @throws Exception 
    */
    private int compareStringArray(String[] strStringArray, String[] strStringArrayToCompare) throws Exception {

        //Check for Null Values
        if (strStringArray == null && strStringArrayToCompare == null) {
            return 0;
        }
        
        if (strStringArray != null && strStringArrayToCompare == null) {
            return 1;
        }

        if (strStringArray == null && strStringArrayToCompare != null) {
            return -1;
        }

        int intLen = strStringArray == null ? -1 : strStringArray.length;
        int intLenToCompare = strStringArrayToCompare == null ? -1 : strStringArrayToCompare.length;

        if (intLen != intLenToCompare) {
            return intLen > intLenToCompare ? 1 : -1;
        }
        
        // Values in the first array are removed as they match values in the second, so order does
        // not matter. The result is 0 only when every value of the first array was removed.
        ArrayList<String> objArrayList = new ArrayList<String>();
        
        for (String strValue : strStringArray) {
            objArrayList.add(strValue);
        }
        
        for (String strValueToCompare : strStringArrayToCompare) {
            for (int i = 0; i < objArrayList.size(); i++) {
                if (objArrayList.get(i).equals(strValueToCompare)) {
                    objArrayList.remove(i);
                    break;
                }
            }
        }
        
        if (objArrayList.size() == 0) {
            return 0;
        } else {
            return -1;
        }
        
    }
    
    public boolean containsDocumentReferences() {
        return referenceDocumentGrid.getRowCount() != 0;
    }
    
    @Override
    public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
        // Passing the modify flag lets the detail view open read-only when this panel is disabled.
        PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(),
            this.isReportModifyEnabled, this.reportSubmissionListener);
    }

    @Override
    public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {
    }
    
    @Override
    public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) {
    }
    
    @Override
    public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
    }
    
    public void onEFAFolderDetailSelection(ReportListFolderEntry listEntry) {
    }
    
    @Override
    public void onReportListHistorySelection(DocumentClientDto documentDto) {
    }

    @Override
    public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {
        // Folder checkbox selection is always accepted.
        return true;
    }

    @Override
    public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {
    }

    @Override
    /**
    * Removes the selected documents from the table.
    */
    public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {
        // Any document checkbox selection removes every selected row, not only the row for
        // documentDto.
        removeSelectedDocument();
        return true;
    }

    @Override
    public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) {
    }

    @Override
    public void onDragDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder) {
    }

    @Override
    public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source,
        DocumentClientDto target, String relation) {
    }
    
    @Override
    public void onReportView(DocumentClientDto documentDto) {
        if (this.searchResultListener != null) {
            // The search result listener gets null before the referenced document is opened.
            this.searchResultListener.onResult(null);
        }
        // The purpose of transaction marks the load as a document referenced from a workflow.
        PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument_XDWReferenced),
            this.layout, this.reportSubmissionListener, this.formSubmissionListener);
    }

    @Override
    public void onReportView(ReportListDocumentEntry listEntry) {
        onReportView(listEntry.getDto());
    }
    
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // Direction and language are stored so that entries added or updated later are localised
        // the same way.
        this.direction = direction;
        this.language = language;
        int rows = this.referenceDocumentGrid.getRowCount();
        for (int i=0;i<rows;i++) {
            ((WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0)).onLanguageInitialRecieve(
                selectedLanguageCode, direction, language);
        }
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // Same as the initial receive; stored for entries created after this call.
        this.direction = direction;
        this.language = language;
        int rows = this.referenceDocumentGrid.getRowCount();
        for (int i=0;i<rows;i++) {
            ((WorkflowDocumentEntry)this.referenceDocumentGrid.getWidget(i, 0)).onLanguageChange(
                selectedLanguageCode, direction, language);
        }
    }
}
