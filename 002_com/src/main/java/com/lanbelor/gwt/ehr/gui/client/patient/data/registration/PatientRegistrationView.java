/*
 * Builds a bordered panel for registering a new patient: a title header, a patient data editor, an
 * identifier list and a save button, stacked in one grid. Each time the form is cleared, it asks
 * the ADT source service for a new local patient identifier and keeps the save button disabled
 * until the reply arrives. Saving copies the listed identifiers into the edited patient, skipping
 * any already present with the same ID and domain, and then sends an insert request. On success
 * the form is cleared again, and the first returned patient goes to the optional action and select
 * listeners together with the stored list and row indexes. Language callbacks update the texts and
 * mirror the layout, and the authorization decides whether the panel is visible.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientDataView;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class PatientRegistrationView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

    /**
     * Starts as LTR to match the bg_ltr style set in the constructor. mirror(Direction) compares
     * against this value so the layout is flipped only when the direction really changes.
     */
    private SpiritLayoutMirror mirror = null;

    private Label labelPatientRegistrationTitle = null;

    private PatientDataView gridPatientDataContent = null;

    private PatientIdRegistration gridIdRegistration = null;

    private Button buttonSave = null;

    /**
     * Both indexes stay -1 until setRemotePatientData stores them, and they are passed back
     * unchanged to both listeners after a successful insert.
     */
    private int list_index = -1;
    private int row_index = -1;

    /**
     * Both stay null until the first language callback. The save handler and InsertPatient pass
     * them to popups, and InsertPatient calls language.getString directly, so a language must have
     * been received before a successful insert with a select listener set.
     */
    private Direction direction = null;

    private LanguageProperties language = null;

    private PatientRegistrationActionListener actionListener = null;
    private PatientRegistrationSelectListener selectListener = null;

    /**
     * All child widgets and buttonSave are created in createMainGrid, so every other method relies
     * on this constructor having completed. hcPids is handed only to the patient data editor.
     */
    public PatientRegistrationView(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
        super("8", true);

        setStyleName("bg_patientregistration bg_ltr");

        mirror = new SpiritLayoutMirror(Direction.LTR);

        setWidget(createMainGrid(portalConfiguration, hcPids));
    }

    public void setFocus() {
        gridPatientDataContent.setFocus();
    }

    public void removeStyle() {
        removeStyleName("bg_patientregistration");
    }

    public void setPatientRegistrationActionListener(PatientRegistrationActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setPatientRegistrationSelectListener(PatientRegistrationSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Resets the editor to an empty edit state and empties the identifier list. It then orders a
     * fresh local identifier, so every cleared form starts with one new ID, and save stays
     * disabled while that request is outstanding.
     */
    public void clearInterface() {
        gridPatientDataContent.clearInterface();
        gridPatientDataContent.setPatientData(null);
        gridPatientDataContent.changeToEdit();

        gridIdRegistration.clearData();

        orderPatientIdentifier();
    }

    /**
     * Issues another identifier request without clearing, and the reply goes to addPatientId on
     * the current list.
     */
    public void redoCreateLocalPatientIdentifier() {
        orderPatientIdentifier();
    }

    private void orderPatientIdentifier() {
        // The wrapper carries no request object. The actual handling is done by
        // CreateLocalPatientIdentifier inside the portal callback.
        EhrRS_AdtSource.Util.getInstance().createLocalPID(new EhrRpcWrapper(null,//
                new EhrPortalCallback<EhrPatIdRsp>(//
                        new CreateLocalPatientIdentifier())));
    }

    /**
     * Save is disabled when this callback is constructed, which is just before the request is
     * sent, and either outcome re-enables it. On failure no identifier is added, so a later save
     * with an empty list shows the create-id message instead of sending.
     */
    public class CreateLocalPatientIdentifier implements AsyncCallback<EhrPatIdRsp> {

        public CreateLocalPatientIdentifier() {
            buttonSave.setEnabled(false);
        }

        public void onFailure(Throwable caught) {
            buttonSave.setEnabled(true);
        }

        public void onSuccess(EhrPatIdRsp result) {
            gridIdRegistration.addPatientId(result.getResponseData());
            buttonSave.setEnabled(true);
        }
    }

    /**
     * The grid has five rows: header in row 0, editor in row 1, identifiers in row 2, row 3 left
     * empty, and save controls in row 4.
     */
    private Grid createMainGrid(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
        Grid mainGrid = null;

        mainGrid = new Grid(5, 1);
        mainGrid.setCellSpacing(0);
        mainGrid.setCellPadding(0);

        mainGrid.setSize("1024px", "400px");

        labelPatientRegistrationTitle = new Label("Patientregistration");
        labelPatientRegistrationTitle.setStyleName("label_title");

        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelPatientRegistrationTitle);

        gridPatientDataContent = new PatientDataView(portalConfiguration, hcPids);
        gridPatientDataContent.addPatientPhoto();
        gridPatientDataContent.changeToEdit();

        gridIdRegistration = new PatientIdRegistration(portalConfiguration);

        mainGrid.setWidget(0, 0, headerGrid);
        mainGrid.setWidget(1, 0, gridPatientDataContent);
        mainGrid.setWidget(2, 0, gridIdRegistration);
        mainGrid.setWidget(4, 0, createSaveGrid());

        // Only the header row gets a fixed 30px height with top and right alignment. The other
        // rows size themselves.
        mainGrid.getCellFormatter().setHeight(0, 0, "30px");
        mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        mainGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        return mainGrid;
    }

    private Grid createSaveGrid() {
        buttonSave = new Button("save");

        buttonSave.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {

                EhrPatientClientDto patient = gridPatientDataContent.getPatientDtoEdited();

                // A null from the editor ends the click silently, and nothing is sent.
                if (patient == null) {
                    return;
                }

                List<PatientId> patientIDs = gridIdRegistration.getPatientIds();

                // Without any identifier the user gets an info popup and no insert is sent.
                if (patientIDs == null || patientIDs.size() == 0) {
                    new SpiritMessagePopup(true).showInfo("message.create.patient.id", language, direction);
                    return;
                }

                for (PatientId patientID : patientIDs) {
                    // A null entry, or one without a patient ID, ends the whole save with no
                    // message.
                    if (patientID == null || patientID.getPatientId() == null) {
                        // Incomplete identifier: abort the save
                        return;
                    }
                    EhrPIDClientDto addingID = patientID.getPatientId();
                    boolean allreadyAdded = false;

                    // Add only not yet exists in the list
                    if (patient.getPid() != null) {
                        for (EhrPIDClientDto patientPIDs : patient.getPid()) {
                            String existingID = patientPIDs.getPatientID();
                            String existingDomain = patientPIDs.getDomain().getAuthUniversalID();
                            String addingDomain = addingID.getDomain().getAuthUniversalID();

                            if (existingID.equals(addingID.getPatientID()) && existingDomain.equals(addingDomain)) {
                                allreadyAdded = true;
                            }
                        }
                    }

                    if (!allreadyAdded) {
                        patient.addPid(patientID.getPatientId());
                    }
                }

                // The request carries the patient with the merged identifiers.
                EhrPatientRq patient_request = new EhrPatientRq();
                patient_request.setRequestData(patient);

                EhrRS_AdtSource.Util.getInstance().insertPatient(patient_request,//
                        new EhrRpcWrapper<EhrPatientRq>(patient_request,//
                                new EhrPortalCallback<EhrPatientRsp>(//
                                        new InsertPatient())));
            }
        });

        Grid grid = EhrConstants.createControlGrid(1);

        grid.setWidget(0, 0, buttonSave);

        return grid;
    }

    /**
     * Save is disabled on construction so the button cannot be pressed again while the insert is
     * outstanding, and it is re-enabled on either outcome.
     */
    class InsertPatient implements AsyncCallback<EhrPatientRsp> {

        public InsertPatient() {
            buttonSave.setEnabled(false);
        }

        public void onFailure(Throwable caught) {
            buttonSave.setEnabled(true);
        }

        public void onSuccess(final EhrPatientRsp result) {
            buttonSave.setEnabled(true);

            // clearInterface starts a new identifier request, and that request disables save again
            // right after the line above enabled it.
            clearInterface();

            Button buttonSelectPatient = null;

            final SpiritMessagePopup smp = new SpiritMessagePopup(true);
            // A select button is built only when a select listener exists and the response holds
            // at least one patient. It uses the first patient and closes the popup after notifying
            // the listener.
            if (selectListener != null && result.getResponseData().size() != 0) {
                buttonSelectPatient = new Button(language.getString("patient.data.registration.select.patient"));
                buttonSelectPatient.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        selectListener.onPatientRegistrationSelect(result.getResponseData().get(0), list_index, row_index);
                        smp.hide();
                    }
                });
            }
            smp.showInfo("message.insert.succesful", language, direction);

            // The button is placed into cell (0,0) of the popup's button grid after the popup is
            // shown, and only while the main panel has no selected patient.
            if (PortalMainPanel.getInstance().getSelectedPatient() == null && buttonSelectPatient != null) {
                smp.getButtonGrid().setWidget(0, 0, buttonSelectPatient);
            }

            // The action listener also receives only the first returned patient, with the stored
            // indexes.
            if (result.getResponseData().size() != 0 && actionListener != null) {
                actionListener.onPatientRegistrationSave(result.getResponseData().get(0), list_index, row_index);
            }
        }
    }

    /**
     * The indexes are stored before clearing so the following insert reports them. Clearing also
     * orders a new local identifier before the remote data fills the editor.
     */
    public void setRemotePatientData(EhrPatientClientDto patient_dto, int list_index, int row_index) {
        this.list_index = list_index;
        this.row_index = row_index;

        clearInterface();

        gridPatientDataContent.setRemotePatientData(patient_dto);
    }

    protected void setWidgetToPatientDataContent(int row, int column, Widget widget) {
        setWidgetToPatientDataContent(row, column, widget, null);
    }

    /**
     * A null height falls back to "25" for the cell.
     */
    protected void setWidgetToPatientDataContent(int row, int column, Widget widget, String cell_height) {
        gridPatientDataContent.setWidget(row, column, widget);

        if (cell_height == null) {
            gridPatientDataContent.getCellFormatter().setHeight(row, column, "25");
        } else {
            gridPatientDataContent.getCellFormatter().setHeight(row, column, cell_height);
        }
    }

    public boolean hasPatientData() {
        return gridPatientDataContent.hasPatientData();
    }

    /**
     * The direction and language are stored and applied to this panel before the children are
     * notified. The popups shown later use these stored values.
     */
    public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
        this.direction = direction;

        changeLanguage(mainLanguageProperties);

        mirror(direction);

        gridPatientDataContent.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);

        gridIdRegistration.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
    }

    /**
     * Runs the same steps as onLanguageChange, but forwards the initial-receive callback to the
     * children.
     */
    public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
        this.direction = direction;

        changeLanguage(mainLanguageProperties);

        mirror(direction);

        gridPatientDataContent.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);

        gridIdRegistration.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
    }

    private void changeLanguage(LanguageProperties language) {
        this.language = language;

        labelPatientRegistrationTitle.setText(language.getString("patient.data.registration.title"));
        buttonSave.setText(language.getString("patient.data.button.save"));
    }

    /**
     * Mirroring runs only when the requested direction differs from the last applied one, so
     * repeated callbacks with the same direction leave the layout alone.
     */
    private void mirror(Direction direction) {
        if (!mirror.getDirection().equals(direction)) {
            mirror.setDirection(direction);
            mirror.mirror(this);
        }
    }

    /**
     * The whole panel is shown or hidden by the PatientInsert permission, and the editor receives
     * the authorization for its own settings.
     */
    public void onAuthorizationLoad(Authorization authorization) {
        setVisible(authorization.get("PatientInsert"));

        gridPatientDataContent.onAuthorizationLoad(authorization);
    }
}
