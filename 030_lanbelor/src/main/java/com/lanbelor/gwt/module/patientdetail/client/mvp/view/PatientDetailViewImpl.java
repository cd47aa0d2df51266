/*
 * Builds a patient detail screen from a UiBinder template, a PatientData form and a row of back,
 * make-local, save and delete buttons. The constructor builds the form from the module's client
 * configuration and the buttons. onLanguageChange then sets their texts and stores the
 * LanguageEvent that the click handlers and toasts later read. setPatient stores the patient and
 * destination and decides which buttons show, and the form's read-only state follows from whether
 * save is shown. Each action button opens a confirmation window that is created on first use. Its
 * yes handler forwards the current patient to the presenter, so setPresenter must have been called
 * before a user confirms.
 */
package com.lanbelor.gwt.module.patientdetail.client.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.navigation.button.SpiritMaterialButtonBack;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientActions;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.patientdetail.client.PatientDetailModule;
import com.lanbelor.gwt.module.patientdetail.client.mvp.presenter.PatientDetailPresenter;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.resources.PatientDetailResource;
import com.lanbelor.gwt.patient.data.PatientData;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierAddCollapsible;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierCollapseBehavior;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialToast;

public class PatientDetailViewImpl extends Composite implements PatientDetailView {
	
    /**
     * Presenter
     */
    protected PatientDetailPresenter presenter = null;
	
    /**
     * UiBinder for initialization
     */
    private static PatientDetailViewImplUiBinder uiBinder = (PatientDetailViewImplUiBinder)GWT.create(PatientDetailViewImplUiBinder.class);
    
    /**
     * Related module for setting configurations
     */
    protected PatientDetailModule module = null;
    
    /**
     * Resources for CSS
     */
    private PatientDetailResource resources = null;
    
    /**
     * Ui panels appear within this main panel
     */
    @UiField
    protected MaterialPanel rootPanel = null;
    
    /**
	 * Panel in which all patient data controls will appear.
	 */
	@UiField( provided = true )
	protected PatientData patientData = null;
    
    /**
     * Mandatory Label
     */
    @UiField
    MaterialLabel mandatory = null;
    
    /**
     * Controls for save, delete etc
     */
    protected MaterialButton buttonSave = null;
    protected MaterialButton buttonDelete = null;
    protected MaterialButton buttonMakeLocal = null;
    
    /**
     * Unlike the other buttons it is package-visible and gets no click handler here.
     */
    SpiritMaterialButtonBack buttonBack = null;
    
    /**
     * Language data
     */
    protected LanguageEvent language = null;
    
    /**
     * Used for deleting a patient, asks for confirmation before delete
     */
    protected SpiritMaterialWindowConfirmation windowDeleteConfirmation = null;
    
    /**
     * Used for updating a patient, asks for confirmation before update
     */
    protected SpiritMaterialWindowConfirmation windowSaveConfirmation = null;
    
    /**
     * Used for making a patient local, asks for confirmation before update
     */
    protected SpiritMaterialWindowConfirmation windowMakeLocalConfirmation = null;
    
    /**
     * Panel in which the back, save, delete etc buttons will sit
     */
    @UiField
    protected MaterialPanel panelControls = null;
    
    
    /**
     * Current patient
     */
    private EhrPatientClientDto patient = null;
    
    /**
     * Related destination
     */
    private PatientSearchDestination destination = null;
    
	/**
	 * Uses a resource bundle created through GWT deferred binding; the second constructor lets a
	 * caller supply its own bundle.
	 */
	public PatientDetailViewImpl( PatientDetailModule module ) {
		this( module, GWT.create( PatientDetailResource.class ) );
	}
	
	public PatientDetailViewImpl( PatientDetailModule module, PatientDetailResource resources ) {
		
		// Basic initialization
		this.module = module;
		this.resources = resources;

        // Load necessary CSS
        this.resources.gss().ensureInjected();
        // The shared INSTANCE is injected as well as the supplied bundle, so its styles are
        // present even when a different bundle is passed in.
        PatientDetailResource.INSTANCE.gss().ensureInjected();
		
        // The collapse behaviour is resolved before the form is created, and the form must exist
        // before createAndBindUi runs because the template field patientData is declared provided.
        String stringTableCollapseBehavior = module.getModuleClientConfig().getTablePidCollapseBehavior();
        // Falls back to ONCE when the setting is null or empty, or when fromString returns null
        // for a value it does not recognise.
        PatientIdentifierCollapseBehavior tableCollapseBehavior = PatientIdentifierCollapseBehavior.ONCE;
        if ( stringTableCollapseBehavior != null && !stringTableCollapseBehavior.isEmpty() ) {
            
            PatientIdentifierCollapseBehavior tableCollapseBehaviorFromConfig = PatientIdentifierCollapseBehavior.fromString( stringTableCollapseBehavior );
            if ( tableCollapseBehaviorFromConfig != null ) {
                
                tableCollapseBehavior = tableCollapseBehaviorFromConfig;
            }
        }
		
		// Load patient data element
		this.patientData = new PatientData(
				module.getModuleClientConfig().getPatientData(),
				module.getModuleClientConfig().getPatientIdData(),
				tableCollapseBehavior );
		
		// Initialize ui binder
		initWidget( uiBinder.createAndBindUi( this ).asWidget() );
		
        // Add back button
        buttonBack = new SpiritMaterialButtonBack();
        // Buttons are added in the order back, make local, save, delete, which is the order they
        // appear in the panel.
        panelControls.add( buttonBack );
        
		// Add special buttons for patient
        buttonMakeLocal = new MaterialButton();
        // Set as fixed text so the button has a label before the first language event;
        // onLanguageChange later replaces it with the localised string.
        buttonMakeLocal.setText( "Make Local" );
        buttonMakeLocal.addClickHandler( new ClickHandler() {
            
            @Override
            public void onClick( ClickEvent event ) {
                
                // Passes the language field as it is at click time, which stays null until
                // onLanguageChange has run with a non-null event.
                askForMakeLocal( language );
            }
        });
		panelControls.add( buttonMakeLocal );
		
		// Add save button
        buttonSave = new MaterialButton();
		buttonSave.addClickHandler( new ClickHandler() {
			
			@Override
			public void onClick( ClickEvent event ) {
				
				// Save and delete get their texts only from onLanguageChange, so they have no
				// label until then.
				askForSave( language );
			}
		});
		panelControls.add( buttonSave );
		
		// Add delete button
        buttonDelete = new MaterialButton();
		buttonDelete.addClickHandler( new ClickHandler() {
			
			@Override
			public void onClick( ClickEvent event ) {
				
				askForDelete( language );
			}
		});
		panelControls.add( buttonDelete );
		
	}
	
    @Override
    public void setPresenter( PatientDetailPresenter presenter ) {
        
        this.presenter = presenter;
        
    }

    @Override
    public PatientDetailPresenter getPresenter() {
        return presenter;
    }

    /**
     * The widget is built in the constructor, so there is nothing left to build here.
     */
    @Override
    public void initialize( AsyncCallback<Boolean> callback ) {
        // Reports success at once; no asynchronous work is done.
        callback.onSuccess( true );
    }
    
    @Override
    public void onLanguageChange( LanguageEvent languageEvent ) {
        
        // A null event is ignored and keeps the previously stored language.
        if ( languageEvent != null ) {
            
            // Update language properties
            this.language = languageEvent;
            LanguageProperties language = languageEvent.getLanguageProperties();
            
            // These checks only guard the buttons; the form and the mandatory label below are used
            // without checks.
            if ( buttonSave != null ) {
                
            	buttonSave.setText( language.getString( "general.save" ) );
            }
            
            if ( buttonDelete != null ) {
                
                buttonDelete.setText( language.getString( "general.delete" ) );
            }
            
            if ( buttonMakeLocal != null ) {
                
                buttonMakeLocal.setText( language.getString( "patient.make.local" ) );
            }
            
            // Set language for patient data element
    		patientData.onLanguageChange( languageEvent );
            
            // Mandatory-fields hint; its visibility is managed separately in setPatient.
            mandatory.setText( language.getString( "general.info.text.required.fields" ) );
        }
        
    }
    
    @Override
	public EhrPatientClientDto getPatient() {
		return this.patient;
	}
    
    /**
	 * @see com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView#setPatient(com.melvitro.cldtoehr.pat.EhrPatientClientDto, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination)
	 */
    public void setPatient( EhrPatientClientDto patient, PatientSearchDestination destination ) throws Exception {

    	// Both values are stored before the null check, so after a null patient getPatient returns
    	// null.
    	this.patient = patient;
    	this.destination = destination;
    	
        // Update patient data element
    	this.patientData.setPatient( patient, destination );
    	
        if ( patient == null ) {
            
            // With a null patient, button visibility, read-only state and the mandatory label keep
            // whatever the previous patient set.
            return;
        }
        
        // Depending on patient's nature set controls
        if ( patient.isPatLocal() ) {
            
            GWT.log( "Patient: " + patient.getGivenName() + " " + patient.getFamilyName() + " is a local patient" );
            
            if ( destination != null && destination.getPatientActions() != null ) {
                
                // If patient actions restrict saving and deleting
                PatientActions actions = destination.getPatientActions();
                // Save needs all three conditions. For example, when configuration allows updates
                // but the destination's actions forbid them, save is hidden and the form becomes
                // read-only.
                buttonSave.setVisible( module.getModuleClientConfig().isAllowUpdate() && actions.isAllowPatientUpdate() && module.getAuthorizationForAccess( "allowPatientUpdate" ) );
                buttonDelete.setVisible( module.getModuleClientConfig().isAllowDelete() && actions.isAllowPatientDelete() && module.getAuthorizationForAccess( "allowPatientDelete" ) );
                
            } else {
                
                // Otherwise set save and delete visible if client configuration allowed
                buttonSave.setVisible( module.getModuleClientConfig().isAllowUpdate() && module.getAuthorizationForAccess( "allowPatientUpdate" ) );
                // Without destination actions, only the client configuration and the access
                // authorisation decide.
                buttonDelete.setVisible( module.getModuleClientConfig().isAllowDelete() && module.getAuthorizationForAccess( "allowPatientDelete" ) );
            }
            
            // A local patient never offers make-local.
            buttonMakeLocal.setVisible( false );
            
        } else {
            
            GWT.log( "Patient: " + patient.getGivenName() + " " + patient.getFamilyName() + " is not a local patient" );
            
            // A non-local patient can only be made local, so the form is always read-only for it.
            buttonSave.setVisible( false );
            buttonDelete.setVisible( false );
            buttonMakeLocal.setVisible( module.getModuleClientConfig().isAllowCreateLocal() && module.getAuthorizationForAccess( "allowPatientCreateLocal" ) );
            
        }
        
        // Editability is tied to the save button: any case that hides save also locks the form and
        // hides the mandatory hint.
        patientData.readOnly( !buttonSave.isVisible() );
        
        mandatory.setVisible( buttonSave.isVisible() );
        
    }
    
    public void askForSave( LanguageEvent language ) {
        
        // Validation runs before the confirmation window opens, so invalid data never reaches the
        // presenter.
        if ( !patientData.validateData() ) {
            
            MaterialToast.fireToast( language.getLanguageProperties().getString( "patient.registration.message.mandatory.fields.missing" ) );
            // The red style marks the button until the next successful validation removes it.
            buttonSave.addStyleName( "red" );
            return;
            
        } else {
            
        	buttonSave.removeStyleName( "red" );
        }
        
        // The window is built on first use and reused; only its yes handler is set again on each
        // call.
        if ( windowSaveConfirmation == null ) {
            
            windowSaveConfirmation = new SpiritMaterialWindowConfirmation( null, "patient.detail.update.confirmation.description", null, null );
        }
        
        // The handler captures this call's language argument for its error toast.
        windowSaveConfirmation.setClickHandlerButtonYes( new ClickHandler() {
            
            public void onClick( ClickEvent event ) {
                
            	try {
            	
                    // Uses whatever patient is held at click time, filled with the form values.
                    // Any exception is logged and reported to the user, and no update is sent.
                    presenter.updatePatient( populatePatient( getPatient() ), destination );
            	
            	} catch ( Exception e ) {
            		
            		GWT.log( "", e );
            		// On failure the save button is marked red, as it is for failed validation.
            		buttonSave.addStyleName( "red" );
            		MaterialToast.fireToast( language.getLanguageProperties().getString( "general.unexpected.error" ) );
            	}
            }
        });
        
        windowSaveConfirmation.open();
    }
    
    /**
     * Delete does no validation. The patient is read when yes is clicked, not when the window
     * opens.
     */
    public void askForDelete( LanguageEvent language ) {
        
        if ( windowDeleteConfirmation == null ) {
            
            windowDeleteConfirmation = new SpiritMaterialWindowConfirmation( null, "patient.detail.delete.confirmation.description", null, null );
        }
        
        windowDeleteConfirmation.setClickHandlerButtonYes( new ClickHandler() {
            
            public void onClick( ClickEvent event ) {
                
                presenter.deletePatient( getPatient(), destination );
            }
        });
        
        windowDeleteConfirmation.open();
    }
    
    public void askForMakeLocal( LanguageEvent language ) {
        
        if ( windowMakeLocalConfirmation == null ) {
            
            windowMakeLocalConfirmation = new SpiritMaterialWindowConfirmation( null, "patient.detail.make.local.confirmation.description", null, null );
        }
        
        windowMakeLocalConfirmation.setClickHandlerButtonYes( new ClickHandler() {
            
            public void onClick( ClickEvent event ) {
                
                // Only the patient is forwarded; the destination is not used for this action.
                presenter.makePatientLocal( getPatient() );
            }
        });
        
        windowMakeLocalConfirmation.open();
    }
    
	/**
	 * @see com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView#populatePatient(com.melvitro.cldtoehr.pat.EhrPatientClientDto)
	 */
    @Override
    public EhrPatientClientDto populatePatient( EhrPatientClientDto patient ) throws Exception {

    	// Populate patient and return reference to it
    	return this.patientData.populatePatient( patient );    	
    }
    
    @Override
    public void setEnabled( boolean isEnabled ) {
        
        // Only enabled state changes; visibility set by setPatient is left as is.
        buttonDelete.setEnabled( isEnabled );
        buttonSave.setEnabled( isEnabled );
        buttonMakeLocal.setEnabled( isEnabled );
        buttonBack.setEnabled( isEnabled );
    }
    
    @Override
    public void setPatientIdentifierCreator( PatientIdentifierAddCollapsible.PatientIdentifierCreator patientIdentifierCreator ) {
        
        // Forwarded to the form, which owns the identifier controls.
        this.patientData.setPatientIdentifierCreator( patientIdentifierCreator );
    }
    
    @Override
    public void notifyNoPatientSelected() {
        
        // Reads the language stored by onLanguageChange, so it needs at least one non-null
        // language event first.
        MaterialToast.fireToast( language.getLanguageProperties().getString( "general.select.patient" ) );
    }
	
    /**
     * Interface to allow UiBinder to be used.
     * 
     */
    interface PatientDetailViewImplUiBinder extends UiBinder<IsWidget, PatientDetailViewImpl>
    {
    	
    }
    
}
