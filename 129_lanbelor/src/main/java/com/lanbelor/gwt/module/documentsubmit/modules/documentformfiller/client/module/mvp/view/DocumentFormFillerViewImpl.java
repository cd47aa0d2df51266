/*
 * Shows a form inside an embedded frame. The constructor injects the stylesheet and binds the
 * UiBinder template, which creates the frame. After that, the presenter drives the frame through
 * display, which loads a form URL, and reset, which blanks it. The presenter reference is held in
 * a field set by setPresenter and returned by getPresenter. Language events are stored as they
 * arrive.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.resources.ResourcesDocumentFormFillerView;

import gwt.material.design.client.ui.html.Div;

public class DocumentFormFillerViewImpl extends Composite implements DocumentFormFillerView
{
	// Instance Properties ---------------------------------------------
	
	// Presenter.
	protected DocumentFormFillerPresenter presenter = null;

	// UI.
	private static DocumentFormFillerViewImplUiBinder uiBinder = GWT.create(DocumentFormFillerViewImplUiBinder.class);
	
	@UiField
	ResourcesDocumentFormFillerView resources = null;
	@UiField
	Div root = null;
	@UiField
	Frame iFrameFormFiller = null;
	
	private LanguageEvent languageEvent = null;
	
	interface DocumentFormFillerViewImplUiBinder extends UiBinder< IsWidget, DocumentFormFillerViewImpl>
	{
	}
	
	// Initialization Methods ------------------------------------------
	
	/**
	 * Public Constructor.
	 */
	public DocumentFormFillerViewImpl()
	{
		// The no-argument path creates the resource bundle through deferred binding; the other
		// constructor lets a caller supply its own bundle.
		this( GWT.< ResourcesDocumentFormFillerView >create( ResourcesDocumentFormFillerView.class ) );
	}
	
	public DocumentFormFillerViewImpl( final ResourcesDocumentFormFillerView $resources )
	{
		resources = $resources;
		// The stylesheet is injected before the template is bound, so its rules are already in the
		// page when the bound widgets are built.
		resources.gss().ensureInjected();
		
		// Binding assigns the @UiField members, including iFrameFormFiller, so reset and display
		// can only be used after construction finishes.
		initWidget( ( ( IsWidget )uiBinder.createAndBindUi( this ) ).asWidget() );
	}
	
	// Getters/Setters -------------------------------------------------
	
	@Override
	public void setPresenter( final DocumentFormFillerPresenter $presenter )
	{
		presenter = $presenter;
	}
	
	@Override
	public DocumentFormFillerPresenter getPresenter()
	{
		return presenter;
	}
	
	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize( final AsyncCallback< Boolean > callback )
	{
		// Success is reported at once, inside this call, so a caller's callback runs before
		// initialize returns.
		callback.onSuccess( true );
	}
	
	// Interface Methods -----------------------------------------------
	
	@Override
	public void reset()
	{
		// Loading about:blank removes whatever form was shown, instead of leaving the previous
		// document in the frame.
		iFrameFormFiller.setUrl( "about:blank" );
	}
	
	@Override
	public void display( final String $formUrl )
	{
		// The URL is handed to the frame unchanged; no null or empty check is made here.
		iFrameFormFiller.setUrl( $formUrl );
	}
	
	@Override
	public void onLanguageChange( final LanguageEvent $languageEvent )
	{
		// Each new event replaces the one stored before it, so only the latest language is kept.
		languageEvent = $languageEvent;
	}
}
