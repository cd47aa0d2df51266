/*
 * Drives the consent management screen: it tracks the selected patient, loads that patient's
 * consents through a ConsentManager into the view, saves edited consents, and answers consent
 * queries from other modules over the event bus. afterInitialized wires the event handlers and
 * view actions, then builds the ConsentManager and asks for the current patient and language;
 * patient events run through setPatient, which resets the view and sets patientHasChanged.
 * Activation takes one of two paths, chosen by the isPatient configuration flag: a patient user
 * loads consents directly, while any other user first queries the EVDS status flag and the current
 * health care provider. Saving may submit EVDS first, then saves, re-queries and tells other
 * modules about the change.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutorResultId;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.consent.PatientConsentStateChangedEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetMiniConsentManagerEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetMiniConsentManagerEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetPatientConsentEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetPatientConsentEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.PatientConsentChangeEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.mini.MiniConsentManagerImpl;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.ConsentManagementView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter that owns the patient, provider and consent state and keeps the view, the mini consent
 * manager and other modules in step with it.
 */
public class ConsentManagementPresenterImpl extends PresenterBase<ConsentManagementPresenter, ConsentManagementView> implements ConsentManagementPresenter
{

    /**
     * consent list of current doctor / insurance.
     */
    protected List<PatientConsentClientDto> patientConsentClientDtos = null;

    /**
     * currently patient
     */
    protected EhrPatientClientDto patientCurrent = null;

    /**
     * Provider returned by the last successful provider query; a null result keeps the earlier
     * value.
     */
    protected HealthCareProvider  currentHealthCareProvider = null;

    /**
     * Created in afterInitialized from the module config; every load, save and code conversion
     * goes through it, so it must exist before any patient or consent event is handled.
     */
    protected ConsentManager consentManager = null;

    /**
     * Created lazily on the first GetMiniConsentManagerEvent and reused afterwards; when set, each
     * consent load also pushes the loaded consents into it.
     */
    protected MiniConsentManagerImpl miniConsentManager = null;

    /**
     * Copied from the module config in afterInitialized; false selects the EVDS flag and provider
     * path on activation and allows the EVDS submit before saving.
     */
    protected boolean isPatient = false;

    /**
     * Starts true and is set again on every patient change; handleGetPatientConsentEvent resets it
     * only after a successful server query, so a failed query is retried on the next request.
     */
    protected boolean patientHasChanged = true;

    /**
     * Consents of the last query keyed by consent use case key; createFinalPatientConsents
     * compares against a copy of it, and clearData empties it.
     */
    protected HashMap<String, PatientConsentClientDto> patientConsentsFromLastQuery = new HashMap<>(0);

    public ConsentManagementPresenterImpl(ModuleContext<ConsentManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ConsentManagementView view) throws Exception
    {
        super(moduleContext, view);
    }

    /**
     * Links the view back to this presenter and reports success at once, so the view has its
     * presenter before afterInitialized runs.
     */
    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        this.getView().setPresenter(this);
        callback.onSuccess(true);
    }

    @Override
    public void afterInitialized(AsyncCallback<Boolean> callback)
    {
        // The config is read once here and shared with the handlers in bind, the ConsentManager
        // and isPatient.
        ConsentManagementModuleConfig config = getModuleClientConfig();
        isPatient = config.isPatient();
        // Handlers are bound before the requests below are fired, so the PatientProvideEvent and
        // LanguageProvideEvent that answer them reach this presenter.
        bind();
        init();
        // The ConsentManager must exist before the PatientRequestEvent, because a patient reply
        // can lead to consent queries that use it.
        this.consentManager = new ConsentManager(config);
        eventBus.fireEvent(new PatientRequestEvent(this));
        eventBus.fireEvent(new LanguageRequestEvent(this));
        callback.onSuccess(true);
    }

    @Override
    protected ConsentManagementModuleConfig getModuleClientConfig()
    {
        // Narrows the base config to the consent management type; this assumes the module context
        // was built with a ConsentManagementModuleConfig.
        return (ConsentManagementModuleConfig) super.getModuleClientConfig();
    }

    @Override
    public ConsentManagementView getView()
    {
        return (ConsentManagementView) view;
    }

    @Override
    public void bind()
    {
        final ConsentManagementPresenter consentManagementPresenter = this;
        this.getView().setPresenter(consentManagementPresenter);
        final ConsentManagementModuleConfig config = this.getModuleClientConfig();

        // Provide events are bound to this presenter as source, so only answers to this
        // presenter's own requests are handled; the selection events below are received from any
        // source.
        this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
        {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event)
            {
                onLanguageChange(event);
            }
        });

        this.eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
        {
            @Override
            public void onPatientProvide(PatientProvideEvent event)
            {
                setPatient(event.getPatient());
            }
        });

        // Each selected patient goes through setPatient, which ignores a patient equal to the
        // current one.
        this.eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
        {

            @Override
            public void onPatientSelection(PatientSelectionEvent event)
            {
                setPatient(event.getPatient());
            }
        });

        this.eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler()
        {
            @Override
            public void onPatientSelectionReset(PatientSelectionResetEvent event)
            {
                // A reset passes null, which setPatient always treats as a change, clearing the
                // view and the current patient.
                setPatient(null);
            }
        });

        this.registerUniqueEventHandler(GetMiniConsentManagerEvent.TYPE, new GetMiniConsentManagerEventHandler()
        {
            @Override
            public void onGetMiniConsentManager(GetMiniConsentManagerEvent event)
            {
                GWT.log("ConsentManagementPresenterImpl-onGetMiniConsentManager");
                clientFactory.getLogger().debug("ConsentManagementPresenterImpl-GetMiniConsentManagerEvent");

                // The first request builds the widget with the current patient and the last
                // language event, and answers only after its data has loaded; the field is set
                // before loading, so any later request gets the same instance at once, even if
                // that first load failed.
                if (miniConsentManager == null)
                {
                    miniConsentManager = new MiniConsentManagerImpl(config, patientCurrent, languageEvent);
                    miniConsentManager.setData(patientCurrent, new AsyncCallback<GetPatientConsentRsp>()
                    {
                        @Override
                        public void onSuccess(GetPatientConsentRsp result)
                        {
                            event.getCallback().onSuccess(miniConsentManager);
                        }

                        @Override
                        public void onFailure(Throwable caught)
                        {
                            event.getCallback().onFailure(caught);
                        }
                    });
                }
                else
                {
                    event.getCallback().onSuccess(miniConsentManager);
                }
            }
        });

        // Registered as a unique handler, so this presenter answers consent code requests from
        // other presenters; the work is done in handleGetPatientConsentEvent.
        this.registerUniqueEventHandler(GetPatientConsentEvent.TYPE, new GetPatientConsentEventHandler()
        {
            @Override
            public void onGetPatientConsent(GetPatientConsentEvent event)
            {
                handleGetPatientConsentEvent(event);
            }
        });

        // The remote action for showing consent management reports success without doing anything
        // here.
        this.registerRemoteActionHandler(ModuleRemoteActionStep.SHOW_CONSENT_MANAGEMENT, new RemoteActionStepHandler()
        {
            @Override
            public void execute(AsyncCallback<Boolean> callback)
            {
                callback.onSuccess(true);
            }
        });
    }

    /**
     * Activation is refused while no patient is selected; the view is told so and the callback
     * gets false.
     */
    @Override
    public void allowActivation(AsyncCallback<Boolean> callback)
    {
        if (this.patientCurrent == null)
        {
            this.getView().notifyNoPatientSelected();
            callback.onSuccess(false);
        }
        else
        {
            callback.onSuccess(true);
        }
    }

    @Override
    public void onFirstActivate()
    {

    }

    @Override
    public void onActivate()
    {
        // Both presenter-level data and the last-query map are cleared before loading, and the
        // view shows its loading state until the consent query answers.
        this.clearData();
        this.getView().setIsLoading(true);
        if (this.isPatient)
        {
            this.getPatientConsentFromManager();
        }
        else
        {
            //is logged on user a LE?
            //request the evds flag here
            GWT.log("ConsentManagementPresenterImpl-onActivate-isLE");
            // The EVDS submit state stays at (true, false) while the flag is requested; the answer
            // sets it to (true, true) for a true flag, and to (false, false) for false, null or
            // failure.
            this.getView().lockEvdsSubmitState(true, false);
            eventBus.fireEvent(new GetPatientStatusFlagValueEvent(ModuleStatusExecutorResultId.EvdsStatusExecutor.name(), new AsyncCallback<Boolean>()
            {
                @Override
                public void onFailure(Throwable caught)
                {
                    GWT.log("ConsentManagementPresenterImpl-GetPatientStatusFlagValueEvent-onFailure");
                    getView().lockEvdsSubmitState(false, false);
                }

                @Override
                public void onSuccess(Boolean result)
                {
                    GWT.log("ConsentManagementPresenterImpl-GetPatientStatusFlagValueEvent-onSuccess");
                    // A null result counts as false, so a missing flag leaves the EVDS submit
                    // state at (false, false).
                    boolean hasEvds = false;
                    if (result != null)
                    {
                        hasEvds = result;
                    }
                    if (hasEvds)
                    {
                        getView().lockEvdsSubmitState(true, true);
                    }
                    else
                    {
                        getView().lockEvdsSubmitState(false, false);
                    }
                }
            }));

            // Runs alongside the flag request; the provider query then starts the consent query on
            // success and on failure alike.
            this.getCurrentHealthCareProviderFromManager();
        }
    }

    @Override
    public void onPassivate()
    {

    }

    /**
     * init the view!
     */
    protected void init()
    {
        // The list handed over by the view is not used; the save reads the consents from the view
        // again in savePatientConsentIntern.
        this.getView().setHandlerOnSave(new ActionHandler<List<PatientConsentClientDto>>()
        {
            @Override
            public void onAction(List<PatientConsentClientDto> actionObject)
            {
                ConsentManagementPresenterImpl.this.savePatientConsentFromManager();
            }
        });

        this.getView().setHandlerOnReload(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                // A reload from the view re-queries consents, which also fires a
                // PatientConsentChangeEvent once they arrive.
                reQuery();
            }
        });
    }

    /**
     * sets the patient if it has changed.
     *
     * @param patient patient
     */
    protected void setPatient(EhrPatientClientDto patient)
    {
        // Null always counts as a change, so a reset clears state even when no patient was set; a
        // non-null patient is applied only when it is not equal to the current one.
        if (patient == null || (patient != null && !patient.equals(this.patientCurrent)))
        {
            this.patientChanged(patient);
        }
    }

    /**
     * patient changed.
     *
     * @param patient patient
     */
    protected void patientChanged(EhrPatientClientDto patient)
    {
        // The view is cleared and the EVDS submit state reset to (false, false) before the new
        // patient is shown, so nothing from the previous patient remains visible.
        this.patientCurrent = patient;
        this.getView().clearData();
        this.getView().lockEvdsSubmitState(false, false);
        this.getView().setPatient(patient);
        // Makes the next GetPatientConsentEvent query the server instead of reusing cached
        // consents of the previous patient.
        this.patientHasChanged = true;
    }

    /**
     * compares the selected patient consents with the state from the last query and marks them as new, changed or removed.
     *
     * @param patientConsents patient consent state selected in the consent manger view
     * @return patientConsents updated with their status. Consents of the last query that are no longer selected are added as removed
     */
    protected List<PatientConsentClientDto> createFinalPatientConsents(List<PatientConsentClientDto> patientConsents)
    {
        // A null input gives an empty list; otherwise the result holds the given consents in their
        // input order, followed by the removed ones.
        List<PatientConsentClientDto> finalPatientConsents = new ArrayList<PatientConsentClientDto>(0);
        if (patientConsents != null)
        {
            // Works on a copy, so removing matched entries below leaves the presenter's map
            // untouched; whatever is still in the copy after the loop was deselected.
            HashMap<String, PatientConsentClientDto> patientConsentsFromLastQuery = new HashMap<>(this.patientConsentsFromLastQuery);
            for (PatientConsentClientDto currentPatientConsent : patientConsents)
            {
                ConsentUseCase currentConsentUseCase = currentPatientConsent.getConsentUseCase();
                String currentConsentUseCaseId = currentConsentUseCase.getKey();

                boolean foundConsentUseCase = false;
                // Consents are matched by use case key only; a key absent from the last query is
                // marked NEW further down.
                PatientConsentClientDto patientConsentFromLastQuery = patientConsentsFromLastQuery.get(currentConsentUseCaseId);
                if (patientConsentFromLastQuery != null)
                {
                    foundConsentUseCase = true;
                    patientConsentsFromLastQuery.remove(currentConsentUseCaseId);
                    ConsentUseCase useCaseFromLastQuery = patientConsentFromLastQuery.getConsentUseCase();

                    // check changed insurance /doctors
                    List<String> healthCareProviderIds = new ArrayList<String>(0);
                    for (HealthCareProvider currentHealthCareProvider :  patientConsentFromLastQuery.getHealthCareProvider())
                    {
                        healthCareProviderIds.add(currentHealthCareProvider.getKey());
                    }

                    if (healthCareProviderIds != null)
                    {
                        // Provider sets count as changed when their sizes differ or, at equal
                        // size, when a new key is missing from the old keys. Example: old
                        // providers p1 and p2, new p1 and p3: both have size 2, but p3 is not
                        // among the old keys, so the status becomes CHANGED. A consent that passes
                        // every check keeps whatever status it already had.
                        if (currentPatientConsent.getHealthCareProvider().size() != healthCareProviderIds.size())
                        {
                            currentPatientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.CHANGED);
                        }
                        else
                        {
                            // if the number of health care providers are the same, we check if all those provider are contained in the original selection
                            List<String> newHealthCareProviderIds = new ArrayList<>(0);
                            for (HealthCareProvider currentHealthCareProvider :  currentPatientConsent.getHealthCareProvider())
                            {
                                newHealthCareProviderIds.add(currentHealthCareProvider.getKey());
                            }
                            if (!healthCareProviderIds.containsAll(newHealthCareProviderIds))
                            {
                                currentPatientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.CHANGED);
                            }
                        }
                    }

                    // check changed documents
                    if (useCaseFromLastQuery.isCustom())
                    {
                        List<String> documentUids = new ArrayList<>(0);
                        for (String currentDocumentUids :  patientConsentFromLastQuery.getConsentUseCase().getDocumentUids())
                        {
                            documentUids.add(currentDocumentUids);
                        }

                        if (documentUids != null)
                        {
                            // Same size-then-containment check as for providers, applied to
                            // document UIDs: old d1 and d2 with new d1 gives sizes 2 and 1, so
                            // CHANGED.
                            if (currentPatientConsent.getConsentUseCase().getDocumentUids().size() != documentUids.size())
                            {
                                currentPatientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.CHANGED);
                            }
                            else
                            {
                                // if the number of documents is the same, we check if all those documents are contained in the original selection
                                List<String> newDocumentUids = new ArrayList<>(0);
                                for (String currentDocumentUids :  currentPatientConsent.getConsentUseCase().getDocumentUids())
                                {
                                    newDocumentUids.add(currentDocumentUids);
                                }
                                if (!documentUids.containsAll(newDocumentUids))
                                {
                                    currentPatientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.CHANGED);
                                }
                            }
                        }

                        // check changed name
                        String nameNew = currentConsentUseCase.getName();
                        String nameOld = useCaseFromLastQuery.getName();
                        // Calls equals on the old name, so the old use case is expected to carry a
                        // non-null name.
                        if (!nameOld.equals(nameNew))
                        {
                            currentPatientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.CHANGED);
                        }
                    }
                }

                if (!foundConsentUseCase)
                {
                    // new Element because it was at least not in the last query result
                    currentPatientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.NEW);
                }

                // Each input consent ends up in the result, whether its status was set here or
                // left as it was.
                finalPatientConsents.add(currentPatientConsent);
            }

            // this is everything which was previously checked but is not anymore in the dialog therefore it must have been removed
            for (PatientConsentClientDto currentPatientConsentFromLastQuery : patientConsentsFromLastQuery.values())
            {
                // removed element because it was in the last query result but is not anymore in the consent management
                ConsentUseCase consentUseCaseFromLastQuery = currentPatientConsentFromLastQuery.getConsentUseCase();
                // A fresh use case copies only key, id, custom flag and name, so the REMOVED entry
                // carries no providers or document UIDs. Example: last query had use cases A and
                // B, the view now holds A and C; the result is A (checked), C as NEW, then B as
                // REMOVED.
                ConsentUseCase removedConsentUseCase = new ConsentUseCase();
                removedConsentUseCase.setAttribute("key", consentUseCaseFromLastQuery.getKey());
                removedConsentUseCase.setId(consentUseCaseFromLastQuery.getId());
                removedConsentUseCase.setCustom(consentUseCaseFromLastQuery.isCustom());
                removedConsentUseCase.setName(consentUseCaseFromLastQuery.getName());

                PatientConsentClientDto patientConsentWithRemovedConsentUseCase = new PatientConsentClientDto();
                patientConsentWithRemovedConsentUseCase.setConsentUseCase(removedConsentUseCase);
                patientConsentWithRemovedConsentUseCase.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.REMOVED);
                finalPatientConsents.add(patientConsentWithRemovedConsentUseCase);
            }
        }

        return finalPatientConsents;
    }

    /**
     * Inform other modules about the patient consent change.
     */
    protected void informAboutPatientConsentChange()
    {
        // Fired after each save attempt, successful or not, so other modules can reload consent
        // state.
        this.clientFactory.getEventBus().fireEvent(new PatientConsentStateChangedEvent());
    }

    /**
     * clear data.
     */
    protected void clearData()
    {
        // Clears the view and the last-query map together; reQuery clears only the view.
        this.getView().clearData();
        this.patientConsentsFromLastQuery.clear();
    }

    /**
     * Query the patient consents of the current patient.
     */
    protected void getPatientConsentFromManager()
    {
        // The plain load fires no PatientConsentChangeEvent; only re-queries do.
        this.getPatientConsentFromManager(false);
    }

    /**
     * Query the patient consents of the current patient.
     *
     * @param isReQuery true if this is a re query
     */
    protected void getPatientConsentFromManager(boolean isReQuery)
    {
        GWT.log("ConsentManagementPresenterImpl-getPatientConsentFromManager");
        this.getView().setIsLoading(true);
        // Loads for the current patient; success with a null result only ends the loading state,
        // leaving the view cleared.
        consentManager.getPatientConsent(this.patientCurrent, new AsyncCallback<GetPatientConsentRsp>()
        {
            @Override
            public void onSuccess(GetPatientConsentRsp result)
            {
                GWT.log("ConsentManagementPresenterImpl-getPatientConsentFromManager-onSuccess");
                ConsentManagementPresenterImpl.this.getView().setIsLoading(false);

                if (result != null)
                {
                    // The view gets the consents together with the two status values from the
                    // response for the current patient.
                    ConsentManagementPresenterImpl.this.getView().setPatientConsents(patientCurrent, result.getPatientConsents(), result.getStatusGen(), result.getStatusAokInsurre());
                    if (miniConsentManager != null)
                    {
                        // Keeps an existing mini consent manager in step with the main view.
                        miniConsentManager.setData(result.getPatientConsents());
                    }

                    if (isReQuery)
                    {
                        // After a re-query, the consents the ConsentManager now holds are
                        // converted into static and custom event codes, filled into these two
                        // lists in place, and broadcast so other modules can update.
                        List<IHEClassificationClientDto> eventCodesStatic = new ArrayList<>(0);
                        List<IHEClassificationClientDto> eventCodesCustom = new ArrayList<>(0);
                        consentManager.convertPatientConsentsToEventCodes(eventCodesStatic, eventCodesCustom);
                        clientFactory.getEventBus().fireEvent(new PatientConsentChangeEvent(eventCodesStatic, eventCodesCustom));
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                GWT.log("ConsentManagementPresenterImpl-getPatientConsentFromManager-onFailure");
                ConsentManagementPresenterImpl.this.getView().setIsLoading(false);
            }
        });
    }

    /**
     * Query the current health care provider, then the patient consents.
     */
    protected void getCurrentHealthCareProviderFromManager()
    {
        GWT.log("ConsentManagementPresenterImpl-getCurrentHealthCareProviderFromManager");
        // Both outcomes continue with the consent query, so consents load even if the provider
        // cannot be fetched.
        consentManager.getCurrentHealthCareProvider(new AsyncCallback<HealthCareProvider>()
        {
            @Override
            public void onSuccess(HealthCareProvider result)
            {
                GWT.log("ConsentManagementPresenterImpl-getCurrentHealthCareProviderFromManager-onSuccess");
                if (result != null)
                {
                    ConsentManagementPresenterImpl.this.currentHealthCareProvider = result;
                    ConsentManagementPresenterImpl.this.getView().setCurrentHealthCareProvider(ConsentManagementPresenterImpl.this.currentHealthCareProvider);
                }
                ConsentManagementPresenterImpl.this.getPatientConsentFromManager();
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                GWT.log("ConsentManagementPresenterImpl-getCurrentHealthCareProviderFromManager-onFailure");
                ConsentManagementPresenterImpl.this.getPatientConsentFromManager();
            }
        });
    }

    /**
     * Save the checked consent.
     */
    protected void savePatientConsentFromManager()
    {
        // Progress is shown and the action buttons disabled for the whole save; every callback
        // below turns progress off and re-enables the buttons.
        MaterialLoader.progress(true);
        this.getView().enableActionButtons(false);

        // EVDS is submitted first only for non-patient users whose view reports the submit option;
        // in every other case the consents are saved directly.
        if (!this.isPatient && this.getView().isSubmitEvds())
        {
            GWT.log("Is a LE and submitEvds is true");
            ConsentManagementSubmitEvdsRq submitEvdsRq = new ConsentManagementSubmitEvdsRq(this.patientCurrent);
            // The typed callback is wrapped in EhrPortalCallback and passed with a raw cast to fit
            // the remote service signature.
            EhrRS_ConsentManagement.Util.getInstance().submitEvds(submitEvdsRq, (AsyncCallback) new EhrPortalCallback(new AsyncCallback<ConsentManagementSubmitEvdsRsp>()
            {
                @Override
                public void onFailure(Throwable throwable)
                {
                    // A failed EVDS submit ends the save here; the consents are not saved and the
                    // EVDS state is left as it was.
                    MaterialLoader.progress(false);
                    getView().enableActionButtons(true);
                }

                @Override
                public void onSuccess(ConsentManagementSubmitEvdsRsp result)
                {
                    MaterialLoader.progress(false);
                    getView().enableActionButtons(true);
                    GWT.log("submitEvds-onSuccess");

                    // After a successful submit the EVDS state goes to (true, true) before the
                    // consents are saved.
                    getView().lockEvdsSubmitState(true, true);
                    savePatientConsentIntern();
                }
            }));
        }
        else
        {
            GWT.log("Is a patient or is a LE and evds checkbox not checked or locked");
            this.savePatientConsentIntern();
        }
    }

    protected void savePatientConsentIntern()
    {
        // Turns progress on again, as the EVDS path switched it off just before calling this
        // method.
        MaterialLoader.progress(true);
        // Saves the consents currently held by the view for the current patient; the String result
        // is not used.
        consentManager.savePatientConsent(this.patientCurrent, getView().getPatientConsents(), new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                MaterialLoader.progress(false);
                ConsentManagementPresenterImpl.this.getView().showDialogUpdatePatientConsentSuccessful();
                ConsentManagementPresenterImpl.this.getView().enableActionButtons(true);
                // On success the view is cleared before the re-query refills it; both outcomes
                // re-query and notify other modules, so the view shows the server state either
                // way.
                getView().clearData();
                reQuery();
                informAboutPatientConsentChange();
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                MaterialLoader.progress(false);
                ConsentManagementPresenterImpl.this.getView().showDialogUpdatePatientConsentFailed();

                ConsentManagementPresenterImpl.this.getView().enableActionButtons(true);
                reQuery();
                informAboutPatientConsentChange();
            }
        });
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        GWT.log("ConsentManagementPresenterImpl-onLanguageChange");
        // Kept so a mini consent manager built later gets the current language.
        this.languageEvent = languageEvent;
        super.onLanguageChange(languageEvent);
    }

    /**
     * Re query the patient consents of the current patient.
     */
    protected void reQuery()
    {
        // Clears only the view, leaving patientConsentsFromLastQuery as it was, and loads with
        // isReQuery true so a PatientConsentChangeEvent follows a successful load.
        this.getView().clearData();
        this.getPatientConsentFromManager(true);
    }

    /**
     * Handles a {@link GetPatientConsentEvent}
     *
     * @param event {@link GetPatientConsentEvent} thrown by another presenter
     */
    protected void handleGetPatientConsentEvent(GetPatientConsentEvent event)
    {
        clientFactory.getLogger().debug("ConsentManagementPresenterImpl-GetPatientConsentEvent");
        // When true, this flag is passed to the code conversion, which shapes which codes are
        // returned.
        final boolean isOnlyDocumentAssignable = event.isOnlyDocumentAssignable();

        clientFactory.getLogger().debug("ConsentManagementPresenterImpl-GetPatientConsentEvent-isOnlyDocumentAssignable: " + isOnlyDocumentAssignable);
        // Both lists are filled in place by the ConsentManager and then handed to the caller's
        // callback as the static and custom codes.
        final List<IHEClassificationClientDto> eventCodesStatic = new ArrayList<>(0);
        final List<IHEClassificationClientDto> eventCodesCustom = new ArrayList<>(0);
        // Cached consents from the consent manager are reused when present. A patient change or an
        // empty or null cache triggers a server query before the codes are converted.
        if (this.patientHasChanged
            || consentManager.getPatientConsentsFromLastQuery() == null
            || consentManager.getPatientConsentsFromLastQuery().isEmpty())
        {
            this.consentManager.getPatientConsent(this.patientCurrent, new AsyncCallback<GetPatientConsentRsp>()
                    {
                         @Override
                         public void onFailure(Throwable throwable)
                         {
                             GWT.log("ConsentManagementPresenterImpl-onGetPatientConsent-getPatientConsent-onFailure");
                             // Failures go straight to the caller; patientHasChanged stays true,
                             // so the next request queries again.
                             event.getCallback().onFailure(throwable);
                         }

                         @Override
                         public void onSuccess(GetPatientConsentRsp result)
                         {
                             GWT.log("ConsentManagementPresenterImpl-onGetPatientConsent-getPatientConsent-onSuccess");
                             // The result object is not read here; the conversion below reads the
                             // consents the ConsentManager holds after the query.
                             patientHasChanged = false;
                             consentManager.convertPatientConsentsToEventCodes(eventCodesStatic, eventCodesCustom, isOnlyDocumentAssignable);
                             event.getCallback().onSuccess(eventCodesStatic, eventCodesCustom);
                         }
                    }
            );
        }
        else
        {
            // Cache path: converts the consents already held by the ConsentManager and answers at
            // once, with no server call.
            this.consentManager.convertPatientConsentsToEventCodes(eventCodesStatic, eventCodesCustom, isOnlyDocumentAssignable);
            event.getCallback().onSuccess(eventCodesStatic, eventCodesCustom);
        }
    }
}
