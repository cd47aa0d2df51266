package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Panel that represents the View part of the workflow MVC.<br/>
 * Acts as the main container for the whole workflow edit panel.
 */
public class WorkflowEditView extends SpiritBorderPanel implements AuthorizationListener, LanguageChangeListener {
    
    /** WorkflowEdit object */
    private WorkflowEdit workflowEdit = null;
    
    /**
    * Constructor, creates the complete workflow edit panel.
    * 
    * @param basicConfiguration set of basic configuration needed to perform the EHR transactions
    * @param portalConfiguration application configuration
    * @param organizations list of available organizations
    * @param users list of available users
    * 
    * @throws Exception if error occur
    */
    public WorkflowEditView(BasicConfiguration basicConfiguration, Configuration portalConfiguration,
        SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users) throws Exception {
	    
	    super("5", true);
	    setStyleName("bg_document_create bg_ltr");
        // Fixed height of the border panel's content widget.
        getWidget().setHeight("400px");
                
        // An anonymous subclass supplies the navigation target once a submission succeeds.
        this.workflowEdit = new WorkflowEdit(basicConfiguration, portalConfiguration, organizations, users) {
            
            /**
            * Shows the workflow edit history after a successful submission.
            */
            @Override
            public void navigateToWorkflowAfterSubmission() {
                
                PortalMainPanel.getInstance().showWorkflowEditHistory();
            }
        };
            
        setWidget(this.workflowEdit, HasVerticalAlignment.ALIGN_TOP);
	}
	
	 /**
    * Set the report search result listener.
    * 
    * @param searchResultListener Which is responsible for any action on search result selection.
    */
    public void setReportSearchResultListener(ReportSearchResultListener searchResultListener) {
        this.workflowEdit.setReportSearchResultListener(searchResultListener);
    }
    
    /**
    * Set the current patient details.
    * 
    * @param patientDto patient details
    */
    public void setPatientData(EhrPatientClientDto patientDto) {
        this.workflowEdit.setPatientData(patientDto);
    }
    
    /**
    * Retrieves the current patient data.
    * 
    * @return Current patient details.
    */
    public EhrPatientClientDto getPatientData() {
        return this.workflowEdit.getPatientData();
    }

    /**
    * Checks whether the current patient data is set or not.
    * 
    * @return True if the patient data is set. False otherwise.
    */
    public boolean hasPatientData() {
        return this.workflowEdit.hasPatientData();
    }
    
    /**
    * Shows the workflow edit panel for the given document.
    * 
    * @param documentDto selected document
    */
    public void showWorkflowEdit(DocumentClientDto documentDto) {
        this.workflowEdit.showWorkflowEdit(documentDto);
    }
    
    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        // The edit panel is hidden unless the authorization grants "DocumentQuery". The
        // authorization is forwarded to it either way.
        this.workflowEdit.setVisible(authorization.get("DocumentQuery"));
        this.workflowEdit.onAuthorizationLoad(authorization);
    }
    
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // workflowEdit is assigned only in the constructor. The check skips language events while
        // it is still null.
        if (this.workflowEdit != null) {
            this.workflowEdit.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
        }
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        if (this.workflowEdit != null) {
            this.workflowEdit.onLanguageChange(selectedLanguageCode, direction, language);
        }
    }
    
}
