/*
 * Shows a window with two tabs where the user picks one consent use case from a single-select
 * table and then chooses health care providers that are loaded from the server for that use case.
 * Selecting a row goes through setSelectedConsenUseCaseRow, which refreshes the title and the Add
 * button. It then clears the provider panel and starts an asynchronous provider request tagged
 * with providerRequestId, so only the newest answer fills the panel. Add builds a
 * PatientConsentClientDto from the selected use case and providers and passes it to the registered
 * handler. Labels keep their built-in texts until onLanguageChange supplies localized strings.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCaseHcpPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCasePanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;

import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTab;
import gwt.material.design.client.ui.MaterialTabItem;

import java.util.List;

public class WindowConsentUseCase extends SpiritMaterialWindowWithFooter implements LanguageListener {

    /**
     * Shared by all instances; the constructor calls ensureInjected so the style classes used
     * below exist before they are applied.
     */
    protected static ResourcesConsentWindow resources = GWT.create(ResourcesConsentWindow.class);
    /**
     * Stays null until onLanguageChange runs; while it is null, setCurrentTitle leaves the title
     * untouched.
     */
    protected LanguageEvent language = null;
    protected ConsentUseCasePanel consentUseCasePanel;
    protected ConsentUseCaseHcpPanel consentUseCaseHcpPanel;
    protected MaterialTab tab;
    protected MaterialTabItem tabItemConsentUseCase;
    protected MaterialTabItem tabItemHealthCareProvider;
    protected MaterialLink linkTabConsentUseCase;
    protected MaterialLink linkTabHealthCareProvider;
    protected MaterialButton buttonAddConsentUseCase;
    protected MaterialButton buttonCloseWindow;
    /**
     * When null, clicking Add does nothing.
     */
    protected ActionHandler<PatientConsentClientDto> handlerOnAddConsentUseCase = null;
    /**
     * Written only through setSelectedConsenUseCaseRow, so that the title and the Add button's
     * enabled state follow it.
     */
    protected ConsentUseCaseDataTableRow selectedConsenUseCaseRow = null;
    /**
     * Raised on every row selection event, and each provider callback compares its captured value
     * against it. Example: selecting A takes id 1, then selecting B takes id 2; if A's answer
     * arrives last, 1 != 2 and it is dropped.
     */
    private int providerRequestId = 0;

    public WindowConsentUseCase() {
        super();
        setPermanentlyAttached(true);
        resources.gss().ensureInjected();

        this.addStyleName(resources.gss().windowConsentUseCase());
        this.getBody().addStyleName(resources.gss().windowConsentUseCaseBody());

        tab = new MaterialTab();
        tab.addStyleName(resources.gss().windowConsentUseCaseTab());

        tabItemConsentUseCase = new MaterialTabItem();
        // The second argument must equal the id given to the matching column below, so the tab
        // shows that column as its content.
        linkTabConsentUseCase = new MaterialLink("Szenarien", "tabConsentUseCase");
        linkTabConsentUseCase.getElement().getStyle().clearCursor();
        tabItemConsentUseCase.add(linkTabConsentUseCase);
        tab.add(tabItemConsentUseCase);

        tabItemHealthCareProvider = new MaterialTabItem();
        linkTabHealthCareProvider = new MaterialLink("Leistungserbringer", "tabHealthCareProvider");
        linkTabHealthCareProvider.getElement().getStyle().clearCursor();
        tabItemHealthCareProvider.add(linkTabHealthCareProvider);
        tab.add(tabItemHealthCareProvider);

        MaterialRow rowConsentUseCase = new MaterialRow();
        rowConsentUseCase.addStyleName(resources.gss().windowConsentUseCaseTabContent());

        // Spans all twelve grid units on small, medium and large screens.
        MaterialColumn columnConsentUseCase = new MaterialColumn(12, 12, 12);
        columnConsentUseCase.setId("tabConsentUseCase");
        consentUseCasePanel = new ConsentUseCasePanel();
        columnConsentUseCase.add(consentUseCasePanel);
        rowConsentUseCase.add(columnConsentUseCase);

        MaterialColumn columnHealthCareProvider = new MaterialColumn(12, 12, 12);
        columnHealthCareProvider.setId("tabHealthCareProvider");
        consentUseCaseHcpPanel = new ConsentUseCaseHcpPanel();
        columnHealthCareProvider.add(consentUseCaseHcpPanel);
        rowConsentUseCase.add(columnConsentUseCase);
        rowConsentUseCase.add(columnHealthCareProvider);

        this.getBody().add(tab);
        this.getBody().add(rowConsentUseCase);

        buttonAddConsentUseCase = new MaterialButton("Add");
        buttonAddConsentUseCase.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent arg0) {
                // Needs both a consumer and a selected row; the button is also disabled by
                // setSelectedConsenUseCaseRow whenever no row is selected.
                if (handlerOnAddConsentUseCase != null && selectedConsenUseCaseRow != null) {
                    ConsentUseCase selectedConsentUseCase = selectedConsenUseCaseRow.getData();
                    if (selectedConsentUseCase != null) {
                        PatientConsentClientDto patientConsentToAdd = new PatientConsentClientDto();
                        patientConsentToAdd.setConsentUseCase(selectedConsentUseCase);
                        // If no provider is selected, the DTO carries only the use case.
                        for (HealthCareProvider currentHcp : consentUseCaseHcpPanel.getSelectedHealthCareProvider()) {
                            patientConsentToAdd.getHealthCareProvider().add(currentHcp);
                        }
                        // A new DTO is built on every click, so repeated clicks hand separate
                        // objects to the handler.
                        handlerOnAddConsentUseCase.onAction(patientConsentToAdd);
                    }
                }
            }
        });
        this.getFooter().add(buttonAddConsentUseCase);

        buttonCloseWindow = new MaterialButton("Close");
        buttonCloseWindow.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent arg0) {
                WindowConsentUseCase.this.close();
            }
        });
        this.getFooter().add(buttonCloseWindow);

        // Runs last because it registers handlers on panels and tab items created above.
        setup();
    }

    protected void setup() {
        // Single selection lets getSelectedConsentUseCaseRow see at most one row.
        consentUseCasePanel.getConsentUseCaseDataTable().setSelectionType(SelectionType.SINGLE);
        consentUseCasePanel.getConsentUseCaseDataTable().addRowSelectHandler(new RowSelectHandler<ConsentUseCaseDataTableRow>() {
            @Override
            public void onRowSelect(RowSelectEvent<ConsentUseCaseDataTableRow> event) {
                // Reads the selection back from the table rather than from the event, so a
                // deselection yields null.
                setSelectedConsenUseCaseRow(getSelectedConsentUseCaseRow());

                // Old providers are cleared before any new request, so a previous use case's list
                // never stays visible while the next one loads.
                consentUseCaseHcpPanel.resetWidgets();
                consentUseCaseHcpPanel.clearData();
                // Incremented even when the selection becomes empty, which makes any pending
                // answer for the earlier row stale.
                final int requestId = ++providerRequestId;
                if (selectedConsenUseCaseRow != null) {
                    // The provider tab can be reached only while a use case is selected.
                    tabItemHealthCareProvider.setEnabled(true);
                    ConsentUseCase selectedConsentUseCase = selectedConsenUseCaseRow.getData();
                    consentUseCaseHcpPanel.setIsLoading(true);

                    GetHealthCareProvidersRq request = new GetHealthCareProvidersRq();
                    request.setConsentUseCaseid(selectedConsentUseCase.getKey());

                    // The use case key goes into the request, and the answer arrives later through
                    // the wrapped AsyncCallback.
                    EhrRS_ConsentManagement.Util.getInstance().getHealthCareProviders(request, new EhrPortalCallback<GetHealthCareProvidersRsp>(new AsyncCallback<GetHealthCareProvidersRsp>() {
                        @Override
                        public void onSuccess(GetHealthCareProvidersRsp result) {
                            // Drops answers for a selection that has since changed, so a slow
                            // earlier reply cannot overwrite the current list.
                            if (requestId != providerRequestId) {
                                return;
                            }
                            consentUseCaseHcpPanel.setIsLoading(false);
                            // A null response, a null list and an empty list are all passed to the
                            // panel as null.
                            if (result != null && result.getHealthCareProviders() != null && !result.getHealthCareProviders().isEmpty()) {
                                consentUseCaseHcpPanel.setAvailableHealthCareProviders(result.getHealthCareProviders());
                            } else {
                                consentUseCaseHcpPanel.setAvailableHealthCareProviders(null);
                            }
                            // Rebuilds the shown list from the new available providers.
                            consentUseCaseHcpPanel.updateFilteredList();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // Stale failures are ignored just like stale successes, leaving the
                            // current request's loading state alone.
                            if (requestId != providerRequestId) {
                                return;
                            }
                            // A failed call is shown the same way as an empty result: loading ends
                            // and no providers are listed.
                            consentUseCaseHcpPanel.setIsLoading(false);
                            consentUseCaseHcpPanel.setAvailableHealthCareProviders(null);
                            consentUseCaseHcpPanel.updateFilteredList();
                        }
                    }));
                } else {
                    // With no selection, loading is switched off and the provider tab is locked.
                    consentUseCaseHcpPanel.setIsLoading(false);
                    tabItemHealthCareProvider.setEnabled(false);
                }
            }
        });
    }

    /**
     * Full reset, including the use case table.
     */
    public void resetWidgets() {
        resetWidgets(true);
    }

    /**
     * Passing false keeps the use case panel's contents and clears only the selection, the
     * provider panel and the tab state.
     */
    public void resetWidgets(boolean resetConsentUseCasePanel) {
        if (resetConsentUseCasePanel) {
            consentUseCasePanel.resetWidgets();
        }
        setSelectedConsenUseCaseRow(null);
        consentUseCaseHcpPanel.resetWidgets();
        // Returns to the first tab and disables the second, matching the state with no selection.
        tabItemConsentUseCase.selectTab();
        tabItemHealthCareProvider.setEnabled(false);
    }

    /**
     * Returns null when zero rows are selected or, in any case, more than one.
     */
    protected ConsentUseCaseDataTableRow getSelectedConsentUseCaseRow() {
        List<ConsentUseCaseDataTableRow> selectedRows = consentUseCasePanel.getConsentUseCaseDataTable().getSelectedRowModels(false);
        if (selectedRows.size() == 1) {
            return selectedRows.get(0);
        }
        return null;

    }

    /**
     * Null when no row is selected; the name comes from the row's ConsentUseCase.
     */
    protected String getSelectedConsentUseCaseName() {
        String name = null;
        if (selectedConsenUseCaseRow != null) {
            name = selectedConsenUseCaseRow.getData().getName();
        }
        return name;
    }

    /**
     * Central setter that keeps the stored row, the window title and the Add button in step; null
     * disables Add.
     */
    protected void setSelectedConsenUseCaseRow(ConsentUseCaseDataTableRow selectedRow) {
        this.selectedConsenUseCaseRow = selectedRow;
        setCurrentTitle();
        if (selectedRow == null) {
            buttonAddConsentUseCase.setEnabled(false);
        } else {
            buttonAddConsentUseCase.setEnabled(true);
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // Stored so that later selection changes can rebuild the localized title.
        language = languageEvent;
        // Forwards the event to both panels before the window updates its own texts.
        consentUseCaseHcpPanel.onLanguageChange(language);
        consentUseCasePanel.onLanguageChange(language);
        setCurrentTitle();
        buttonAddConsentUseCase.setText(language.getLanguageProperties().getString("general.add"));
        buttonCloseWindow.setText(language.getLanguageProperties().getString("general.close"));
        // The "1) " and "2) " prefixes number the tabs in the order the user works through them.
        linkTabConsentUseCase.setText("1) " + language.getLanguageProperties().getString("ModuleConsentManagement.use.cases"));
        linkTabHealthCareProvider.setText("2) " + language.getLanguageProperties().getString("ModuleConsentManagement.hcps"));
    }

    /**
     * Builds the base text plus the selected name in parentheses. Example: base "Add" and name
     * "Research" give "Add (Research) ", including the trailing space.
     */
    protected void setCurrentTitle() {
        if (language != null) {
            StringBuilder stringBuilderTitle = new StringBuilder();
            stringBuilderTitle.append(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.cases"));
            // A null or empty name leaves only the base text.
            if (getSelectedConsentUseCaseName() != null && !getSelectedConsentUseCaseName().isEmpty()) {
                stringBuilderTitle.append(" (");
                stringBuilderTitle.append(getSelectedConsentUseCaseName());
                stringBuilderTitle.append(") ");
            }
            setTitle(stringBuilderTitle.toString());
        }
    }

    @Override
    public void open() {
        // Every opening starts on the use case tab, whatever tab was last shown.
        super.open();
        tabItemConsentUseCase.selectTab();
    }

    public ConsentUseCasePanel getConsentUseCasePanel() {
        return consentUseCasePanel;
    }

    public ConsentUseCaseHcpPanel getConsentUseCaseHcpPanel() {
        return consentUseCaseHcpPanel;
    }

    /**
     * Replaces any earlier handler; passing null turns the Add click into a no-op.
     */
    public void setHandlerOnAddConsentUseCase(ActionHandler<PatientConsentClientDto> handlerOnAddConsentUseCase) {
        this.handlerOnAddConsentUseCase = handlerOnAddConsentUseCase;
    }

}
