/*
 * Maps browser history tokens to screens of the main portal panel. The constructor registers this
 * object as the single value-change listener on GWT's History and pushes an initial token. Each
 * later change in the URL fragment reaches onValueChange, which strips any '&'-separated suffix
 * and hands the bare token to processHistory. processHistory tests the token against the constants
 * in a fixed order and calls the matching show method on the PortalMainPanel singleton. It is
 * static, so code can also replay a token without a history event.
 */
package com.lanbelor.gwt.ehr.gui.client.history;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;

public class EhrHistory implements ValueChangeHandler<String>
{
    /**
     * Tokens are compared with equals, so the string value, not the constant name, is what has to
     * stay stable for links and back-button entries to keep working.
     */
    public static final String  HISTORY_INIT                        = "ehrInit";
    public static final String  HISTORY_PATIENT_SEARCH              = "ehrPatientSearch";
    public static final String  HISTORY_PATIENT_REGISTRATION        = "ehrPatientRegistration";
    public static final String  HISTORY_PATIENT_DETAIL              = "ehrPatientDetail";
    public static final String  HISTORY_PATIENT_UPDATE              = "ehrPatientUpdate";
    public static final String  HISTORY_PATIENT_CONSENT             = "ehrPatientConsent";
    public static final String  HISTORY_PATIENT_CONSENT_EDITOR      = "ehrPatientConsentEditor";
    public static final String  HISTORY_PATIENT_ADMINISTRATION      = "ehrPatientAdministration";
    public static final String  HISTORY_PATIENT_TREATMENT           = "ehrPatientTreatment";
    public static final String  HISTORY_REPORT_INSERT               = "ehrReportInsert";
    public static final String  HISTORY_EFA_INSERT                  = "ehrEFAInsert";
    public static final String  HISTORY_WORKFLOW_INSERT             = "ehrWorkflowInsert";
    public static final String  HISTORY_WORKFLOW_EDIT               = "ehrWorkflowEdit";
    public static final String  HISTORY_REPORT_SEARCH               = "ehrReportSearch";
    public static final String  HISTORY_REPORT_MOVE                 = "ehrReportMove";
    public static final String  HISTORY_EFA_SEARCH                  = "ehrEFASearch";
    public static final String  HISTORY_WORKFLOW_SEARCH             = "ehrWorkflowSearch";
    public static final String  HISTORY_UNATTESTED_SEARCH           = "ehrUnattestedSearch";
    public static final String  HISTORY_REPORT_DETAIL               = "ehrReportDetail";
    public static final String  HISTORY_FOLDER_DETAIL               = "ehrFolderDetail";
    public static final String  HISTORY_XDSI_VIEW                   = "ehrXdsIView";
    public static final String  HISTORY_REPORT_CREATE               = "ehrReportCreate";
    public static final String  HISTORY_REPORT_HISTORY              = "ehrReportHistory";
    public static final String  HISTORY_COMMUNICATION               = "ehrCommunication" ;
    public static final String  HISTORY_MAIL                        = "ehrMail" ;
    public static final String  HISTORY_XDM_IMPORT                  = "ehrXdmImport";
    public static final String  HISTORY_XDM_DIRECT_IMPORT           = "ehrXdmDirectImport";
    public static final String  HISTORY_XDM_INDEX                   = "ehrXdmIndex";
    public static final String  HISTORY_XDM_DIRECT_INDEX            = "ehrXdmDirectIndex";
    public static final String  HISTORY_XDM_PATIENT_ON_MEDIA        = "ehrXdmPatientOnMedia";
    public static final String  HISTORY_XDM_PATIENT_SEARCH          = "ehrXdmPatientSearch";
    public static final String  HISTORY_XDM_PATIENT_DETAIL_ON_MEDIA = "ehrXdmPatientDetailOnMedia";
    public static final String  HISTORY_XDM_PATIENT_ON_SYSTEM       = "ehrXdmPatientOnSystem";
    public static final String  HISTORY_XDM_PATIENT_DETAIL_ON_SYSTEM= "ehrXdmPatientDetailOnSystem";
    public static final String  HISTORY_XDM_PATIENT_REGISTRATION    = "ehrXdmPatientRegistration" ; 
    public static final String  HISTORY_XDM_CONTENT_PREVIEW         = "ehrXdmContentPreview";
    public static final String  HISTORY_XDM_CONTENT_ON_MEDIA        = "ehrXdmContentOnMedia";
    public static final String  HISTORY_XDM_DOCUMENT_DETAIL_ON_MEDIA = "ehrXdmDocumentDetailOnMedia";
    public static final String  HISTORY_XDM_FOLDER_DETAIL_ON_MEDIA  = "ehrXdmFolderDetailOnMedia";
    public static final String  HISTORY_SETTINGS                    = "ehrSettings";
    /**
     * The value differs from the constant's name; only the value takes part in matching.
     */
    public static final String  HISTORY_3D_VIEW                     = "ehrXdsI3D";
    public static final String  HISTORY_REPORT_VIEW                 = "ehrReportView";
    
    public EhrHistory()
    {
        // The handler is registered before the first newItem so that the initial token's change
        // event reaches onValueChange.
        History.addValueChangeHandler(this);
        // newItem fires a change event, but "ehrInit" matches no branch in processHistory and is
        // not an "ehrXdm" token, so this only seeds the history stack and changes no screen.
        History.newItem(HISTORY_INIT) ;
    } 

    public void onValueChange(ValueChangeEvent<String> event)
    {
        String history = event.getValue();
        // Only the part before the first '&' picks the screen, so "ehrReportDetail&id=5" becomes
        // "ehrReportDetail"; a token without '&' passes through whole, and an empty token yields
        // "" and matches nothing.
        history = history.split("&")[0];
        processHistory(history) ;
    }

    public static void processHistory(String history)
    {
        // The first match wins. Tokens with no branch, such as HISTORY_PATIENT_ADMINISTRATION,
        // HISTORY_SETTINGS, HISTORY_3D_VIEW or HISTORY_REPORT_VIEW, fall through and do nothing.
        if(HISTORY_PATIENT_SEARCH.equals(history))
            PortalMainPanel.getInstance().showPatientSearchView() ;
        else if(HISTORY_PATIENT_REGISTRATION.equals(history))
            PortalMainPanel.getInstance().showPatientRegistrationHistory();
        else if(HISTORY_PATIENT_DETAIL.equals(history))
            PortalMainPanel.getInstance().showPatientDetail();
        else if(HISTORY_PATIENT_UPDATE.equals(history))
            PortalMainPanel.getInstance().showPatientUpdate();
        else if(HISTORY_PATIENT_CONSENT.equals(history))
            PortalMainPanel.getInstance().showPatientConsentHistory();
        else if(HISTORY_PATIENT_CONSENT_EDITOR.equals(history))
            PortalMainPanel.getInstance().showPatientConsentEditor();
        else if(HISTORY_PATIENT_TREATMENT.equals(history))
            PortalMainPanel.getInstance().showPatientTreatment() ;
        else if(HISTORY_REPORT_INSERT.equals(history))
            PortalMainPanel.getInstance().showReportInsert(null);
        else if(HISTORY_EFA_INSERT.equals(history))
            PortalMainPanel.getInstance().showEFAInsert();
        else if(HISTORY_WORKFLOW_INSERT.equals(history))
        {
            // Search and workflow screens first leave full-screen mode so they are shown inside
            // the normal layout; the other branches keep the current mode.
            PortalMainPanel.getInstance().closeFullScreen();
            PortalMainPanel.getInstance().showWorkflowInsertHistory();
        }
        else if(HISTORY_WORKFLOW_EDIT.equals(history))
        {
            PortalMainPanel.getInstance().closeFullScreen();
            PortalMainPanel.getInstance().showWorkflowEditHistory();
        }
        else if(HISTORY_REPORT_SEARCH.equals(history))
        {
            PortalMainPanel.getInstance().closeFullScreen();
            PortalMainPanel.getInstance().showAdvancedSearch() ;
        }
        else if(HISTORY_REPORT_MOVE.equals(history))
            PortalMainPanel.getInstance().showReportMove();
        else if(HISTORY_EFA_SEARCH.equals(history))
        {
            PortalMainPanel.getInstance().closeFullScreen(); 
            PortalMainPanel.getInstance().showEFASearch();
        }
        else if(HISTORY_WORKFLOW_SEARCH.equals(history))
        {
            PortalMainPanel.getInstance().closeFullScreen();
            PortalMainPanel.getInstance().showWorkflowSearchHistory();
        }
        else if(HISTORY_UNATTESTED_SEARCH.equals(history))
        {
            PortalMainPanel.getInstance().closeFullScreen();
            PortalMainPanel.getInstance().showUnattestedSearchHistory();
        }
        else if(HISTORY_REPORT_DETAIL.equals(history))
            PortalMainPanel.getInstance().showReportDetail();
        else if(HISTORY_FOLDER_DETAIL.equals(history))
            PortalMainPanel.getInstance().showFolderDetail() ;
        else if(HISTORY_REPORT_CREATE.equals(history))
            PortalMainPanel.getInstance().showFormFiller(null, null, null);
        else if(HISTORY_REPORT_HISTORY.equals(history))
            PortalMainPanel.getInstance().showMedicalHistory();
        else if(HISTORY_XDSI_VIEW.equals(history))
            PortalMainPanel.getInstance().showXdsI();
        else if(HISTORY_COMMUNICATION.equals(history))
            PortalMainPanel.getInstance().showCommunication();
        else if(HISTORY_XDM_IMPORT.equals(history))
            PortalMainPanel.getInstance().showXdmImport();
        else if(HISTORY_XDM_DIRECT_IMPORT.equals(history))
            PortalMainPanel.getInstance().showXdmDirectImport();
        else if(HISTORY_MAIL.equals(history))
            PortalMainPanel.getInstance().showMailHistory();
        else if(history.startsWith("ehrXdm"))
        {
            // Any other "ehrXdm…" token, for example "ehrXdmIndex", is passed to both import
            // views, direct import first, each receiving the full token.
            PortalMainPanel.getInstance().historyXdmDirectImport(history.toString());
            PortalMainPanel.getInstance().historyXdmImport(history.toString());
        }
    }
}
