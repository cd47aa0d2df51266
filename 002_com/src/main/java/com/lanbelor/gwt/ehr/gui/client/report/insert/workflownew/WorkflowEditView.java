package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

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
 * Class to create new Workflow or edit Workflow.
 **/
public class WorkflowEditView extends SpiritBorderPanel implements AuthorizationListener, LanguageChangeListener {

    private WorkflowEdit workflowEdit = null;

    /**
     * @param basicConfiguration
     *            {@link BasicConfiguration}
     * @param portalConfiguration
     *            {@link Configuration}
     * @param organizations
     *            all {@link SpiritOrganisationClientDto} from the server
     * @param users
     *            all {@link SpiritUserClientDto} from the server
     */
    public WorkflowEditView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users) throws Exception {
        super("5", true);
        setStyleName("bg_document_create bg_ltr");

        // Overridden so that after a submission the workflow edit history is shown.
        workflowEdit = new WorkflowEdit(basicConfiguration, portalConfiguration, organizations, users) {
            @Override
            public void navigateToWorkflowAfterSubmission() {
                PortalMainPanel.getInstance().showWorkflowEditHistory();
            }
        };
        setWidget(workflowEdit, HasVerticalAlignment.ALIGN_TOP);
    }

    /**
     * The listener is held by the wrapped WorkflowEdit, not by this panel.
     */
    public void setReportSearchResultListener(ReportSearchResultListener searchResultListener) {
        workflowEdit.setReportSearchResultListener(searchResultListener);
    }

    /**
     * setting an {@link EhrPatientClientDto} to the workflow creation
     * 
     * @param patientDto
     *            {@link EhrPatientClientDto}
     */
    public void setPatientData(EhrPatientClientDto patientDto) {
        // All patient data is kept in the wrapped WorkflowEdit.
        workflowEdit.setPatientData(patientDto);
    }

    /**
     * @return a {@link EhrPatientClientDto} which is added into the
     *         {@link WorkflowEdit}
     */
    public EhrPatientClientDto getPatientData() {
        return workflowEdit.getPatientData();
    }

    /**
     * @return true, if the EhrPatient could be selected before. If not for
     *         instance for a folder selection
     */
    public boolean hasPatientData() {
        return workflowEdit.hasPatientData();
    }

    /**
     * viewing a specific workflow given inside the document dto
     * 
     * @param documentDto
     *            {@link DocumentClientDto}
     */
    public void showWorkflowEdit(DocumentClientDto documentDto) {
        workflowEdit.showWorkflowEdit(documentDto);
    }

    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        // Visibility follows the DocumentQuery right. The authorization is still forwarded while
        // the panel is hidden.
        workflowEdit.setVisible(authorization.get("DocumentQuery"));
        workflowEdit.onAuthorizationLoad(authorization);
    }

    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // workflowEdit is assigned only after the super constructor returns. The guard covers
        // calls that arrive before then.
        if (workflowEdit != null) {
            workflowEdit.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
        }
    }

    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        if (workflowEdit != null) {
            workflowEdit.onLanguageChange(selectedLanguageCode, direction, language);
        }
    }
}
