/*
 * Builds one table row widget for a consent use case from a UiBinder template. The row shows the
 * use case's name, an optional logo, and a button that opens the use case description. The
 * constructor injects styles and binds the template, then fills the logo and name. It hides the
 * button for custom use cases; for all others it wires the button's click to the description
 * handler, which is read at click time so it can be set after construction. Language changes
 * relabel the button. Enabling or disabling switches the button's state and visibility, and a
 * custom use case's button stays hidden.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.resources.ResourcesConsentUseCaseDataTableRow;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

public class ConsentUseCaseDataTableRow extends Composite implements HasClickHandlers, HasEnabled, LanguageListener {

    /*--- Static members ---*/

    private static ConsentUseCaseDataTableRowUiBinder uiBinder = (ConsentUseCaseDataTableRowUiBinder)GWT.create(ConsentUseCaseDataTableRowUiBinder.class);

    /**
     * Shared by every row; ensureInjected is called per row, and GWT injects the stylesheet only
     * once.
     */
    protected static ResourcesConsentUseCaseDataTableRow resources = (ResourcesConsentUseCaseDataTableRow)GWT.create(ResourcesConsentUseCaseDataTableRow.class);

    /*--- Variables ---*/

    protected ActionHandler<ConsentUseCase> handlerOnOpenConsentUseCaseDescription;

    /**
     * Starts true, so a new row's button is active until setEnabled(false) is called.
     */
    protected boolean enabled = true;

    /**
     * The use case passed to the description handler; the no-argument constructor leaves it null.
     */
    protected ConsentUseCase data;

    /*--- UI Variables ---*/

    @UiField
    MaterialPanel panelLogo;

    /**
     * Not bound by the template: it is created only when the logo is requested and stays null
     * otherwise.
     */
    MaterialImage imageLogo;

    @UiField
    MaterialLabel labelConsentUseCaseName;

    @UiField
    SpiritMaterialIconButton buttonOpenConsentUseCaseDescription;

    protected MaterialLabel labelNoDataFound;

    /*--- Private variables ---*/

    private LanguageEvent language;

    /*--- Constructors ---*/

    public ConsentUseCaseDataTableRow() {
        //Nothing to do
    }

    /**
     * The no-argument constructor binds no template, so only this constructor gives a row with
     * widgets.
     */
    public ConsentUseCaseDataTableRow(ConsentUseCase data, LanguageEvent language, boolean showConsenUseCaseLogo) {
        this.language = language;

        resources.gss().ensureInjected();

        // Fills the @UiField widgets; every step below uses panelLogo, the label or the button, so
        // they must follow this call.
        initWidget(uiBinder.createAndBindUi(this));

        this.data = data;

        if(showConsenUseCaseLogo) {
            imageLogo = new MaterialImage();
            imageLogo.addStyleName(resources.gss().consentUseCaseLogo());

            // Falls back to the bundled icon when the use case has no logo, no URI or an empty
            // URI, e.g. a logo whose URI is "" shows the icon.
            if(data.getLogo() != null && data.getLogo().getUri() != null && !data.getLogo().getUri().isEmpty())
                imageLogo.setUrl(data.getLogo().getUri());
            else
                imageLogo.setUrl(resources.images().iconLogo().getSafeUri().asString());

            panelLogo.add(imageLogo);

            panelLogo.addStyleName(resources.gss().consentUseCasePanelLogo());
        }

        labelConsentUseCaseName.setText(data.getName());

        // Custom use cases get no click handler, so their button does nothing even if setEnabled
        // later clears its display.
        if(data != null && data.isCustom())
            buttonOpenConsentUseCaseDescription.getElement().getStyle().setDisplay(Style.Display.NONE);
        else
            buttonOpenConsentUseCaseDescription.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Keeps the button click from bubbling to the row's own click handlers, so
                    // opening the description is not also a row click.
                    event.stopPropagation();

                    // Read at click time; with no handler set, the click does nothing.
                    if(handlerOnOpenConsentUseCaseDescription != null)
                        handlerOnOpenConsentUseCaseDescription.onAction(data);
                }
            });

        //Set the default language selected
        onLanguageChange(this.language);
    }

    /*--- Public methods ---*/

    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        // Registered on the row's root element, so a click anywhere in the row fires it, except on
        // the description button.
        return addDomHandler(handler, ClickEvent.getType());
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        this.language = languageEvent;

        // One language key supplies both the tooltip and the button text.
        buttonOpenConsentUseCaseDescription.setTooltip(this.language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.use.case.description"));
        buttonOpenConsentUseCaseDescription.setText(this.language.getLanguageProperties().getString("ModuleConsentManagement.tooltip.use.case.description"));
    }

    /*--- Getter methods ---*/

    public ConsentUseCase getData() {
        return data;
    }

    public ActionHandler<ConsentUseCase> getHandlerOnOpenConsentUseCaseDescription() {
        return handlerOnOpenConsentUseCaseDescription;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /*--- Setter methods ---*/

    public void setHandlerOnOpenConsentUseCaseDescription(ActionHandler<ConsentUseCase> handlerOnOpenConsentUseCaseDescription) {
        this.handlerOnOpenConsentUseCaseDescription = handlerOnOpenConsentUseCaseDescription;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // Null when the row was built with the no-argument constructor, since no template was
        // bound.
        if(buttonOpenConsentUseCaseDescription != null) {
            buttonOpenConsentUseCaseDescription.setEnabled(enabled);

            // Enabling shows the button again unless the use case is custom, and always shows it
            // when there is no data; disabling always hides it.
            if(enabled) {
                if(data != null) {
                    if(!data.isCustom())
                        buttonOpenConsentUseCaseDescription.getElement().getStyle().clearDisplay();
                }
                else
                    buttonOpenConsentUseCaseDescription.getElement().getStyle().clearDisplay();
            }

            else
                buttonOpenConsentUseCaseDescription.getElement().getStyle().setDisplay(Style.Display.NONE);
        }
    }

    /*--- UiBinder interface ---*/

    interface ConsentUseCaseDataTableRowUiBinder extends UiBinder<Widget, ConsentUseCaseDataTableRow> {}
}
