/*
 * Shows a failed search as an error icon plus the title of a ThrowableWrapper; clicking the title
 * opens a SpiritContextWindow with the error context, the detail as header when present, a generic
 * subheader, the stack trace and a close button.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.PartialErrorResources;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;

public class SearchError extends Composite
{
	@UiField
	MaterialImage	errorImage;	
	
	@UiField
	MaterialLabel	errorDescription;
	
	// uibinder
	private static SearchErrorUiBinder uiBinder = GWT.create(SearchErrorUiBinder.class);
	interface SearchErrorUiBinder extends UiBinder<Widget, SearchError>{}
	
	/**
	 * Leaves the composite without a bound widget.
	 */
	public SearchError()
	{

	}
	
	public SearchError(final ThrowableWrapper throwable)
	{
		// Styles are injected before binding so the template's class names apply.
		PartialErrorResources.INSTANCE.gss().ensureInjected();
        initWidget(uiBinder.createAndBindUi(this));
       
        errorImage.setResource(PartialErrorResources.INSTANCE.iconPartialError());
        errorDescription.setText(throwable.getTitle());
		errorDescription.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// A fresh window is built on every click from the throwable captured by the
				// constructor.
				SpiritContextWindow window = new SpiritContextWindow(IconType.CANCEL, "general.error", IconType.SENTIMENT_DISSATISFIED, null, throwable.getContext());
				if(throwable.getDetail() != null)
				{
					window.addHeader("error.context", new String[]{throwable.getDetail()});
				}
				window.addSubHeader("general.unexpected.error");
				window.addStacktrace(throwable);
				window.addButtonClose(null, true, true);
				window.open();
				
			}
		});

	}
    
    

   
}
