/*
 * Shows one partial query error as an icon plus a clickable description that reveals labels for
 * location, code and context. The icon and the description text depend on which of three digit
 * strings the error code contains. The text comes from the language properties once a language
 * event arrives, and from built-in English before that. The constructor registers a source-scoped
 * provide handler, asks for the language, then registers a global change handler; onUnload drops
 * both registrations and onLoad restores them after a detach.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.PartialErrorResources;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;

public class PartialError extends Composite {

	interface PartialErrorUiBinder extends UiBinder<Widget, PartialError> {}

	@UiField MaterialImage errorImage;
	@UiField MaterialLabel errorDescription;
	@UiField MaterialLabel errorDestination;
	@UiField MaterialLabel errorCode;
	@UiField MaterialLabel errorContext;

    /**
     * Set once by initTableRow; translate reads it on every language event.
     */
    private XdsQPartialError error = null;
	/**
	 * Null until the first provide or change event; it decides between the translated and the
	 * English branch of translate.
	 */
	private LanguageEvent language = null;
	private EventBus eventBus = null;
	/**
	 * The handlers are kept so that onLoad can register the same instances again after onUnload.
	 */
	private LanguageProvideEventHandler languageProvideHandler = null;
	private LanguageChangeEventHandler languageChangeHandler = null;
	private HandlerRegistration languageProvideRegistration = null;
	private HandlerRegistration languageChangeRegistration = null;
	private static PartialErrorUiBinder uiBinder = GWT
	        .create(PartialErrorUiBinder.class);

	/**
	 * Binds no UI and leaves eventBus null, so onLoad registers nothing for an instance built this
	 * way.
	 */
	public PartialError(){
	}

	public PartialError(XdsQPartialError xdsQPartialError)
	{
	    PartialErrorResources.INSTANCE.gss().ensureInjected();
	    // Binding must come before initTableRow, which writes to the @UiField widgets that stay
	    // null until then.
	    initWidget(uiBinder.createAndBindUi(this));
	    initTableRow(xdsQPartialError);

        eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
        
        // Scoped to this widget as source, so it only receives provide events addressed to it; it
        // is registered before the request below so that an immediate reply is not missed.
        languageProvideRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, languageProvideHandler = new LanguageProvideEventHandler()
        {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                language = event;
                translate();
            }
        }
        );
        
        eventBus.fireEvent(new LanguageRequestEvent(this));

        // Not scoped: every language change on the bus reaches this widget while it is registered.
        languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler = new LanguageChangeEventHandler()
        {
            @Override
            public void onLanguageChange(LanguageChangeEvent event)
            {
                language = event;
                translate();
            }
        });

        // Toggles the error details on click
        errorDescription.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Each label flips on its own; because initTableRow hides all three, they show and
                // hide together.
                errorDestination.setVisible(!errorDestination.isVisible());
                errorCode.setVisible(!errorCode.isVisible());
                errorContext.setVisible(!errorContext.isVisible());
            }
        });
	}

    @Override
    protected void onLoad()
    {
        super.onLoad();
        // Both registrations exist right after construction, so the first attach skips this; only
        // after onUnload has nulled them does a re-attach register again and request the language
        // again.
        if (eventBus != null && languageProvideRegistration == null && languageChangeRegistration == null)
        {
            languageProvideRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, languageProvideHandler);
            eventBus.fireEvent(new LanguageRequestEvent(this));
            languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);
        }
    }

    @Override
    protected void onUnload()
    {
        if (languageProvideRegistration != null)
        {
            languageProvideRegistration.removeHandler();
            // Nulling marks the handler as removed for the check in onLoad.
            languageProvideRegistration = null;
        }
        if (languageChangeRegistration != null)
        {
            languageChangeRegistration.removeHandler();
            languageChangeRegistration = null;
        }
        super.onUnload();
    }

    private void initTableRow(XdsQPartialError xdsQPartialError)
    {
        this.error = xdsQPartialError;
        createErrorIcon(error);
        errorDestination.setVisible(false);
        errorCode.setVisible(false);
        errorContext.setVisible(false);

        // A null value from the error becomes the text "null" through string concatenation.
        errorDestination.setText("location: " + error.getLocation());
        errorCode.setText("code: " + error.getErrorCode());
        errorContext.setText("context: " + error.getCodeContext());
    }

    private void createErrorIcon(XdsQPartialError error)
    {
        String code = error.getErrorCode();

        // Matching is by substring, so any code containing one of these digit strings anywhere
        // selects the access icon; a null code gets the generic icon.
        if(code != null && (code.contains("4700") || code.contains("4701") || code.contains("4703")))
        {
            errorImage.setResource(PartialErrorResources.INSTANCE.iconPartialErrorAccess());
        }
        else
        {
            errorImage.setResource(PartialErrorResources.INSTANCE.iconPartialError());
        }
    }

    private void translate()
    {
        if (language != null)
        {
            if(error.getErrorCode() != null)
            {
                // The first matching check wins: a code containing both 4701 and 4703 takes the
                // 4701 text.
                if(error.getErrorCode().contains("4700"))
                {
                    errorDescription.setText(language.getLanguageProperties().getString("general.access.denied"));
                }
                else if(error.getErrorCode().contains("4701"))
                {
                    errorDescription.setText(language.getLanguageProperties().getString("general.consent.not.given"));
                }
                else if(error.getErrorCode().contains("4703"))
                {
                    errorDescription.setText(language.getLanguageProperties().getString("general.consent.insufficient.rights"));
                }
                else
                {
                    errorDescription.setText(language.getLanguageProperties().getString("XDSUnavailableCommunity"));
                }
            }
            else
            {
                errorDescription.setText(language.getLanguageProperties().getString("XDSUnavailableCommunity"));
            }
        }
        else
        {
            // With no language yet, the same code checks pick fixed English texts, and a null code
            // falls back to the connection-failure text.
            if(error.getErrorCode() != null)
            {
                if(error.getErrorCode().contains("4700"))
                {
                    errorDescription.setText("Access denied!");
                }
                else if(error.getErrorCode().contains("4701"))
                {
                    errorDescription.setText("No consent given!");
                }
                else if(error.getErrorCode().contains("4703"))
                {
                    errorDescription.setText("Consent insufficient rights!");
                }
                else
                {
                    errorDescription.setText("Connection to the remote System failed");
                }
            }
            else
            {
                errorDescription.setText("Connection to the remote System failed");
            }
        }
    }
}
