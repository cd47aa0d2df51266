/*
 * Drives the GPData view for the currently selected patient and lets the module activate only once
 * a patient is known. afterInitialized binds the view, loads config-driven flags through init,
 * registers patient and language handlers on the event bus, and then fires the matching request
 * events. Patient provide and selection events store the patient and push it to the view, while a
 * selection reset clears both. The activation hooks read the loaded flags to decide whether to
 * select the default section or run a search, and passivation resets the view.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.GPDataView;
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

public class GPDataPresenterImpl extends PresenterBase<GPDataPresenter, GPDataView> 
 implements GPDataPresenter 
 {

    /**
     * Null until a provide or selection event arrives, and null again after a selection reset;
     * allowActivation refuses activation while it is null.
     */
    protected EhrPatientClientDto selectedPatient;
    /**
     * Set from the module config in init; when true, every activation runs a search in the view.
     */
    protected boolean isSearchOnSelection;
    /**
     * Stays INITIAL unless initDefaultSectionBehavior replaces it from the config.
     */
    protected DefaultSectionBehavior defaultSectionBehavior = DefaultSectionBehavior.INITIAL;


	/**
	 * GPDataPresenterImpl extends {@link PresenterBase}
	 *
	 * @param moduleContext
	 * @param view
	 * @throws Exception
	 */
	public GPDataPresenterImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataView view) throws Exception {
		super(moduleContext, view);
	}
	
    /**
	 * Define view's presenter instance and report successful initialization
	 * @param callback
	 */
	
	@Override
    protected void initializeInternal(AsyncCallback<Boolean> callback) {
		// Sets the view's presenter before success is reported, so the view can call back into
		// this presenter from then on.
		view.setPresenter(this);
        callback.onSuccess(true);
    }
	    
	
    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback) {
    	// The handlers registered below cannot fire before this point, so init has already loaded
    	// the config flags when any event is handled.
    	bind();
    	init();
        /*
        * Listen for the patient provided to this presenter, then request it
        */
    	eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {

            @Override
            public void onPatientProvide(PatientProvideEvent event) {
                // Registered with this presenter as source, so only provide events aimed at it,
                // such as replies to the request fired below, reach this handler.
                selectedPatient = event.getPatient();
                view.setPatient(selectedPatient);
            }
        });

        // Fired only after the handler exists, so a reply delivered synchronously is not lost.
        eventBus.fireEvent(new PatientRequestEvent(this));

        /*
         * when the patient is selected
         */

        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {

            @Override
            public void onPatientSelection(PatientSelectionEvent event) {
                // Registered without a source, so a patient selection anywhere on the bus updates
                // this module.
                selectedPatient = event.getPatient();
                view.setPatient(selectedPatient);
            }
        });

        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event) {
            	// With the patient cleared, allowActivation refuses activation until a new patient
            	// is selected.
            	selectedPatient = null;
                view.setPatient(null);
                view.reset();
            }
        });
        
       // Stores the event in the inherited languageEvent field, which allowActivation later uses
       // to localize its toast.
       eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
    	   @Override
           public void onLanguageProvide(LanguageProvideEvent event) {
               languageEvent = event;
               if (view != null) {
                   view.onLanguageChange(event);
               }
           }
       });
       
       // Success is reported right away, without waiting for a patient or language reply.
       eventBus.fireEvent(new LanguageRequestEvent(this));
       callback.onSuccess(true);
    }
    

    @Override
    protected GPDataModuleConfig getModuleClientConfig() {
        // The cast throws ClassCastException if the context holds another config type.
        return (GPDataModuleConfig) super.getModuleClientConfig();
    }
    
    @Override
    public GPDataView getView() {
    	return view;
    }
    
    
   public void bind() {
	   view.setPresenter(this);
   }

	@Override
	public void allowActivation(AsyncCallback<Boolean> callback) {
		boolean isAllowed = false;
		// With no patient, the toast uses the key general.select.patient once a language event has
		// arrived, or English text before that.
		if (selectedPatient == null) {
			if (languageEvent == null) {
				MaterialToast.fireToast("Please select a patient!");
			} else {
				MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
			}

			isAllowed = false;
		} else {
			isAllowed = true;
		}
		callback.onSuccess(isAllowed);
	}

	@Override
	public void onFirstActivate() {
		// With INITIAL, the default section is selected only on the first activation; NEVER
		// selects it in neither hook.
		if (defaultSectionBehavior == DefaultSectionBehavior.INITIAL) {
			view.selectDefaultSection();
		}
	}

	@Override
	public void onActivate() {
		// With ALWAYS, the default section is selected on every activation.
		if (defaultSectionBehavior == DefaultSectionBehavior.ALWAYS) {
			view.selectDefaultSection();
		}
		if (isSearchOnSelection) {
			view.search();
		}
	}

	@Override
	public void onPassivate() {
		// Only the view is reset; selectedPatient is kept for the next activation.
		view.reset();
	}


    /**
     * init search on selection option and default section behavior
     */
    protected void init() {
        GPDataModuleConfig config = getModuleClientConfig();
        // A null config keeps the defaults: no search on selection and INITIAL behaviour.
        if (config != null) {
            isSearchOnSelection = config.isSearchOnSelection();
            initDefaultSectionBehavior(config);
        }
    }

    protected void initDefaultSectionBehavior(GPDataModuleConfig config) {
    		if (config != null) {
    			String defaultSectionFromConfig = config.getDefaultSection();
    			// A missing or blank section forces NEVER whatever the behaviour says; for
    			// example, a section of "  " with behaviour "always" gives NEVER.
    			if (defaultSectionFromConfig == null || defaultSectionFromConfig.trim().isEmpty()) {
    				defaultSectionBehavior = DefaultSectionBehavior.NEVER;
				} else {
    				DefaultSectionBehavior defaultBehaviorFromConfig = DefaultSectionBehavior.findByValue(config.getDefaultSectionBehaviour());
    				// An unknown value gives null and leaves the current value unchanged: "Always"
    				// matches ALWAYS, while "sometimes" changes nothing.
    				if (defaultBehaviorFromConfig != null) {
    					defaultSectionBehavior = defaultBehaviorFromConfig;
					}
				}
			}
	}

    /**
     * Enum declaring when to select the default section of the view.
     */
	protected enum DefaultSectionBehavior {
    	INITIAL("initial"),
    	ALWAYS("always"),
		NEVER("never");

    	private final String value;

    	/**
    	 * Only the blank check trims; the comparison uses the raw string, so " always " returns
    	 * null while "ALWAYS" returns ALWAYS.
    	 */
    	public static DefaultSectionBehavior findByValue(String value) {
    		if (value != null && !value.trim().isEmpty()) {
				for (DefaultSectionBehavior behavior : DefaultSectionBehavior.values()) {
					if (behavior.getValue().equalsIgnoreCase(value)) {
						return behavior;
					}
				}
			}
			return null;
		}

    	private DefaultSectionBehavior(String value) {
    		this.value = value;
		}

		public String getValue() {
    		return this.value;
		}
	}
}
