/*
 * Builds the patient search form: one row of parameter widgets created from the standard-parameter
 * configuration, and one action row with a destination combo box, a clear-filters button and a
 * search button. The constructor runs init, which lays out the widgets and then fills them from
 * the configuration. Each created parameter is kept in patientSearchParameters so that language
 * changes, enabling, clearing and value collection reach all of them. A search starts from the
 * button or from Enter in an ID, text or date field. It collects every parameter into one
 * EhrPatientClientDto and passes that, with the selected destinations, to the registered handler.
 * Button and combo box texts stay empty until onLanguageChange is called.
 */
package com.lanbelor.gwt.patient.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchStandardParameter;
import com.lanbelor.gwt.patient.search.parameter.PatientSearchDateParameter;
import com.lanbelor.gwt.patient.search.parameter.PatientSearchIDParameter;
import com.lanbelor.gwt.patient.search.parameter.PatientSearchParameter;
import com.lanbelor.gwt.patient.search.parameter.PatientSearchTextParameter;
import com.lanbelor.gwt.patient.search.parameter.PatientSearchValueListParameter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.base.KeyFactory;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Komponente zur anzeigen und verwalten der Such-Parameter
 */
public class PatientSearchParameterPanel extends MaterialPanel implements LanguageListener {

    //gwt.create
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

    //components
    protected MaterialRow searchParameterPanel;
    protected MaterialRow actionPanel;

    protected MaterialColumn columnPdqDestinations;
    protected SpiritMaterialComboBox<PatientSearchDestination> comboBoxPdqDestinations;

    protected MaterialColumn columnSearchButton;
    protected MaterialButton buttonSearch;

    protected MaterialColumn columnFiltersButton;
    protected MaterialButton buttonClearFilters;

    //data
    protected List<PatientSearchDestination> pdqDestinations;
    /**
     * Holds the parameter widgets in configuration order. Only initPatientSearchStandardParameter
     * fills it, and every forwarding method walks it.
     */
    protected List<PatientSearchParameter> patientSearchParameters;
    protected PatientSearchStandardParameter patientSearchStandardParameter;
    protected PatientSearchDestinations patientSearchDestinations;

    //logic
    protected ActionHandlerTwoTypes<EhrPatientClientDto, List<PatientSearchDestination>> handlerOnSearch;
    /**
     * Remembers the last applied state so that setEnabled can skip repeated calls. The widgets
     * start enabled, which matches the initial true.
     */
    protected boolean isEnabled = true;

    //handler
    protected KeyDownHandler keyDownHandlerSearch = new KeyDownHandler() {
        @Override
        public void onKeyDown(KeyDownEvent event) {
            //pressed return
            if (event.getNativeKeyCode() == 13) {
                search();
            }
        }
    };

    /**
     * Single-selection variant: passes false for allowMultiplePdqConsumers.
     */
    public PatientSearchParameterPanel(PatientSearchStandardParameter patientSearchStandardParameter, PatientSearchDestinations patientSearchDestinations) {
        this(patientSearchStandardParameter, patientSearchDestinations, false);
    }

    public PatientSearchParameterPanel(PatientSearchStandardParameter patientSearchStandardParameter, PatientSearchDestinations patientSearchDestinations, boolean allowMultiplePdqConsumers) {
        this.patientSearchStandardParameter = patientSearchStandardParameter;
        this.patientSearchDestinations = patientSearchDestinations;
        // Both configuration fields must be assigned before init, because init reads them to build
        // the parameter widgets and the destination list.
        init(allowMultiplePdqConsumers);
    }

    protected void init(boolean allowMultiplePdqConsumers) {
        // Created before the configuration is read, so onLanguageChange, clearFilters and
        // setEnabled find a list even when no parameter is configured.
        patientSearchParameters = new ArrayList<>(0);

        searchParameterPanel = new MaterialRow();
        searchParameterPanel.getElement().getStyle().setProperty("marginBottom", "auto");
        add(searchParameterPanel);

        actionPanel = new MaterialRow();
        actionPanel.addStyleName("is-flex");
        actionPanel.getElement().getStyle().setProperty("marginBottom", "auto");
        add(actionPanel);

        // On small and medium screens each action column takes the full width. On large screens
        // they share the twelve grid units as 6 + 3 + 3.
        columnPdqDestinations = new MaterialColumn(12, 12, 6);
        comboBoxPdqDestinations = new SpiritMaterialComboBox<PatientSearchDestination>();
        comboBoxPdqDestinations.setMultiple(allowMultiplePdqConsumers);
        // In multiple mode the dropdown stays open after each pick and offers a clear action, so
        // several destinations can be chosen in one pass.
        if (comboBoxPdqDestinations.isMultiple()) {
            comboBoxPdqDestinations.setCloseOnSelect(false);
            comboBoxPdqDestinations.setAllowClear(true);
        }
        // The combo box identifies destinations by their label, and a null item gets a null key.
        comboBoxPdqDestinations.setKeyFactory(new KeyFactory<PatientSearchDestination, String>() {
            @Override
            public String generateKey(PatientSearchDestination object) {
                if (object != null) {
                    return object.getLabel();
                }
                return null;
            }
        });
        columnPdqDestinations.add(comboBoxPdqDestinations);
        actionPanel.add(columnPdqDestinations);

        columnFiltersButton = new MaterialColumn(12, 12, 3);
        columnFiltersButton.getElement().getStyle().setProperty("justifyContent", "center");
        buttonClearFilters = new MaterialButton();
        buttonClearFilters.setWidth("100%");
        buttonClearFilters.addStyleName("inverted-colors");
        buttonClearFilters.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                clearFilters();
            }
        });
        columnFiltersButton.add(buttonClearFilters);
        actionPanel.add(columnFiltersButton);

        columnSearchButton = new MaterialColumn(12, 12, 3);
        columnSearchButton.getElement().getStyle().setProperty("justifyContent", "center");
        buttonSearch = new MaterialButton();
        buttonSearch.setWidth("100%");
        buttonSearch.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                search();
            }
        });
        columnSearchButton.add(buttonSearch);
        actionPanel.add(columnSearchButton);

        // Both initialisers share one try block. If reading the standard parameters throws
        // CodeSystemException, the destinations are not loaded and the error is only logged, so
        // the panel is left partly filled.
        try {
            initPatientSearchStandardParameter(patientSearchStandardParameter);
            initPatientSearchDestination(patientSearchDestinations);
        } catch (CodeSystemException e) {
            clientFactory.getLogger().error("PatientSearchParameterPanel-init", e);
        }
    }

    /**
     * Creates one widget for each configured parameter whose type is ID, TEXT, DATE or VALUELIST,
     * and all of them use the configuration's layout string as their grid. Entries with a null,
     * empty or other type are skipped. Example: types [TEXT, FOO, DATE] give two widgets, added to
     * the panel and to the list in that order.
     */
    protected void initPatientSearchStandardParameter(PatientSearchStandardParameter patientSearchStandardParameter) throws CodeSystemException {
        if (patientSearchStandardParameter != null) {
            List<com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter> searchParameters = patientSearchStandardParameter.getPatientSearchParameters();
            if (searchParameters != null) {
                String layout = patientSearchStandardParameter.getLayout();
                for (com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter : searchParameters) {
                    String type = searchParameter.getParameterType();
                    if ((type != null) && (!type.isEmpty())) {
                        PatientSearchParameter patientSearchParameter = null;
                        if (type.equals("ID")) {
                            PatientSearchIDParameter parameter = new PatientSearchIDParameter(layout, searchParameter);
                            parameter.getTextBox().addKeyDownHandler(keyDownHandlerSearch);
                            patientSearchParameter = parameter;
                        } else if (type.equals("TEXT")) {
                            PatientSearchTextParameter parameter = new PatientSearchTextParameter(layout, searchParameter);
                            parameter.getTextBox().addKeyDownHandler(keyDownHandlerSearch);
                            patientSearchParameter = parameter;
                        } else if (type.equals("DATE")) {
                            PatientSearchDateParameter parameter = new PatientSearchDateParameter(layout, searchParameter);
                            parameter.getDatePicker().addKeyDownHandler(keyDownHandlerSearch);
                            patientSearchParameter = parameter;
                        } else if (type.equals("VALUELIST")) {
                            patientSearchParameter = new PatientSearchValueListParameter(layout, searchParameter);
                        }
                        if (patientSearchParameter != null) {
                            searchParameterPanel.add(patientSearchParameter);
                            patientSearchParameters.add(patientSearchParameter);
                        }
                    }
                }
            }
        }
    }

    /**
     * When a destinations object is given, the combo box is shown, filled, and every destination
     * flagged preSelected is selected. Without a destinations object the combo box is hidden. An
     * empty list leaves it visible but without items.
     */
    protected void initPatientSearchDestination(PatientSearchDestinations patientSearchDestinations) throws CodeSystemException {
        if (patientSearchDestinations != null) {
            pdqDestinations = patientSearchDestinations.getPatientSearchDestinations();
            if (pdqDestinations != null) {
                //set data
                comboBoxPdqDestinations.setVisible(true);
                if ((pdqDestinations != null) && (!pdqDestinations.isEmpty())) {
                    comboBoxPdqDestinations.setItems(pdqDestinations);

                    List<PatientSearchDestination> pdqDestinationsToSelect = new ArrayList<>(0);
                    for (PatientSearchDestination currentPdqDestination : pdqDestinations) {
                        if (currentPdqDestination.isPreSelected()) {
                            pdqDestinationsToSelect.add(currentPdqDestination);
                        }
                    }
                    // setValues is called only when at least one destination is flagged, so with
                    // no flagged destination no selection is set here.
                    if ((pdqDestinationsToSelect != null) && (!pdqDestinationsToSelect.isEmpty())) {
                        comboBoxPdqDestinations.setValues(pdqDestinationsToSelect);
                    }
                }
            }

        } else {
            comboBoxPdqDestinations.setVisible(false);
        }
    }

    /**
     * Forwards the event to every parameter first, so each one stores it for later validation
     * messages, then sets the panel's own texts from their language keys.
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if ((patientSearchParameters != null) && (!patientSearchParameters.isEmpty())) {
            for (PatientSearchParameter currentPatientSearchParameter : patientSearchParameters) {
                currentPatientSearchParameter.onLanguageChange(languageEvent);
            }
        }

        buttonClearFilters.setText(languageEvent.getLanguageProperties().getString("general.clear.filter"));
        buttonSearch.setText(languageEvent.getLanguageProperties().getString("general.search"));
        comboBoxPdqDestinations.setLabel(languageEvent.getLanguageProperties().getString("patient.pdq.consumer"));
    }

    /**
     * Each parameter writes its value into one new DTO, and their validity results are combined
     * with AND. The parameter call stands before isValid, so every parameter still runs and can
     * show its error text after an earlier one has failed. A parameter that throws is logged and
     * leaves isValid unchanged. The result is null when any parameter reports invalid or when no
     * parameter is configured. Example: results true, false, true give null.
     */
    public EhrPatientClientDto getPatientSearchParameter() {
        EhrPatientClientDto patientSearchParameter = new EhrPatientClientDto();
        if ((patientSearchParameters != null) && (!patientSearchParameters.isEmpty())) {
            boolean isValid = true;
            for (PatientSearchParameter currenSearchParameter : patientSearchParameters) {
                try {
                    isValid = (currenSearchParameter.setValue(patientSearchParameter)) && (isValid);
                } catch (Exception e) {
                    clientFactory.getLogger().error("PatientSearchParameterPanel-getPatientSearchParameter: " + currenSearchParameter.getLabel(), e);
                }
            }

            if (!isValid) {
                return null;
            } else {
                return patientSearchParameter;
            }
        }

        return null;
    }

    /**
     * Reads the selection according to the mode fixed in init: getSelectedValues in multiple mode,
     * getSelectedValue otherwise.
     */
    public List<PatientSearchDestination> getSelectedPdqDestinations() {
        if(comboBoxPdqDestinations.isMultiple()) {
            return comboBoxPdqDestinations.getSelectedValues();
        } else {
            return comboBoxPdqDestinations.getSelectedValue();
        }
    }

    /**
     * Resets every parameter widget. The destination selection is left as it is.
     */
    public void clearFilters() {
        for (PatientSearchParameter currentParameter : patientSearchParameters) {
            currentParameter.clearValue();
        }
    }

    /**
     * Does nothing until setHandlerOnSearch has been called. The handler can receive a null
     * parameter object when validation failed or no parameter exists, so it must check for that.
     */
    protected void search() {
        if (handlerOnSearch != null) {
            handlerOnSearch.onAction(getPatientSearchParameter(), getSelectedPdqDestinations());
        }
    }

    public ActionHandlerTwoTypes<EhrPatientClientDto, List<PatientSearchDestination>> getHandlerOnSearch() {
        return handlerOnSearch;
    }

    public void setHandlerOnSearch(ActionHandlerTwoTypes<EhrPatientClientDto, List<PatientSearchDestination>> handlerOnSearch) {
        this.handlerOnSearch = handlerOnSearch;
    }

    /**
     * Acts only when the state changes. It applies the new state to both buttons, the combo box
     * and every parameter widget.
     */
    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled) {
            isEnabled = enabled;
            buttonClearFilters.setEnabled(enabled);
            buttonSearch.setEnabled(enabled);
            comboBoxPdqDestinations.setEnabled(enabled);

            for (PatientSearchParameter currentParameter : patientSearchParameters) {
                currentParameter.setEnabled(enabled);
            }

        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
