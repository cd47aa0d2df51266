/*
 * Shows patient search results as a paged, sortable list in a three-row grid: a title header, a
 * navigator bar that also holds the merge, link and remove buttons, and a grid holding only the
 * current page of entries. The search callbacks drive it. onPdqQuery shows a progress bar and
 * disables the buttons, onPdqResult builds one PatientListEntry per patient and shows page 1 in
 * the navigator's current sort, and onPdqFailure empties the grid. The navigator then calls
 * onNavigation and onSort, which re-page or re-sort the shared patientListEntries list. buttonMode
 * records which administration action is active, and onPdqResult reads it to decide which buttons
 * to re-enable.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientComparator;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigaton;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSelectableListEntry;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements each listener interface so that the search panel, the navigator, the language service
 * and the authorization loader can all push their events into this one widget.
 */
public class PatientList extends Grid implements
        PatientSearchListener, SpiritNavigationListener,
        SpiritSortListener, LanguageChangeListener,
        AuthorizationListener {

    /**
     * Shared by every entry built in onPdqResult and updatePatientSearchList.
     */
    private PatientListEntryLayout layout = null;

    private SpiritNavigaton listNavigator = null;

    private Button buttonMerge = null;
    private Button buttonLink = null;
    private Button buttonRemove = null;
    /**
     * Values are 0 for no action, 1 for merge, 2 for link and 3 for remove. The button handlers
     * set it, it returns to 0 when a selection is cleared or a remove succeeds, and onPdqResult
     * reads it.
     */
    private int buttonMode = 0; // none selection

    /**
     * Holds only the visible page, or the progress bar, or the no-patient message;
     * patientListEntries holds the full result in sort order.
     */
    private Grid patientListGrid = null;
    /**
     * Stays null until a result arrives or resetPatientListEntries runs;
     * getSelectedPatientEntries, deselectPatientListEntry, showListSide and removePatientListEntry
     * read it without a null check, so they expect a result to exist.
     */
    private List<PatientListEntry> patientListEntries = null;

    private PatientDataLabelCreator patientDataLabelCreator = null;
    private Label labelPatientList = null;
    private Label labelNoPatient = null;

    /**
     * Whether entries show their selection checkbox. The merge and link buttons toggle it, and it
     * is copied into each entry when that entry is built or placed on a page.
     */
    private boolean isListEntryCheckboxVisible = false;

    /**
     * Built once and placed into the list grid again for every query.
     */
    private Grid progressbar = new ProgressGrid("4");

    /**
     * These keys are the sort values the navigator passes to onSort, and the surname-ascending key
     * is also the navigator's initial sort.
     */
    private static final String SURNAME_ASCENDING = "patient.list.surname.sort.ascending";
    private static final String SURNAME_DESCENDING = "patient.list.surname.sort.descending";

    private static final String GIVENNAME_ASCENDING = "patient.list.givenname.sort.ascending";
    private static final String GIVENNAME_DESCENDING = "patient.list.givenname.sort.descending";

    /**
     * Stored by changeLanguage so that entries built later get the same direction and texts as the
     * entries that already exist.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    private PatientListActionListener actionListener = null;
    private PatientAdministrationListener administrationListener = null;

    public PatientList(Configuration portalConfiguration,
                       final PatientDataLabelCreator patientDataLabelCreator) throws Exception {
        // Three rows in one column: the header in row 0, the navigator in row 1 and the list grid
        // in row 2.
        super(3, 1);
        this.setCellSpacing(0);
        this.setCellPadding(0);
        this.setWidth("100%");
        this.patientDataLabelCreator = patientDataLabelCreator;

        layout = new PatientListEntryLayout(portalConfiguration);

        labelPatientList = new Label("Patientlist:");
        labelPatientList.setStyleName("label_title");
        labelNoPatient = new Label("no patient found");
        labelNoPatient.setStyleName("label_normal");

        final Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelPatientList);

        // The first array gives the page-size choices as label and value pairs. The second gives
        // the sort choices, whose values are the keys that onSort compares.
        listNavigator = new SpiritNavigaton("patientListEntries", 5, SURNAME_ASCENDING,
                new String[][]{{"2", "2"}, {"5", "5"},
                        {"10", "10"}, {"25", "25"}, {"50", "50"}},
                new String[][]{{"Surname ascending", SURNAME_ASCENDING},
                        {"Surname descending", SURNAME_DESCENDING},
                        {"Givenname ascending", GIVENNAME_ASCENDING},
                        {"Givenname descending", GIVENNAME_DESCENDING}});
        listNavigator.setCellPadding(1);
        listNavigator.addNavigationListener(this);
        listNavigator.addSortListener(this);
        listNavigator.setStyleName("title_bg_4 bg_title");

        buttonMerge = new Button("merge");
        // If the administration panel already holds data, this handler only shows that panel and
        // leaves the checkboxes alone. Otherwise it toggles checkbox mode. Entering the mode
        // disables link and remove; leaving it clears the panel and all selections, resets the
        // mode to 0 and re-enables those buttons.
        buttonMerge.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                PortalMainPanel.getInstance().setPatientMergeMode();
                buttonMode = 1; // merge
                if (PortalMainPanel.getInstance().hasPatientAdministrationData(null)) {
                    PortalMainPanel.getInstance().showPatientAdministration();
                } else {
                    if (isListEntryCheckboxVisible) {
                        // also clear eventual other selected entries in the
                        // administration panel by calling the method
                        PortalMainPanel.getInstance().clearPatientAdministration();

                        // also deselect all entries in this list
                        deselectAllEntries();
                        buttonMode = 0; // none selection
                    }

                    // This line runs before the flag is toggled. When the checkboxes were hidden
                    // (entering merge), it disables link and remove; when they were shown (leaving
                    // merge), it re-enables them.
                    buttonLink.setEnabled(isListEntryCheckboxVisible);
                    buttonRemove.setEnabled(isListEntryCheckboxVisible);

                    isListEntryCheckboxVisible = !isListEntryCheckboxVisible;
                    // The instanceof check updates only rows that hold a selectable entry, so the
                    // progress bar or the no-patient grid in row 0 is skipped.
                    for (int i = 0; i < patientListGrid.getRowCount(); i++) {
                        if (patientListGrid.getWidget(i, 0) instanceof SpiritSelectableListEntry) {
                            ((SpiritSelectableListEntry) patientListGrid.getWidget(i, 0)).setListEntrySelectionVisible(isListEntryCheckboxVisible);
                        }
                    }

                    if (administrationListener != null) {
                        administrationListener.onMerge();
                    }
                }
            }
        });

        buttonLink = new Button("link");
        // Mirrors the merge handler with the roles of the merge and link buttons swapped.
        buttonLink.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                PortalMainPanel.getInstance().setPatientLinkMode();
                buttonMode = 2; // link
                if (PortalMainPanel.getInstance().hasPatientAdministrationData(null)) {
                    PortalMainPanel.getInstance().showPatientAdministration();
                } else {
                    if (isListEntryCheckboxVisible) {
                        // also clear eventual other selected entries in the
                        // administration panel by calling the method
                        PortalMainPanel.getInstance().clearPatientAdministration();

                        // also deselect all entries in this list
                        deselectAllEntries();
                        buttonMode = 0; // none selection
                    }

                    // As in the merge handler, this uses the flag's value from before the toggle,
                    // so link mode disables merge and remove on entry and re-enables them on exit.
                    buttonMerge.setEnabled(isListEntryCheckboxVisible);
                    buttonRemove.setEnabled(isListEntryCheckboxVisible);

                    isListEntryCheckboxVisible = !isListEntryCheckboxVisible;
                    for (int i = 0; i < patientListGrid.getRowCount(); i++) {
                        if (patientListGrid.getWidget(i, 0) instanceof SpiritSelectableListEntry) {
                            ((SpiritSelectableListEntry) patientListGrid.getWidget(i, 0)).setListEntrySelectionVisible(isListEntryCheckboxVisible);
                        }
                    }

                    if (administrationListener != null) {
                        administrationListener.onLink();
                    }
                }
            }
        });


        buttonRemove = new Button("remove");
        buttonRemove.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Unlike merge and link, remove does not touch the checkboxes. It sets the mode to
                // 3, and the mode stays 3 unless the listener reports success.
                buttonMode = 3; // remove

                // Link and merge are enabled only if checkboxes are currently shown; with hidden
                // checkboxes both are disabled until onRemove returns true.
                buttonLink.setEnabled(isListEntryCheckboxVisible);
                buttonMerge.setEnabled(isListEntryCheckboxVisible);

                // With no listener set, or when onRemove returns false, the mode stays 3 and the
                // buttons keep the state set just above.
                if (administrationListener != null && administrationListener.onRemove()) {
                    buttonLink.setEnabled(true);
                    buttonMerge.setEnabled(true);
                    buttonMode = 0; // none selection
                }
            }
        });
        // Hidden until setPatientRemoveControlVisible or setPatientAdministrationControlVisible
        // shows it; onAuthorizationLoad does not touch it.
        buttonRemove.setVisible(false);

        // Three cells are appended after the navigator's own controls. For example, a navigator
        // with 4 columns is resized to 7, with the buttons in columns 4, 5 and 6.
        final int columns = listNavigator.getColumnCount();
        listNavigator.resize(1, columns + 3);
        listNavigator.setWidget(0, columns, buttonMerge);
        listNavigator.setWidget(0, columns + 1, buttonLink);
        listNavigator.setWidget(0, columns + 2, buttonRemove);

        // Only the merge cell takes the full width, which pushes all three right-aligned buttons
        // to the far end of the bar.
        listNavigator.getCellFormatter().setWidth(0, columns, "100%");

        listNavigator.getCellFormatter().setVerticalAlignment(0, columns, HasVerticalAlignment.ALIGN_TOP);
        listNavigator.getCellFormatter().setVerticalAlignment(0, columns + 1, HasVerticalAlignment.ALIGN_TOP);
        listNavigator.getCellFormatter().setVerticalAlignment(0, columns + 2, HasVerticalAlignment.ALIGN_TOP);

        listNavigator.getCellFormatter().setHorizontalAlignment(0, columns, HasHorizontalAlignment.ALIGN_RIGHT);
        listNavigator.getCellFormatter().setHorizontalAlignment(0, columns + 1, HasHorizontalAlignment.ALIGN_RIGHT);
        listNavigator.getCellFormatter().setHorizontalAlignment(0, columns + 2, HasHorizontalAlignment.ALIGN_RIGHT);

        // ListGrid is used instead of a plain Grid so that the list grid implements
        // CustomLayoutMirror.
        patientListGrid = new ListGrid();
        patientListGrid.setWidth("100%");
        patientListGrid.setCellSpacing(0);
        patientListGrid.setCellPadding(0);

        this.getCellFormatter().setHeight(0, 0, "30");
        this.getCellFormatter().setHeight(1, 0, "30");
        this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        this.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        this.setWidget(0, 0, headerGrid);
        this.setWidget(1, 0, listNavigator);
        this.setWidget(2, 0, patientListGrid);
    }

    /**
     * Its mirror method has an empty body, so a mirror call on the list grid leaves its layout
     * unchanged.
     */
    class ListGrid extends Grid implements CustomLayoutMirror {
        public void mirror(HasDirection.Direction direction) {
        }
    }

    public void setNavigatorGridVisible(boolean visible) {
        // Toggles row 0, which holds the title header grid; the navigator in row 1 stays visible.
        this.getCellFormatter().setVisible(0, 0, visible);
    }

    /**
     * Set the administration button panel visible.
     *
     * @param isAdministrationControlVisible
     */
    public void setPatientAdministrationControlVisible(boolean isAdministrationControlVisible) {
        // Sets all three buttons to the same visibility, so it overrides any earlier per-button
        // call.
        setPatientMergeControlVisible(isAdministrationControlVisible);
        setPatientLinkControlVisible(isAdministrationControlVisible);
        setPatientRemoveControlVisible(isAdministrationControlVisible);
    }

    /**
     * Set the patient merge button visible.
     *
     * @param isMergeVisible
     */
    public void setPatientMergeControlVisible(boolean isMergeVisible) {
        buttonMerge.setVisible(isMergeVisible);
    }

    /**
     * Set the patient link button visible.
     *
     * @param isLinkVisible
     */
    public void setPatientLinkControlVisible(boolean isLinkVisible) {
        buttonLink.setVisible(isLinkVisible);
    }

    /**
     * Set the patient remove button visible.
     *
     * @param isRemoveVisible
     */
    public void setPatientRemoveControlVisible(boolean isRemoveVisible) {
        buttonRemove.setVisible(isRemoveVisible);
    }


    /**
     * Set the checkbox for element selection visible.
     */
    public void setListEntryCheckboxVisible(boolean is_list_entry_checkbox_visible) {
        // Only stores the flag. Entries already on screen keep their checkbox until showListSide,
        // updatePatientSearchList or onPdqResult applies the flag to them.
        isListEntryCheckboxVisible = is_list_entry_checkbox_visible;
    }

    /**
     * Is the list-entry checkbox visible.
     */
    public boolean isListEntryCheckboxVisible() {
        return isListEntryCheckboxVisible;
    }

    /**
     * Set the patient list action listener.
     *
     * @param actionListener
     */
    public void setPatientListActionListener(PatientListActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Remove the patient list action listener.
     */
    public void removePatientListActionListener() {
        this.actionListener = null;
    }

    /**
     * Set the patient list administration listener.
     *
     * @param administrationListener
     */
    public void setPatientAdministrationListener(PatientAdministrationListener administrationListener) {
        this.administrationListener = administrationListener;
    }

    /**
     * Remove the patient list administration listener.
     */
    public void removePatientAdministrationListener() {
        this.administrationListener = null;
    }

    /**
     * Get the patiententries in a List.
     */
    public List<PatientListEntry> getPatientListEntries() {
        // Returns the field itself, so callers see the reordering done by later sorts. The result
        // is null before the first search result arrives.
        return this.patientListEntries;
    }

    /**
     * Replaces the patient list entries with a new, empty list.
     */
    public void resetPatientListEntries() {
        // onPdqResult calls this before it adds the entries of a new result.
        patientListEntries = new ArrayList<PatientListEntry>();
    }

    /**
     * Get all patient list entries where the list entry
     * is selected.
     */
    public List<PatientListEntry> getSelectedPatientEntries() {
        // Scans the entries of every page, not only the visible one, in the current sort order,
        // and skips null slots.
        List<PatientListEntry> selected_patients = new ArrayList<PatientListEntry>();
        for (int i = 0; i < this.patientListEntries.size(); i++) {
            PatientListEntry list_entry = this.patientListEntries.get(i);
            if (list_entry != null) {
                if (list_entry.isListEntrySelected()) {
                    selected_patients.add(list_entry);
                }
            }
        }

        return selected_patients;
    }

    /**
     * Deselect all listentries
     */
    public void deselectAllEntries() {
        // Guards the case where no result has arrived yet and the list is still null.
        if (this.patientListEntries == null) {
            return;
        }
        for (int i = 0; i < this.patientListEntries.size(); i++) {
            PatientListEntry list_entry = this.patientListEntries.get(i);
            if (list_entry != null) {
                list_entry.setListEntrySelected(false);
            }
        }
    }

    /**
     * Deselect the selected patient list entry in the
     * patient list.
     *
     * @param patientListEntry
     */
    public void deselectPatientListEntry(PatientListEntry patientListEntry) {
        // Entries are matched by PatientComparator.isEqual on their DTOs rather than by identity,
        // so every entry that compares equal to the given patient is deselected.
        if (patientListEntry == null) {
            return;
        }

        for (int i = 0; i < this.patientListEntries.size(); i++) {
            PatientListEntry listEntry = this.patientListEntries.get(i);
            if (listEntry != null) {
                if (PatientComparator.isEqual(patientListEntry.getDto(), listEntry.getPatientDto())) {
                    listEntry.setListEntrySelected(false);
                }
            }
        }

    }

    /**
     * Pages are 1-based. For example, with 12 entries, 5 per page and page 3, the grid gets 5
     * rows, from is 10 and to is 15, entries 10 and 11 go into rows 0 and 1, and the loop returns
     * at i = 12, leaving rows 2 to 4 empty.
     */
    private void showListSide(int actual_side, int entries_pro_side) {
        // Clearing the grid first drops the previous page's widgets and any progress bar or
        // no-patient message before the grid is resized.
        removeProgressBar();

        // The row count is the smaller of the list size and the page size. For example, 3 entries
        // at 5 per page give 3 rows.
        if (this.patientListEntries.size() < entries_pro_side) {
            this.patientListGrid.resize(this.patientListEntries.size(), 1);
        } else {
            this.patientListGrid.resize(entries_pro_side, 1);
        }

        final int from = (actual_side - 1) * entries_pro_side;
        final int to = actual_side * entries_pro_side;
        int line_counter = 0;

        for (int i = from; i < to; i++) {
            if (this.patientListEntries.size() < (i + 1)) {
                return;
            }

            PatientListEntry entry = this.patientListEntries.get(i);
            // The table row index is the entry's row within the visible page (0 up to page size
            // minus 1), whereas the list index is its position in the full sorted list.
            entry.setTableRowIndex(line_counter);
            entry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
            this.patientListGrid.setWidget(line_counter, 0, entry);
            line_counter++;
        }
    }

    /**
     * Remove the patient list entry from the local patient list entries
     * and also from the grid list.
     *
     * @param patientListEntry
     */
    public void removePatientListEntry(PatientListEntry patientListEntry) {
        // After the removal, the following entries shift down, so list indexes are renumbered. For
        // example, removing index 1 of 3 turns the former index 2 into 1.
        this.patientListEntries.remove(patientListEntry);
        // keep the list index of the remaining entries in step with their position
        for (int i = 0; i < this.patientListEntries.size(); i++) {
            this.patientListEntries.get(i).setListIndex(i);
        }
        // Only the widget is removed from its cell. The page is not re-laid out until the next
        // navigation or sort calls showListSide.
        this.patientListGrid.remove(patientListEntry);
    }

    /**
     * Update the patient search list with an new patient. The new pateint
     * will replace the old patient in the patient list in the same row
     * position.
     *
     * @param patient_dto
     * @param list_index
     * @param row_index
     */
    public void updatePatientSearchList(EhrPatientClientDto patient_dto,
                                        int list_index, int row_index) {
        // The replaced entry's DTO is kept as the new entry's initial DTO, and its selected state
        // is copied over, so replacing a patient does not lose the selection.
        EhrPatientClientDto initial_dto = this.patientListEntries.get(list_index).getPatientDto();

        PatientListEntry entry = new PatientListEntry(layout, patient_dto,
                list_index, row_index, patientDataLabelCreator);
        entry.onLanguageChange(null, direction, language);
        entry.setPatientListActionListener(this.actionListener);
        entry.setInitialPatientDto(initial_dto);
        entry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
        entry.setListEntrySelected(this.patientListEntries.get(list_index).isListEntrySelected());

        this.patientListEntries.set(list_index, entry);
        // A row index of -1 means the entry is not on the visible page, as for entries built in
        // onPdqResult; in that case only the list is updated.
        if (row_index != -1) {
            this.patientListGrid.setWidget(row_index, 0, entry);
        }
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener#onPdqQuery()
     */
    @Override
    public void onPdqQuery() {
        // All three buttons stay disabled until a non-empty result arrives. An empty result or a
        // failure leaves them disabled.
        addProgressBar();

        buttonMerge.setEnabled(false);
        buttonLink.setEnabled(false);
        buttonRemove.setEnabled(false);
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener#onPdqResult(java.util.List)
     */
    @Override
    public void onPdqResult(List<EhrPatientClientDto> patients) {
        if (patients == null || patients.size() == 0) {
            showNoPatients();
        } else {
            // Worked cases: mode 0 enables all three buttons, mode 1 enables only merge, mode 2
            // enables only link, and mode 3 enables all three through the third block.
            if (buttonMode == 0 || buttonMode == 1) { // none selection and merge
                buttonMerge.setEnabled(true);
            }
            if (buttonMode == 0 || buttonMode == 2) { // none selection and link
                buttonLink.setEnabled(true);
            }
            if (buttonMode == 0 || buttonMode == 3) { // none selection and remove
                buttonMerge.setEnabled(true);
                buttonLink.setEnabled(true);
                buttonRemove.setEnabled(true);
            }
            // The old entries are discarded. New entries start with row index -1 because
            // showListSide assigns their rows when a page is shown.
            resetPatientListEntries();

            for (int i = 0; i < patients.size(); i++) {
                PatientListEntry entry = new PatientListEntry(layout,
                        patients.get(i), i, -1, patientDataLabelCreator);
                entry.onLanguageChange(null, direction, language);
                entry.setPatientListActionListener(this.actionListener);
                entry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
                // only select patients in the list when the selection
                // checkboxes are visible.
                if (isListEntryCheckboxVisible) {
                    // This pre-selects entries whose patient the administration panel already
                    // holds, so a new search keeps earlier picks checked.
                    entry.setListEntrySelected(
                            PortalMainPanel.getInstance().hasPatientAdministrationData(entry));
                }
                this.patientListEntries.add(entry);
            }

            // The navigator learns the new total first. Then the result is sorted by the
            // navigator's current sort and page 1 is shown, so every new result starts on the
            // first page.
            this.listNavigator.initListSize(this.patientListEntries.size());
            this.onSort(1,
                    this.listNavigator.getEntriesProSide(),
                    this.listNavigator.getSort());
        }
    }

    /**
     * Show no patient grid.
     */
    private void showNoPatients() {
        // The navigator count drops to 0, but patientListEntries keeps the previous result, so
        // getSelectedPatientEntries still sees the earlier entries.
        removeProgressBar();
        this.listNavigator.initListSize(0);

        final Grid no_patient_grid = new Grid(1, 2);
        no_patient_grid.setCellSpacing(0);
        no_patient_grid.setCellPadding(0);
        no_patient_grid.getCellFormatter().setStyleName(0, 0, "patient-no-patient");
        no_patient_grid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);

        final Label space_label = new Label("");
        space_label.setSize("100", "60");

        no_patient_grid.setWidget(0, 0, space_label);
        no_patient_grid.setWidget(0, 1, labelNoPatient);

        this.patientListGrid.resize(1, 1);
        this.patientListGrid.setWidget(0, 0, no_patient_grid);
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener#onPdqFailure(java.lang.Throwable)
     */
    @Override
    public void onPdqFailure(Throwable caught) {
        // The grid is left cleared with a single empty row, and the buttons stay disabled from
        // onPdqQuery.
        removeProgressBar();
        this.listNavigator.initListSize(0);
    }

    private void addProgressBar() {
        this.patientListGrid.clear();
        this.patientListGrid.resize(1, 1);
        this.patientListGrid.setWidth("1024px");
        this.patientListGrid.setHeight("70px");
        this.patientListGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        this.patientListGrid.setWidget(0, 0, progressbar);
    }

    private void removeProgressBar() {
        this.patientListGrid.clear();
        this.patientListGrid.resize(1, 1);
        this.patientListGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
    }

    /**
     * @see com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener#onNavigation(int, int)
     */
    public void onNavigation(int actual_side, int entries_pro_side) {
        // A value of -1 for either argument means the navigator's current page or page size is
        // kept.
        if (actual_side == -1) {
            actual_side = this.listNavigator.getActualSide();
        }
        if (entries_pro_side == -1) {
            entries_pro_side = this.listNavigator.getEntriesProSide();
        }
        showListSide(actual_side, entries_pro_side);
    }

    /**
     * @see com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener#onSort(int, int, java.lang.String)
     */
    public void onSort(int actual_side, int entries_pro_side, String sort_value) {
        // An unknown sort value leaves the order as it is, but the requested page is still shown.
        if (sort_value.equals(SURNAME_ASCENDING) ||
                sort_value.equals(SURNAME_DESCENDING)) {

            if (sort_value.equals(SURNAME_ASCENDING)) {
                // Ascending passes false as the descending flag.
                this.patientListEntries = createLastNameSortedList(false);
            } else {
                this.patientListEntries = createLastNameSortedList(true);
            }
        } else if (sort_value.equals(GIVENNAME_ASCENDING) ||
                sort_value.equals(GIVENNAME_DESCENDING)) {

            if (sort_value.equals(GIVENNAME_ASCENDING)) {
                this.patientListEntries = createFirstNameSortedList(false);
            } else {
                this.patientListEntries = createFirstNameSortedList(true);
            }
        }
        this.showListSide(actual_side, entries_pro_side);
    }

    private List<PatientListEntry> createFirstNameSortedList(boolean descending) {
        return createSortedList(2, descending);
    }

    private List<PatientListEntry> createLastNameSortedList(boolean descending) {
        return createSortedList(1, descending);
    }

    /**
     * DtoSorter receives the field code chosen by the caller: 1 from the surname path and 2 from
     * the given-name path. The sort happens in place, so the list returned is the same list as the
     * field.
     */
    private List<PatientListEntry> createSortedList(int field, boolean descending) {
        DtoSorter sorter = new DtoSorter(field, descending);
        Collections.sort(this.patientListEntries, sorter);

        // after sorting also set the new patient list index for the
        // sorted entries
        for (int i = 0; i < this.patientListEntries.size(); i++) {
            // Renumbering makes each entry's list index equal to its position, which
            // updatePatientSearchList and removePatientListEntry rely on.
            this.patientListEntries.get(i).setListIndex(i);
        }

        return this.patientListEntries;
    }

    /**
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
                                 LanguageProperties languageProperties) {
        // Updates its own labels and entries first, then forwards the same data to the navigator.
        changeLanguage(direction, languageProperties);
        this.listNavigator.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    }

    /**
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode,
                                         HasDirection.Direction direction, LanguageProperties languageProperties) {
        changeLanguage(direction, languageProperties);
        this.listNavigator.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
    }

    private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
        this.direction = direction;
        this.language = language;

        // Texts are looked up again on every change, so languageProperties must not be null when
        // this runs.
        labelNoPatient.setText(language.getString("patient.list.no.patient"));
        labelPatientList.setText(language.getString("patient.list.patientlist"));

        buttonMerge.setText(language.getString("patient.data.button.merge"));
        buttonLink.setText(language.getString("patient.data.button.link"));
        buttonRemove.setText(language.getString("patient.data.button.remove"));

        // The null check covers language data arriving before any search result.
        if (this.patientListEntries != null) {
            for (int i = 0; i < this.patientListEntries.size(); i++) {
                PatientListEntry list_entry = this.patientListEntries.get(i);
                if (list_entry != null) {
                    list_entry.onLanguageChange(null, direction, language);
                }
            }
        }
    }

    /**
     * @see com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener#onAuthorizationLoad(com.lanbelor.gwt.ehr.gui.client.authorization.Authorization)
     */
    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        // Only merge and link are governed by authorization. Whichever of this method and the
        // set-visible methods runs last decides what the buttons show.
        this.buttonMerge.setVisible(authorization.get("PatientMerge"));
        this.buttonLink.setVisible(authorization.get("PatientLink"));
    }

}
