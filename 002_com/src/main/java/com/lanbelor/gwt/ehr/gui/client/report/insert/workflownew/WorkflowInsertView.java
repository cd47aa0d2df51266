/*
 * Places the workflow definition selector above a WorkflowEdit form in a fixed 1024x400 panel and
 * keeps the form hidden until a definition is picked. It registers itself and then the form as
 * listeners of the selector, so on each pick it first decides the form's visibility and the form
 * then receives the definition. Patient, folder and search-result data pass straight through to
 * the form, while authorization and language events are forwarded to both children. A loaded
 * authorization gates both widgets on the DocumentQuery right.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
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
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Displays the input of the workflow instantiation
 */
public class WorkflowInsertView extends SpiritBorderPanel implements WorkflowListener, AuthorizationListener, LanguageChangeListener {

    private Grid mainGrid = null;

    private WorkflowInsert workflowInsert = null;
    
    private WorkflowEdit workflowEdit = null;
    
    /**
     * Null until onAuthorizationLoad runs; while null, a picked definition always shows the
     * editor.
     */
    private Authorization authorization = null;

    public WorkflowInsertView(final BasicConfiguration basicConfiguration, final Configuration portalConfiguration, final SpiritOrganisationClientDto[] organizations, final SpiritUserClientDto[] users) throws Exception {
        super("5", true);

        setStyleName("bg_document_create bg_ltr");

        mainGrid = new Grid(2, 1);
        mainGrid.setCellSpacing(0);
        mainGrid.setCellPadding(0);
        mainGrid.setSize("1024px", "400px");

        workflowInsert = new WorkflowInsert(portalConfiguration);
        // After a submission this editor sends the portal to the workflow insert history view.
        workflowEdit = new WorkflowEdit(basicConfiguration, portalConfiguration, organizations, users, false) {
            @Override
            public void navigateToWorkflowAfterSubmission() {
                PortalMainPanel.getInstance().showWorkflowInsertHistory();
            }
        };
        // Hidden until the selector reports a definition through onWorkflowDefinitionChange.
        workflowEdit.setVisible(false);
        // Order matters: this view is told first and sets the editor's visibility, then the editor
        // itself receives the definition.
        workflowInsert.addWorkflowListener(this);
        workflowInsert.addWorkflowListener(workflowEdit);

        mainGrid.setWidget(0, 0, workflowInsert);
        mainGrid.setWidget(1, 0, workflowEdit);
        // A height of 1 keeps the selector row as small as its content, leaving the rest of the
        // panel height to the editor row.
        mainGrid.getCellFormatter().setHeight(0, 0, "1");

        mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        mainGrid.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);

        setWidget(mainGrid);
    }
    
    /**
     * Pure delegation to the editor; the selector takes no patient, folder or search-result data.
     */
    public void setReportSearchResultListener(final ReportSearchResultListener searchResultListener) {
        workflowEdit.setReportSearchResultListener(searchResultListener);
    }

    /**
     * Passes the patient data to the workflow editor
     * 
     * @param patientDto
     */
    public void setPatientData(final EhrPatientClientDto patientDto) {
        workflowEdit.setPatientData(patientDto);
    }
    
    public boolean hasPatientData() {
        return workflowEdit.hasPatientData();
    }

    public EhrPatientClientDto getPatientData() {
        return workflowEdit.getPatientData();
    }

    /**
     * Passes the given folder information to the workflow editor
     *
     * @param folderDto
     * @param isEFASubmission
     */
    public void setFolder(final FolderClientDto folderDto, boolean isEFASubmission) {
        workflowEdit.setFolder(folderDto, isEFASubmission);
    }

    public void clearData() {
        // Hiding must come before the selector reset: if a default definition is configured,
        // workflowInsert.clearData reselects it and notifies listeners, which shows the editor
        // again. In the reverse order the editor would end hidden even with a default chosen.
        workflowEdit.setVisible(false);
        workflowEdit.clearData();
        workflowInsert.clearData();
    }

    @Override
    public void onWorkflowDefinitionChange(WorkflowDefinition workflowDefinition) {
        // Example: with authorization loaded and DocumentQuery false, picking a definition keeps
        // the editor hidden; with no authorization yet, it is shown.
        if (authorization != null) {
            workflowEdit.setVisible(authorization.get("DocumentQuery"));
        }
        else {
            workflowEdit.setVisible(true);
        }
    }

    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        // Stored so later definition picks can check the DocumentQuery right.
        this.authorization = authorization;
        if (workflowInsert != null) {
            // The selector is shown or hidden by the "DocumentQuery" right. The editor stays
            // hidden until a definition is chosen; once shown, the same right decides.
            workflowInsert.setVisible(authorization.get("DocumentQuery"));
            workflowInsert.onAuthorizationLoad(authorization);
        }
        if (workflowEdit != null) {
            // This line can only hide the editor, never show it, since its current visibility is
            // and-ed with the right.
            workflowEdit.setVisible(workflowEdit.isVisible() && authorization.get("DocumentQuery"));
            workflowEdit.onAuthorizationLoad(authorization);
        }
    }

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // Both children receive the same language data; each null check skips a child that has not
        // been created.
        if (workflowInsert != null) {
            workflowInsert.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
        }

        if (workflowEdit != null) {
            workflowEdit.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
        }
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        if (workflowInsert != null) {
            workflowInsert.onLanguageChange(selectedLanguageCode, direction, language);
        }

        if (workflowEdit != null) {
            workflowEdit.onLanguageChange(selectedLanguageCode, direction, language);
        }
    }
}
