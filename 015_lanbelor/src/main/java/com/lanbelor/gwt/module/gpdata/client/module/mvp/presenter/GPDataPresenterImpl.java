/*
 * Tracks the selected patient and the current language through event bus messages. Each time the
 * module is activated, it either has the view load that patient's page or, with no patient, shows
 * a notice and goes back in browser history. Selection changes only update the stored patient, so
 * the view reloads on the next activation, while a selection reset blanks it at once.
 */
package com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.History;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialToast;

public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> implements GPDataPresenter
{
	protected GPDataView view = null;
	/**
	 * Null until a patient is provided or selected, and set back to null by a selection reset;
	 * onActivate treats null as no patient chosen.
	 */
	protected EhrPatientClientDto selectedPatient = null;
	protected LanguageEvent language = null;

	public GPDataPresenterImpl( EventBus eventBus, Module<GPDataPresenter> module, SpiritGwtApplicationModuleConfig moduleClientConfig, GPDataView view ) throws Exception
	{
		super( eventBus, module, moduleClientConfig, view );
		this.view = view;

		// Runs before any handler is added, so the view already holds this presenter and has read
		// its module config when the first events arrive.
		bind();

		init();

		// Add patient provide event handler
		eventBus.addHandlerToSource( PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
		{
			public void onPatientProvide( PatientProvideEvent event )
			{
				selectedPatient = event.getPatient();
			}
		} );

		// Request current selected patient
		eventBus.fireEvent( new PatientRequestEvent( this ) );

		// Add patient selection event handler
		eventBus.addHandler( PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
		{
			public void onPatientSelection( PatientSelectionEvent event )
			{
				selectedPatient = event.getPatient();
			}
		} );

		// Add patient selection reset event handler
		eventBus.addHandler( PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
		{
			public void onPatientSelectionReset( PatientSelectionResetEvent event )
			{
				selectedPatient = null;
				view.reset();
			}
		} );

		// Add language provide event handler
		eventBus.addHandlerToSource( LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
		{
			public void onLanguageProvide( LanguageProvideEvent event )
			{
				language = event;
				if( view != null )
				{
					view.onLanguageChange( event );
				}
			}
		} );

		// Request current language
		eventBus.fireEvent( new LanguageRequestEvent( this ) );
	}

	@Override
	public GPDataView getView()
	{
		return view;
	}

	@Override
	public void bind() throws Exception
	{
		view.setPresenter( this );
	}

	@Override
	public void onFirstActivate()
	{
	}

	@Override
	public void onActivate()
	{
		if( selectedPatient == null )
		{
			// Falls back to a fixed English text until a language has been provided.
			if( language == null )
			{
				MaterialToast.fireToast( "Please select a patient!" );
			}
			else
			{
				MaterialToast.fireToast( language.getLanguageProperties().getString( "general.select.patient" ) );
			}

			// Navigates back so the module is left rather than shown empty; the return keeps
			// search from running with a null patient.
			History.back();
			return;
		}

		view.search( selectedPatient );
	}

	@Override
	public void onPassivate()
	{
	}

	protected void init()
	{
	}
}
