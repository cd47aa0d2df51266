/*
 * Drives the patient registration form by reading settings from the module configuration, keeping
 * the view supplied with a locally generated patient ID, and sending the completed form to the ADT
 * source service. On each activation, prepareView clears the form and, when needed, requests a new
 * local patient ID. The response to that request sets the local domain and either pre-fills or
 * adds the ID. Saving passes through insertPatient and the PatientInsert callback, which may fire
 * a treatment-relationship event before it shows a success dialog and resets the form. A separate
 * path takes an existing patient, attaches a fresh local ID and inserts the patient, reporting the
 * result to the caller's callback.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.GenerateLocalPatientIdBehavior;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.PatientRegistrationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCreateEvent;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.PatientRegistrationView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.patient.rpc.RpcMakePatientLocal;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialLoader;

public class PatientRegistrationPresenterImpl
        extends PresenterBase<PatientRegistrationPresenter, PatientRegistrationView>
        implements PatientRegistrationPresenter
{

	/**
	 * These defaults apply when no module configuration is present; afterInitialized overwrites
	 * this setting and the three others below from the configuration.
	 */
	protected boolean isGenerateLocalPatientId = true;
	protected boolean isRemovableGeneratedLocalPatientId = false;
	
	/**
	 * Created lazily by the PatientMakeLocalEvent handler and then reused for later events.
	 */
	protected RpcMakePatientLocal rpcMakePatientLocal = null;


	/**
	 * Set from the domain of the first local patient ID the server returns, and never replaced
	 * afterwards.
	 */
	protected EhrDomainClientDto localDomain = null;
	protected GenerateLocalPatientIdBehavior generateLocalPatientIdBehavior = GenerateLocalPatientIdBehavior.ADD;
	/**
	 * When true and no local domain is known yet, prepareView requests a local patient ID even if
	 * ID generation is off, so that the domain becomes known.
	 */
	protected boolean isLocalWorkingDomainRequired = true;
    

    public PatientRegistrationPresenterImpl(
            ModuleContext<PatientRegistrationPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            PatientRegistrationView view)
        throws Exception
    {
        super(moduleContext, view);
    }


    protected void initializeInternal( AsyncCallback<Boolean> callback )
    {
        // The presenter is attached to the view here and again in bind, which afterInitialized
        // calls.
        this.view.setPresenter(this);

        callback.onSuccess(true);
    }


    public void afterInitialized( AsyncCallback<Boolean> callback )
    {
    	// The base-class configuration is cast to this module's type; a null configuration leaves
    	// the field defaults in force.
    	PatientRegistrationModuleConfig patientRegistrationClientConfig = (PatientRegistrationModuleConfig) this.moduleClientConfig;
    	
    	if ( patientRegistrationClientConfig != null )
    	{
    		this.isGenerateLocalPatientId = patientRegistrationClientConfig.isGenerateLocalPatientId();
    		this.isRemovableGeneratedLocalPatientId = patientRegistrationClientConfig.isRemovableGeneratedLocalPatientId();
    		this.generateLocalPatientIdBehavior = patientRegistrationClientConfig.getGenerateLocalPatientIdBehavior();
    		this.isLocalWorkingDomainRequired = patientRegistrationClientConfig.isLocalWorkingDomainRequired();
    	}
    	
        bind();
        
        // init installs the view's save handler, which passes a save and its contact type on to
        // insertPatient.
        init();
        
        // The handler is registered before the language request below is fired, so the reply
        // reaching this presenter is forwarded to the view.
        this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
        {
            @Override
            public void onLanguageProvide( LanguageProvideEvent event )
            {
                if ( PatientRegistrationPresenterImpl.this.view != null )
                {
                	PatientRegistrationPresenterImpl.this.view.onLanguageChange(event);
                }
            }
        });
        
        /*
         * Request the current language so the newly created Presenter gets it provided.
         */
        this.eventBus.fireEvent(new LanguageRequestEvent(this));
        
        // Handles requests from other modules to make a patient local by delegating the work to an
        // RpcMakePatientLocal instance and passing along the callback carried by the event.
        registerUniqueEventHandler(PatientMakeLocalEvent.TYPE, new PatientMakeLocalEventHandler()
		{
			@Override
			public void onPatientMakeLocal( PatientMakeLocalEvent event )
			{
				clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-PatientMakeLocalEvent");
				
				if ( PatientRegistrationPresenterImpl.this.rpcMakePatientLocal == null )
			    {
					PatientRegistrationPresenterImpl.this.rpcMakePatientLocal = new RpcMakePatientLocal();
			    }
				PatientRegistrationPresenterImpl.this.rpcMakePatientLocal.makePatientLocalExternalFromEvent(event, event.getCallback());
			}
		});
         

        // Success is reported only after all handlers are registered and the language has been
        // requested.
        callback.onSuccess(true);
    }    

    
	@Override
    protected PatientRegistrationModuleConfig getModuleClientConfig()
    {
        return (PatientRegistrationModuleConfig) super.getModuleClientConfig();
    }


	@Override
	public PatientRegistrationView getView()
    {
        return this.view;
    }


    public void bind()
    {
        this.view.setPresenter(this);
    }

    
    public void onFirstActivate()
    {
        // do nothing
    }

    
    /**
     * Every activation resets the form and may fetch a new local ID, so the form starts empty each
     * time the module is shown.
     */
    public void onActivate()
    {
        prepareView();
    }
    
    
    public void onPassivate()
    {
        // do nothing
    }
    
    
    protected void init()
    {
        this.view.setOnSaveHandler(new ActionHandler<String>()
        {
            @Override
            public void onAction( String contactType )
            {
                insertPatient(contactType);
            }
        });
    }
    

	public void insertPatient()
	{
		insertPatient(null);
	}
	

	/**
	 * Builds the patient from the form and inserts it; a null contactType skips the
	 * treatment-relationship step after insertion.
	 */
	public void insertPatient( String contactType )
	{
		EhrPatientClientDto patientToInsert = new EhrPatientClientDto();
		EhrPatientClientDto populatedPatient = null;
		try
		{
			// If the view throws or returns null, the exception is only logged and nothing is
			// sent, so the form stays as it was.
			populatedPatient = this.view.populatePatient(patientToInsert);
		}
		catch ( Exception e)
		{
			GWT.log("", e);
		}
		
		if ( populatedPatient != null )
		{
			EhrPatientRq patientRequest = new EhrPatientRq();
			patientRequest.setRequestData(populatedPatient);
			// The PatientInsert constructor starts the progress indicator and disables the view's
			// actions until a response arrives.
			EhrRS_AdtSource.Util.getInstance().insertPatient(patientRequest, new EhrPortalCallback<EhrPatientRsp>(new PatientInsert(contactType)));
		}
	}


    /**
     * Callback for a patient insert: it shows progress and disables actions when constructed, then
     * restores them on every outcome. When a contact type is set, a successful insert first fires
     * TreatmentRelationshipCreateEvent and waits for that result before finishing; without a
     * contact type, it finishes at once.
     */
    public class PatientInsert implements AsyncCallback<EhrPatientRsp>
    {
    	protected String contactType = null;

    	
        public PatientInsert()
        {
            MaterialLoader.progress(true);
            PatientRegistrationPresenterImpl.this.view.enableActions(false);
        }

        
        public PatientInsert(String contactType)
        {
        	this.contactType = contactType;
            MaterialLoader.progress(true);
            PatientRegistrationPresenterImpl.this.view.enableActions(false);
        }

        
        @Override
        public void onFailure( Throwable caught )
        {
            MaterialLoader.progress(false);
            PatientRegistrationPresenterImpl.this.view.enableActions(true);
        }


        @Override
        public void onSuccess( EhrPatientRsp result )
        {
            MaterialLoader.progress(false);
            // Only the first patient in the response is used; a null or empty response just
            // re-enables the actions.
            if ( (result != null) && (result.getResponseData() != null) && (!result.getResponseData().isEmpty()) )
            {
            	final EhrPatientClientDto insertedPatient = result.getResponseData().get(0);
            	
            	if ( this.contactType != null )
            	{
            		// The event's callback re-enables actions on both outcomes, but the success
            		// dialog and form reset happen only when the relationship is created.
            		PatientRegistrationPresenterImpl.this.eventBus.fireEvent(
            				new TreatmentRelationshipCreateEvent(insertedPatient, contactType, null, 
                    				new EhrPortalCallback<Boolean>(new AsyncCallback<Boolean>()
                    				{
                						@Override
                						public void onFailure( Throwable caught )
                						{
                				            MaterialLoader.progress(false);
                				            PatientRegistrationPresenterImpl.this.view.enableActions(true);
                						}

                						@Override
                						public void onSuccess( Boolean result )
                						{
                				            MaterialLoader.progress(false);
                				            PatientRegistrationPresenterImpl.this.view.enableActions(true);
                							afterSuccessfulInsertPatient(insertedPatient);
                						}    
                        			}))
            		);
            	}
            	else
            	{
            		PatientRegistrationPresenterImpl.this.view.enableActions(true);
            		afterSuccessfulInsertPatient(insertedPatient);
    			}
            }
            else
            {
            	PatientRegistrationPresenterImpl.this.view.enableActions(true);
            }
        }
    }


    /**
     * Callback for a local patient ID request from prepareView; it blocks the view's actions while
     * the request runs.
     */
    public class createLocalPID implements AsyncCallback<EhrPatIdRsp>
    {

        public createLocalPID()
        {
            MaterialLoader.progress(true);
            PatientRegistrationPresenterImpl.this.view.enableActions(false);
        }

        
        @Override
        public void onFailure( Throwable caught )
        {
            MaterialLoader.progress(false);
            PatientRegistrationPresenterImpl.this.view.enableActions(true);
        }


        @Override
        public void onSuccess( EhrPatIdRsp result )
        {
            MaterialLoader.progress(false);
            PatientRegistrationPresenterImpl.this.view.enableActions(true);
            
            if ( (result != null) && (result.getResponseData() != null) && (!result.getResponseData().isEmpty()) )
            {
            	EhrPIDClientDto generatedLocalPid = result.getResponseData().get(0);
                // The domain is taken from the first response only and passed to the view; later
                // responses leave it unchanged.
                if ( localDomain == null )
                {
                	localDomain = generatedLocalPid.getDomain();
                	view.setLocalDomain(localDomain);
                }

                // With generation off, the response only serves to learn the domain. PRE_FILL puts
                // the ID number and its domain's universal ID into the view's add fields. ADD
                // inserts the whole ID into the list, removable or not as configured. Any other
                // behavior does nothing.
                if ( isGenerateLocalPatientId )
                {
                	switch (generateLocalPatientIdBehavior)
                    {
                        case PRE_FILL:
                        	view.preFillAddPatientId(generatedLocalPid.getPatientID(), generatedLocalPid.getDomain().getAuthUniversalID());
                        	break;
                        case ADD:
    						view.addPid(generatedLocalPid, isRemovableGeneratedLocalPatientId);
    						break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Shows the success dialog first, then resets the form, which clears the patient and may
     * request a new local ID.
     */
    protected void afterSuccessfulInsertPatient( EhrPatientClientDto insertedPatient )
    {
        this.view.showDialogPatientRegistrationSuccessful(insertedPatient);
        prepareView();
    }


	/**
	 * Entry point for the event path; a null event, or an event without a patient, does nothing
	 * and the callback is not called.
	 */
	public void makePatientLocalExternalFromEvent( PatientMakeLocalEvent event,
			final AsyncCallback<EhrPatientClientDto> callback )
	{
		this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternalFromEvent-Start");
		
		if ( (event != null) && (event.getPatient() != null) )
		{
			makePatientLocalExternal(event.getPatient(), callback);
		}
		
		this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternalFromEvent-End");
	}
	
	
	
	/**
	 * Makes an existing patient local by requesting a new local ID, attaching it to the patient
	 * and inserting the patient through the ADT source service. The caller's callback, which may
	 * be null, receives the inserted patient or the first failure.
	 */
	public void makePatientLocalExternal( final EhrPatientClientDto patient,
			final AsyncCallback<EhrPatientClientDto> callback )
	{
		this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-Start");
		
		// A null patient returns before any request is made, without calling the callback.
		if ( patient == null )
		{
			return;
		}
		
		EhrRS_AdtSource.Util.getInstance().createLocalPID(new AsyncCallback<EhrPatIdRsp>()
		{
			@Override
			public void onSuccess( EhrPatIdRsp result )
			{
				PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-onSuccess-Start");
				// The flow continues only when exactly one ID is returned; a response with two
				// IDs, for example, ends here with no insert and no callback.
				if ( (result != null) && (result.getResponseData() != null) && (result.getResponseData().size() == 1) )
				{
					final EhrPIDClientDto localPid = result.getResponseData().get(0);
					
					// The ID is attached to the caller's patient object so that the request built
					// from it carries the new local ID.
					patient.addPid(localPid);
					
					EhrPatientRq patientRequest = new EhrPatientRq(patient);
					
					EhrRS_AdtSource.Util.getInstance().insertPatient(patientRequest, new AsyncCallback<EhrPatientRsp>()
					{
						@Override
						public void onSuccess( EhrPatientRsp result )
						{
							PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-insertPatient-onSuccess-Start");
							
							// Removing the ID on both outcomes leaves the caller's patient without
							// the ID added above.
							patient.removePid(localPid);
							
							// The callback is told of success only for a single-patient response;
							// any other response ends without calling it.
							if ( (result != null) && (result.getResponseData() != null) && (result.getResponseData().size() == 1) )
							{
								final EhrPatientClientDto insertedPatient = result.getResponseData().get(0);
							
								if ( callback != null )
								{
									PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("Patient successfully inserted -> made patient ( " + insertedPatient.getGivenName() + " " + insertedPatient.getFamilyName() + ") local");
									callback.onSuccess(insertedPatient);
								}
							}
							PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-insertPatient-onSuccess-End");
						}

						@Override
						public void onFailure( Throwable caught )
						{
							PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-insertPatient: onFailure");
							
							patient.removePid(localPid);
							
							if ( callback != null )
							{
								callback.onFailure(caught);
							}
						}
					});
				}
				PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-onSuccess-End");
			}

			@Override
			public void onFailure( Throwable caught )
			{
				PatientRegistrationPresenterImpl.this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID: onFailure");
				
				// A failed ID request is reported to the caller directly, and no insert is
				// attempted.
				if ( callback != null )
				{
					callback.onFailure(caught);
				}
			}
		});
		
		this.clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-End");
	}

	
    /**
     * Clears the form, logging any exception instead of propagating it, then decides whether a
     * local ID request is needed. For example, with generation off and a required domain, the
     * first activation requests an ID to learn the domain, and later activations request none once
     * the domain is set.
     */
    protected void prepareView()
    {
        try
        {
        	this.view.setPatient(null);
        }
        catch ( Exception e)
        {
			GWT.log("", e);
        }
        
    	if ( (isGenerateLocalPatientId) || ((localDomain == null) && (isLocalWorkingDomainRequired)) )
        {
    		EhrRS_AdtSource.Util.getInstance().createLocalPID(new EhrPortalCallback<EhrPatIdRsp>(new createLocalPID()));
        }
    }


	@Override
	public EhrDomainClientDto getLocalDomain()
	{
		// Null until the first local ID response arrives.
		return this.localDomain;
	}
	
}
