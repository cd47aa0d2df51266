/*
 * A confirmation window that adds a print button to the inherited yes/no footer. initButtons
 * builds that button after the inherited ones. A click is forwarded to a handler that callers set
 * through setClickHandlerButtonPrint. Escape pressed on the button closes the window. The button's
 * text comes from the language properties under general.print on each language change, so it stays
 * empty until an event with a non-null language arrives.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;

import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;

public class WindowConfirmationConsentUseCase extends SpiritMaterialWindowConfirmation
{
	/**
	 * Language key looked up for the print button's label.
	 */
	public static final String LANGUAGE_KEY_DEFAULT_PRINT = "general.print";
	
	protected MaterialButton buttonPrint;
	/**
	 * The handler is read when a click happens, so setting it after construction still takes
	 * effect.
	 */
	protected ClickHandler clickHandlerButtonPrint = null;
	
	public WindowConfirmationConsentUseCase(String languageKeyTitle, String languageKeyDescription, String languageKeyYes, String languageKeyNo)
	{
		super(languageKeyTitle, languageKeyDescription, languageKeyYes, languageKeyNo);
	}
	
	@Override
	protected void initButtons()
	{
		// The inherited buttons are set up first, and the print button is added to the footer
		// after them.
		super.initButtons();
		
		buttonPrint = new MaterialButton();
		buttonPrint.setWaves(WavesType.LIGHT);

		buttonPrint.addClickHandler(new ClickHandler() 
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				// With no handler set, clicking print does nothing.
				if(clickHandlerButtonPrint != null)
				{
					clickHandlerButtonPrint.onClick(event);
				}
			}
		});
		
		buttonPrint.addKeyDownHandler(new KeyDownHandler()
		{
			@Override
			public void onKeyDown(KeyDownEvent event) 
			{
				if(event != null)
				{
				    // Only Escape is handled, and only while the print button has keyboard focus;
				    // it closes the window.
				    if(event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE)
				    {
				        close();
				    }
				}
			}
		});
		
		footer.add(buttonPrint);
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// The superclass handles this event and sets the inherited language field that is checked
		// below.
		super.onLanguageChange(languageEvent);
		
		// When the inherited language is null, the print button keeps its previous text.
		if(language != null)
		{
			buttonPrint.setText(language.getLanguageProperties().getString(LANGUAGE_KEY_DEFAULT_PRINT));
		}
	}
	
	public ClickHandler getClickHandlerButtonPrint() 
	{
		return clickHandlerButtonPrint;
	}
	
	public void setClickHandlerButtonPrint(ClickHandler clickHandlerButtonPrint) 
	{
		this.clickHandlerButtonPrint = clickHandlerButtonPrint;
	}
}
