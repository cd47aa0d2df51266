package com.lanbelor.gwt.module.documentsearch.base.client.gui.consent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources.DocumentViewerResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.intercommunication.client.consentmanagement.MiniConsentManager;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetMiniConsentManagerEvent;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

/**
 * 
 * The {@link ConsentViewer} to view and confirm document consents.
 */
public class ConsentViewer
	extends Composite
	implements LanguageListener
{
	/**
	 * The document viewer ui binder
	 */
	interface DocumentViewerUiBinder 
		extends UiBinder<IsWidget, ConsentViewer> 
	{}
	/**
	 * The presenter.
	 */
	protected DocumentSearchBasePresenter presenter = null;
	/**
	 * The view of this {@link ConsentViewer}
	 */
	private static DocumentViewerUiBinder uiBinder = GWT.create(DocumentViewerUiBinder.class);
	/**
	 * The resources for {@link ConsentViewer}
	 */
	@UiField(provided = true) DocumentViewerResource resources = null;
	/**
	 * The viewer panel
	 */
	@UiField MaterialColumn viewPanel = null;
	/**
	 * The viewer content
	 */
	@UiField MaterialPanel viewContent = null;
	/**
	 * The viewer label
	 */
	@UiField MaterialLabel viewLabel = null;
	/**
	 * The icon for maximize function
	 */
	@UiField MaterialIcon iconMaximize = null;
	/**
	 * The icon to close the document viewer
	 */
	@UiField MaterialIcon iconClose = null;
	/**
	 * The Viewer to show the consents related to the document.
	 */
	private MiniConsentManager miniConsentManager = null;
	/**
	 * Listener which is notified when the viewer is closed
	 */
	private DocumentViewerListener listener = null;
	/**
	 * The current {@link LanguageEvent}
	 */
	private LanguageEvent languageEvent = null;
	
	/**
	 * The default constructor
	 */
	public ConsentViewer()
	{
		// Deferred binding supplies the resource bundle, so the default constructor needs no
		// arguments and styles the same way as the explicit one.
		this((DocumentViewerResource) GWT.create( DocumentViewerResource.class));
	}
	
	/**
	 * The constructor
	 * 
	 * @param resources the resources to access the stylesheets and image resources
	 */
	public ConsentViewer(final DocumentViewerResource resources)
	{
		// Assign the resources
		this.resources = resources;
		// Ensure the injection of the DocumentViewer Style
		this.resources.gss().ensureInjected();
		
		// Initialize the widget and bind all user interface elements
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		/*
		 * Make sure the content panel has an id.
		 */
		viewContent.getElement().setId("viewContent");
		
		/*
		 * Toggle between the normal and the full screen mode.
		 */
		iconMaximize.addClickHandler(new ClickHandler() 
			{
			@Override
			public void onClick(final ClickEvent event) 
			{
				// The icon type is the only record of the current mode. CHECK_BOX_OUTLINE_BLANK
				// means normal size, and any other type is treated as fullscreen, so this toggles
				// to fullscreen.
				if(iconMaximize.getIconType().equals(IconType.CHECK_BOX_OUTLINE_BLANK))
				{
					iconMaximize.setIconType(IconType.FILTER_NONE);
					// The tooltip text comes from the last LanguageEvent received in
					// onLanguageChange.
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.minimize.tooltip"));
					// The normal classes are removed before the fullscreen classes are added, so
					// each element carries only one of the two size classes at a time.
					viewPanel.removeStyleName(resources.gss().viewPanel());
					viewContent.removeStyleName(resources.gss().viewContent());
					viewPanel.addStyleName(resources.gss().viewPanelFullscreen());
					viewContent.addStyleName(resources.gss().viewContentFullscreen());
				}
				else
				{
					// Back to normal size: restore the marker icon the toggle tests for, then swap
					// the style pairs the other way.
					iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
					viewPanel.removeStyleName(resources.gss().viewPanelFullscreen());
					viewContent.removeStyleName(resources.gss().viewContentFullscreen());
					viewPanel.addStyleName(resources.gss().viewPanel());
					viewContent.addStyleName(resources.gss().viewContent());
				}
				
			}
			});
		
		/*
		 * Close the viewer content
		 */
		iconClose.addClickHandler(new ClickHandler() 
			{
			@Override
			public void onClick(ClickEvent event) 
			{
				// Closing always returns the viewer to normal size, so the next time it is shown
				// it does not open maximized.
				iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
				if(languageEvent != null)
				{
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
				}
				viewPanel.removeStyleName(resources.gss().viewPanelFullscreen());
				viewContent.removeStyleName(resources.gss().viewContentFullscreen());
				viewPanel.addStyleName(resources.gss().viewPanel());
				viewContent.addStyleName(resources.gss().viewContent());
				
				// A listener is optional; with none registered, closing only resets the size.
				if(listener != null)
				{
					listener.onViewerClose();
				}
			}
			});
		
		/*
		 * Activate the default css styles
		 */
		viewPanel.addStyleName(resources.gss().viewPanel());
		// These defaults match the normal mode the maximize toggle assumes when the icon shows
		// CHECK_BOX_OUTLINE_BLANK.
		viewContent.addStyleName(resources.gss().viewContent());
		// Set the viewerPanel invisible as default
		viewPanel.setVisible(false);
	}

	/**
	 * Activate the the full screen mode as always active
	 */
	public void fullscreen()
	{
		// Remove the maximize icon
		if(iconMaximize != null)
		{
			// Fullscreen becomes permanent here because the only toggle back is removed. The style
			// swap below still runs if the icon field is null.
			iconMaximize.removeFromParent();
		}
		// Create the maximized view
		viewPanel.removeStyleName(resources.gss().viewPanel());
		viewContent.removeStyleName(resources.gss().viewContent());
		viewPanel.addStyleName(resources.gss().viewPanelFullscreen());
		viewContent.addStyleName(resources.gss().viewContentFullscreen());
	}
		
	/**
	 * Add a {@link DocumentViewerListener}
	 * 
	 * @param listener
	 */
	public void addDocumentViewerListener(final DocumentViewerListener listener)
	{
		// Only one listener is kept, and a later call replaces the earlier one.
		this.listener = listener;
	}
	
	/**
	 * Set the grid style. This enables the different size of the viewer in grid views, 
	 * e.g. grid="s4 l4 xl4"
	 * 
	 * @param grid the grid style
	 */
	public void setGrid(final String grid)
	{
		// The grid string is passed straight to the column, for example "s4 l4 xl4".
		viewPanel.setGrid(grid);
	}
	
	/**
	 * Used to reset the states, clear content
	 */
	public void reset()
	{
		// Nothing to do here
	}
	
	/**
	 * View the document in {@link DocumentTableRow}
	 * @param row the row
	 */
	public void view(DocumentTableRow row)
		throws Exception
	{
		// The row's DTO must be a DocumentClientDto; any other type fails on this cast.
		view((DocumentClientDto)row.getDto());
		
	}
	
	/**
	 * View the {@link DocumentClientDto}
	 * @param selectedDocumentToView the document to view
	 */
	public void view(final DocumentClientDto selectedDocumentToView)
		throws Exception
	{
		/*
		 * MiniConsentManager available?
		 */
		if(miniConsentManager == null)
		{
			// The manager arrives asynchronously, so the document is passed along and shown in the
			// callback. Until the callback sets the field, each call here fires a new request.
			getMiniConsentManager(selectedDocumentToView);
		}
		else
		{
			// Show the document in the current MiniConsentManager
			miniConsentManager.setDocument(selectedDocumentToView);
		}		
	}
	
	/**
	 * Get the {@link MiniConsentManager}
	 * @param selectedDocumentToView the document to view in the {@link MiniConsentManager}
	 */
	private void getMiniConsentManager(final DocumentClientDto selectedDocumentToView)
	{
		// Manage the EventBus
		final EventBus eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
		
		// Fire the miniConsentManager event
		eventBus.fireEvent(
				new GetMiniConsentManagerEvent(null,
						new AsyncCallback<MiniConsentManager>()
						{
							// On failure the field stays null, so the next view call asks for the
							// manager again. The error text replaces whatever content was shown
							// before.
							public void onFailure(Throwable caught)
							{
								GWT.log("", caught);
								viewContent.clear();
								viewContent.add(new MaterialLabel("Error happens getting the MiniConsentManager " + caught.getMessage()));
							}
	
							// The result is cached so that later documents and language changes
							// reuse this one instance.
							public void onSuccess(MiniConsentManager result)
							{
								miniConsentManager = result;
								// Clearing first removes a previous error label before the manager
								// widget is added.
								viewContent.clear();
								viewContent.add(miniConsentManager.asWidget());
								//Show the document in the MiniConsentManager
								miniConsentManager.setDocument(selectedDocumentToView);
							}
						}));	
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) 
	{
		// Take over current language event
		this.languageEvent = languageEvent;
		
		/*
		 * Set translation for the label.
		 */
		viewLabel.setText(languageEvent.getLanguageProperties().getString("document.consent.edit"));
		
		/*
		 * Translate the miniConsentManager
		 */
		if(miniConsentManager != null)
			miniConsentManager.onLanguageChange(languageEvent);
	}
}
