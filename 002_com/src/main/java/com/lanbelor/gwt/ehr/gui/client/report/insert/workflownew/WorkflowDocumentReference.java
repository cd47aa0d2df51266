/*
 * Shows a title label above a nested grid that holds one WorkflowDocumentEntry per referenced
 * WorkflowAttachment. Callers fill the grid with setReferencedDocuments, addReferencedDocument and
 * updateReferencedDocument. Each new entry receives the last stored text direction and language.
 * When an entry is built with a loader URI, it also reports its list actions back to this object.
 * Checking a document checkbox removes every selected row and passes the removed attachments to
 * the registered DocumentReferenceListeners. Language events and setEnabled are forwarded row by
 * row, and the enabled flag also sets the checkbox visibility of rows added later.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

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
 * this class deals with to new document which are only referenced into the
 * workflow document given up to there
 */
public class WorkflowDocumentReference extends Grid implements ReportListActionListener, LanguageChangeListener {

    /**
     * Handed to every entry created here and to PortalMainPanel.viewReport; replacing it later
     * does not change entries already in the grid.
     */
    private ReportListEntryLayout layout = null;

    /**
     * Starts true, so rows added before any setEnabled call show their selection checkbox; it is
     * also passed to showReportDetail as the modify permission.
     */
    private boolean isReportModifyEnabled = true;

    /**
     * contains all referenced documents
     */
    private Grid referenceDocumentGrid = null;

    private Label labelDocumentReference = null;

    /**
     * Both stay null until the first language callback, and entries created before then receive
     * null for direction and language.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    /**
     * registered listener
     */
    private List<DocumentReferenceListener> documentReferenceListeners = new ArrayList<DocumentReferenceListener>();

    /**
     * These are passed into an entry only when it is constructed, so setting them afterwards does
     * not reach rows that already exist; they may remain null.
     */
    private ReportSubmissionListener reportSubmissionListener = null;
    private FormSubmissionListener formSubmissionListener = null;
    private ReportSearchResultListener searchResultListener = null;

    /**
     * @param layout
     *        layout of the list entries
     * @param reference
     *        title text of the document reference
     */
    public WorkflowDocumentReference(ReportListEntryLayout layout, String reference) {
        // Two rows and one column: row 0 holds the title grid and row 1 holds
        // referenceDocumentGrid.
        super(2, 1);
        setCellPadding(0);
        setCellSpacing(0);
        setWidth("100%");
        setHeight("100%");
        setReportListEntryLayout(layout);

        //initialize the referenced document grid
        referenceDocumentGrid = new Grid(0, 0);
        // The nested grid starts with no rows; addReferencedDocument grows it one row at a time,
        // and every cell in column 0 holds a WorkflowDocumentEntry, which the casts below rely on.
        referenceDocumentGrid.setCellPadding(0);
        referenceDocumentGrid.setCellSpacing(0);
        referenceDocumentGrid.setWidth("100%");

        labelDocumentReference = new Label(reference);
        labelDocumentReference.setStyleName("label_title");

        //create title grid for the document reference
        Grid titleGrid = new Grid(1, 1);
        titleGrid.setCellPadding(0);
        titleGrid.setCellSpacing(0);
        titleGrid.setWidth("100%");
        titleGrid.setHeight("20px");

        titleGrid.setWidget(0, 0, labelDocumentReference);
        titleGrid.getCellFormatter().setStyleName(0, 0, "title_bg_1" + " bg_title");
        titleGrid.getCellFormatter().setWidth(0, 0, "100%");
        titleGrid.getCellFormatter().setHeight(0, 0, "20px");

        // The title row keeps a fixed height, while row 1 takes the remaining 100% so the list
        // fills the panel.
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
        documentReferenceListeners.add(listener);
    }

    public void removeDocumentReferenceListener(DocumentReferenceListener listener) {
        documentReferenceListeners.remove(listener);
    }

    public void setReportSubmissionListener(ReportSubmissionListener reportListener) {
        reportSubmissionListener = reportListener;
    }

    public void setFormSubmissionListener(FormSubmissionListener formListener) {
        formSubmissionListener = formListener;
    }

    public void setReportSearchResultListener(ReportSearchResultListener searchResultListener) {
        this.searchResultListener = searchResultListener;
    }

    /**
     * Casts each row widget to WorkflowDocumentEntry and toggles its checkbox visibility.
     */
    public void setEnabled(boolean isEnabled) {
        int rows = referenceDocumentGrid.getRowCount();
        for (int i = 0; i < rows; i++) {
            ((WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0)).setListEntrySelectionVisible(isEnabled);
        }
        // Stored so that rows added later get the same checkbox visibility.
        isReportModifyEnabled = isEnabled;
    }

    public void setDocumentReferenceLabel(String documentReferenceLabel) {
        this.labelDocumentReference.setText(documentReferenceLabel);
    }

    public void setReferencedDocuments(List<WorkflowAttachment> referencedDocuments, SpiritDragDropController ddControler, Authorization authorization) {

        //first clear all previous document references
        referenceDocumentGrid.clear();
        // clear only detaches the widgets and leaves the cells in place; resizing to zero rows
        // makes getRowCount return 0, so the next addition goes to row 0.
        referenceDocumentGrid.resize(0, 0);

        //iterate over all new document referencs and add
        for (WorkflowAttachment referencedDocument : referencedDocuments) {
            // Attachments whose document UUID is already in the grid, including repeats within
            // this list, are skipped by addReferencedDocument.
            addReferencedDocument(referencedDocument, ddControler, authorization);
        }
    }

    public boolean updateReferencedDocument(String previousDocumentUniqueID, WorkflowAttachment attachment, SpiritDragDropController ddControler, Authorization authorization) {

        // The replacement is built before the search; if no row matches, it is discarded and the
        // grid is left unchanged.
        WorkflowDocumentEntry wde = new WorkflowDocumentEntry(layout, attachment, ddControler, authorization, reportSubmissionListener, formSubmissionListener);
        //register listener for the report list actions
        wde.setReportListActionListener(this);

        //set the language settings
        wde.onLanguageChange(null, direction, language);

        // Rows whose attachment or document is null are skipped, and a null
        // previousDocumentUniqueID never matches because equals(null) is false.
        int rows = referenceDocumentGrid.getRowCount();
        for (int i = 0; i < rows; i++) {
            WorkflowDocumentEntry documentEntry = (WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0);

            //prepare check
            if (documentEntry != null && documentEntry.getWorkflowAttachment() != null && documentEntry.getWorkflowAttachment().getDocument() != null) {

                //get document unique id
                String uniqueID = documentEntry.getWorkflowAttachment().getDocument().getUniqueId();
                if (uniqueID != null && uniqueID.equals(previousDocumentUniqueID)) {
                    // The replacement keeps the checkbox visibility of the row it replaces instead
                    // of taking it from isReportModifyEnabled.
                    wde.setListEntrySelectionVisible(documentEntry.isListEntrySelectionVisible());
                    referenceDocumentGrid.setWidget(i, 0, wde);
                    // Only the first matching row is replaced, and it keeps its row index.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The document of referencedDocument must be non-null, because its UUID and loader URI are
     * read without checks.
     */
    public void addReferencedDocument(WorkflowAttachment referencedDocument, SpiritDragDropController ddControler, Authorization authorization) {

        //check if the document already exist
        int rows = referenceDocumentGrid.getRowCount();
        // Duplicate check by document UUID: an existing row with an equal UUID makes this call
        // return without adding anything.
        for (int i = 0; i < rows; i++) {
            Widget w = referenceDocumentGrid.getWidget(i, 0);

            // Skips empty cells.
            if (w == null || !(w instanceof WorkflowDocumentEntry)) {
                continue;
            }

            WorkflowAttachment wa = ((WorkflowDocumentEntry) w).getWorkflowAttachment();

            //check if this document exisist
            if (wa != null && wa.getDocument() != null && wa.getDocument().getUUID().equals(referencedDocument.getDocument().getUUID())) {
                return;
            }
        }

        WorkflowDocumentEntry wde = null;
        // With a non-empty loader URI the entry gets drag and drop, authorization and both
        // submission listeners, and it reports actions here. Otherwise it is built with nulls and
        // has no action listener, so its actions never reach this class.
        if (referencedDocument.getDocument().getLoaderUri() != null && referencedDocument.getDocument().getLoaderUri().length() != 0) {
            wde = new WorkflowDocumentEntry(layout, referencedDocument, ddControler, authorization, reportSubmissionListener, formSubmissionListener);

            //register listener for the report list actions
            wde.setReportListActionListener(this);

        } else {
            wde = new WorkflowDocumentEntry(layout, referencedDocument, null, null, null, null);
        }

        // Applies the stored direction and language so the new row matches rows that are already
        // shown.
        wde.onLanguageChange(null, direction, language);
        // New entries show the selection checkbox only while the panel is enabled.
        wde.setListEntrySelectionVisible(isReportModifyEnabled);

        // Appends at the bottom: with 2 existing rows, resize makes 3 rows and the entry goes into
        // row 2.
        rows = referenceDocumentGrid.getRowCount();
        referenceDocumentGrid.resize(rows + 1, 1);
        referenceDocumentGrid.setWidget(rows, 0, wde);
        referenceDocumentGrid.getCellFormatter().setVerticalAlignment(rows, 0, HasVerticalAlignment.ALIGN_TOP);
    }

    /**
     * Builds a new list in row order, so changing the returned list does not change the grid.
     */
    public List<WorkflowAttachment> getReferencedDocuments() {
        List<WorkflowAttachment> attachedDocument = new ArrayList<WorkflowAttachment>();

        int rows = referenceDocumentGrid.getRowCount();
        for (int i = 0; i < rows; i++) {
            attachedDocument.add(((WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0)).getWorkflowAttachment());
        }

        return attachedDocument;
    }

    /**
     * Gathers the selected rows, removes them from the grid, then notifies every listener, even
     * when nothing was selected and the list is empty.
     */
    private void removeSelectedDocument() {
        //initialize workflow attachment list
        ArrayList<WorkflowAttachment> objDocumentList = new ArrayList<WorkflowAttachment>();

        //remove selected files
        for (int i = 0; i < referenceDocumentGrid.getRowCount(); i++) {
            // After removeRow(i) the later rows move up by one, so i is set to -1 and the loop's
            // i++ starts the scan again at row 0. Example with rows A (selected), B, C (selected):
            // A is removed and the scan restarts; B is kept, C, now at row 1, is removed and the
            // scan restarts; B is checked once more and the loop ends.
            WorkflowDocumentEntry entry = (WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0);
            if (entry.isListEntrySelected()) {
                objDocumentList.add(entry.getWorkflowAttachment());
                referenceDocumentGrid.removeRow(i);
                i = -1;
            }
        }
        // An exception from one listener is printed and stops the remaining listeners from being
        // notified.
        try {
            for (DocumentReferenceListener listener : documentReferenceListeners) {
                listener.onDocumentReferenceRemove(objDocumentList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check if a specific document reference is already referenced inside the
     * document
     * 
     * @param objClassCode
     *        document classcode
     * 
     * @return true if the first reference with the same node representation
     *         also has an equal schema, otherwise false
     */
    public boolean containsSpecificDocumentReference(IHEClassificationClientDto objClassCode) throws Exception {
        // True when any row matches both the node representation and the schema. The argument's
        // node representation and every entry's class code must be non-null.
        int intRows = referenceDocumentGrid.getRowCount();

        // Each row's attachment, document and class code are read without null checks.
        for (int i = 0; i < intRows; i++) {
            //get classcode of the document reference
            IHEClassificationClientDto objDocClassCode = ((WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0)).getWorkflowAttachment().getDocument().getClassCode();

            //compare notation
            if (objClassCode.getNodeRepresentation().equals(objDocClassCode.getNodeRepresentation())) {
                //check scheme sub-list
                int intCompare = compareStringArray(objClassCode.getSchema(), objDocClassCode.getSchema());

                // A row whose schema differs does not end the search; the loop goes on to later
                // rows with the same node representation.
                if (intCompare == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * compare two string array for equality
     * 
     * @param strStringArray
     *        first array
     * @param strStringArrayToCompare
     *        second array
     * 
     * @return 0 if both array are equal, 1 if only the first array is given or
     *         it is longer, otherwise -1
     */
    private int compareStringArray(String[] strStringArray, String[] strStringArrayToCompare) throws Exception {

        // Null arrays are handled first: both null gives 0, and a single null gives 1 or -1
        // depending on which argument is null.
        if (strStringArray == null && strStringArrayToCompare == null) {
            return 0;
        } else if (strStringArray != null && strStringArrayToCompare == null) {
            return 1;
        } else if (strStringArray == null && strStringArrayToCompare != null) {
            return -1;
        }

        int intLen = strStringArray == null ? -1 : strStringArray.length;
        int intLenToCompare = strStringArrayToCompare == null ? -1 : strStringArrayToCompare.length;

        //compare size of both lists
        if (intLen != intLenToCompare) {
            // Arrays of different length are never equal; for example, lengths 3 and 2 give 1, and
            // lengths 2 and 3 give -1.
            return (intLen > intLenToCompare ? 1 : -1);
        }

        //define array list
        ArrayList<String> objArrayList = new ArrayList<String>();
        // Copies the first array into a list so that matched values can be removed one at a time.
        for (String strValue : strStringArray) {
            objArrayList.add(strValue);
        }

        //iterate over second array and remove from list
        for (String strValueToCompare : strStringArrayToCompare) {
            // Only the first equal value is removed, so repeated values must appear equally often
            // in both arrays to cancel.
            for (int i = 0; i < objArrayList.size(); i++) {
                if (objArrayList.get(i).equals(strValueToCompare)) {
                    objArrayList.remove(i);
                    break;
                }
            }
        }

        // Order is ignored: {"a","b"} against {"b","a"} empties the list and gives 0, while
        // {"a","a"} against {"a","b"} leaves one "a" and gives -1.
        return (objArrayList.size() == 0 ? 0 : -1);
    }

    /**
     * check if the workflow document contains document references or not
     */
    public boolean containsDocumentReferences() {
        // True as soon as at least one row exists.
        return referenceDocumentGrid.getRowCount() != 0;
    }

    @Override
    public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
        // Opens the detail view and passes isReportModifyEnabled on as its modify flag.
        PortalMainPanel.getInstance().showReportDetail(listEntry.getFolderDto(), listEntry.getDto(), isReportModifyEnabled, reportSubmissionListener);
    }

    /**
     * The following action callbacks do nothing for referenced documents.
     */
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
        // Accepts the folder checkbox selection without any further action.
        return true;
    }

    @Override
    public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {
    }

    @Override
    public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {
        // Any document checkbox selection removes every selected row, not only the row for
        // documentDto, and the selection is then reported as accepted.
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
    public void onDragDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation) {
    }

    @Override
    public void onReportView(DocumentClientDto documentDto) {
        // Sends a null result to the search listener, when one is set, before the referenced
        // document is opened.
        if (searchResultListener != null)
            searchResultListener.onResult(null);
        // Opens the document with the purpose LoadDocument_XDWReferenced, together with this
        // panel's layout and submission listeners.
        PortalMainPanel.getInstance().viewReport(documentDto, new PurposeOfTransaction(PoTType.LoadDocument_XDWReferenced), layout, reportSubmissionListener, formSubmissionListener);
    }

    @Override
    public void onReportView(ReportListDocumentEntry listEntry) {
        // Delegates to the DTO overload so both entry points take the same path.
        onReportView(listEntry.getDto());
    }

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // Stored so that entries added later start with the same direction and language.
        this.direction = direction;
        this.language = language;

        //notify all entries in the reference document
        int rows = referenceDocumentGrid.getRowCount();
        for (int i = 0; i < rows; i++) {
            ((WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0)).onLanguageInitialRecieve(selectedLanguageCode, direction, language);
        }
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // The same forwarding as for the initial language, but each row gets onLanguageChange with
        // the selected code instead of the initial-receive callback.
        this.direction = direction;
        this.language = language;

        //notify all entries in the reference document
        int rows = referenceDocumentGrid.getRowCount();
        for (int i = 0; i < rows; i++) {
            ((WorkflowDocumentEntry) referenceDocumentGrid.getWidget(i, 0)).onLanguageChange(selectedLanguageCode, direction, language);
        }
    }
}
