/*
 * Window where a patient picks one consent use case, accepts an agreement for it when one is
 * required, chooses health care providers for it and hands the resulting consent on. Selecting a
 * row in the consent use case table drives the flow. The provider panel is reset. A use case that
 * needs an agreement opens an agreement dialog first; otherwise, or once the patient agrees, the
 * providers for that use case are loaded from the server into the second tab.
 * setButtonAddConsentUseCaseState enables the add button only when a use case is selected and the
 * agreement is accepted, and loading the providers also switches it on. Provider query replies are
 * checked against a counter so only the latest one reaches the panel.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCaseHcpPanel;

import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTab;
import gwt.material.design.client.ui.MaterialTabItem;

import java.util.ArrayList;
import java.util.List;

public class WindowConsentUseCasePatient extends WindowConsentUseCaseBase implements LanguageListener {
    /**
     * Content of the second tab; the providers selected here become part of the consent built in
     * addConsentUseCase.
     */
    protected ConsentUseCaseHcpPanel consentUseCaseHcpPanel;

    // Tabs
    protected MaterialTab tab;
    protected MaterialTabItem tabItemConsentUseCase;
    protected MaterialTabItem tabItemHealthCareProvider;
    protected MaterialLink linkTabConsentUseCase;
    protected MaterialLink linkTabHealthCareProvider;

    // Patient Agreement
    protected SpiritMaterialWindowIFrameAgreement windowPatientAgreement = null;
    /**
     * Whether the patient accepted the agreement for the current selection. Together with a
     * selected use case, it decides whether the add button is enabled. resetWidgets and both
     * outcomes of the agreement dialog set it.
     */
    protected boolean agreementAccepted = false;

    // Counts HCP queries so that only the reply to the latest one is applied.
    private int hcpRequestId = 0;

    public WindowConsentUseCasePatient() {
        // Defaults to showing neither the consent use case logo nor the provider logo.
        this(false,false);
    }

    public WindowConsentUseCasePatient(boolean showConsentUseCaseLogo, boolean showHcpLogo) {
        super(showConsentUseCaseLogo);

        // Set selection type.
        consentUseCasePanel.getConsentUseCaseDataTable().setSelectionType(SelectionType.SINGLE);

        // Initialize and add tabs.
        tab = new MaterialTab();
        tab.addStyleName(resources.gss().windowConsentUseCaseTab());

        tabItemConsentUseCase = new MaterialTabItem();
        // The link's second argument matches the id given to the consent use case column below,
        // which ties this tab to that column. The German text is replaced by localized text in
        // onLanguageChange.
        linkTabConsentUseCase = new MaterialLink("Szenarien", "tabConsentUseCase");
        linkTabConsentUseCase.getElement().getStyle().clearCursor();
        tabItemConsentUseCase.add(linkTabConsentUseCase);
        tab.add(tabItemConsentUseCase);

        tabItemHealthCareProvider = new MaterialTabItem();
        linkTabHealthCareProvider = new MaterialLink("Leistungserbringer", "tabHealthCareProvider");
        linkTabHealthCareProvider.getElement().getStyle().clearCursor();
        tabItemHealthCareProvider.add(linkTabHealthCareProvider);
        tab.add(tabItemHealthCareProvider);

        // Initialize and add tab contents.
        MaterialRow rowConsentUseCase = new MaterialRow();
        rowConsentUseCase.addStyleName(resources.gss().windowConsentUseCaseTabContent());

        // Both tab columns take full width on every screen size and sit in the same row; the tabs
        // are bound to them through their ids.
        MaterialColumn columnConsentUseCase = new MaterialColumn(12, 12, 12);
        columnConsentUseCase.setId("tabConsentUseCase");
        columnConsentUseCase.add(consentUseCasePanel);
        rowConsentUseCase.add(columnConsentUseCase);

        MaterialColumn columnHealthCareProvider = new MaterialColumn(12, 12, 12);
        columnHealthCareProvider.setId("tabHealthCareProvider");
        consentUseCaseHcpPanel = new ConsentUseCaseHcpPanel(showHcpLogo);
        columnHealthCareProvider.add(consentUseCaseHcpPanel);
        rowConsentUseCase.add(columnHealthCareProvider);

        getBody().add(tab);
        getBody().add(rowConsentUseCase);
    }

    @Override
    public void resetWidgets(boolean resetConsentUseCasePanel) {
        // Returns the window to its starting state. The agreement is cleared, which also turns the
        // add button off. The title loses the use case name, the provider panel is emptied, and
        // the provider tab is disabled so a use case must be picked first.
        super.resetWidgets(resetConsentUseCasePanel);
        setAgreementAccepted(false);
        setCurrentTitle(false);
        consentUseCaseHcpPanel.resetWidgets();
        tabItemConsentUseCase.selectTab();
        tabItemHealthCareProvider.setEnabled(false);
    }

    @Override
    public void clearData() {
        super.clearData();
        consentUseCaseHcpPanel.clearData();
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        // Uses the language field read after super.onLanguageChange has run.
        consentUseCaseHcpPanel.onLanguageChange(language);
        linkTabConsentUseCase.setText(language.getLanguageProperties().getString("ModuleConsentManagement.use.cases"));
        linkTabHealthCareProvider.setText(language.getLanguageProperties().getString("ModuleConsentManagement.hcps"));
    }

    @Override
    public void open() {
        super.open();

        // Ensure that the tab is selected when opening the window.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                tabItemConsentUseCase.selectTab();
            }
        });
    }

    public ConsentUseCaseHcpPanel getConsentUseCaseHcpPanel() {
        return consentUseCaseHcpPanel;
    }

    @Override
    protected void addConsentUseCase() {
        // Does nothing without a registered handler or a selected use case. One consent is built
        // from the single selected use case plus every provider selected in the provider panel,
        // then passed on as a one-element list.
        if(handlerOnAddConsentUseCase != null) {
            ConsentUseCase selectedConsentUseCase = getSelectedConsentUseCase();
            if(selectedConsentUseCase != null) {
                if(selectedConsentUseCase != null) {
                    // Create the patient consent.
                    PatientConsentClientDto patientConsentToAdd = new PatientConsentClientDto();
                    patientConsentToAdd.setConsentUseCase(selectedConsentUseCase);
                    for(HealthCareProvider currentHcp : consentUseCaseHcpPanel.getSelectedHealthCareProvider()) {
                        patientConsentToAdd.getHealthCareProvider().add(currentHcp);
                    }

                    // Continue process.
                    List<PatientConsentClientDto> listPatientConsentToAdd = new ArrayList<>();
                    listPatientConsentToAdd.add(patientConsentToAdd);
                    handlerOnAddConsentUseCase.onAction(listPatientConsentToAdd);
                }
            }
        }
    }

    @Override
    protected void handleConsentUseCaseSelection(ConsentUseCaseDataTableRow affectedRow, Boolean isSelected) {
        // Every change of selection starts over: the title drops the name, the button state is
        // rechecked, the provider panel is emptied and its tab is locked.
        setCurrentTitle(false);
        setButtonAddConsentUseCaseState();

        consentUseCaseHcpPanel.resetWidgets();
        consentUseCaseHcpPanel.clearData();
        tabItemHealthCareProvider.setEnabled(false);
        // A pending HCP query is dropped, so its loading state ends here.
        hcpRequestId++;
        consentUseCaseHcpPanel.setIsLoading(false);

        // Get selected consent use case.
        ConsentUseCase selectedConsentUseCase = getSelectedConsentUseCase();
        // Nothing more happens when the change left no row selected. Otherwise the use case key
        // chooses the path: an agreement with the extra EVDS check, a plain agreement, or, when
        // neither is required, loading the providers at once.
        if(selectedConsentUseCase != null) {

            String consentUseCaseKey = selectedConsentUseCase.getKey();

            // Check whether a consent use case requires a agreement.
            if(consentUseCaseRequiresAgreementWithEVDS(consentUseCaseKey)) {
                askForAddConsentUseCase(selectedConsentUseCase, true);

            // Check whether a consent use case requires a agreement.
            } else if(consentUseCaseRequiresAgreement(consentUseCaseKey)) {
                askForAddConsentUseCase(selectedConsentUseCase, false);

            } else {
                selectHcpTab();
            }
        }
    }

    @Override
    protected void setCurrentTitle() {
        setCurrentTitle(true);
    }

    protected void setCurrentTitle(boolean showSelectedConsentUseCase) {
        // No title is set until a language has been applied.
        if(language != null) {
            StringBuilder stringBuilderTitle = new StringBuilder();
            stringBuilderTitle.append(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.cases"));

            if(showSelectedConsentUseCase) {
                // Example: with a selected use case named X, the title becomes the localized
                // add-use-cases text followed by " (X) ", trailing space included. With no
                // selection or an empty name, only the localized text remains.
                String selectedConsentUseCaseName = getSelectedConsentUseCaseName();
                if (selectedConsentUseCaseName != null && !selectedConsentUseCaseName.isEmpty()) {
                    stringBuilderTitle.append(" (");
                    stringBuilderTitle.append(getSelectedConsentUseCaseName());
                    stringBuilderTitle.append(") ");
                }
            }

            setTitle(stringBuilderTitle.toString());
        }
    }

    protected String getSelectedConsentUseCaseName() {
        ConsentUseCase selectedConsentUseCase = getSelectedConsentUseCase();
        String name = null;
        if(selectedConsentUseCase != null) {
            name = selectedConsentUseCase.getName();
        }
        return name;
    }

    protected ConsentUseCase getSelectedConsentUseCase() {
        // Returns the first selected entry, or null when the list is null or empty.
        List<ConsentUseCase> selectedConsentUseCases = consentUseCasePanel.getSelectedConsentUseCases();
        ConsentUseCase selectedConsentUseCase = null;
        if(selectedConsentUseCases != null && !selectedConsentUseCases.isEmpty()) {
            selectedConsentUseCase = consentUseCasePanel.getSelectedConsentUseCases().get(0);
        }
        return selectedConsentUseCase;
    }

    protected void setButtonAddConsentUseCaseState() {
        ConsentUseCase selectedConsentUseCase = getSelectedConsentUseCase();
        // No consent use case is selected or the agreement is not accepted.
        if(selectedConsentUseCase == null || !agreementAccepted) {
            buttonAddConsentUseCase.setEnabled(false);

        } else {
            if (selectedConsentUseCase != null && agreementAccepted) {
                buttonAddConsentUseCase.setEnabled(true);
            }
        }
    }

    protected void setAgreementAccepted(boolean accepted) {
        // Updating the flag always re-evaluates the add button, so the flag and the button state
        // stay in step.
        this.agreementAccepted = accepted;
        setButtonAddConsentUseCaseState();
    }

    protected void selectHcpTab() {
        // Query HCPs for consentUseCase
        setCurrentTitle();
        tabItemHealthCareProvider.setEnabled(true);
        buttonAddConsentUseCase.setEnabled(true);
        // A selected use case is required here, because its key is read below without a null
        // check.
        ConsentUseCase selectedConsentUseCase = getSelectedConsentUseCase();
        consentUseCaseHcpPanel.setIsLoading(true);
        // Example: with hcpRequestId at 3, this request takes 4. If the selection changes before
        // the reply arrives, handleConsentUseCaseSelection raises the counter to 5 and both
        // callbacks drop the reply for 4.
        final int requestId = ++hcpRequestId;
        GetHealthCareProvidersRq request = new GetHealthCareProvidersRq();
        request.setConsentUseCaseid(selectedConsentUseCase.getKey());
        EhrRS_ConsentManagement.Util.getInstance().getHealthCareProviders(request, new EhrPortalCallback<>(new AsyncCallback<GetHealthCareProvidersRsp>() {
            @Override
            public void onSuccess(final GetHealthCareProvidersRsp result) {
                if (requestId != hcpRequestId) {
                    return;
                }
                consentUseCaseHcpPanel.setIsLoading(false);
                // A null reply, a null list or an empty list all leave the panel with no
                // providers; the filtered list is refreshed in every case.
                if (result != null && result.getHealthCareProviders() != null && !result.getHealthCareProviders().isEmpty()) {
                    consentUseCaseHcpPanel.setAvailableHealthCareProviders(result.getHealthCareProviders());
                } else {
                    consentUseCaseHcpPanel.setAvailableHealthCareProviders(null);
                }
                consentUseCaseHcpPanel.updateFilteredList();
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (requestId != hcpRequestId) {
                    return;
                }
                consentUseCaseHcpPanel.setIsLoading(false);
                // A failed query shows the same empty provider list as an empty reply.
                consentUseCaseHcpPanel.setAvailableHealthCareProviders(null);
                consentUseCaseHcpPanel.updateFilteredList();
            }
        }));
        // The provider tab is selected right away, while the query is still pending and the panel
        // shows its loading state.
        tabItemHealthCareProvider.selectTab();
    }

    public void askForAddConsentUseCase(ConsentUseCase consentUseCaseToAdd, boolean withExtraCheck) {
        // Prepare panel.
        consentUseCasePanel.setActionsEnabled(false);

        // Fire EVDS Agreement Window.
        askForAddConsentUseCase(language, consentUseCaseToAdd, withExtraCheck, new AsyncCallback<Boolean>() {
            @Override
            public void onFailure(Throwable throwable) {
                // A failure counts as a refusal: the agreement is withdrawn, and the selection and
                // title are cleared.
                consentUseCasePanel.setActionsEnabled(true);
                setAgreementAccepted(false);

                consentUseCasePanel.clearSelection();
                setCurrentTitle(false);
            }

            @Override
            public void onSuccess(Boolean decision) {
                consentUseCasePanel.setActionsEnabled(true);
                setAgreementAccepted(decision);

                // Query the HCPs for agreed consent use case.
                if(decision) {
                    selectHcpTab();

                // EVDS agreement not given.
                } else {
                    consentUseCasePanel.clearSelection();
                    setCurrentTitle(false);
                }
            }
        });
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
        super.setActionsEnabled(enabled);
        // Keeps the provider panel's actions in step with the rest of the window.
        consentUseCaseHcpPanel.setActionsEnabled(enabled);
    }
}
