/*
 * Presenter of the treatment-relationship (contact) module: it tracks the selected patient, loads
 * that patient's contacts and latest active contact from the EhrRS_TrsClient service, shows them
 * in the view, and answers other modules' event-bus questions about the latest contact. Patient
 * events go through setPatient into patientChanged, which resets the cached contact, marks
 * patientHasChanged and fetches the latest active contact. That result reaches treatmentLastActive
 * through setTreatmentLastActive, which fires TreatmentRelationshipChangeEvent. onActivate loads
 * the full list only while patientHasChanged is set, and only onActivate clears the flag; the
 * request and check-last-active handlers query the server again while it is set and otherwise
 * answer from treatmentLastActive. A pending SEARCH_TRS remote action is kept in remoteCallback
 * and completed by the next latest-active query.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.callback.AsyncCallbackThreeTypes;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.treatmentrelationshipservice.TreatmentRelationshipServiceModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipChangeEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckLastActiveEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckLastActiveEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckResponse;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCreateEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCreateEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipRequestEventHandler;
import com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.TreatmentRelationshipServiceView;
import com.lanbelor.gwt.module.modules.trs.client.util.TrsUtil;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialToast;

import java.util.Date;
import java.util.Objects;

public class TreatmentRelationshipServicePresenterImpl extends PresenterBase<TreatmentRelationshipServicePresenter, TreatmentRelationshipServiceView> implements TreatmentRelationshipServicePresenter {

    /**
     * Patient whose contacts are shown; null until a patient is provided or selected, and set back
     * to null by a selection reset. allowActivation refuses activation while it is null.
     */
    protected EhrPatientClientDto patientCurrent = null;
    
    
    /**
     * Latest active contact of patientCurrent as cached by setTreatmentLastActive; cleared on
     * every patient change and read by the request, check and check-last-active handlers and by
     * onLanguageChange.
     */
    protected TreatmentData treatmentLastActive = null;    
    
    /**
     * Starts true so the first activation loads the list. patientChanged sets it and only
     * onActivate clears it, so until the module has been shown for the current patient the request
     * and check-last-active handlers ask the server instead of using the cache.
     */
    protected boolean patientHasChanged = true;


    



    public TreatmentRelationshipServicePresenterImpl(ModuleContext<TreatmentRelationshipServicePresenter, SpiritGwtApplicationModuleConfig> moduleContext, TreatmentRelationshipServiceView view) throws Exception {
        super(moduleContext, view);
        // The view reads the module through its presenter while it is built.
        view.setPresenter(this);
    }
    
    /**
     * Initialization itself only attaches this presenter to the view again and reports success at
     * once; handlers, config and requests are set up later in afterInitialized.
     */
    @Override
    protected void initializeInternal(final AsyncCallback<Boolean> callback) {
        ((TreatmentRelationshipServiceView)this.view).setPresenter(this);
        callback.onSuccess(true);
    }

    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback) {
        // bind runs before the two request events are fired, so the handlers bound to this
        // presenter as source already exist when the language and patient replies come back. init
        // then registers the configured contact type codes with TrsUtil.
        bind();
        init();
        eventBus.fireEvent(new LanguageRequestEvent(this));
        eventBus.fireEvent(new PatientRequestEvent(this));
        callback.onSuccess(true);
    }
    
    /**
     * Narrows the base configuration to this module's type; the cast throws ClassCastException if
     * the module carries another config class.
     */
    @Override
    protected TreatmentRelationshipServiceModuleConfig getModuleClientConfig() {
        return (TreatmentRelationshipServiceModuleConfig)super.getModuleClientConfig();
    }

    @Override
    public TreatmentRelationshipServiceView getView() {
        return (TreatmentRelationshipServiceView)view;
    }
    
    /**
     * Language and patient replies are bound to this presenter as source, so they only arrive when
     * fired from it, while selection, reset and the TRS events are handled from any source.
     */
    @Override
    public void bind() {
        ((TreatmentRelationshipServiceView)this.view).setPresenter(this);
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                onLanguageChange(event);
            }
        });
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
            @Override
            public void onPatientProvide(PatientProvideEvent event) {
                setPatient(event.getPatient());
            }
        });
        // Both selection and reset go through setPatient, which ignores a selection of the patient
        // that is already current.
        eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
            @Override
            public void onPatientSelection(PatientSelectionEvent event) {
                setPatient(event.getPatient());
            }
        });
        eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event) {
                setPatient(null);
            }
        });
        
        // Answers with a TreatmentRelationshipProvideEvent fired to the requester's receiver,
        // carrying the TrsUtil type text, the type code and the creation date of the latest
        // contact.
        eventBus.addHandler(TreatmentRelationshipRequestEvent.TYPE, new TreatmentRelationshipRequestEventHandler() {
            @Override
            public void onTreatmentRelationshipRequest(final TreatmentRelationshipRequestEvent event) {
                // While the patient has changed since the last activation the cache is not used
                // and the server is asked again; this answer goes only to the requester and
                // updates neither treatmentLastActive nor the flag.
                if (patientHasChanged) {
                    queryTreatmentRelationshipsLastActive(patientCurrent, -1, new AsyncCallback<TreatmentData>() {

                        @Override
                        public void onFailure(Throwable paramThrowable) {
                            // On failure the text slot carries Error while the code and date are
                            // null.
                            eventBus.fireEventFromSource(new TreatmentRelationshipProvideEvent("Error", null, null), event.getReceiver());
                        }

                        @Override
                        public void onSuccess(TreatmentData treatmentLastActive) {
                            // If no contact is found, the requester receives an event with all three values null.
                            if (treatmentLastActive != null) {
                                eventBus.fireEventFromSource(new TreatmentRelationshipProvideEvent(TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage()), treatmentLastActive.getType(), treatmentLastActive.getCreationDate()), event.getReceiver());
                            }
                            else {
                                eventBus.fireEventFromSource(new TreatmentRelationshipProvideEvent(null, null, null), event.getReceiver());
                            }
                        }
                    }, true);
                }
                else if (treatmentLastActive != null) {
                    // Cached answer, used only after onActivate has loaded the data for the
                    // current patient.
                    eventBus.fireEventFromSource(new TreatmentRelationshipProvideEvent(TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage()), treatmentLastActive.getType(), treatmentLastActive.getCreationDate()), event.getReceiver());
                }
                else {
                    eventBus.fireEventFromSource(new TreatmentRelationshipProvideEvent(null, null, null), event.getReceiver());
                }
                
            }
        });
        
        // Checks against the cached contact only, even while patientHasChanged is set; when the
        // check fails checkTreatment navigates back and shows a window.
        eventBus.addHandler(TreatmentRelationshipCheckEvent.TYPE, new TreatmentRelationshipCheckEventHandler() {
                @Override
                public void onTreatmentRelationshipCheck(TreatmentRelationshipCheckEvent event) {
                    checkTreatment(event, treatmentLastActive); 
                }
        });
        
        // Contacts requested by other modules are created with the event's own patient and type,
        // not with patientCurrent.
        registerUniqueEventHandler(TreatmentRelationshipCreateEvent.TYPE, new TreatmentRelationshipCreateEventHandler() {
            @Override
            public void onTreatmentRelationshipCreate(TreatmentRelationshipCreateEvent event) {
                GWT.log("TreatmentRelationshipServicePresenter-onTreatmentRelationshipCreate");
                addContactExternalFromEvent(event, event.getCallback());
            }
        });


        
        // Same cache rule as the request handler: a fresh query while the patient has changed,
        // otherwise the cached contact, and in both cases callCheckLastActive builds the answer.
        // The event's validity reaches the request only on the fresh path; query failures go to
        // the event's callback.
        eventBus.addHandler(TreatmentRelationshipCheckLastActiveEvent.TYPE, new TreatmentRelationshipCheckLastActiveEventHandler() {

            @Override
            public void onCheckLastActive(final TreatmentRelationshipCheckLastActiveEvent event) {
                if (patientHasChanged) {
                    queryTreatmentRelationshipsLastActive(
                            patientCurrent,
                            event.getTreatmentValidityInMillis(),
                            new AsyncCallback<TreatmentData>() {
                                @Override
                                public void onFailure(Throwable paramThrowable) {
                                    event.getCallback().onFailure(paramThrowable);
                                }

                                @Override
                                public void onSuccess(TreatmentData treatmentLastActive) {
                                    callCheckLastActive(treatmentLastActive, event);
                                }
                            },
                            true);
                }
                else {
                    callCheckLastActive(treatmentLastActive, event);
                }
            }
        });
        
        
        // The remote action step is not run here: its callback is parked in remoteCallback and
        // finished by the next latest-active query, which reports true on success and the error
        // otherwise. A second step before that query replaces the stored callback.
        registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_TRS, new RemoteActionStepHandler() {
            @Override
            public void execute(AsyncCallback<Boolean> callback) {
                remoteCallback = callback;
            }
        });

    }
    
    /**
     * Answers a check-last-active event through its three-value callback (expired flag, type,
     * expiration date). Each path that finds no usable contact shows the not-available window and
     * reports true with null type and date, the same flag an expired contact gives.
     */
    protected void callCheckLastActive(TreatmentData treatmentLastActive, TreatmentRelationshipCheckLastActiveEvent event) {
        AsyncCallbackThreeTypes<Boolean, String, Date> callback = event.getCallback();
        String treatmentType = event.getTreatmentType();

        clientFactory.getLogger().debug("treatmentType: " + treatmentType);
        
        if (treatmentLastActive != null) {
            clientFactory.getLogger().debug("treatmentLastActive available");
            clientFactory.getLogger().debug("treatmentLastActiveType: " + treatmentLastActive.getType());
            
            // A null or blank requested type can never match, so it is handled like a missing
            // contact.
            if (treatmentType != null && !treatmentType.trim().isEmpty()) {
                // The expired flag comes from the contact as delivered; no date arithmetic happens
                // here.
                boolean isExpired = treatmentLastActive.isExpired();
                clientFactory.getLogger().debug("isExpired: " + isExpired);
                
                // The requested type may list several codes separated by commas, compared exactly
                // and without trimming. Example: requested K101,K102 with latest type K102 gives
                // the entries K101 and K102 and the second matches; requested K101, K102 gives the
                // entry " K102", which does not match.
                String[] treatmentTypesToCheck = treatmentType.split(",");
                clientFactory.getLogger().debug("treatmentTypesToCheck: " + treatmentTypesToCheck);
            
                String foundTreatmentType = null;

                if (treatmentTypesToCheck != null && treatmentTypesToCheck.length > 0) {
                    for (String currentTreatmentType : treatmentTypesToCheck) {
                        if (Objects.equals(currentTreatmentType, treatmentLastActive.getType())) {
                            clientFactory.getLogger().debug("Found treatmentType: " + currentTreatmentType);
                            foundTreatmentType = currentTreatmentType;
                            break;
                        }
                    }
                }
                
                if (foundTreatmentType != null && !foundTreatmentType.trim().isEmpty()) {
                    String dateStringExpirationDate = treatmentLastActive.getExpirationDate();
                    Date dateExpirationDate = null;
                    // A missing or blank expiration date is reported as null rather than parsed.
                    if (dateStringExpirationDate != null && !dateStringExpirationDate.trim().isEmpty()) {
                        dateExpirationDate = DateTimeFormater.parseDateString(dateStringExpirationDate);
                    }
                    
                    // The expired window is shown before the callback runs; a contact that has not
                    // expired shows nothing.
                    if (isExpired) {
                        ((TreatmentRelationshipServiceView)view).showWindowContactExpired(treatmentLastActive);
                    }                    
                    
                    // The second value is the requested type string as given, e.g. K101,K102, not
                    // only the matched code.
                    callback.onSuccess(isExpired, treatmentType, dateExpirationDate);
                }
                else {
                    // None of the requested codes equals the latest contact's type.
                    clientFactory.getLogger().debug("treatmentType to check not found");
                    ((TreatmentRelationshipServiceView)view).showWindowContactNotAvailable(treatmentType);
                    
                    callback.onSuccess(true, null, null);
                }
            }
            else {
                clientFactory.getLogger().debug("treatmentType to check not available");
                ((TreatmentRelationshipServiceView)view).showWindowContactNotAvailable(treatmentType);
                
                callback.onSuccess(true, null, null);
            }
        }
        else {
            // The patient has no latest contact, or the query found none.
            clientFactory.getLogger().debug("treatmentLastActive not available");
            ((TreatmentRelationshipServiceView)view).showWindowContactNotAvailable(treatmentType);
            
            
            callback.onSuccess(true, null, null);
        }
    }
    
    /**
     * Validates the cached contact for a check event. The requested type is tested with
     * String.contains, so a list such as K101,K102 accepts a contact of type K102. Passing checks
     * answer the receiver with a TreatmentRelationshipCheckResponse; failing ones navigate back in
     * the browser history and open an info window.
     */
    private void checkTreatment(TreatmentRelationshipCheckEvent event, TreatmentData treatmentLastActive) {
        if (treatmentLastActive != null && event.getTreatmentType().contains(treatmentLastActive.getType())) {
            // Without a timeframe the type match alone is enough.
            if (event.getTreatmentTimeframe() == null) {
                eventBus.fireEventFromSource(new TreatmentRelationshipCheckResponse(TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage()), treatmentLastActive.getType(), treatmentLastActive.getCreationDate()), event.getReceiver());
            }
            else {
                // The creation date is kept as a yyyyMMddHHmmss string, and the timeframe is added
                // to it in milliseconds.
                DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmss");
                Date creationDate = dateFormater.parse(treatmentLastActive.getCreationDate());
                Date targetDate = new Date(creationDate.getTime() + new Long(event.getTreatmentTimeframe()));
                Date nowDate = new Date();
                // Both bounds are exclusive: the contact counts only strictly after its creation
                // and strictly before creation plus timeframe. Example: a timeframe of 3600000
                // accepts the contact during the hour after its creation, but not at the end of
                // that hour.
                if(creationDate.getTime() < nowDate.getTime() && nowDate.getTime() < targetDate.getTime()) {
                    
                    eventBus.fireEventFromSource(new TreatmentRelationshipCheckResponse(TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage()), treatmentLastActive.getType(), treatmentLastActive.getCreationDate()), event.getReceiver());
                }
                else {
                    // Leaves the page that asked for the check, then builds the expired message
                    // from built-in German texts, which the language properties replace when a
                    // language is loaded.
                    History.back();
                    String title = TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage()) + " Kontakt abgelaufen";
                    String message = "Der " + TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage()) + " Kontakt ist nicht länger gültig. Bitte stellen Sie einen neuen aus.";
                    if (module.getModuleManager().getLanguage() != null) {
                        title = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.time.warning.title", new String[] {TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage())});
                        message = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.time.warning.message" , new String[] {TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage())});
                    }
                    final SpiritMaterialWindowInfo windowTreatmentInfo = new SpiritMaterialWindowInfo(
                            title,
                            message);
                    
                    // The window opens 500 ms after History.back() is called rather than at once.
                    Timer t = new Timer() {
                        public void run() {
                            windowTreatmentInfo.open();
                        }
                    };
                    t.schedule(500); 
                }
            }
            
           
        }
        else {
            // No cached contact or a type mismatch: same back navigation and delayed window, with
            // the missing-contact texts.
            History.back();
            String title = "Kein Kontakt vorhanden";
            String message = "Zu dem ausgewählten Patienten besteht kein Kontakt. Bitte stellen Sie einen neuen aus.";
            if (module.getModuleManager().getLanguage() != null) {
                title = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.missing.warning.title");
                message = module.getModuleManager().getLanguage().getLanguageProperties().getString("treatment.missing.warning.message");
            }
            final SpiritMaterialWindowInfo windowTreatmentInfo = new SpiritMaterialWindowInfo(
                    title,
                    message);
            
            Timer t = new Timer() {
                public void run() {
                    windowTreatmentInfo.open();
                }
            };
            t.schedule(500);
        }
    }
    
    @Override
    public void onFirstActivate() {
    }
    
    /**
     * Activation is refused with a toast while no patient is set; the toast text comes from the
     * last language event received.
     */
    @Override
    public void allowActivation(AsyncCallback<Boolean> callback) {
        clientFactory.getLogger().debug("TRS-Module: allowActivation");

        if (this.patientCurrent == null) {
            clientFactory.getLogger().debug("TRS-Module: Not rdy");
            MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));
            callback.onSuccess(false);
        }
        else {
            clientFactory.getLogger().debug("TRS-Module: rdy");
            callback.onSuccess(true);
        }
    }
    
    @Override
    public void onActivate() {
        clientFactory.getLogger().debug("Checking if patient is available");
        clientFactory.getLogger().debug("Patient is available");
        clientFactory.getLogger().debug("Checking if patient has changed since last activation");
        // The full contact list is loaded only on the first activation after a patient change;
        // later activations keep what the view already shows.
        if (patientHasChanged) {
            clientFactory.getLogger().debug("Patient has changed -> query TreatmentRelationships of patient...");
            queryTreatmentRelationships();
            // Cleared as soon as the query starts, not when it returns, so the request handlers
            // switch to the cache even if this query fails.
            patientHasChanged = false;
        } else {
            clientFactory.getLogger().debug("Patient has not changed since last activation -> doing nothing");
        }
    }
    
    @Override
    public void onPassivate() {
    }
    
    @Override
    public TreatmentRelationshipServiceModule getModule() {
        return (TreatmentRelationshipServiceModule)super.getModule();
    }
    
    
    /**
     * Each contact type code present in the module config is registered with TrsUtil and absent
     * entries are skipped; without a module config nothing is registered.
     */
    protected void init() {
        if (getModule().getModuleClientConfig() != null) {
            TreatmentRelationshipServiceModuleConfig config = getModule().getModuleClientConfig();
            
            GWT.log("TreatmentRelationshipServicePresenterImpl: Setting ContactTypes from client config");
            
            if (config.getContactTypeAdmission() != null) {
                GWT.log("TreatmentRelationshipServicePresenterImpl: Setting Admission from client config");
                TrsUtil.registerContactTypeAdmission(config.getContactTypeAdmission().getCode() );
            }
            if (config.getContactTypeAmbulant() != null) {
                GWT.log("TreatmentRelationshipServicePresenterImpl: Setting Ambulant from client config");
                TrsUtil.registerContactTypeAmbulant(config.getContactTypeAmbulant().getCode());
            }
            if (config.getContactTypeDischarge() != null) {
                GWT.log("TreatmentRelationshipServicePresenterImpl: Setting Discharge from client config");
                TrsUtil.registerContactTypeDischarge(config.getContactTypeDischarge().getCode());
            }
        }
    }
    
    /**
     * Sends a contact of the given type code and maps the service response to a Boolean callback;
     * when the callback is null the results are dropped. Unlike the view's add methods, this path
     * shows no loader and does not reload the list.
     */
    protected void addContactExternal(TrsClientAddContactRq rq, String newTreatmentType, final AsyncCallback<Boolean> callback) {
        clientFactory.getLogger().debug("addContactExternal-Start");
        
        AsyncCallback<TrsClientAddContactRsp> callbackAddContact = new AsyncCallback<TrsClientAddContactRsp>() {

            @Override
            public void onSuccess(TrsClientAddContactRsp result) {
               if (callback != null) {
                   callback.onSuccess(true);
               }
            }

            @Override
            public void onFailure(Throwable caught) {
                if (callback != null) {
                    callback.onFailure(caught);
                }
            }
            
        };
        
        // Only K101, K102 and K103 are accepted, matched exactly; they are fixed here and do not
        // come from the codes registered in init. A null code makes the String switch throw
        // NullPointerException.
        switch (newTreatmentType) {
        case "K101":
            addContactAdmission(rq, callbackAddContact);
            break;
        case "K102":
            addContactAmbulant(rq, callbackAddContact);
            break;
        case "K103":
            addContactDischarge(rq, callbackAddContact);
            break;
        // An unknown code fails the callback at once and returns before the end log line, without
        // any server call.
        default:
            if (callback != null) {
                callback.onFailure(new Exception("The given TreatmentType is unknown!"));
            }
            return;
        }
        clientFactory.getLogger().debug("addContactExternal-End");
    }
    
    /**
     * Builds the request from the event alone; the contact date is set only when the event carries
     * one, otherwise the request keeps its own value.
     */
    protected void addContactExternalFromEvent(TreatmentRelationshipCreateEvent event, final AsyncCallback<Boolean> callback) {
        clientFactory.getLogger().debug("addContactExternalFromEvent-Start");
        TrsClientAddContactRq rq = new TrsClientAddContactRq();
        rq.setPatient(event.getPatient());
        if (event.getContactDate() != null) {
            rq.setContactDate(event.getContactDate());
        }

        addContactExternal(rq, event.getContactType(), callback);
        clientFactory.getLogger().debug("addContactExternalFromEvent-End");
    }
    
    
    
    /**
     * Each of these three methods forwards to the matching service call; both addContactExternal
     * and the view's add methods go through them.
     */
    protected void addContactAdmission(TrsClientAddContactRq rq, AsyncCallback<TrsClientAddContactRsp> callback) {
        EhrRS_TrsClient.Util.getInstance().addContactAdmission(rq, callback);
    }

    protected void addContactAmbulant(TrsClientAddContactRq rq, AsyncCallback<TrsClientAddContactRsp> callback) {
        EhrRS_TrsClient.Util.getInstance().addContactAmbulant(rq, callback);
    }

    protected void addContactDischarge(TrsClientAddContactRq rq, AsyncCallback<TrsClientAddContactRsp> callback) {
        EhrRS_TrsClient.Util.getInstance().addContactDischarge(rq, callback);
    }

    /**
     * The view's add methods use patientCurrent, overwriting any patient already in the request,
     * and wrap a new ContactSubmit in EhrPortalCallback.
     */
    @Override
    public void addAdmission(TrsClientAddContactRq rq) {
        clientFactory.getLogger().debug("addAdmission");
        rq.setPatient(this.patientCurrent);

        addContactAdmission(rq, new EhrPortalCallback<TrsClientAddContactRsp>(new ContactSubmit()));
    }

    @Override
    public void addAmbulant(TrsClientAddContactRq rq) {
        clientFactory.getLogger().debug("addAmbulant");
        rq.setPatient(this.patientCurrent);
        
        addContactAmbulant(rq, new EhrPortalCallback<TrsClientAddContactRsp>(new ContactSubmit()));
                
    }

    @Override
    public void addDischarge(TrsClientAddContactRq rq) {
        clientFactory.getLogger().debug("addDischarge");
        rq.setPatient(this.patientCurrent);
        addContactDischarge(rq, new EhrPortalCallback<TrsClientAddContactRsp>(new ContactSubmit()));
    }
    
    /**
     * Callback for contacts added from the view. Creating it starts the loader and disables the
     * view, so it is created right as the request is sent; both outcomes undo that, and success
     * reloads the contact list and the latest contact.
     */
    private class ContactSubmit implements AsyncCallback<TrsClientAddContactRsp> {
        
        public ContactSubmit() {
            MaterialLoader.progress(true);
            view.setEnabled(false);
        }
        
        @Override
        public void onFailure(Throwable caught) {
            MaterialLoader.progress(false);
            view.setEnabled(true);
        }

        @Override
        public void onSuccess(TrsClientAddContactRsp result) {
            MaterialLoader.progress(false);
            view.setEnabled(true);
            
            queryTreatmentRelationships();
        }

    }

    /**
     * Invalidates the contact by its ID only. The view stays disabled while the call runs, and on
     * success the list and latest contact are loaded again so the view and the change event follow
     * the change.
     */
    @Override
    public void invalidateTreatment(TreatmentData treatmentData) {
        TrsClientInvalidateContactRq rqInvalidate = new TrsClientInvalidateContactRq();
        rqInvalidate.setTreatmentID(treatmentData.getID());
        MaterialLoader.progress(true);
        
        view.setEnabled(false);
        
        EhrRS_TrsClient.Util.getInstance().invalidateContact(rqInvalidate, new EhrPortalCallback<TrsClientInvalidateContactRsp>(new AsyncCallback<TrsClientInvalidateContactRsp>() {
            
            @Override
            public void onSuccess(TrsClientInvalidateContactRsp paramT) {
                MaterialLoader.progress(false);
                view.setEnabled(true);
                
                queryTreatmentRelationships();
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                MaterialLoader.progress(false);
                view.setEnabled(true);
            }
        }));
    }
    

    
    // query
    @Override
    public void queryTreatmentRelationships() {
        // The view path passes ignoreError false to EhrPortalCallback.
        queryTreatmentRelationships(patientCurrent, false);
    }
    
    // query
    protected void queryTreatmentRelationships(final EhrPatientClientDto patient, boolean ignoreError) {
        // Without a patient nothing is sent and no loader is shown.
        if (patient == null) {
            clientFactory.getLogger().debug("queryTreatmentRelationships - no patient available -> doing nothing");
            return;
        }
        
        clientFactory.getLogger().debug("queryTreatmentRelationships - search TreatmentRelationships all");
        
        TrsClientListContactsRq rqListContacts = new TrsClientListContactsRq();
        try {
            // A failure while setting the patient is only printed, and the request is then sent as
            // it stands.
            rqListContacts.setPatient(patient);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MaterialLoader.progress(true);
        
        view.setEnabled(false);
        
        // On success the latest active contact is loaded next without a callback, so its result
        // updates treatmentLastActive and fires the change event; on failure the chain stops and
        // the latest contact is not refreshed.
        EhrRS_TrsClient.Util.getInstance().listContactsGdaAll(rqListContacts, new EhrPortalCallback<TrsClientListContactsRsp>(new AsyncCallback<TrsClientListContactsRsp>() {
            
            @Override
            public void onSuccess(TrsClientListContactsRsp rsp) {
                clientFactory.getLogger().debug("listContacts onSuccess:");
                MaterialLoader.progress(false);
                view.setEnabled(true);
                view.setTreatmentData(rsp.getContacts());
                
                queryTreatmentRelationshipsLastActive(patient);
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                MaterialLoader.progress(false);
                view.setEnabled(true);
                view.showNoResultContactsAll();
            }
        }, ignoreError));
    }
    
    // query lastActive
    protected void queryTreatmentRelationshipsLastActive(final EhrPatientClientDto patient) {
        // No callback means the result is stored through setTreatmentLastActive instead of being
        // handed back.
        queryTreatmentRelationshipsLastActive(patient, null);
    }
    
    // query lastActive

    /**
     * Searches for the last active Treatment (specific for the given patient) and delegates the result to the given callback.
     * @param patient
     * @param callback
     */
    protected void queryTreatmentRelationshipsLastActive(final EhrPatientClientDto patient, final AsyncCallback<TreatmentData> callback) {
        // Uses validity -1 and ignoreError false.
        queryTreatmentRelationshipsLastActive(patient, -1, callback, false);
    }

    /**
     * Searches for the last active Treatment (specific for the given patient) and delegates the result to the given callback.
     * @param patient
     * @param callback
     */
    protected void queryTreatmentRelationshipsLastActive(final EhrPatientClientDto patient, long treatmentValidityInMillis, final AsyncCallback<TreatmentData> callback, boolean ignoreError) {
        // With no patient the callback gets null, the same as for a patient without contacts,
        // while a pending remote action fails and is cleared.
        if (patient == null) {
            clientFactory.getLogger().debug("queryTreatmentRelationshipsLastActive - no patient available -> doing nothing");
            if (callback != null) {
                callback.onSuccess(null);
            }
            if (remoteCallback != null) {
                remoteCallback.onFailure(new Exception ("No patient selected"));
                remoteCallback = null;
            }
            return;
        }

        clientFactory.getLogger().debug("queryTreatmentRelationshipsLastActive - search TreatmentRelationships last active");

        TrsClientListContactsRq rqListContacts = new TrsClientListContactsRq();
        rqListContacts.setPatient(patient);
        // The validity goes into the request unchanged.
        rqListContacts.setTreatmentValidityInMillis(treatmentValidityInMillis);
                
        MaterialLoader.progress(true);
        
        view.setEnabled(false);
        
        // The loader and disabled view last until the response; both branches below undo them.
        EhrRS_TrsClient.Util.getInstance().listContactsGdaLastActive(rqListContacts, new EhrPortalCallback<TrsClientListContactsRsp>(new AsyncCallback<TrsClientListContactsRsp>() {
            
            @Override
            public void onSuccess(TrsClientListContactsRsp rsp) {
                clientFactory.getLogger().debug("listContactsGdaLastActive onSuccess:");
                MaterialLoader.progress(false);
                view.setEnabled(true);
                TreatmentData treatment = null;
                // The first contact of the response is taken as the latest active one; a null
                // response, a null list or an empty list give null.
                if (rsp != null && rsp.getContacts() != null && !rsp.getContacts().isEmpty()) {
                    treatment = rsp.getContacts().get(0);
                }
                
                clientFactory.getLogger().debug("listContactsGdaLastActive treatmentTypeToReturn = TrsUtil.getType(treatment, module.getModuleManager().getLanguage());:");
                
                // A given callback takes the result instead of the cache. Only without one is the
                // cache updated, and then only if the patient is still the current one, so a late
                // answer for an earlier patient cannot overwrite the newer patient's contact.
                if (callback != null) {
                    clientFactory.getLogger().debug("listContactsGdaLastActive callback.onSuccess(treatmentTypeToReturn):");
                    callback.onSuccess(treatment);
                }
                else if (patient.equals(patientCurrent)) {
                    clientFactory.getLogger().debug("listContactsGdaLastActive setTreatmentLastActive(treatment);:");
                    setTreatmentLastActive(treatment);
                }
                
                // Every successful query completes the pending remote action with true, whatever
                // contact it found, and then clears it so it is called once.
                if (remoteCallback != null) {
                    remoteCallback.onSuccess(true);
                    remoteCallback = null;
                }
                
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                MaterialLoader.progress(false);
                view.setEnabled(true);
                view.showNoResultContactLastActive();
                
                // The callback passed to this method and the pending remote action are both
                // notified.
                if (callback != null) {
                    callback.onFailure(throwable);
                }
                if (remoteCallback != null) {
                    remoteCallback.onFailure(throwable);
                    remoteCallback = null;
                }
            }
        }, ignoreError));
    }
    

    /**
     * Callback of a pending SEARCH_TRS remote action, null when none is pending. Each
     * latest-active query that finishes, or finds no patient, completes and clears it.
     */
    private AsyncCallback<Boolean> remoteCallback = null;

    /**
     * A null contact always counts as a change, so clearing is reported even when the cache is
     * already null, while a non-null one counts only if it differs by equals from the cached one.
     * Example: the same contact received twice fires the change event once; null received twice
     * fires it twice.
     */
    protected void setTreatmentLastActive(TreatmentData treatmentLastActive) {
        if (treatmentLastActive == null 
                || (treatmentLastActive != null && !treatmentLastActive.equals(this.treatmentLastActive))) {
            treatmentLastActiveChanged(treatmentLastActive);
        }
        
    }
    
    /**
     * Stores the contact, shows it and announces its TrsUtil type text to other modules, also when
     * the contact is null.
     */
    protected void treatmentLastActiveChanged(TreatmentData treatmentLastActive) {
        this.treatmentLastActive = treatmentLastActive;
        
        view.setTreatmentDataLastActive(treatmentLastActive);
        eventBus.fireEvent(new TreatmentRelationshipChangeEvent(TrsUtil.getType(treatmentLastActive, module.getModuleManager().getLanguage())));
    }


    /**
     * Same rule as setTreatmentLastActive: a reset (null) always runs patientChanged, while
     * selecting the current patient again is ignored and triggers no reload.
     */
    protected void setPatient(EhrPatientClientDto patient) {
        if (patient == null
                || (patient != null && !patient.equals(this.patientCurrent))) {
            patientChanged(patient);
        }
    }
    
    /**
     * Drops the cached contact directly, without a change event, clears the view and marks the
     * data stale before loading the new patient's latest contact.
     */
    protected void patientChanged(EhrPatientClientDto patient) {
        this.patientCurrent = patient;
        
        this.treatmentLastActive = null;
        
        view.clearData();
        patientHasChanged = true;
        
        if (patient != null) {
            // With ignoreError true and no callback, the result goes into the cache through
            // setTreatmentLastActive and also completes a pending remote action.
            queryTreatmentRelationshipsLastActive(patient, -1, null, true);
        }
    }
    
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        // Keeps the event for later texts such as the activation toast, and announces the cached
        // contact again so listeners get its type text in the new language.
        this.languageEvent = languageEvent;
        if (treatmentLastActive != null) {
            eventBus.fireEvent(new TreatmentRelationshipChangeEvent(TrsUtil.getType(treatmentLastActive, languageEvent)));
        }
    }

   }
