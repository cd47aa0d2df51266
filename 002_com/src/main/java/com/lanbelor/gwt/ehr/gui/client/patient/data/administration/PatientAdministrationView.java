/*
 * Holds up to two patients in slots on one panel and lets the user merge them or link them, with a
 * radio button choosing which patient is kept or selected. Patients enter through
 * setPatientToAdministration, which fills the first empty slot: its detail widget, its radio
 * button and the styled cell beside it. The merge and link buttons build a request that names the
 * checked patient first and send it over RPC. Each callback class disables the three buttons when
 * it is built and re-enables them on failure or once the success popup is answered. A link failure
 * with the declared-different action asks the user to confirm, then runs undeclareDifferent, whose
 * success calls linkPatients again.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.administration;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientComparator;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientUpdateDetail;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class PatientAdministrationView extends SpiritBorderPanel
        implements LanguageChangeListener, AuthorizationListener {
    /**
     * Starts as LTR to match the initial "bg_ltr" style; mirror(...) compares against it so the
     * layout is flipped only when the direction really changes.
     */
    private SpiritLayoutMirror mirror = null;

    /**
     * List entries shown in slot 1 and slot 2, kept so the remove button and
     * removePatientsAndGoBack can deselect, update or remove them in PortalMainPanel.
     */
    private PatientListEntry patientListEntry1 = null;
    private PatientListEntry patientListEntry2 = null;

    /**
     * Both radios use the group name "merge", so checking one unchecks the other; the checked one
     * marks the survivor for merge or the selected patient for link.
     */
    private RadioButton patient1Radio = null;
    private RadioButton patient2Radio = null;

    /**
     * A slot counts as occupied exactly when its detail's getPatientDto() is non-null; every
     * occupancy check in this class reads it that way.
     */
    private PatientUpdateDetail patient1Detail = null;
    private PatientUpdateDetail patient2Detail = null;

    /**
     * Slot 1 sits in row 0 and slot 2 in row 2, with the radio in column 0 and the detail in
     * column 2.
     */
    private Grid mergeDataGrid = null;
    private Label labelPatientMerge = null;
    private Grid actionGrid = null;
    private Button buttonRemove = null;
    private Button buttonMerge = null;
    private Button buttonLink = null;

    /**
     * Both come from the last language callback and are passed to every popup; they stay null
     * until one of those callbacks or changeLanguage has run.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    /**
     * 0 until setMode is called, which matches neither MERGE nor LINK, so only the remove button
     * is shown and changeLanguage uses the merge header.
     */
    private int mode = 0;

    public static final int MERGE = 1;
    public static final int LINK = 2;

    /**
     * The content grid is built before any language is known, so button and header texts stay as
     * set here until changeLanguage runs.
     */
    public PatientAdministrationView(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
        super("8", true);

        setSize("1054", "1");
        setStyleName("bg_patientdetail bg_ltr");

        mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
        setWidget(createContentGrid(portalConfiguration, hcPids));
    }

    /**
     * Three stacked rows: title, patient slots, action buttons; only the title row gets a fixed
     * height of 30 and top/right alignment.
     */
    private Grid createContentGrid(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
        Grid grid = new Grid(3, 1);
        grid.setCellSpacing(0);
        grid.setCellPadding(0);

        // Title label
        labelPatientMerge = new Label("PatientMerge");
        // The text set here is replaced by changeLanguage and by setMode.
        labelPatientMerge.setStyleName("label_title");
        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelPatientMerge);

        // Merge data grid
        mergeDataGrid = createMergeDataGrid(portalConfiguration, hcPids);

        // Add widget to grid
        grid.setWidget(0, 0, headerGrid);
        grid.setWidget(1, 0, mergeDataGrid);
        grid.setWidget(2, 0, createControlGrid());

        grid.getCellFormatter().setHeight(0, 0, "30");
        grid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        return grid;
    }

    /**
     * Columns are 24 + 20 + 980 = 1024 wide, column 1 being an empty spacer; rows 1 and 3 stay
     * empty and separate the two slots.
     */
    private Grid createMergeDataGrid(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
        Grid grid = new Grid(4, 3);
        grid.setCellSpacing(0);
        grid.setCellPadding(0);

        grid.setHeight("10");

        // Radio buttons and patient detail
        patient1Radio = new RadioButton("merge");
        patient2Radio = new RadioButton("merge");
        // Both detail widgets get the same configuration and PID list, so the two slots behave
        // alike.
        patient1Detail = new PatientUpdateDetail(portalConfiguration, hcPids);
        patient2Detail = new PatientUpdateDetail(portalConfiguration, hcPids);

        grid.getCellFormatter().setWidth(0, 0, "24");
        grid.getCellFormatter().setWidth(0, 1, "20");
        grid.getCellFormatter().setWidth(0, 2, "980");
        grid.setWidget(0, 0, patient1Radio);
        grid.setWidget(0, 2, patient1Detail);
        // The title style marks an occupied slot; the remove button takes it off and
        // setPatientToAdministration puts it back.
        grid.getCellFormatter().setStyleName(0, 0, "title_bg_4 bg_title");
        grid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

        grid.setWidget(2, 0, patient2Radio);
        grid.setWidget(2, 2, patient2Detail);
        grid.getCellFormatter().setStyleName(2, 0, "title_bg_4 bg_title");
        grid.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
        grid.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_CENTER);

        return grid;
    }

    /**
     * The control grid has two cells: cell (0,0) always holds the remove button and cell (0,1) is
     * filled by setMode with merge or link.
     */
    private Grid createControlGrid() {
        actionGrid = EhrConstants.createControlGrid(2);

        buttonRemove = new Button();
        buttonRemove.setText("remove");
        buttonRemove.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Only the slot whose radio is checked is removed; if neither is checked, nothing
                // is cleared. setValue(false, false) unchecks without firing a value-change event.
                if (patient1Radio.getValue()) {
                    PortalMainPanel.getInstance().deselectPatientListEntry(patientListEntry1);

                    patient1Detail.setPatientData(null, -1, -1, false);
                    patient1Detail.setVisible(false);
                    patient1Radio.setValue(false, false);
                    patient1Radio.setVisible(false);

                    mergeDataGrid.getCellFormatter().removeStyleName(0, 0, "title_bg_4 bg_title");
                }
                else if (patient2Radio.getValue()) {
                    PortalMainPanel.getInstance().deselectPatientListEntry(patientListEntry2);

                    patient2Detail.setPatientData(null, -1, -1, false);
                    patient2Detail.setVisible(false);
                    patient2Radio.setValue(false, false);
                    patient2Radio.setVisible(false);

                    mergeDataGrid.getCellFormatter().removeStyleName(2, 0, "title_bg_4 bg_title");
                }

                // Once both slots are empty the view hands control back to the patient search.
                if (patient1Detail.getPatientDto() == null && patient2Detail.getPatientDto() == null) {
                    PortalMainPanel.getInstance().showPatientSearchView();
                }
            }
        });

        buttonMerge = new Button();
        buttonMerge.setText("merge");
        buttonMerge.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // A merge needs both slots filled; whether a survivor is chosen is checked later
                // in mergePatients.
                if (patient1Detail.getPatientDto() == null || patient2Detail.getPatientDto() == null) {
                    return;
                }

                mergePatients();
            }
        });

        buttonLink = new Button();
        buttonLink.setText("link");
        buttonLink.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (patient1Detail.getPatientDto() == null || patient2Detail.getPatientDto() == null) {
                    return;
                }

                linkPatients();
            }
        });

        // The second action button is added by setMode, not here.
        actionGrid.setWidget(0, 0, buttonRemove);

        return actionGrid;
    }

    /**
     * setWidget replaces whatever is in cell (0,1), so calling this again swaps merge for link. It
     * reads the language field, so changeLanguage or a language callback must have run first. Any
     * other value is stored but changes neither header nor button.
     */
    public void setMode(int mode) {
        this.mode = mode;

        if (mode == MERGE) {
            labelPatientMerge.setText(language.getString("patient.data.header.merge"));
            actionGrid.setWidget(0, 1, buttonMerge);
        }
        else if (mode == LINK) {
            labelPatientMerge.setText(language.getString("patient.data.header.link"));
            actionGrid.setWidget(0, 1, buttonLink);
        }
    }

    /**
     * With a null entry it reports whether both slots are filled. Otherwise it is true when the
     * entry's DTO matches either slot by PatientComparator; for example, an entry matching slot 2
     * only makes the second negated test false, so the method returns true.
     */
    public boolean hasPatientAdministrationData(PatientListEntry patientListEntry) {
        if (patientListEntry == null) {
            return patient1Detail.getPatientDto() != null && patient2Detail.getPatientDto() != null;
        }

        if (!PatientComparator.isEqual(patientListEntry.getDto(), patient1Detail.getPatientDto()) &&
                !PatientComparator.isEqual(patientListEntry.getDto(), patient2Detail.getPatientDto())) {
            return false;
        }

        return true;
    }

    /**
     * Checks run in order: in MERGE mode a non-local patient is refused, then a third patient is
     * refused, then slot 1 is filled before slot 2. Example: slot 1 full and slot 2 empty puts the
     * entry in slot 2; both slots are then full, so the administration view is shown. There is no
     * duplicate test, so the same entry offered twice fills both slots.
     */
    public boolean setPatientToAdministration(PatientListEntry patientListEntry) {
        EhrPatientClientDto patient = patientListEntry.getDto();

        if (mode == MERGE && !patient.isPatLocal()) {
            new SpiritMessagePopup(true).showWarning("message.merge.not.local.patient", null, language, direction);
            return false;
        }

        if (patient1Detail.getPatientDto() != null && patient2Detail.getPatientDto() != null) {
            new SpiritMessagePopup(true).showWarning("message.merge.only.two.patients", null, language, direction);
            return false;
        }

        if (patient1Detail.getPatientDto() == null) {
            patientListEntry1 = patientListEntry;

            patient1Detail.setPatientData(patient, -1, -1, false);
            patient1Detail.setVisible(true);
            patient1Radio.setVisible(true);

            mergeDataGrid.getCellFormatter().setStyleName(0, 0, "title_bg_4 bg_title");
        }
        else if (patient2Detail.getPatientDto() == null) {
            patientListEntry2 = patientListEntry;

            patient2Detail.setPatientData(patient, -1, -1, false);
            patient2Detail.setVisible(true);
            patient2Radio.setVisible(true);

            mergeDataGrid.getCellFormatter().setStyleName(2, 0, "title_bg_4 bg_title");
        }

        if (patient1Detail.getPatientDto() != null && patient2Detail.getPatientDto() != null) {
            PortalMainPanel.getInstance().showPatientAdministration();
        }

        return true;
    }
    
    /**
     * Matches with equals rather than PatientComparator and clears only the first matching slot.
     * Unlike the remove button, it neither deselects the list entry, unchecks the radio, nor
     * removes the cell style.
     */
    public void removePatientFromAdministration(PatientListEntry patientListEntry) {
        if (patientListEntry == null) {
            return;
        }

        if (patientListEntry.getDto().equals(patient1Detail.getPatientDto())) {
        	clearPatient1();
        } else if (patientListEntry.getDto().equals(patient2Detail.getPatientDto())) {
        	clearPatient2();
        }
    }

    /**
     * Empties both slots through the same helpers used for single removal.
     */
    public void clearPatientAdministration() {
    	clearPatient1();
    	clearPatient2();
    }

    /**
     * Empties slot 1 by setting null patient data and hiding the detail and radio; the entry
     * field, radio value and cell style are left unchanged.
     */
    private void clearPatient1() {
        patient1Detail.setPatientData(null, -1, -1, false);
        patient1Detail.setVisible(false);

        patient1Radio.setVisible(false);
    }
    
    /**
     * Same as clearPatient1 for slot 2.
     */
    private void clearPatient2() {
        patient2Detail.setPatientData(null, -1, -1, false);
        patient2Detail.setVisible(false);

        patient2Radio.setVisible(false);
    }

    /**
     * The checked radio picks the survivor and the other slot becomes the donor; for example,
     * radio 2 checked gives survivor dto2 and donor dto1. Both DTOs are cast to
     * EhrPatientClientDto.
     */
    public void mergePatients() {
        EhrPatientClientDto dto1 = (EhrPatientClientDto) patient1Detail.getPatientDto();
        EhrPatientClientDto dto2 = (EhrPatientClientDto) patient2Detail.getPatientDto();
        
        EhrMergePatientRq merge_request = new EhrMergePatientRq();

        if (patient1Radio.getValue()) {
        	merge_request.setSurvivorPat(dto1);
        	merge_request.setDonorPat(dto2);
        }
        else if (patient2Radio.getValue()) {
           	merge_request.setSurvivorPat(dto2);
        	merge_request.setDonorPat(dto1);
        }
        else {
            new SpiritMessagePopup(true).showWarning("message.merge.select.survivor", null, language, direction);
            return;
        }

        // Building PatientMerge disables the buttons before the request is sent, so no second
        // action can start while this one is pending.
        AsyncCallback<EhrPatientRsp> callback = new PatientMerge();
        EhrRpcWrapper config_wrapper = new EhrRpcWrapper(merge_request, new EhrPortalCallback(callback));

        EhrRS_AdtSource.Util.getInstance().mergePatient(merge_request, config_wrapper);
    }

    /**
     * Failure only re-enables the buttons and shows nothing itself. On success, any popup action
     * passes the first element of the response data to removePatientsAndGoBack, which also
     * re-enables the buttons.
     */
    class PatientMerge implements AsyncCallback<EhrPatientRsp> {
        public PatientMerge() {
            setButtonsEnabled(false);
        }

        public void onFailure(Throwable caught) {
            setButtonsEnabled(true);
        }

        public void onSuccess(final EhrPatientRsp result) {
        	SpiritMessagePopup smp = new SpiritMessagePopup(true);
        	smp.addPopupListener(new SpiritPopupListener() {
                public boolean onAction(int action) {
                	removePatientsAndGoBack((EhrPatientClientDto) result.getResponseData().get(0));
                    return true;
                }
            });
        	smp.showInfo("message.merge.succesful", language, direction);
        }
    }

    /**
     * Same selection rule as mergePatients, but the request is a duplicate-management move rather
     * than an ADT merge.
     */
    public void linkPatients() {
    	EhrPatientClientDto dto1 = (EhrPatientClientDto) patient1Detail.getPatientDto();
    	EhrPatientClientDto dto2 = (EhrPatientClientDto) patient2Detail.getPatientDto();

    	DblMng2PatAdministrationRq linkRequest = new DblMng2PatAdministrationRq();

        if (patient1Radio.getValue()) {
        	linkRequest.setSelectedPatient(dto1);
        	linkRequest.setOtherPatient(dto2);
        }
        else if (patient2Radio.getValue()) {
        	linkRequest.setSelectedPatient(dto2);
        	linkRequest.setOtherPatient(dto1);
        }
        else {
            new SpiritMessagePopup(true).showWarning("message.link.select.survivor", null, language, direction);
            return;
        }

        AsyncCallback<DblMngAdministrationRsp> callback = new PatientLink();
        // Wrapped in LoggingCallback where merge and undeclare use EhrPortalCallback;
        // PatientLink.onFailure does its own error handling.
        EhrRpcWrapper config_wrapper = new EhrRpcWrapper(linkRequest, new LoggingCallback(callback));

        EhrRS_DblMng.Util.getInstance().move(linkRequest, config_wrapper);
    }

    /**
     * Drives the link flow: disables buttons on creation, and on failure may start
     * undeclareDifferent, which calls linkPatients again.
     */
    class PatientLink implements AsyncCallback<DblMngAdministrationRsp> {
        public PatientLink() {
            setButtonsEnabled(false);
        }

        public void onFailure(Throwable caught) {
            setButtonsEnabled(true);

            // Three outcomes: an EhrException whose code action equals PAM_DDF's opens a
            // confirmation; another EhrException shows its message and stack trace; any other
            // failure goes to EhrPortalCallback.processException. The null test on the code is
            // required before getAction() is called on it.
            if (caught instanceof EhrException) {
            	EhrException ehr_exception = (EhrException) caught;
            	if (ehr_exception.getExceptionCode() != null && EhrExceptionCode.PAM_DDF.getAction().equals(ehr_exception.getExceptionCode().getAction())) {
            		SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
            		sqp.addPopupListener(new SpiritPopupListener() {
	                    public boolean onAction(int action) {
	                        // 1: the user confirmed the question
	                        if (action == 1) {
	                        	undeclareDifferent();
	                        }

	                        return true;
	                    }
	                });
            		sqp.show("message.declared.different.found", language, direction);
            	}else {
                    new SpiritMessagePopup(true).showError(caught.getMessage(),
                            SpiritMessagePopup.convertStackTraceToString(caught));            		
            	}
            } else {
                // Let the portal callback handle any other failure
                new EhrPortalCallback(this).processException(caught);
            }
        }

        /**
         * The link response data is passed on as a single patient, whereas the merge result takes
         * element 0 of a list.
         */
        public void onSuccess(final DblMngAdministrationRsp result) {
        	SpiritMessagePopup smp = new SpiritMessagePopup(true);
        	smp.addPopupListener(new SpiritPopupListener() {
                public boolean onAction(int action) {
                	removePatientsAndGoBack(result.getResponseData());
                    return true;
                }
            });
        	smp.showInfo("message.link.succesful", language, direction);
        }
    }

    /**
     * The checked slot's list entry is updated with the server's patient and the other entry is
     * removed from the main panel. For example, with radio 1 checked, entry 1 is updated and entry
     * 2 removed. Both slots are then fully reset, including radio values and visibility, before
     * returning to search.
     */
    private void removePatientsAndGoBack(EhrPatientClientDto patient) {
        setButtonsEnabled(true);

        if (patient1Radio.getValue()) {
            patientListEntry1.update(patient);
            PortalMainPanel.getInstance().removePatientListEntry(patientListEntry2);
        }

        if (patient2Radio.getValue()) {
            patientListEntry2.update(patient);
            PortalMainPanel.getInstance().removePatientListEntry(patientListEntry1);
        }

        patient1Detail.setPatientData(null, -1, -1, false);
        patient1Detail.setVisible(false);
        patient1Radio.setValue(false, false);
        patient1Radio.setVisible(false);

        patient2Detail.setPatientData(null, -1, -1, false);
        patient2Detail.setVisible(false);
        patient2Radio.setValue(false, false);
        patient2Radio.setVisible(false);

        PortalMainPanel.getInstance().showPatientSearchView();
    }

    /**
     * Reads the radios again, so the pairing matches the failed link as long as the user has not
     * changed the selection meanwhile. Without a checked radio it warns and sends nothing.
     */
    public void undeclareDifferent() {
    	EhrPatientClientDto dto1 = (EhrPatientClientDto) patient1Detail.getPatientDto();
    	EhrPatientClientDto dto2 = (EhrPatientClientDto) patient2Detail.getPatientDto();

        DblMng2PatAdministrationRq undeclareRequest = new DblMng2PatAdministrationRq();

        if (patient1Radio.getValue()) {
        	undeclareRequest.setSelectedPatient(dto1);
        	undeclareRequest.setOtherPatient(dto2);
        }
        else if (patient2Radio.getValue()) {
        	undeclareRequest.setSelectedPatient(dto2);
        	undeclareRequest.setOtherPatient(dto1);
        }
        else {
            new SpiritMessagePopup(true).showWarning("message.link.select.survivor", null, language, direction);
            return;
        }

        // PatientUndeclareDifferent disables the buttons now; its success re-enables them and
        // retries the link.
        AsyncCallback<DblMngAdministrationRsp> callback = new PatientUndeclareDifferent();
        EhrRpcWrapper config_wrapper = new EhrRpcWrapper(undeclareRequest, new EhrPortalCallback(callback));

        EhrRS_DblMng.Util.getInstance().undeclareDifferent(undeclareRequest, config_wrapper);
    }

    /**
     * On success it re-enables the buttons and calls linkPatients, whose new PatientLink disables
     * them again until that second call ends.
     */
    class PatientUndeclareDifferent implements AsyncCallback<DblMngAdministrationRsp> {
        public PatientUndeclareDifferent() {
            setButtonsEnabled(false);
        }

        public void onFailure(Throwable caught) {
            setButtonsEnabled(true);
        }

        public void onSuccess(DblMngAdministrationRsp result) {
            setButtonsEnabled(true);
            linkPatients();
        }
    }

    /**
     * All three buttons are toggled even though only one of merge and link is placed in the grid.
     */
    private void setButtonsEnabled(boolean enabled) {
        buttonRemove.setEnabled(enabled);
        buttonMerge.setEnabled(enabled);
        buttonLink.setEnabled(enabled);
    }

    /**
     * Direction is stored before changeLanguage so later popups use the new direction; both detail
     * widgets receive the same event after this panel is mirrored.
     */
    public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
        this.direction = direction;

        changeLanguage(main_language_properties);
        mirror(direction);

        patient1Detail.onLanguageChange(selected_language_code, direction, main_language_properties);
        patient2Detail.onLanguageChange(selected_language_code, direction, main_language_properties);
    }

    /**
     * Same steps as onLanguageChange for the first language delivery, forwarded through the
     * details' own initial-receive handlers.
     */
    public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
        this.direction = direction;

        changeLanguage(main_language_properties);
        mirror(direction);

        patient1Detail.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
        patient2Detail.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    }

    /**
     * The header is set to the link text in LINK mode and to the merge text otherwise.
     */
    public void changeLanguage(LanguageProperties language) {
        // Stored so setMode and every popup can look up texts later.
        this.language = language;

        labelPatientMerge.setText(language.getString(mode == LINK ? "patient.data.header.link" : "patient.data.header.merge"));
        buttonRemove.setText(language.getString("patient.data.button.remove"));
        buttonMerge.setText(language.getString("patient.data.button.merge"));
        buttonLink.setText(language.getString("patient.data.button.link"));
    }

    /**
     * The comparison keeps a repeated notification with an unchanged direction from mirroring the
     * panel again.
     */
    private void mirror(HasDirection.Direction direction) {
        if (!mirror.getDirection().equals(direction)) {
            mirror.setDirection(direction);
            mirror.mirror(this);
        }
    }

    public void onAuthorizationLoad(Authorization authorization) {
		// The panel is shown only when the authorization entry "PatientMerge" grants it.
		setVisible(authorization.get("PatientMerge"));
	}
}
