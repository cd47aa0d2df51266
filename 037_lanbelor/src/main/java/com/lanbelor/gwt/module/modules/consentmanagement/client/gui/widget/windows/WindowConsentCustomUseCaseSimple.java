/*
 * A footer window that hosts a ConsentCustomUseCasePanel together with Apply and Close buttons.
 * The constructor injects the shared GSS stylesheet, styles the window and its body, adds both
 * buttons to the footer, and then adds the panel to the body. Apply calls saveChanges on the panel
 * and Close closes the window. onLanguageChange keeps the event, passes it to the panel and
 * relabels the title and both buttons. Until that first call, the buttons show their English
 * defaults and the title is unset.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel.ConsentCustomUseCasePanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;

import gwt.material.design.client.ui.MaterialButton;

public class WindowConsentCustomUseCaseSimple extends SpiritMaterialWindowWithFooter implements LanguageListener
{	
	/**
	 * One bundle is created for the class and shared by every window instance.
	 */
	protected static ResourcesConsentWindow resources = GWT.create(ResourcesConsentWindow.class);

	protected LanguageEvent language = null;

	protected ConsentCustomUseCasePanel consentCustomUseCasePanel;

	protected MaterialButton buttonCloseWindow;
	protected MaterialButton buttonSave;
	
	protected ActionHandler<PatientConsentClientDto> handlerOnAddConsentUseCase = null;

	public WindowConsentCustomUseCaseSimple()
	{
		super();

		setPermanentlyAttached(true);

		
		// Injects the stylesheet before its class names are applied on the next lines.
		resources.gss().ensureInjected();

		this.addStyleName(resources.gss().windowConsentUseCase());
		getBody().addStyleName(resources.gss().windowConsentUseCaseBody());

		// Placeholder label, replaced by the general.apply text on each language change.
		buttonSave = new MaterialButton("Apply");
		buttonSave.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The field is read at click time, so it does not matter that the panel is created
				// later in this constructor.
				consentCustomUseCasePanel.saveChanges();
			}
		});
		getFooter().add(buttonSave);

		buttonCloseWindow = new MaterialButton("Close");
		buttonCloseWindow.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				close();
			}
		});
		getFooter().add(buttonCloseWindow);

		// The panel is created last and becomes the window body's content.
		consentCustomUseCasePanel = new ConsentCustomUseCasePanel();
		getBody().add(consentCustomUseCasePanel);
	}

	public void resetWidgets()
	{
		
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) 
	{
		// Expects a non-null event: it is passed to the panel and then dereferenced for all three
		// label lookups.
		language = languageEvent;
		

		consentCustomUseCasePanel.onLanguageChange(language);
		
		setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.custom.use.cases"));
		buttonSave.setText(language.getLanguageProperties().getString("general.apply"));
		buttonCloseWindow.setText(language.getLanguageProperties().getString("general.close"));
	}

	public ConsentCustomUseCasePanel getConsentCustomUseCasePanel() 
	{
		return consentCustomUseCasePanel;
	}
	
	public void setHandlerOnAddConsentUseCase(ActionHandler<PatientConsentClientDto> handlerOnAddConsentUseCase)
	{
		this.handlerOnAddConsentUseCase = handlerOnAddConsentUseCase;
	}

	protected void addConsentUseCase() 
	{
		
	}
	
	@Override
	public void open()
	{
		super.open();
	}
	
	/**
	 * Moves focus into the panel.
	 */
	protected void focusWindow()
	{
		consentCustomUseCasePanel.focusPanel();
	}
}
