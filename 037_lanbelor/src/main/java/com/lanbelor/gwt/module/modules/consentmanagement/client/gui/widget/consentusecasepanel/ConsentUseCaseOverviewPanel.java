/*
 * Builds a collapsible GWT panel that shows one ConsentPanel per patient consent, each wrapped in
 * a full-width column inside the content row. The constructor binds the UiBinder template. When
 * the settings allow adding, it also swaps a placeholder for an add button that forwards clicks to
 * a ClickHandler set from outside. Each new ConsentPanel receives the handler values current when
 * addConsentPanel runs, so the handler setters need to be called first. The consentPanels list and
 * the content row are kept in step, so the "no use cases" label, language updates and enabled
 * state reach every displayed panel.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.List;

public class ConsentUseCaseOverviewPanel extends Composite implements LanguageListener {
    /**
     * Created once through deferred binding and shared by every instance.
     */
    private static ConsentUseCaseOverviewPanelUiBinder uiBinder = GWT.create(ConsentUseCaseOverviewPanelUiBinder.class);

    /*
     * Fields
     */
    // Language
    protected LanguageEvent language;

    // Data
    protected List<ConsentPanel> consentPanels = new ArrayList<ConsentPanel>(0);

    // Handler
    protected ActionHandler<ConsentPanel> handlerOpenAddHcpWindow;
    protected ActionHandler<ConsentUseCase> handlerOpenConsentUseCaseDescriptionWindow;
    protected ActionHandler<ConsentPanel> handlerRemoveConsentPanel;
    protected ActionHandler<ConsentPanel> handlerOpenEditConsentCustomUseCaseWindow;

    protected ActionHandler<ConsentUseCaseDataTableRow> handlerOnAddConsentUseCase;
    protected ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> handlerOnCheckCustomUseCaseName;
    /**
     * Read at click time rather than at construction, so it can be set or replaced after the
     * button exists.
     */
    protected ClickHandler clickHandlerAddConsentUseCase;

    // Data
    protected String textHeader = "ModuleConsentManagement.use.cases";

    @UiField
    protected MaterialPanel panelRoot;

    // Main Widgets
    @UiField
    protected MaterialCollapsible collapsible;

    @UiField
    protected MaterialPanel placeHolderButtonAddConsentUseCase;
    /**
     * Stays null when the settings disallow adding; each later use checks for null.
     */
    protected SpiritMaterialIconButton buttonAddConsentUseCase;

    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeader;
    @UiField
    protected MaterialCollapsibleBody collapsibleBody;

    @UiField
    protected MaterialLabel labelLoading;
    @UiField
    protected MaterialLabel labelNoConsentUseCases;

    @UiField
    protected MaterialRow content;

    protected ConsentUseCasePanelSettings consentUseCasePanelSettings;

    /*
     * Interface
     */
    interface ConsentUseCaseOverviewPanelUiBinder extends UiBinder<Widget, ConsentUseCaseOverviewPanel> {
    }

    /*
     * Constructor
     */
    public ConsentUseCaseOverviewPanel() {
        // Falls back to default settings, so whether the add button appears depends on their
        // isAllowConsentUseCaseAdd value.
        this(new ConsentUseCasePanelSettings());
    }

    public ConsentUseCaseOverviewPanel(ConsentUseCasePanelSettings consentUseCasePanelSettings) {
        // Must come first: binding fills the @UiField fields that the rest of the constructor
        // uses.
        initWidget(uiBinder.createAndBindUi(this));

        // Init settings
        this.consentUseCasePanelSettings = consentUseCasePanelSettings;

        // Ensure gwt material design

        content.setMarginBottom(0D);

        if (this.consentUseCasePanelSettings.isAllowConsentUseCaseAdd()) {
            // Put the add button where the placeholder sits
            buttonAddConsentUseCase = new SpiritMaterialIconButton(IconType.ADD);
            // The cast requires the placeholder's parent in the template to be a MaterialWidget.
            MaterialWidget parent = (MaterialWidget) placeHolderButtonAddConsentUseCase.getParent();
            // Inserting at the placeholder's current index puts the button exactly where the
            // placeholder sits in the layout.
            parent.insert(buttonAddConsentUseCase, parent.getWidgetIndex(placeHolderButtonAddConsentUseCase));
            buttonAddConsentUseCase.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // With no handler set, a click does nothing.
                    if (clickHandlerAddConsentUseCase != null) {
                        clickHandlerAddConsentUseCase.onClick(event);
                    }
                }
            });
        }

        // Runs whether or not the button was added, so the placeholder never stays visible.
        placeHolderButtonAddConsentUseCase.removeFromParent();

    }

    /*
     * Methods
     */
    public void addConsentPanel(final PatientConsentClientDto patientConsent) {
        // Spans all 12 grid units at the small, medium and large breakpoints, giving each consent
        // panel a full row.
        MaterialColumn column = new MaterialColumn(12, 12, 12);
        column.setPadding(0D);

        ConsentPanel consentPanel = new ConsentPanel(patientConsent, consentUseCasePanelSettings);

        // Handlers are copied now; setting a handler on this panel later does not reach panels
        // already added.
        consentPanel.setHandlerOpenAddHcpWindow(handlerOpenAddHcpWindow);
        consentPanel.setHandlerRemoveConsentPanel(handlerRemoveConsentPanel);
        consentPanel.setHandlerOpenEditConsentCustomUseCaseWindow(handlerOpenEditConsentCustomUseCaseWindow);

        // The list and the row must stay in step: removeConsentPanel finds the wrapping column
        // through the panel's parent.
        consentPanels.add(consentPanel);
        column.add(consentPanel);
        content.add(column);

        // The list always holds at least the panel just added, so the empty label is hidden after
        // every add.
        if (!consentPanels.isEmpty()) {
            showNoConsentUseCasesLabel(false);
        }
    }

    public void removeConsentPanel(ConsentPanel consentPanel) {
        // Panels not created by this overview are ignored, leaving the row and the label
        // untouched.
        if (consentPanels.contains(consentPanel)) {
            consentPanels.remove(consentPanel);

            // Removes the wrapping column, not just the panel, so no empty column is left behind.
            content.remove(consentPanel.getParent());

            if (consentPanels.isEmpty()) {
                showNoConsentUseCasesLabel(true);
            }
        }
    }

    public void clearData() {
        // Clears both the row and the list so they stay in step, then shows the empty label even
        // if nothing was shown before.
        content.clear();
        consentPanels.clear();
        showNoConsentUseCasesLabel(true);
    }

    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            labelLoading.getElement().getStyle().clearDisplay();
            // Hiding the empty label while loading is one-way: passing false later does not show
            // it again. Only clearData or removing the last panel brings it back.
            showNoConsentUseCasesLabel(false);
        } else {
            labelLoading.getElement().getStyle().setDisplay(Style.Display.NONE);
        }
    }

    protected void showNoConsentUseCasesLabel(boolean showNoConsentUseCasesLabel) {
        // clearDisplay drops the inline style, letting the stylesheet's display value apply
        // instead of forcing one.
        if (showNoConsentUseCasesLabel) {
            labelNoConsentUseCases.getElement().getStyle().clearDisplay();
        } else {
            labelNoConsentUseCases.getElement().getStyle().setDisplay(Style.Display.NONE);
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // Stored so the current language is kept on the widget; addConsentPanel does not hand it
        // to new panels.
        this.language = languageEvent;

        // Labels
        labelNoConsentUseCases
                .setText(language.getLanguageProperties().getString("ModuleConsentManagement.no.use.cases.selected"));

        // Panel header
        collapsibleHeader.setText(language.getLanguageProperties().getString(textHeader));

        // Loading label
        labelLoading.setText(language.getLanguageProperties().getString("general.loading"));

        // The button exists only when adding was allowed at construction.
        if (buttonAddConsentUseCase != null) {
            buttonAddConsentUseCase
                    .setText(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.cases"));
            buttonAddConsentUseCase
                    .setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.cases"));
        }

        // Only panels present at this moment receive the new language.
        for (ConsentPanel currentConsentPanel : consentPanels) {
            currentConsentPanel.onLanguageChange(language);
        }
    }

    public void setEnabled(boolean enabled) {
        if (buttonAddConsentUseCase != null) {
            buttonAddConsentUseCase.setEnabled(enabled);
        }

        // Like the language update, this only reaches panels already added; panels added later
        // keep their own initial state.
        if (consentPanels != null && !consentPanels.isEmpty()) {
            for (ConsentPanel currentConsentPanel : consentPanels) {
                currentConsentPanel.setEnabled(enabled);
            }
        }
    }

    /*
     * Getter & Setter
     */
    public Panel getCollapsible() {
        // Exposes the collapsible so callers can adjust it, for example open or style it.
        return collapsible;
    }

    public String getTextHeader() {
        return textHeader;
    }

    /**
     * The key is resolved only in onLanguageChange, so a new header shows after the next language
     * change.
     */
    public void setTextHeader(String textHeader) {
        this.textHeader = textHeader;
    }

    public List<ConsentPanel> getConsentPanels() {
        // Returns the live list; adding or removing through it bypasses the content row and the
        // empty label.
        return consentPanels;
    }

    public void setHandlerOpenAddHcpWindow(ActionHandler<ConsentPanel> handlerOpenAddHcpWindow) {
        this.handlerOpenAddHcpWindow = handlerOpenAddHcpWindow;
    }

    public void setHandlerOpenConsentUseCaseDescriptionWindow(
            ActionHandler<ConsentUseCase> handlerOpenConsentUseCaseDescriptionWindow) {
        this.handlerOpenConsentUseCaseDescriptionWindow = handlerOpenConsentUseCaseDescriptionWindow;
    }

    public void setHandlerRemoveConsentPanel(ActionHandler<ConsentPanel> handlerRemoveConsentPanel) {
        this.handlerRemoveConsentPanel = handlerRemoveConsentPanel;
    }

    public void setHandlerOpenEditConsentCustomUseCaseWindow(
            ActionHandler<ConsentPanel> handlerOpenEditConsentCustomUseCaseWindow) {
        this.handlerOpenEditConsentCustomUseCaseWindow = handlerOpenEditConsentCustomUseCaseWindow;
    }

    public void setHandlerOnAddConsentUseCase(ActionHandler<ConsentUseCaseDataTableRow> handlerOnAddConsentUseCase) {
        this.handlerOnAddConsentUseCase = handlerOnAddConsentUseCase;
    }

    public void setClickHandlerAddConsentUseCase(ClickHandler clickHandlerAddConsentUseCase) {
        this.clickHandlerAddConsentUseCase = clickHandlerAddConsentUseCase;
    }

    /**
     * Stored here so other code can fetch the name-check handler from this panel.
     */
    public ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> getHandlerOnCheckCustomUseCaseName() {
        return handlerOnCheckCustomUseCaseName;
    }

    public void setHandlerOnCheckCustomUseCaseName(
            ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> handlerOnCheckCustomUseCaseName) {
        this.handlerOnCheckCustomUseCaseName = handlerOnCheckCustomUseCaseName;
    }

}
