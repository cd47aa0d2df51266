package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.mvp.presenter;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentConsultationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentConsultationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;

/**
 * Presenter that sends each document consultation on to the filtered document search module, after
 * selecting the document's patient.
 */
public class DocumentSearchFavoritesImpl extends DocumentSearchBasePresenterImpl
{
	/*
	 * ========================================================================
	 * MEMBER VARIABLES
	 * ========================================================================
	 */

	/**
	 * The handler for consultation event.
	 */
	private final DocumentConsultationEventHandler	consultationEventHandler;

	/*
	 * ========================================================================
	 * CONSTRUCTORS
	 * ========================================================================
	 */

	public DocumentSearchFavoritesImpl( final ModuleContext < DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig > moduleContext,
										final DocumentSearchBaseView view ) throws Exception
	{
		super( moduleContext, view );

		// Custom document consultation handler for the favorites module.
		consultationEventHandler = new DocumentConsultationEventHandler( )
		{
			@Override
			public void onDocumentConsultation( final DocumentConsultationEvent event )
			{
				// The re-fired event arrives with its break flag set, so returning here stops the
				// handler from redirecting the same consultation again.
				if( event.isEventBreak( ) )
				{
					return;
				}// if

				// Fire a patient selection event for the patient of the consulted document.
				eventBus.fireEvent( new PatientSelectionEvent( event.getPatient( ),
															   event.getPatientSearchDestination( ) ) );

				// Set the current tab to the filtered document search module.
				History.newItem( ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName( ),
								 true );

				// Used to prevent this module from handling the re-fired document consultation event.
				event.setEventBreak( true );

				// The same event object is sent again 500 ms after the history change to the
				// filtered module. Without the break flag set above, it would come back here and
				// repeat the redirect every half second.
				Timer t = new Timer( )
				{
					@Override
					public void run( )
					{
						// Wait a little bit before firing the event.
						eventBus.fireEvent( event );
					}
				};

				t.schedule( 500 );
			}
		};
	}

	/*
	 * ========================================================================
	 * OVERRIDDEN METHODS
	 * ========================================================================
	 */

	@Override
	public void onActivate( )
	{
		// The consultation handler is added only after the base activation runs, so redirects
		// start once this module is active.
		super.onActivate( );
		
		// Register the handler for the document consultation event.
		eventBus.addHandler( DocumentConsultationEvent.TYPE,
							 consultationEventHandler );
	}

	@Override
	public void onPassivate( )
	{
		super.onPassivate( );
	}
}
