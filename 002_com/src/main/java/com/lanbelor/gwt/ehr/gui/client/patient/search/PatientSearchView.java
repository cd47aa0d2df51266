/*
 * Builds the patient search screen as a three-row grid: a search mask on top, a separator, and a
 * patient list below. The view registers itself as listener on both the mask and the list. Query
 * events from the mask are passed on to the list, and list actions become calls on the
 * PortalMainPanel singleton. Selecting a patient either selects it at once or first asks a
 * treatment question and creates a treatment assertion. Authorization and language data arrive
 * through callbacks and are kept in fields that the selection path reads, so both must have
 * arrived before a list entry is selected.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * The class 'PatientSearchView' represents the graphical part of a search for patients.
 * <p/>
 * The found patients are shown in the patient search list.
 */
public class PatientSearchView extends SpiritBorderPanel implements PatientSearchListener,
        PatientListActionListener, LanguageChangeListener, AuthorizationListener {

    /**
     * Holds the layout direction currently applied to this panel; mirror() compares against it, so
     * the layout is flipped only when the direction changes.
     */
    private SpiritLayoutMirror mirror = null;

    private Grid gridPatientMain = null;
    private Search gridPatientSearch = null;
    private Grid gridSeperator = null;
    private PatientList gridPatientList = null;

    /**
     * Stays null until onAuthorizationLoad runs. onPdqQuery checks for null, but the selection
     * path and TreatmentCreation call get on it directly.
     */
    private Authorization authorization = null;

    /**
     * The patient and list/row positions from the last entry selection are kept so the
     * asynchronous TreatmentCreation callback can select that patient when the server answers. A
     * newer selection overwrites them, so a late answer selects the newest patient.
     */
    private EhrPatientClientDto treatmentPatient = null;
    private int treatmentListIndex = -1;
    private int treatmentRowIndex = -1;

    /**
     * Both flags are read from the configuration in the constructor, and the treatment question is
     * shown only when both are true.
     */
    private boolean isIdentityProviderLogin = false;
    private boolean askForTreatment = false;

    /**
     * Set by the language callbacks and read by the treatment popup, which needs the language for
     * its texts and button label.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    /**
     * Constructor, to initialize the graphical patient search list.
     */
    public PatientSearchView(BasicConfiguration basicConfiguration, Configuration portalConfiguration,
                             PatientDataLabelCreator patientDataLabelCreator) throws Exception {
        super("8", true);
        setStyleName("bg_patientsearch bg_ltr");
        // Starts as left-to-right to match the bg_ltr style; a right-to-left language later flips
        // the layout once through mirror().
        mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

        // get configuration setting
        try {
            // isIdentityProviderLogin becomes true if any matching entry has the flag set; no
            // entries, or all false, leave it false. Both reads share one try block, so if the
            // first throws, askForTreatment is never read and stays false.
            ConfigEntry[] entries =
                    portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{
                            "Client", "Identity Provider Login"}, "Identity Provider active");
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].getBooleanValue("Identity Provider active")) {
                    isIdentityProviderLogin = true;
                }
            }

            askForTreatment =
                    portalConfiguration.getBooleanValue(new String[]{"Patient Search",
                            "Treatment Relationship"}, "Ask Treatment Relationship");

        } catch (Exception e) {
            // Configuration errors are only printed. The view is still built with the defaults,
            // which means the treatment question is never asked.
            e.printStackTrace();
        }

        // main layout grid: search mask, separator and patient list
        gridPatientMain = new Grid(3, 1);
        gridPatientMain.setCellSpacing(0);
        gridPatientMain.setCellPadding(0);
        gridPatientMain.setSize("1024px", "500px");

        // check the patient search mask setting from the configuration
        if (portalConfiguration.getBooleanValue(new String[]{"Patient Search Mask", "Search Mask Setting"},
                "Allow Extern Search")) {
            // check whether the extern or the international search mask is used
            if (portalConfiguration.getBooleanValue(new String[]{"Patient Search Mask", "Search Mask Setting"},
                    "Extern Search Mask")) {
                // Three masks are possible. "Allow Extern Search" false gives PatientSearch with
                // false. Allow true and "Extern Search Mask" true gives PatientSearch with true.
                // Allow true and extern false gives InternationalPatientSearch. These reads are
                // outside the try block, so a failure here leaves the constructor with an
                // exception.
                gridPatientSearch = new PatientSearch(basicConfiguration, portalConfiguration, true);
            } else {
                gridPatientSearch = new InternationalPatientSearch(basicConfiguration, portalConfiguration);
            }
        } else {
            gridPatientSearch = new PatientSearch(basicConfiguration, portalConfiguration, false);
        }

        // initialize patient list
        gridPatientList = new PatientList(portalConfiguration, patientDataLabelCreator);
        gridPatientList.setCellSpacing(0);
        gridPatientList.setCellPadding(0);
        // The list stays hidden until the first query; onPdqQuery shows it and reset hides it
        // again.
        gridPatientList.setVisible(false);

        // PatientList reports detail, selection and checkbox actions back to the listener methods
        // of this view.
        gridPatientList.setPatientListActionListener(this);
        gridPatientList.setPatientMergeControlVisible(true);
        gridPatientList.setPatientLinkControlVisible(true);
        gridPatientList.setPatientRemoveControlVisible(false);

        // This routes the mask's query start, result and failure into onPdqQuery, onPdqResult and
        // onPdqFailure.
        gridPatientSearch.addPatientSearchListener(this);

        gridPatientMain.setWidget(0, 0, gridPatientSearch);
        gridPatientMain.setWidget(1, 0, createSeperatorGrid());
        gridPatientMain.setWidget(2, 0, gridPatientList);

        // keep the search and separator rows as small as their content
        gridPatientMain.getCellFormatter().setHeight(0, 0, "1");
        gridPatientMain.getCellFormatter().setHeight(1, 0, "1");

        // set vertical alignment
        gridPatientMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        gridPatientMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        gridPatientMain.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);

        // set main grid
        setWidget(gridPatientMain);
    }

    /**
     * Set focus to patient search panel
     */
    public void setFocus() {
        gridPatientSearch.setFocus();
    }

    /**
     * Creates the seperator grid below the PatientSearch / InternationalPatientSearch and above the PatientList.
     */
    private Grid createSeperatorGrid() {
        // Kept in a field so onPdqQuery and reset can switch its visibility.
        gridSeperator = EhrConstants.createSpaceGrid();
        gridSeperator.setVisible(false);
        return gridSeperator;
    }

    /**
     * Redo the search.
     */
    public void redoSearch() {
        gridPatientSearch.redoSearch();
    }

    /**
     * Reset the view of the patient search, so that the search list is empty and not populated with any patients
     */
    public void reset() {
        // reset the search panel
        gridPatientSearch.searchReset();

        // reset the grid components
        gridSeperator.setVisible(false);
        // Only hides the list. The list's own state is reset on the next query through its
        // onPdqQuery.
        gridPatientList.setVisible(false);
    }

    /**
     * Updates the data of a patient in the patient search list.
     */
    public void updatePatientSearchList(EhrPatientClientDto patient_dto, int list_index, int row_index) {
        gridPatientList.updatePatientSearchList(patient_dto, list_index, row_index);
    }

    // Remove patient
    public void removePatientListEntry(PatientListEntry patientListEntry) {
        gridPatientList.removePatientListEntry(patientListEntry);
    }

    // ****************************************************************************************
    // implements PatientSearchListener
    // ****************************************************************************************
    /**
     * Invoked when a patient query is started. Action: shows the patient list grid and resets the list of patients.
     */
    @Override
    public void onPdqQuery() {
        // show the seperator grid
        if (authorization != null && authorization.get("PatientQuery")) {
            // The separator appears only with the PatientQuery right, while the list below is
            // shown in any case.
            gridSeperator.setVisible(true);
        }

        // show and reset the patient list
        gridPatientList.setVisible(true);
        gridPatientList.onPdqQuery();
    }

    /**
     * Invoked with the result of a patient query.
     */
    @Override
    public void onPdqResult(List<EhrPatientClientDto> patients) {
        // add the patients to the patient list
        gridPatientList.onPdqResult(patients);
    }

    /**
     * Invoked when the patient query has thrown an error.
     */
    @Override
    public void onPdqFailure(Throwable caught) {
        // Fehler werden bereits im PatientList verarbeitet
        gridPatientList.onPdqFailure(caught);
    }

    // ****************************************************************************************
    // implements PatientListActionListener
    // ****************************************************************************************
    @Override
    public void onPatientListDetailSelection(PatientListEntry patientListEntry, int listIndex, int rowIndex) {
        // fire the patient detail panel, when selecting the patient details of the list
        PortalMainPanel.getInstance().showPatientDetail(patientListEntry.getDto(), listIndex, rowIndex);
    }

    @Override
    public void onPatientListEntrySelection(PatientListEntry patientListEntry, int listIndex, int rowIndex) {
        treatmentPatient = patientListEntry.getDto();
        treatmentListIndex = listIndex;
        treatmentRowIndex = rowIndex;

        boolean patientWasSelectedBefore = false;
        EhrPatientClientDto patientDtoSelectedBefore = PortalMainPanel.getInstance().getLastSelectedPatient();
        // Compares with equals against PortalMainPanel's last selected patient. Picking the same
        // patient again skips the treatment question; with no earlier selection (null) the
        // question is asked.
        if (patientDtoSelectedBefore != null && patientDtoSelectedBefore.equals(treatmentPatient)) {
            patientWasSelectedBefore = true;
        }

        // ask for the treatment relationship if configured
        if (isIdentityProviderLogin && askForTreatment && !patientWasSelectedBefore) {
            // create popup
            PatientTreatmentQuestionPopup sqp = new PatientTreatmentQuestionPopup(language, true);
            // Action 1 creates a TREATMENT assertion for the stored patient; any other action
            // creates nothing and selects no patient.
            sqp.addPopupListener(new SpiritPopupListener() {
                @Override
                public boolean onAction(int action) {
                    if (action == 1) {
                        // create treatment
                        AuthenticationService.Util.getInstance().createTreatmentAssertion(treatmentPatient, "TREATMENT",
                                new EhrPortalCallback(new TreatmentCreation()));
                    }
                    return true;
                }
            });

            // The extra button creates an EMERGENCY assertion instead and hides the popup itself.
            // Both kinds of assertion end in TreatmentCreation.onSuccess, which does the
            // selection.
            Button emergency = new Button(language.getString("message.popup.emergency"));
            emergency.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // create treatment
                    AuthenticationService.Util.getInstance().createTreatmentAssertion(treatmentPatient, "EMERGENCY",
                            new EhrPortalCallback(new TreatmentCreation()));
                    sqp.hide();
                }
            });
            sqp.addCustomButton(emergency);

            // show popup
            sqp.show("patient.search.treatment.question", language, direction);
        } else {
            // Without the question the patient is selected at once. The document search opens only
            // if PortalMainPanel accepted the selection and the DocumentQuery right is granted.
            boolean isPatientSelected = PortalMainPanel.getInstance().setSelectedPatient(treatmentPatient,
                    listIndex, rowIndex, authorization.get("DocumentQuery"), null);

            if (isPatientSelected && authorization.get("DocumentQuery")) {
                try {
                    PortalMainPanel.getInstance().showDocumentSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // call back class for creation of treatment
    class TreatmentCreation implements AsyncCallback<TreatmentAssertionCreationResponse> {
        /**
         * The inner class reads the outer treatmentPatient, treatmentListIndex and
         * treatmentRowIndex when the answer arrives, not when the request is sent.
         */
        public TreatmentCreation() {
        }

        @Override
        public void onFailure(Throwable caught) {
        }

        @Override
        public void onSuccess(TreatmentAssertionCreationResponse response) {
            // Unlike the direct path, the result of setSelectedPatient is not checked here, so the
            // document search opens whenever DocumentQuery is granted.
            PortalMainPanel.getInstance().setSelectedPatient(treatmentPatient, treatmentListIndex,
                    treatmentRowIndex, authorization.get("DocumentQuery"), null);

            if (authorization.get("DocumentQuery")) {
                try {
                    PortalMainPanel.getInstance().showDocumentSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPatientListCheckboxDeSelection(PatientListEntry patientListEntry) {
        // Deselecting a checkbox removes the entry from PortalMainPanel's administration set.
        PortalMainPanel.getInstance().removePatientFromAdministration(patientListEntry);
    }

    @Override
    public boolean onPatientListCheckboxSelection(PatientListEntry patientListEntry) {
        // The list receives PortalMainPanel's answer on whether the entry was taken into
        // administration.
        return PortalMainPanel.getInstance().setPatientToAdministration(patientListEntry);
    }

    public void deselectPatientListEntry(PatientListEntry patientListEntry) {
        gridPatientList.deselectPatientListEntry(patientListEntry);
    }

    // ****************************************************************************************
    // implements LanguageChangeListener
    // ****************************************************************************************
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
                                 LanguageProperties mainLanguageProperties) {
        // Direction and language are stored for the treatment popup, then passed to the search
        // mask and the list, and then the layout is mirrored if needed.
        this.direction = direction;
        this.language = mainLanguageProperties;

        if (gridPatientSearch != null) {
            gridPatientSearch.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
        }

        gridPatientList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
        mirror(direction);
    }

    /**
     * Same flow as onLanguageChange, for the first language delivery.
     */
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
                                         LanguageProperties mainLanguageProperties) {
        this.direction = direction;
        this.language = mainLanguageProperties;

        if (gridPatientSearch != null) {
            gridPatientSearch.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
        }

        gridPatientList.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
        mirror(direction);
    }

    private void mirror(HasDirection.Direction direction) {
        // The layout is flipped only on a real change of direction, so repeated calls with the
        // same direction leave it as it is.
        if (!mirror.getDirection().equals(direction)) {
            mirror.setDirection(direction);
            mirror.mirror(this);
        }
    }

    // ****************************************************************************************
    // implements AuthorizationListener
    // ****************************************************************************************
    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        this.authorization = authorization;
        // The whole view is hidden when the PatientQuery right is missing; the list then gets the
        // same authorization.
        setVisible(authorization.get("PatientQuery"));
        gridPatientList.onAuthorizationLoad(authorization);
    }
}
