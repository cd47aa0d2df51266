/*
 * Draws a folder icon in the report list and, when the user has authorization and the folder is
 * not remote, attaches a context menu of insert, approve, deprecate and delete actions. Each
 * selection hides the menu and hands this folder to the portal main panel; approve, deprecate and
 * delete first ask through a yes/no popup. The icon style depends on whether any of the folder's
 * codes equals the layout's EFA type code. The language callbacks store the direction and language
 * properties that those popups are later shown with.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.FolderItem;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;

public class ReportFolderContextGrid extends SpiritContextGrid implements LanguageChangeListener{

    /**
     * The folder this grid stands for; the menu handlers, the form submission listener and isEFA
     * all read it.
     */
    private FolderClientDto folderDto = null;
    private FolderItem folderItem = null;
    private ReportListEntryLayout layout = null;
    /**
     * Direction and language stay null until one of the language callbacks runs; each popup is
     * shown with whatever is stored at the moment the item is selected.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    /**
     * The third string of each item is the value the menu listener below compares against, so
     * changing one means changing the other.
     */
    private SpiritContextItem insertDocument = new SpiritContextItem(
                null, "insert new document", "folder.report.insert");
    private SpiritContextItem insertWorkflow = new SpiritContextItem(
            null, "insert workflow document", "folder.workflow.insert");
    private SpiritContextItem insertForm = new SpiritContextItem(
            null, "insert form", "folder.form.insert");
    private SpiritContextItem approveFolder = new SpiritContextItem(
            null, "approve", "folder.approve");
    private SpiritContextItem deprecateFolder = new SpiritContextItem(
            null, "deprecate", "folder.deprecate");
    private SpiritContextItem deleteFolder = new SpiritContextItem(
            null, "delete", "folder.delete");
    /**
     * Items and menu stay null unless authorization is given and the folder is not remote; the
     * language callbacks check the menu for null for that reason.
     */
    private List<SpiritContextItem> items = null;

    private SpiritContextMenu menu = null;

    public ReportFolderContextGrid(FolderClientDto folderDto,
            FolderItem folderItem, Authorization authorization,
            ReportListEntryLayout layout) {
        // A single cell with no padding or spacing, so the grid's look comes only from the style
        // name set by the display methods.
        super(1,1);
        setCellPadding(0);
        setCellSpacing(0);
        this.folderDto = folderDto;
        this.folderItem = folderItem;
        this.layout = layout;

        // With null authorization or a remote folder no menu is built at all, and the grid only
        // receives its closed style below.
        if(authorization != null){
            if(!folderDto.isFlagRemoteFolderSet()){
                items = new ArrayList<SpiritContextItem>();

                if(authorization.get("DocumentInsert")){

                    boolean hasStandardInsert = false;
                    boolean hasWorkflowInsert = false;
                    boolean hasCdaCreator = false;

                    // All three flags start false; if the configuration throws, flags read before
                    // the exception keep their value and the rest stay false, e.g. a failure on
                    // the workflow lookup still allows standard insert but neither workflow nor
                    // form insert.
                    try {
                        hasStandardInsert = layout.getConfiguration().getBooleanValue(
                                new String[]{"Document Insert",
                                             "General"},
                                "StandardReportInsert");

                        hasWorkflowInsert = layout.getConfiguration().getBooleanValue(
                                new String[]{"Document Insert",
                                             "General"},
                                "WorkflowReportInsert");

                        hasCdaCreator = layout.getConfiguration().getBooleanValue(
                                new String[]{"Document Insert",
                                             "General"},
                                "CDAReportInsert");
                    }
                    catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                    
                    if(hasStandardInsert){
                        items.add(insertDocument);

                    }

                    // Workflow and form entries need both a profile permission and their
                    // configuration flag; standard insert needs only the flag.
                    if(authorization.get("Profile.XDW") && hasWorkflowInsert){
                        items.add(insertWorkflow);
                    }
                    if(authorization.get("Profile.RFD") && hasCdaCreator){
                        items.add(insertForm);
                    }

                    // This no-argument item is added whenever DocumentInsert is granted, even when
                    // none of the three insert entries qualified.
                    items.add(new SpiritContextItem());
                }

                // Approve, deprecate and delete are offered only for folders that have a
                // submission set.
                if(folderDto.getSubmissionSet() != null){
                    // A deprecated folder offers approve only with DocumentApprove. It never
                    // offers deprecate.
                    if(folderDto.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")){
                        if(authorization.get("DocumentApprove"))
                            items.add(approveFolder);

                    } else if(authorization.get("DocumentDeprecate")){

                        items.add(deprecateFolder);
                    }

                    // Delete depends only on the DocumentDelete permission, whatever the folder
                    // status.
                    if(authorization.get("DocumentDelete")){

                        items.add(deleteFolder);
                    }
                }

                // The menu is built even from an empty list, e.g. for a user without
                // DocumentInsert whose folder has no submission set.
                menu = new SpiritContextMenu(items);
                menu.addSpiritContextMenuListener(new SpiritContextMenuListener() {
                    public void onContextItemSelect(SpiritContextItem item) {
                        // A null selection is ignored; every other branch hides the menu before
                        // opening a view or a popup.
                        if(item == null)
                            return;

                        if(item.getValue().equals("folder.report.insert")){

                            menu.hide();
                            PortalMainPanel.getInstance().showReportLifecycle(ReportFolderContextGrid.this.folderDto);
                        }
                        else if(item.getValue().equals("folder.workflow.insert")){

                            menu.hide();
                            PortalMainPanel.getInstance().showWorkflowInsert(ReportFolderContextGrid.this.folderDto);
                        }
                        else if(item.getValue().equals("folder.form.insert")){

                            menu.hide();
                            // The form filler gets a listener that remembers the stored document's
                            // unique id and, on submission, looks that document up for the
                            // selected patient and links it into this folder.
                            PortalMainPanel.getInstance().showFormFiller(null, null, new FormSubmissionListener() {
                                String[] documentUniqueIDs = null;
                                public void storeUniqueID(String previousDocumentUniqueID, String documentUniqueID) {
                                    // Only the latest id is kept; the previous id is ignored and
                                    // each call replaces the array.
                                    documentUniqueIDs = new String[]{documentUniqueID};
                                }
                                public void onFormSubmissionCancel() {
                                    PortalMainPanel.getInstance().showAdvancedSearch();
                                }

                                public void onFormSubmission() {
                                    // A submission before any storeUniqueID call does nothing.
                                    if(documentUniqueIDs == null || documentUniqueIDs.length == 0)
                                        return;

                                    XdsQArgsDocumentByUid findDocument = new XdsQArgsDocumentByUid();
                                    findDocument.setUniqueIds(documentUniqueIDs);

                                    // The query is scoped to the patient selected in the main
                                    // panel when the form is submitted, not when the menu was
                                    // built.
                                    EhrXdsQArgsReq request = new EhrXdsQArgsReq(PortalMainPanel.getInstance().getSelectedPatient().getPid(), findDocument);
                                    request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));

                                    EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request,
                                            new EhrRpcWrapper(request, new EhrPortalCallback<EhrXdsQRsp>(new AsyncCallback<EhrXdsQRsp>() {
                                       // Nothing happens here on failure, so a failed lookup
                                       // leaves the new document unlinked.
                                       public void onFailure(Throwable caught) {

                                       }

                                       public void onSuccess(EhrXdsQRsp result) {
                                           // Each null or empty step returns silently; only when
                                           // at least one document comes back is the first one,
                                           // cast to DocumentClientDto, linked to this folder.
                                           if(result == null)
                                               return;

                                           PatientContentClientDto patientContent = result.getResponseData();

                                           if(patientContent == null)
                                               return;

                                           if(patientContent.getDocuments() == null ||
                                                   patientContent.getDocuments().size() == 0)
                                               return;

                                           PortalMainPanel.getInstance().linkDocumentToFolder(null,
                                                   (DocumentClientDto) patientContent.getDocuments().get(0),
                                                   folderDto);
                                       }
                                   })));
                                }
                                public String getGlobalVisitNumber() {
                                    return null;
                                }
                            });
                        }
                        else if(item.getValue().equals("folder.approve")){

                            menu.hide();
                            SpiritQuestionPopup approve_question = new SpiritQuestionPopup(true);
                            approve_question.addPopupListener(new SpiritPopupListener() {
                                // Only button id 1 approves the folder; every button returns true
                                // alike.
                                public boolean onAction(int button_id) {
                                    if(button_id == 1)
                                        PortalMainPanel.getInstance().approveFolder(folderDto);

                                    return true;
                                }
                            });
                            approve_question.show("approve.folder", language, direction);
                        }

                        else if(item.getValue().equals("folder.deprecate")){

                            menu.hide();
                            SpiritQuestionPopup deprecate_question = new SpiritQuestionPopup(true);
                            deprecate_question.addPopupListener(new SpiritPopupListener() {
                                // Only button id 1 deprecates; any other button just returns true.
                                public boolean onAction(int button_id) {
                                    if(button_id == 1)
                                        PortalMainPanel.getInstance().deprecateFolder(folderDto);

                                    return true;
                                }
                            });
                            deprecate_question.show("deprecate.folder", language, direction);

                        }
                        // The item values are distinct, so at most one branch acts even though
                        // this test is a separate if.
                        if(item.getValue().equals("folder.delete")){

                            menu.hide();
                            SpiritQuestionPopup delete_question = new SpiritQuestionPopup(true);
                            delete_question.addPopupListener(new SpiritPopupListener() {
                                // Only button id 1 deletes the folder; the popup is shown with the
                                // stored language and direction.
                                public boolean onAction(int button_id) {
                                    if(button_id == 1)
                                        PortalMainPanel.getInstance().deleteFolder(folderDto);

                                    return true;
                                }
                            });
                            delete_question.show("delete.folder", language, direction);

                        }
                    }
                });

                addSpiritContextMenu(menu);
            }
        }

        // Every grid starts in the closed style, with or without a menu.
        displayClosed();
    }
    /**
     * Each display method picks the EFA style when isEFA holds and the report-folder style
     * otherwise.
     */
    public void displayClosed(){
        if(isEFA())
            setStyleName("EFA-folder-closed");
        else
            setStyleName("report-folder-closed");
    }
    public void displayOpenEmpty(){
        if(isEFA())
            setStyleName("EFA-folder-open-empty");
        else
            setStyleName("report-folder-open-empty");
    }
    public void displayOpen(){
        if(isEFA())
            setStyleName("EFA-folder-open");
        else
            setStyleName("report-folder-open");
    }
    /**
     * Scans the folder's code list and returns true at the first code whose node representation
     * equals the layout's EFA type code; e.g. codes whose representations are A and B against an
     * EFA code B give true, and an empty list gives false.
     */
    public boolean isEFA(){

        List<IHEClassificationClientDto> codeList = getFolderClientDto().getCodeList();
        for(IHEClassificationClientDto code : codeList){
            String representation = code.getNodeRepresentation();
            if(representation.equals(layout.getEFATypeCode()))
                return true;
        }
        return false;
    }
    public FolderClientDto getFolderClientDto() {
        return folderDto;
    }

    public FolderItem getFolderItem() {
        return folderItem;
    }
    /**
     * Stores direction and properties for later popups and passes the change to the menu when one
     * was built.
     */
    public void onLanguageChange(String selectedLanguageCode,HasDirection.Direction direction, LanguageProperties languageProperties) {

        this.direction = direction;
        this.language = languageProperties;

        if(menu != null)
            menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    }

    /**
     * Handles the first language delivery exactly as a later change.
     */
    public void onLanguageInitialRecieve(String selectedLanguageCode,HasDirection.Direction direction, LanguageProperties languageProperties) {
        this.direction = direction;
        this.language = languageProperties;

        if(menu != null)
            menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    }
}
