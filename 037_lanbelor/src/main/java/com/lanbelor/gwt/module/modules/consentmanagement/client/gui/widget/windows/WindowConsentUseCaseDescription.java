/*
 * Builds a window with a footer whose body holds two full-width rows: a logo row whose image is
 * attached only once a URL is supplied, and a text row with a description label. Callers fill it
 * through setDescription and setImageConsentUseCaseLogo, while onLanguageChange replaces the
 * English default caption of the close button with the "general.close" text of the current
 * language. The close button closes the window when clicked and takes focus from focusWindow.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;
import com.lanbelor.gwt.text.UtilEscapeText;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;

/**
 * Window containing image and text to describe consent use cases.
 *
 */
public class WindowConsentUseCaseDescription extends SpiritMaterialWindowWithFooter implements LanguageListener
{
	/**
	 * Resources (mainly CSS).
	 */
	protected static ResourcesConsentWindow resources = (ResourcesConsentWindow)GWT.create(ResourcesConsentWindow.class);
	
	// language data
	protected LanguageEvent language = null;
	
	/**
	 * Created in the constructor but left detached; setImageConsentUseCaseLogo attaches it to
	 * columnConsentUseCaseLogo when given a URL and detaches it again on null.
	 */
	protected MaterialImage imageConsentUseCaseLogo = null;
	protected MaterialColumn columnConsentUseCaseLogo = null;
	protected MaterialLabel labelConsentUseCaseDescription = null;
	protected MaterialColumn columnConsentUseCaseDescription = null;
	protected MaterialButton buttonClose;
	
	/**
	 * Constructor.
	 */
	public WindowConsentUseCaseDescription()
	{
		this.addStyleName(resources.gss().windowConsentUseCaseDescription());		
		this.getBody().addStyleName(resources.gss().windowConsentUseCaseDescriptionContentBody());
		
		// image
		MaterialRow rowConsentUseCaseLogo = new MaterialRow();
		// The arguments 12, 12, 12 make the column span the whole 12-unit grid row at small,
		// medium and large widths.
		columnConsentUseCaseLogo = new MaterialColumn(12, 12, 12);
		imageConsentUseCaseLogo = new MaterialImage();
		
		// content
		this.getBody().add(rowConsentUseCaseLogo);
		rowConsentUseCaseLogo.add(columnConsentUseCaseLogo);
		
		// style
		columnConsentUseCaseLogo.addStyleName(resources.gss().windowConsentUseCaseDescriptionPanelLogo());
		imageConsentUseCaseLogo.addStyleName(resources.gss().windowConsentUseCaseDescriptionLogo());

		// text
		labelConsentUseCaseDescription = new MaterialLabel();
		MaterialRow rowConsentUseCaseDescription = new MaterialRow();
		columnConsentUseCaseDescription = new MaterialColumn(12, 12, 12);
		
		// content
		this.getBody().add(rowConsentUseCaseDescription);
		rowConsentUseCaseDescription.add(columnConsentUseCaseDescription);
		columnConsentUseCaseDescription.add(labelConsentUseCaseDescription);
		
		// button close
		buttonClose = new MaterialButton("Close");
		if (language != null)
		{
			buttonClose.setText(language.getLanguageProperties().getString("general.close"));
		}
		buttonClose.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent arg0) 
			{
				close();
			}
		});
		this.getFooter().add(buttonClose);
	}
	
	/**
	 * Get image for consent use case.
	 */
	public MaterialImage getImageConsentUseCaseLogo() 
	{
		return imageConsentUseCaseLogo;
	}
	
	/**
	 * Get label for consent use case description.
	 */
	public MaterialLabel getLabelConsentUseCaseDescription() 
	{
		return labelConsentUseCaseDescription;
	}
	
	/**
	 * Set description.
	 */
	public void setDescription(String description)
	{
		// The description goes through UtilEscapeText.escapeHtmlWithAllowedEntities, and the
		// result is written as the label's inner HTML rather than set as plain label text.
		labelConsentUseCaseDescription.getElement().setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(description));
	}
	
	/**
	 * Set logo image for consent use case.
	 */
	public void setImageConsentUseCaseLogo(String url)
	{
		if (url != null)
		{
			imageConsentUseCaseLogo.setUrl(url);
			
			// The parent check keeps repeated calls with a URL from adding the image to the column
			// a second time, while the first URL after a null call reattaches it.
			if (imageConsentUseCaseLogo.getParent() == null)
			{
				columnConsentUseCaseLogo.add(imageConsentUseCaseLogo);
			}
		} else
		{
			// A null URL both detaches the image and blanks its URL, so the logo row stays in the
			// body but shows nothing.
			columnConsentUseCaseLogo.remove(imageConsentUseCaseLogo);
			imageConsentUseCaseLogo.setUrl("");
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) 
	{
		// The event is stored even when null; in that case the button keeps whatever caption it
		// already had.
		language = languageEvent;
		
		if (language != null)
		{
			buttonClose.setText(language.getLanguageProperties().getString("general.close"));
		}
	}
	
	/**
	 * Focus window.
	 */
	protected void focusWindow()
	{
		// Focus goes to the close button that the constructor added to the footer.
		buttonClose.setFocus(true);
	}
}
