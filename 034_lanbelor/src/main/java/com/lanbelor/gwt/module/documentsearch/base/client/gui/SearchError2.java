/*
 * Shows a search error as an icon and clickable link whose window explains it; one constructor
 * takes a ThrowableWrapper and mirrors SearchError, the other takes a partial XDS query error and
 * shows a fixed message. For a partial error the window lists the location up to its first space,
 * a mapped text for the error code or, failing that, the raw code and its context, and a mapped
 * text for the stack trace.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.PartialErrorResources;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLink;

public class SearchError2 extends Composite
{
	@UiField
	MaterialImage	errorImage;	
	
	@UiField
	MaterialLink errorDescription;
	
	// uibinder
	private static SearchErrorUiBinder uiBinder = GWT.create(SearchErrorUiBinder.class);
	interface SearchErrorUiBinder extends UiBinder<Widget, SearchError2>{}
	
	public SearchError2()
	{

	}
	
	public SearchError2(final ThrowableWrapper throwable)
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
	
	public SearchError2(final XdsQPartialError partialError)
	{
		PartialErrorResources.INSTANCE.gss().ensureInjected();
        initWidget(uiBinder.createAndBindUi(this));
       
        errorImage.setResource(PartialErrorResources.INSTANCE.iconPartialError());
        // The partial error's own fields appear only in the window opened by clicking this text.
        errorDescription.setText("Verbindung zum Fremdsystem fehlgeschlagen.");
		errorDescription.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Unlike the throwable variant, no context is passed to the window.
				SpiritContextWindow window = new SpiritContextWindow(IconType.CANCEL, "general.error", IconType.SENTIMENT_DISSATISFIED, null);
				if(partialError.getLocation() != null && !partialError.getLocation().isEmpty())
				{
					String location=partialError.getLocation();
					// Only the text before the first space is kept, so "host:8080 timeout" shows
					// as "host:8080".
					if(location.indexOf(" ") != -1)
					{
						location = partialError.getLocation().substring(0, location.indexOf(" "));
					}
					window.addHeader("error.context", new String[]{location});
				}
				window.addSubHeader("general.unexpected.error");
				if(partialError.getErrorCode() != null && !partialError.getErrorCode().isEmpty())
				{
					// A null result or one equal to the code itself is taken as no mapping, and
					// the raw code plus any code context is shown instead.
					String error = window.getErrorMappingText(partialError.getErrorCode(),"");
					if(error != null && !error.equals(partialError.getErrorCode()))
					{
						window.addText(error);
					}
					else
					{
						window.addText("Fehler: " + partialError.getErrorCode());
						if(partialError.getCodeContext() != null && !partialError.getCodeContext().isEmpty())
						{
							window.addText("Context:" + partialError.getCodeContext());
						}
					}
				}
				if(partialError.getStacktrace() != null)
				{
					// The stack trace is passed with a null code; only a non-null mapped text is
					// added.
					String error = window.getErrorMappingText(null, partialError.getStacktrace());
					if(error != null)
					{
						window.addText(error);
					}
				}
				window.addButtonClose(null, true, true);
				window.open();
				
			}
		});

	}
    
    

   
}
