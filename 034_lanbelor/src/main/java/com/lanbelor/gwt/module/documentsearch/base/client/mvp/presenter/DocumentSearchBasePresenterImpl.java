/*
 * Runs the document search screen. The presenter keeps track of the patient, and of an optional
 * patient group keyed by destination context, both delivered over the event bus. It decides
 * whether the screen may activate and sends XDS, multi-patient and CMPD queries through the remote
 * services, then passes each result to the view. Each query callback turns on the progress loader
 * when it is created and turns it off when the reply arrives. Results that hold only object
 * references are fetched again by UUID in chunks, one after another. afterInitialized must have
 * run before any query, because it registers the handlers that fill the patient, language and
 * view-handler fields.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgs;
import com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.client.EhrRS_CmpdConsumer;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client.EhrRS_XdmExport;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.authorizations.client.ModuleUrlParameterParser;
import com.lanbelor.gwt.callback.AsyncCallbackThreeTypes;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsListRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsRequestEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchVaccinationListModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchVaccinationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSCreationListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSRequest;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerListener;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentConsultationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientGroupItem;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.trs.TreatmentRelationshipCheckLastActiveEvent;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event handlers write the presenter's state and the query callbacks read it. GWT client code runs
 * on a single thread, so these fields are only ever touched in sequence.
 */
public class DocumentSearchBasePresenterImpl extends PresenterBase<DocumentSearchBasePresenter, DocumentSearchBaseView> implements DocumentSearchBasePresenter
{
	// Data
    protected EhrPatientClientDto selectedPatient = null;
    /**
     * Destination of the selected patient. Without a patient group, its context becomes the view's
     * destination context. allowActivation also checks it against the KBS context and the
     * isContextElga rule.
     */
    protected PatientSearchDestination patientSearchDestination = null;
    /**
     * Patients keyed by destination context. When a query's destination context has an entry here,
     * that entry's patient replaces selectedPatient in the request. It is set and cleared together
     * with selectedPatient.
     */
    protected HashMap<String, PatientGroupItem> patientGroup = null;
    /**
     * Patient of the last XDS or CMPD query that completed, whether it succeeded or failed.
     * checkIDLimit compares it with selectedPatient so that activating the same patient again does
     * not search again. A selection reset clears it.
     */
    protected EhrPatientClientDto lastPatientUsedForQuery = null;

    // GUI
    protected DocumentViewEventHandler documentViewEventHandler = null;
    /**
     * Document to highlight after the next XDS result. It is filled from the docUniqueId query
     * parameter when empty, and set back to null once a result has been shown.
     */
    protected String documentId = null;
    /**
     * Loaded asynchronously on every patient provide or selection. A query answered before the
     * settings arrive attaches the previous value, which is null at first.
     */
    protected SettingProperties documentFavorites = null;
    /**
     * Loaded like documentFavorites, from the user's favorites path. Each entry is flagged as
     * globally shared when it arrives.
     */
    protected List<SettingProperties> documentFavoriteList = null;


	/**
	 * Only passes the context and the view to the base class. The view link and the event handlers
	 * are set up later, in initializeInternal and afterInitialized.
	 */
	public DocumentSearchBasePresenterImpl(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext, DocumentSearchBaseView view) throws Exception
    {
		super(moduleContext, view);
    }


    /**
     * Links the view back to this presenter before the module reports the presenter as
     * initialized.
     */
    protected void initializeInternal(final AsyncCallback<Boolean> callback)
    {
        try
        {
            view.setPresenter(this);
        }

        catch(Exception exception)
        {
            exception.printStackTrace();
            callback.onFailure(exception);
        }

        callback.onSuccess(true);
    }


	/**
	 * Binds the view, runs the init hook, builds the document view handler and then registers the
	 * bus handlers. Each provide handler is added before its matching request event is fired, so a
	 * reply sent straight back by the bus still reaches this presenter. Success is reported once
	 * every handler is in place.
	 */
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		// Bind a few things
		try
        {
            bind();
        }

        catch(Exception exception)
        {
            exception.printStackTrace();
            callback.onFailure(exception);
        }

        // Init
        init();
		
		// Open documents in the document viewer
        documentViewEventHandler = new DocumentViewEventHandler() 
        {			
			// Opens a full-screen DocumentViewer on the root panel for the event's patient and
			// document, with most options turned off. The viewer is removed again when it closes.
			// Whether the document viewer module is available is read once and reported to the
			// viewer through hasExternalDicomViewer. Any exception is only logged, so a failed
			// open leaves the screen as it was.
			@Override
			public void onDocumentView(DocumentViewEvent event)
			{
                try
                {
                    // DocumentViewer configuration
                    DocumentSearchBaseModuleConfig config = getModuleClientConfig();
                    boolean isIntegratedDicomView = true;

                    // A CodeSystemException from the authorization lookup is logged and leaves the
                    // flag at its starting value of true.
                    try
                    {
                        // Does the module enabled the DICOM viewer - or is the DICOM viewer disabled by the module and the settings
                        isIntegratedDicomView = (config.isIntegratedDicomView() && module.getAuthorizationForAccess("isIntegratedDicomView"));
                    }

                    catch(CodeSystemException codeSystemException)
                    {
                        GWT.log("", codeSystemException);
                    }

                    // Is the external DICOM viewer available
                    boolean hasExternalDicomViewer = getModule().getModuleManager().isModuleAvailable(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());
                    final DocumentViewer viewer = new DocumentViewer();
                    viewer.deactivateOptions(false, true, true, true, true, true);
                    // The viewer is given the module config and the current language before view()
                    // is called. languageEvent is still null if no language reply has arrived yet.
                    viewer.setModuleConfig(module, config);
                    viewer.onLanguageChange(languageEvent);
                    viewer.view(event.getPatient(), event.getDocumentDto(), null);
                    viewer.fullscreen();

                    viewer.addDocumentViewerListener(new DocumentViewerListener()
                    {
                        @Override
                        public void onViewerMinimize()
                        {
                        }

                        @Override
                        public void onViewerMaximize()
                        {
                        }

                        @Override
                        public void onViewerClose()
                        {
                            // The viewer stays on the root panel until this close callback removes
                            // it.
                            RootPanel.get().remove(viewer);
                        }

                        @Override
                        public boolean hasExternalDicomViewer()
                        {
                            return hasExternalDicomViewer;
                        }


                        // Hands the document to the separate document viewer module. Its presenter
                        // is created asynchronously, its view is added to the root panel, and a
                        // close listener removes that view again. Load start, load finish and
                        // creation failure are ignored here.
                        @Override
                        public void activateExternalDicomViewer(DocumentViewEvent event)
                        {
                            // Create the document viewer module view
                            final DocumentViewerModule moduleDocumentViewer = (DocumentViewerModule) getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());

                            moduleDocumentViewer.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>()
                            {

                                @Override
                                public void onLoadStart() { }


                                @Override
                                public void onLoadFinished() { }


                                @Override
                                public void onCreated(final Presenter<?, ?> documentViewerPresenter)
                                {
                                    try
                                    {
                                        // Get the document viewer presenter
                                        final DocumentViewerPresenter presenterCasted = (DocumentViewerPresenter) documentViewerPresenter;

                                        // Render the dicom viewer
                                        RootPanel.get().add(presenterCasted.getView());
                                        logger.debug("activateExternalDicomViewer.onCreated add to RootPanel");

                                        // Close the 3D viewer when close is pressed
                                        presenterCasted.addCloseListener(new Viewer3DCloseListener()
                                        {
                                            @Override
                                            public void onClose()
                                            {
                                                RootPanel.get().remove(presenterCasted.getView());
                                            }
                                        });

                                        // Provide the dicom image
                                        List<String> functions = new ArrayList<String>();

                                        // The function list tells the module's viewer which
                                        // actions to offer. "open.documentlist" is added only when
                                        // that module's config defines document search
                                        // destinations and the event carries a patient;
                                        // "close.viewer" is always added. A failed cast of the
                                        // config ends in the catch below and is only logged.
                                        if(((DocumentSearchBaseModuleConfig) documentViewerPresenter.getModule().getModuleClientConfig()).getDocumentSearchDestinations() != null && event.getPatient() != null)
                                            functions.add("open.documentlist");

                                        functions.add("close.viewer");

                                        presenterCasted.setDocument(event, functions);
                                        logger.debug("activateExternalDicomViewer.onCreated setDocument " + event.getDocumentDto());
                                    }

                                    catch (Exception exception)
                                    {
                                        logger.error("", exception);
                                    }
                                }

                                @Override
                                public void onCreateFailed(Throwable reason) { }
                            });
                        }
                    });

                    RootPanel.get().add(viewer);
                }

                catch(Exception exception)
                {
                    GWT.log("", exception);
                }
			}
			
			@Override 
			public void onDicomView(DocumentViewEvent event)
			{
				// DICOM views take the same path as plain documents. The external viewer is
				// reached through the listener's activateExternalDicomViewer.
				onDocumentView(event);
			}
			
			// Consent views are ignored by this handler.
			@Override
			public void onConsentView(DocumentViewEvent event) 
			{
			}
		};


        // Set the language
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
	    {			
			@Override
			public void onLanguageProvide(LanguageProvideEvent event)
			{
                // Stored so that later toasts, dialogs and viewers use the latest language. Many
                // messages in this class fall back to fixed text while this field is still null.
                languageEvent = event;

                if(view != null)
				    view.onLanguageChange(event);
			}
		});

	    // Asks for the current language. The handler above is registered with this presenter as
	    // its source, so it receives only replies addressed to this presenter.
	    eventBus.fireEvent(new LanguageRequestEvent(this));
	    
	    // Set the user
	    view.onUserProvide(getModule().getModuleManager().getUser());
	    

		// Set the patient provided via events
		eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
		{			
			// Starts loading favorites, then stores the patient, destination and group. It narrows
			// the view's destination context to the group's keys or, without a group, to the
			// destination's single context. This handler is bound to this presenter as source and
			// answers the PatientRequestEvent fired next; the selection handler below does the
			// same work for events from any source.
			@Override
			public void onPatientProvide(PatientProvideEvent event) 
			{
				try
				{
					// A failure while requesting settings is logged and does not stop the patient
					// from being stored below.
					loadDocumentFavorites(event.getPatient());
					loadDocumentFavoriteList(event.getPatient());
					
				} catch (Exception ex)
				{
					logger.error("", ex);
				}
				
				selectedPatient = event.getPatient();
				patientSearchDestination = event.getPatientSearchDestination();
				patientGroup = event.getPatientGroup();
				
				if(patientGroup != null)
				{
					for (Map.Entry<String, PatientGroupItem> entriesPatientGroup:patientGroup.entrySet())
					{
					}
					
					// When a group is present, its context keys take precedence over the single
					// destination context.
					view.selectDestinationContext(patientGroup.keySet());
				}
				
				else if(patientSearchDestination != null) 
				{
					view.selectDestinationContext(patientSearchDestination.getContext());
				}
			}
		});
		
		// If no patient is selected currently - then request a new patient (might be available)
		eventBus.fireEvent(new PatientRequestEvent(this));
		
		// Set the selected patient
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
		{		
			// Same steps as onPatientProvide, for selections made anywhere on the bus, such as
			// those fired by deepLink.
			@Override
			public void onPatientSelection(PatientSelectionEvent event)
			{
				try
				{
					loadDocumentFavorites(event.getPatient());
					loadDocumentFavoriteList(event.getPatient());
					
				} catch (Exception ex)
				{
					logger.error("", ex);
				}
				
				selectedPatient = event.getPatient();
				patientSearchDestination = event.getPatientSearchDestination();
				patientGroup = event.getPatientGroup();
				
				if(patientGroup != null)
				{
					for (Map.Entry<String, PatientGroupItem> entriesPatientGroup:patientGroup.entrySet())
					{
					}
					
					view.selectDestinationContext(patientGroup.keySet());
				}
				
				else if(patientSearchDestination != null) 
				{
					view.selectDestinationContext(patientSearchDestination.getContext());
				}
			}
		});
		
		
		// Resets the selected patient
		eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() 
		{
			// Clears all patient state. Clearing lastPatientUsedForQuery means the next selection
			// of the same patient searches again. The view is reset as well.
			public void onPatientSelectionReset(PatientSelectionResetEvent event) 
			{
				selectedPatient = null;
				patientSearchDestination = null;
				patientGroup = null;
				lastPatientUsedForQuery = null;
				
				view.reset();
			}
		});
		
		// Repeat the search on request
		eventBus.addHandler(DocumentReSearchEvent.TYPE, new DocumentReSearchEventHandler() 
		{
			public void onDocumentReSearch(DocumentReSearchEvent event) 
			{
				// Lets other modules ask the view to repeat its current search.
				view.reSearch();
			}
		});

		callback.onSuccess(true);
	}

	
	/**
	 * Requests the user's "documentRating" setting under a path made only of the user's first UID,
	 * so getUid() must hold at least one entry. The reply arrives later through onSettingsLoad and
	 * replaces documentFavorites. The request goes out on the bus obtained from ClientFactory.
	 */
	private void loadDocumentFavorites(EhrPatientClientDto patient) throws Exception 
	{
		SpiritUserClientDto userClientDto = getModule().getModuleManager().getUser();
        String[] path = { userClientDto.getUid()[0] };

        ClientFactory clientFactory = GWT.create(ClientFactory.class);
        EventBus eventBus = clientFactory.getEventBus();
        
        final String documentFavorites = "documentRating";

        eventBus.fireEvent(new SettingsRequestEvent(this, path, documentFavorites)
        {

			@Override
			public void onSettingsLoad(SettingProperties settings) 
			{
				DocumentSearchBasePresenterImpl.this.documentFavorites = settings;
			}
		});
	}	
	

	/**
	 * Requests every setting list under the path made of the user's first UID and "favorites". The
	 * reply replaces documentFavoriteList.
	 */
	private void loadDocumentFavoriteList(EhrPatientClientDto patient) throws Exception
	{
		SpiritUserClientDto user= getModule().getModuleManager().getUser();
        String[] path = {user.getUid()[0], "favorites"};

        ClientFactory clientFactory = GWT.create(ClientFactory.class);
        EventBus eventBus = clientFactory.getEventBus();

        eventBus.fireEvent(new SettingsListRequestEvent(this, path, null)
        {
			@Override
			public void onSettingsLoad(List<SettingProperties> settingsList)
			{
				documentFavoriteList = settingsList;

				// The entries are flagged after the field has been assigned. Both refer to the
				// same list, so the stored entries carry the flag.
				for(SettingProperties settings : documentFavoriteList)
					settings.setIsGlobalShared(true);
			}
		});
	}

	
	@Override
	protected DocumentSearchBaseModuleConfig getModuleClientConfig()
	{
		// Narrows the base config to the document search type. A module config of another type
		// throws ClassCastException here.
		return (DocumentSearchBaseModuleConfig) super.getModuleClientConfig();
	}


    @Override
    public DocumentSearchBaseView getView()
    {
        return view;
    }

	
	public void bind() 
	{
		// Performs the same link as initializeInternal, so the view points at this presenter
		// whichever runs last.
		view.setPresenter(this);
	}

	
	public void onFirstActivate()
    {
    }


	/**
	 * A screen that needs no patient first fires a selection reset, which this presenter's own
	 * reset handler also receives, and then runs a multi-destination search. A screen that needs a
	 * patient goes through checkIDLimit, which decides whether and how to search.
	 */
	public void onActivate()
	{
        if(!view.isPatientNeeded())
        {
            eventBus.fireEvent(new PatientSelectionResetEvent());
            view.searchMultiple();
        }

        else
        {
            // Check ID count and maximal queries allowed
            DocumentSearchBaseModuleConfig config = getModuleClientConfig();
            checkIDLimit(config);
        }
	}

	/**
	 * Runs only when a patient is needed; without a selected one the search is started and answers
	 * with its no-patient message. The IDs are counted per assigning authority, and the largest count is compared with the configured
	 * limits.
	 */
	private void checkIDLimit(final DocumentSearchBaseModuleConfig config)
	{
        try
        {
            // A CodeSystemException from these config reads is caught at the end and logged, and
            // then no search runs.
            Integer limitWarning = config.getPatientIDLimitWarning();
            Integer limitStop = config.getPatientIDLimitStop();

            // With no limits configured, a search runs unless this patient was already queried. A
            // null selectedPatient also leads to a search, and the view deals with the missing
            // patient.
            if(limitWarning == null && limitStop == null)
            {
                // Check if the user has to query again - triggers a user query
                if (selectedPatient == null || !selectedPatient.equals(lastPatientUsedForQuery))
                    view.searchOnPatientSelect();
            }

            else
            {
                // A single configured limit serves as both limits. For example, warning null and
                // stop 5 become 5 and 5. Since the stop test comes first, a patient with 5 IDs is
                // stopped and never warned.
                if(limitWarning == null)
                    limitWarning = limitStop;

                if(limitStop == null)
                    limitStop = limitWarning;

                // ID count per assigning authority
                HashMap<String, Integer> map = new HashMap<String, Integer>();

                // Counts IDs per assigning authority UID. For example, two IDs under authority A
                // and three under B give {A:2, B:3}. Counts from different authorities are never
                // added together.
                for(EhrPIDClientDto pid : selectedPatient.getPid())
                {
                    if (map.get(pid.getDomain().getAuthUniversalID()) == null)
                        map.put(pid.getDomain().getAuthUniversalID(), new Integer(1));
                    else
                        map.put(pid.getDomain().getAuthUniversalID(), map.get(pid.getDomain().getAuthUniversalID()) + 1);
                }

                // The largest single-authority count decides the outcome. With warning 3 and stop
                // 6, a count of 6 or more stops, 3 to 5 warns, and below 3 searches directly. The
                // direct branch, like the no-limit branch, skips the search when
                // lastPatientUsedForQuery equals the selected patient.
                int maxIDs = 0;

                for(Map.Entry<String,Integer> entry : map.entrySet())
                {
                    Integer val = entry.getValue();

                    if(maxIDs < val)
                        maxIDs = val;
                }

                // Show stop - or allow query
                if(limitStop <= maxIDs)
                {
                    // Stop branch. Once a language is known, the fixed text is replaced by
                    // localized keys, and maxIDs is the message's only argument. Closing the
                    // dialog navigates back in history, so the screen is left without a search.
                    String title = "Document search not possible";
                    String message = "Query for documents is not possible for this patient!. The selected patient has to many ID's (" + maxIDs + ")!";

                    if(languageEvent != null)
                    {
                        title = languageEvent.getLanguageProperties().getString("document.search.limit.stop.title");
                        message = languageEvent.getLanguageProperties().getString("document.search.limit.stop.message", new String[]{maxIDs + ""});
                    }

                    final SpiritMaterialWindowInfo stopInfo = new SpiritMaterialWindowInfo(title, message);

                    stopInfo.setHandlerOnClose(new ActionHandlerSimple()
                    {
                        @Override
                        public void onAction()
                        {
                            stopInfo.close();

                            // OK - back
                            History.back();
                        }
                    });

                    stopInfo.open();
                }

                // Show warning or allow query
                else if(limitWarning <= maxIDs)
                {
                    // Warning branch. No navigates back in history, and Yes starts the search.
                    // Unlike the other branches, Yes searches even if this patient was the last
                    // one queried.
                    String title = "Document search timeout possibility";
                    String message = "Query for documents while take a while and can result in a timeout!. The selected patient has " + maxIDs + " ID's! Do you want to search";

                    if(languageEvent != null)
                    {
                        title = languageEvent.getLanguageProperties().getString("document.search.limit.warning.title");
                        message = languageEvent.getLanguageProperties().getString("document.search.limit.warning.message", new String[]{maxIDs + ""});
                    }

                    final SpiritMaterialWindowConfirmation warningInfo = new SpiritMaterialWindowConfirmation(title, message);

                    warningInfo.setHandlerOnNo(new ActionHandlerSimple()
                    {
                        @Override
                        public void onAction()
                        {
                            warningInfo.close();

                            // Back
                            History.back();
                        }
                    });


                    warningInfo.setHandlerOnYes(new ActionHandlerSimple()
                    {
                        @Override
                        public void onAction()
                        {
                            warningInfo.close();

                            // Yes - search
                            view.searchOnPatientSelect();
                        }
                    });

                    warningInfo.open();
                }

                // Ok allow the query
                else
                {
                    // Check if the user has to query again - triggers a user query
                    if (!selectedPatient.equals(lastPatientUsedForQuery))
                        view.searchOnPatientSelect();
                }
            }
        }

        catch(CodeSystemException exception)
        {
            GWT.log("", exception);
        }
    }

    /**
     * Answers through the callback whether the screen may open. Without a patient, only screens
     * that need no patient pass. With a non-blank treatment type, a treatment-relationship check
     * decides. Otherwise, with a KBS context on a patient-bound screen, a KBS request decides. In
     * every other case activation is allowed.
     */
    public void allowActivation(AsyncCallback<Boolean> callback)
	{
	    if(selectedPatient == null)
        {
            if(!view.isPatientNeeded())
            {
                callback.onSuccess(true);
                return;
            }

            // Without a loaded language a fixed toast text is used. The same fallback appears
            // wherever languageEvent is checked for null.
            if(languageEvent == null)
                MaterialToast.fireToast("Please select a patient!");
            else
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));

            callback.onSuccess(false);
            return;
        }

        DocumentSearchBaseModuleConfig config = getModuleClientConfig();

        try
        {
            if (config != null)
            {
                String treatmentType = config.getTreatmentType();
                long treatmentValidityInMillis = config.getTreatmentValidityInMillis();
                String kbsContext = config.getKBSContext();

                if (treatmentType != null && !treatmentType.trim().isEmpty())
                {
                    // Non-ELGA patients are only allowed if the patient group contains an ELGA patient
                    if (patientSearchDestination != null && !patientSearchDestination.isContextElga())
                    {
                        // When the patient's destination is not an Elga context, activation needs
                        // at least one group entry whose destination is. A patient from another
                        // context passes only if the group holds such an entry. With no
                        // patientSearchDestination this check is skipped.
                        boolean isELGAPatient = false;

                        if (patientGroup != null)
                        {
                            for (PatientGroupItem group : patientGroup.values())
                            {
                                if (group.getPatientSearchDestination().isContextElga())
                                    isELGAPatient = true;
                            }
                        }

                        if (!isELGAPatient)
                        {
                            if (languageEvent == null)
                                MaterialToast.fireToast("Please select a patient!");
                            else
                                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));

                            callback.onSuccess(false);
                            return;
                        }
                    }

                    // Asks for the last active treatment relationship of the configured type
                    // within the configured validity. The answer is true only when the reply has a
                    // non-blank type and is not expired. The return after the event keeps the KBS
                    // branch from answering a second time.
                    eventBus.fireEvent(new TreatmentRelationshipCheckLastActiveEvent(treatmentType, treatmentValidityInMillis, new AsyncCallbackThreeTypes<Boolean, String, Date>()
                    {
                        @Override
                        public void onSuccess(Boolean isExpired, String treatmentType, Date expirationDate)
                        {
                            // Are we in a valid treatment?
                            if (treatmentType != null && !treatmentType.trim().isEmpty())
                                callback.onSuccess(!isExpired);

                            // No relevant treatment information - deny
                            else
                                callback.onSuccess(false);
                        }

                        @Override
                        public void onFailure(Throwable paramThrowable)
                        {
                            callback.onFailure(paramThrowable);
                        }
                    }));
                    return;
                }

                // KBS branch. The patient is the selected one when its destination context equals
                // the KBS context. Otherwise it is taken from the group entries whose destination
                // has that context, and if several match the last one iterated wins.
                if (kbsContext != null && view.isPatientNeeded())
                {
                    EhrPatientClientDto kbsPatient = null;

                    if (patientSearchDestination != null && kbsContext.equals(patientSearchDestination.getContext()))
                        kbsPatient = selectedPatient;

                    else if (patientGroup != null)
                    {
                        for (PatientGroupItem group : patientGroup.values())
                        {
                            if (group.getPatientSearchDestination() != null && kbsContext.equals(group.getPatientSearchDestination().getContext()))
                                kbsPatient = group.getPatient();
                        }
                    }

                    if (kbsPatient != null)
                    {
                        // The listener receives the KBS outcome. A failure denies activation
                        // through onSuccess(false) instead of reporting an error. When no patient
                        // matches the KBS context, activation is allowed.
                        new KBSRequest(new NoeKBSRequest(kbsPatient, NoeKBSRequest.ReasonType.DocumentRequestKBS), new KBSCreationListener()
                        {
                            @Override
                            public void onSuccess(NoeKBSResponse result)
                            {
                                callback.onSuccess(true);
                            }

                            @Override
                            public void onFailure(Throwable caught)
                            {
                                callback.onSuccess(false);
                            }
                        });
                    } else
                        callback.onSuccess(true);
                } else
                    callback.onSuccess(true);
            }
        }

        catch(Exception exception)
        {
            // Exceptions raised while reading config or checking the rules are logged and passed
            // on as a failure.
            GWT.log("", exception);
            callback.onFailure(exception);
        }
	}

	
	public void onPassivate()
	{
	}

	
	protected void init()
    {
    }


	@Override
	public void searchDocument(XdsQArgs queryArguments, DocumentSearchResultContainer searchResultContainer)
	{
		// Overload without a destination. The request uses the default consumer and carries no
		// label.
		searchDocument(queryArguments, searchResultContainer,  null, false);		
	}
	
	@Override
	public void searchDocument(XdsQArgs queryArguments, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery)
	{
		if(queryArguments == null)
			return;
		
		// XDS queries need a patient. Without one, a toast is shown and the browser goes back in
		// history, so no request is sent.
		if(selectedPatient == null)
        {
            if(languageEvent == null)
                MaterialToast.fireToast("Please select a patient!");
            else
                MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));

			History.back();
			return;
        }		

		EhrXdsQArgsReq request = new EhrXdsQArgsReq(selectedPatient, queryArguments);
		
		// When the destination's context has a group entry, that entry's patient replaces the
		// selected patient. Otherwise the selected patient stays.
		if(destination != null && destination.getContext() != null && patientGroup != null && patientGroup.get(destination.getContext()) != null)
			request = new EhrXdsQArgsReq(patientGroup.get(destination.getContext()).getPatient(), queryArguments);

		if(destination != null)
		{
			request.setXdsConsumer(destination.getXdsConsumer());
			
			// The destination label and the multi-destination flag go to EhrPortalCallback.
			// queryArguments.isObjectRef() becomes XdsQuery's paging flag, so results made of
			// object references are fetched again by UUID.
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsQuery(searchResultContainer, destination, isMultiDestinationQuery, queryArguments.isObjectRef()), destination.getLabel(), isMultiDestinationQuery));
		}

		else
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsQuery(searchResultContainer, destination, isMultiDestinationQuery, queryArguments.isObjectRef())));
	}
	
	
	@Override
	public void searchDocument(XdsQArgsMPQ queryArguments, DocumentSearchResultContainer searchResultContainer)
	{
		searchDocument(queryArguments, searchResultContainer, null, false);
	}

	@Override
	public void searchDocument(XdsQArgsMPQ queryArguments, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery)
	{
		if(queryArguments == null)
			return;
		
		// Multi-patient requests carry no patient. The reply is a list of patients, each with its
		// own content.
		EhrXdsQArgsReq request = new EhrXdsQArgsReq((EhrPatientClientDto) null, queryArguments);

		// The two branches differ only in setting the destination's consumer. This callback is not
		// given the destination label.
		if(destination != null)
		{
			request.setXdsConsumer(destination.getXdsConsumer());
			EhrRS_XdsConsumer.Util.getInstance().queryMultiplePatientContent(request, new EhrPortalCallback<EhrPatientRsp>(new MpqQuery(searchResultContainer, destination, isMultiDestinationQuery)));
		}

		else
			EhrRS_XdsConsumer.Util.getInstance().queryMultiplePatientContent(request, new EhrPortalCallback<EhrPatientRsp>(new MpqQuery(searchResultContainer, destination, isMultiDestinationQuery)));
	}

	@Override
	public void searchDocument(CmpdQArgs queryArguments, DocumentSearchResultContainer searchResultContainer)
	{
		searchDocument(queryArguments, searchResultContainer, null, false);
	}

	@Override
	public void searchDocument(CmpdQArgs queryArguments, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery) 
	{
		if(queryArguments == null)
			return;
		
		// Without a patient, screens that need one show a toast and go back in history. Other
		// screens simply return without querying.
		if(selectedPatient == null)
		{
            if(view.isPatientNeeded())
            {
                if(languageEvent == null)
                    MaterialToast.fireToast("Please select a patient!");
                else
                    MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("general.select.patient"));

                History.back();
            }

			return;
		}
		
		// The audit group is attached before the request is built. It is null for configurations
		// other than the vaccination ones.
		queryArguments.setA2R2AuditGroup(getA2R2AuditData());

		EhrXdsQArgsReq request = new EhrXdsQArgsReq(selectedPatient, queryArguments);
		
		// Unlike the XDS path, a destination context missing from the group stops the CMPD query:
		// an info dialog opens and closing it goes back in history. Without a group, or without a
		// destination context, the selected patient is used.
		if(destination != null && destination.getContext() != null && patientGroup != null)
		{
			if(patientGroup.get(destination.getContext()) == null)
			{
				// Fixed title and message, with no language lookup.
				String title = "Dokumentensuche nicht möglich";
				String message = "Dokumentensuche nicht möglich da der ausgewählte Patient nicht im Context " + destination.getContext() + " verfügbar ist!";

				final SpiritMaterialWindowInfo stopInfo = new SpiritMaterialWindowInfo(title, message);

				stopInfo.setHandlerOnClose(new ActionHandlerSimple()
				{
					@Override
					public void onAction()
					{
						stopInfo.close();

						// OK - back
						History.back();
					}
				});

				stopInfo.open();

				// Bye
				return;
			}

			else
			{
				request = new EhrXdsQArgsReq(patientGroup.get(destination.getContext()).getPatient(), queryArguments);
			}
		}
		
		if(destination != null)
		{
			request.setXdsConsumer(destination.getXdsConsumer());			
			EhrRS_CmpdConsumer.Util.getInstance().queryPharmacy(request, new EhrPortalCallback<EhrXdsQRsp>(new CmpdQuery(searchResultContainer, destination, isMultiDestinationQuery), destination.getLabel(), isMultiDestinationQuery));
		}

		else
			EhrRS_CmpdConsumer.Util.getInstance().queryPharmacy(request, new EhrPortalCallback<EhrXdsQRsp>(new CmpdQuery(searchResultContainer, null, false))); 
	}

	
	/**
	 * Callback for one XDS query. Its constructor shows the progress loader and disables the view,
	 * so it may only be created at the moment the request is sent. Both outcomes undo this.
	 */
	private class XdsQuery implements AsyncCallback<EhrXdsQRsp>
	{
		private DocumentSearchResultContainer searchResultContainer = null;
		private DocumentSearchDestination destination = null;
		private boolean isMultiDestinationQuery = false;
        private boolean isPaging = false;

        /**
         * No destination, not multi-destination, not paging.
         */
        public XdsQuery(DocumentSearchResultContainer searchResultContainer) { this(searchResultContainer, null, false, false); }

		public XdsQuery(DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery, boolean isPaging)
		{
			this.searchResultContainer = searchResultContainer;
			this.destination = destination;
			this.isMultiDestinationQuery = isMultiDestinationQuery;
			this.isPaging = isPaging;

			MaterialLoader.progress(true);
			view.setEnabled(false);
		}

		@Override
		public void onFailure(Throwable caught)
		{
			// A failure also records the patient as queried, so activating the same patient again
			// does not retry the query on its own.
			lastPatientUsedForQuery = selectedPatient;
			
			MaterialLoader.progress(false);
			view.setEnabled(true);
			
			// Only multi-destination failures reach the view. The error carries the destination's
			// label, its context and its lower-cased flag, plus an empty result for this
			// container. This branch needs both languageEvent and destination to be set. A
			// single-destination failure only re-enables the view.
			if(isMultiDestinationQuery)
			{
				view.setSearchError(new ThrowableWrapper(caught, languageEvent.getLanguageProperties().getString("error.context", new String[]{destination.getLabel()}), destination.getLabel() + " (" + destination.getContext() + ")", destination.getContextFlag() != null ? destination.getContextFlag().toLowerCase() : null));
				view.setSearchResult(null, null, null, searchResultContainer);
			}
		}

		@Override
		public void onSuccess(EhrXdsQRsp result)
		{
			lastPatientUsedForQuery = selectedPatient;
			
			// Favorites are attached as they are when the reply arrives. The date groups come from
			// the reply itself.
			if(searchResultContainer != null)
			{
				// This could be somewhere else to be performed better
				searchResultContainer.setDocumentFavorites(documentFavorites);	
				searchResultContainer.setDocumentFavoriteList(documentFavoriteList);
				if(result != null)
					searchResultContainer.setDateGroups(result.getDateGroups());
			}
			
			MaterialLoader.progress(false);
			view.setEnabled(true);

			if(result != null && result.getResponseData() != null)
			{
			    // In paging mode an empty document list shows an empty result. Otherwise the
			    // documents are fetched again in chunks by paging. Non-paging replies go straight
			    // to setXdsQueryResult with the paged flag false.
			    if(isPaging)
                {
                    if(result.getResponseData().getDocuments() == null || result.getResponseData().getDocuments().size() == 0)
                        view.setSearchResult(null, null, null, null);
                    else
                        paging(searchResultContainer, destination, isMultiDestinationQuery, result.getResponseData().getDocuments());
                }

				else
				    setXdsQueryResult(result.getPartialErros(), result.getResponseData(), searchResultContainer, destination, isMultiDestinationQuery, false);
            }

			else
				view.setSearchResult(null, null, null, null);
		}
	}


	/**
	 * Collects the document UUIDs in order and splits them into chunks that grow in size, then
	 * lets pageQuery send them one after another. For example, 250 UUIDs become [0,20), [20,50),
	 * [50,200) and [200,250), which is four requests. The chunks are subList views of the UUID
	 * list.
	 */
	private void paging(DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery, List<DocumentClientDto> documents)
    {
        // Get all document UUID's
        List<String> uuids = new ArrayList<String>();

        if(documents != null)
        {
            for (DocumentClientDto document : documents)
                uuids.add(document.getUUID());
        }

        // Chunk them in pieces
        int defaultPageSize = 20;
        List<List<String>> orderList = new ArrayList<List<String>>();
        int size = uuids.size();

        // For example, 7 UUIDs give one chunk of 7, and 60 give chunks of 20 and 40.
        if (size <= defaultPageSize)
        {
            orderList.add(uuids.subList(0, size));
            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, orderList);
        }

        else if (size < 100)
        {
            orderList.add(uuids.subList(0, defaultPageSize));
            orderList.add(uuids.subList(defaultPageSize, size));

            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, orderList);
        }

        else if (100 <= size && size < 200)
        {
            orderList.add(uuids.subList(0, defaultPageSize));
            orderList.add(uuids.subList(defaultPageSize, 50));
            orderList.add(uuids.subList(50, size));

            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, orderList);
        }

        else if (200 <= size && size < 500)
        {
            orderList.add(uuids.subList(0, defaultPageSize));
            orderList.add(uuids.subList(defaultPageSize,50));
            orderList.add(uuids.subList(50, 200));
            orderList.add(uuids.subList(200, size));

            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, orderList);
        }

        else if (500 <= size && size < 1000)
        {
            orderList.add(uuids.subList(0, defaultPageSize));
            orderList.add(uuids.subList(defaultPageSize,50));
            orderList.add(uuids.subList(50, 200));
            orderList.add(uuids.subList(200, 500));
            orderList.add(uuids.subList(500, size));

            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, orderList);
        }

        else
        {
            orderList.add(uuids.subList(0, defaultPageSize));
            orderList.add(uuids.subList(defaultPageSize,50));
            orderList.add(uuids.subList(50, 200));
            orderList.add(uuids.subList(200, 500));
            orderList.add(uuids.subList(500, 1000));

            // Rest the first 1000 will be queried in chunks of 1000
            int k = size/1000;

            // Beyond 1000 UUIDs, k = size/1000 further chunks of up to 1000 are added. For 2500, k
            // is 2: i=0 adds [1000,2000) and i=1 adds the last piece [2000,2500). For 1500, k is 1
            // and only [1000,1500) is added.
            for(int i = 0; i < k; i++)
            {
                // Last piece
                if(i+1 == k)
                    orderList.add(uuids.subList(1000*(i+1), size));

                else
                    orderList.add(uuids.subList(1000*(i+1), 1000*(i+2)));
            }

            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, orderList);
        }
    }

    /**
     * Sends the first remaining chunk and removes it from the shared list. The callback holds that
     * same list and calls this method again, so the chunks are sent strictly one after another. A
     * null or empty list ends the chain and hides the loader.
     */
    private void pageQuery(DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery, List<List<String>> uuids)
    {
        if(uuids != null && !uuids.isEmpty())
        {
            XdsQArgsDocumentByUid queryArguments = new XdsQArgsDocumentByUid();
            // toArray copies the chunk into the request, so removing it from the chunk list does
            // not affect the query arguments.
            queryArguments.setUuids(uuids.remove(0).toArray(new String[0]));
            EhrXdsQArgsReq request = new EhrXdsQArgsReq(selectedPatient, queryArguments);

            // Same patient choice as in searchDocument: the group entry for the destination
            // context when present, otherwise the selected patient.
            if (destination != null && destination.getContext() != null && patientGroup != null && patientGroup.get(destination.getContext()) != null)
                request = new EhrXdsQArgsReq(patientGroup.get(destination.getContext()).getPatient(), queryArguments);

            // The loader is shown again for each page. The view stays enabled, since
            // XdsPageQuery's constructor does not touch it.
            MaterialLoader.progress(true);

            if (destination != null)
            {
                request.setXdsConsumer(destination.getXdsConsumer());

                // Only the label is passed to EhrPortalCallback here, not the multi-destination
                // flag.
                EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsPageQuery(searchResultContainer, destination, isMultiDestinationQuery, uuids), destination.getLabel()));
            } else
                EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsPageQuery(searchResultContainer, destination, isMultiDestinationQuery, uuids)));
        }

        else
            MaterialLoader.progress(false);
    }


    /**
     * Callback for one chunk. It shows that chunk's result and then requests the next chunk from
     * the same list.
     */
    private class XdsPageQuery implements AsyncCallback<EhrXdsQRsp>
    {
        private DocumentSearchResultContainer searchResultContainer = null;
        private DocumentSearchDestination destination = null;
        private boolean isMultiDestinationQuery = false;
        private List<List<String>> uuids = null;

        public XdsPageQuery(DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery, List<List<String>> uuids)
        {
            this.searchResultContainer = searchResultContainer;
            this.destination = destination;
            this.isMultiDestinationQuery = isMultiDestinationQuery;
            this.uuids = uuids;
        }

        @Override
        public void onFailure(Throwable caught)
        {
            // A failed chunk is skipped and the chain carries on with the next one.
            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, uuids);
        }

        @Override
        public void onSuccess(EhrXdsQRsp result)
        {
            if (searchResultContainer != null)
            {
                // This could be somewhere else to be performed better
                searchResultContainer.setDocumentFavorites(documentFavorites);
                searchResultContainer.setDocumentFavoriteList(documentFavoriteList);
            }

            // Each chunk's result is shown with isPagedSearch true. The next page is requested
            // whatever this reply contained.
            if (result != null && result.getResponseData() != null)
                setXdsQueryResult(result.getPartialErros(), result.getResponseData(), searchResultContainer, destination, isMultiDestinationQuery, true);

            else
                view.setSearchResult(null, null, null, null);

            // Load next page
            pageQuery(searchResultContainer, destination, isMultiDestinationQuery, uuids);
        }
    }


	/**
	 * Callback for one CMPD query. Like XdsQuery, its constructor shows the loader and disables
	 * the view, but it never pages.
	 */
	private class CmpdQuery implements AsyncCallback<EhrXdsQRsp>
	{
		private DocumentSearchResultContainer searchResultContainer = null;
		private DocumentSearchDestination destination = null;		
		private boolean isMultiDestinationQuery = false;
		
		public CmpdQuery(final DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery)
		{
			this.searchResultContainer = searchResultContainer;
			this.destination = destination;
			this.isMultiDestinationQuery = isMultiDestinationQuery;
			
			MaterialLoader.progress(true);			
			view.setEnabled(false);
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			lastPatientUsedForQuery = selectedPatient;
			
			MaterialLoader.progress(false);
			view.setEnabled(true);
			
			if(isMultiDestinationQuery)
			{
				view.setSearchError(new ThrowableWrapper(caught, languageEvent.getLanguageProperties().getString("error.context", new String[]{destination.getLabel()}), destination.getLabel() + " (" + destination.getContext() + ")", destination.getContextFlag() != null ? destination.getContextFlag().toLowerCase() : null));
				view.setSearchResult(null, null, null, searchResultContainer);
			}
		}

		@Override
		public void onSuccess(EhrXdsQRsp result)
		{
			lastPatientUsedForQuery = selectedPatient;
			
			if(searchResultContainer != null)
			{
				// This could be somewhere else to be performed better
				searchResultContainer.setDocumentFavorites(documentFavorites);	
				searchResultContainer.setDocumentFavoriteList(documentFavoriteList);
				if(result != null)
					searchResultContainer.setDateGroups(result.getDateGroups());
			}
			
			MaterialLoader.progress(false);
			view.setEnabled(true);

			if(result != null && result.getResponseData() != null)
			{
				// An empty document list shows an empty result. Otherwise the reply goes through
				// the protected processCmpdQueryResult, which subclasses can override.
				if(result.getResponseData().getDocuments() == null || result.getResponseData().getDocuments().size() == 0 )
					view.setSearchResult(null, null, null, null);
				
				else
					processCmpdQueryResult(result, searchResultContainer, destination, isMultiDestinationQuery);
			}

			else
				view.setSearchResult(null, null, null, null);
		}
	}


	/**
	 * Allows adjusting the document before it is processed and shown
	 */
	protected void processCmpdQueryResult(final EhrXdsQRsp result, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery)
	{
		// Only a list of exactly one document is adjusted. Its creation time is cleared, and its
		// first author's person is replaced by one of two fixed labels, chosen by whether the
		// original name contains the tested substring. That person must be non-null for contains.
		// Lists of any other size pass unchanged.
		if(result != null)
		{
			List<DocumentClientDto> documentList = result.getResponseData().getDocuments();
			
			if(documentList != null && documentList.size() == 1)
			{
				if(documentList.get(0).getCreationTime() != null)
					documentList.get(0).setCreationTime(null);
				
				List<AuthorMetadataClientDto> authors = documentList.get(0).getAuthor();
				
				if(authors != null && !authors.isEmpty())
				{
					String author = authors.get(0).getPerson();
					
					if(author.contains("e-Impfpass"))
						authors.get(0).setPerson("Zentrale Anwendung e-Impfpass");
					else
						authors.get(0).setPerson("Zentrale Anwendung e-Medikation");
				}
			}
			
			// Afterwards the content is shown as an ordinary XDS result that is not paged.
			setXdsQueryResult(result.getPartialErros(), result.getResponseData(), searchResultContainer, destination, isMultiDestinationQuery, false);
		}
	}
	
	
	/**
	 * Gives the content to the result container, builds folder and document rows for the
	 * destination and passes them to the view together with the partial errors. Null content
	 * returns without touching the view.
	 */
	private void setXdsQueryResult(List<XdsQPartialError> partialErrors, PatientContentClientDto patientContent, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery, boolean isPagedSearch)
	{
		if (patientContent == null)
			return;
		
		// documentId is looked up from docUniqueId only while it is empty. A non-empty id switches
		// the view into artifact search and clears the parsed module URL parameters.
		if(this.documentId == null)
			this.documentId = getModule().getModuleManager().getQueryParameter("docUniqueId");
		
		if(this.documentId != null && !this.documentId.isEmpty())
		{
			view.setDocumentArtifactSearch(true);
			ModuleUrlParameterParser.clearParameters();
		}
				
		else
			view.setDocumentArtifactSearch(false);

		// The container gets the view handler, so documents opened from its rows go through
		// onDocumentView.
		searchResultContainer.setDocumentViewEventHandler(documentViewEventHandler);

		// The container receives the group entry's patient and destination when the destination
		// context has an entry. In every other case it receives the selected patient and that
		// patient's destination.
		if(xdsDestination != null && xdsDestination.getContext() != null && patientGroup != null)
		{
			if(patientGroup.get(xdsDestination.getContext()) != null)
				searchResultContainer.setContent(getModule(), eventBus, patientGroup.get(xdsDestination.getContext()).getPatient(), patientGroup.get(xdsDestination.getContext()).getPatientSearchDestination(), patientContent, xdsDestination);
			
			else
				searchResultContainer.setContent(getModule(), eventBus, selectedPatient, patientSearchDestination, patientContent, xdsDestination);
		}

		else
			searchResultContainer.setContent(getModule(), eventBus, selectedPatient, patientSearchDestination, patientContent, xdsDestination);

		List<FolderTableRow> folderTableRows = searchResultContainer.getFolderTableRows(xdsDestination);
		List<DocumentTableRow> documentTableRows = searchResultContainer.getDocumentTableRows(xdsDestination);

        view.setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, xdsDestination, isMultiDestinationQuery, isPagedSearch);

		// The document is highlighted and the id cleared afterwards, so later results do not
		// highlight it. The next call looks up the query parameter again.
		if(this.documentId != null && !this.documentId.isEmpty())
            view.highlightDocument(this.documentId);

		this.documentId = null;
	}
	
	
	/**
	 * Callback for a multi-patient query. Its constructor shows the loader and disables the view;
	 * a failure only undoes this, with no message.
	 */
	private class MpqQuery implements AsyncCallback<EhrPatientRsp>
	{
		private DocumentSearchResultContainer searchResultContainer = null;
		private DocumentSearchDestination destination = null;		
		private boolean isMultiDestinationQuery = false;
		
		public MpqQuery(final DocumentSearchResultContainer searchResultContainer) { this(searchResultContainer, null, false); }

		public MpqQuery(final DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination, boolean isMultiDestinationQuery)
		{
			this.searchResultContainer = searchResultContainer;
			this.destination = destination;
			this.isMultiDestinationQuery = isMultiDestinationQuery;
			
			MaterialLoader.progress(true);
			view.setEnabled(false);
		}

		@Override
		public void onFailure(Throwable caught)
		{
			MaterialLoader.progress(false);
			view.setEnabled(true);
		}

		@Override
		public void onSuccess(EhrPatientRsp result)
		{
			MaterialLoader.progress(false);
			view.setEnabled(true);
			
			List<EhrPatientClientDto> patientContents = result != null ? result.getResponseData() : null;
			
			// A non-null patient list is turned into rows. Otherwise an empty result is shown.
			if(result != null && result.getResponseData() != null)
				setMpqQueryResult(result.getResponseData(), searchResultContainer, destination, isMultiDestinationQuery);

			else
				view.setSearchResult(null, null, null, null);
		}
	}
	
	/**
	 * Builds one PatientTableRow per returned patient. Each row gets the selected patient's
	 * destination, the XDS destination, the container and the view handler, and the rows go to the
	 * view's patient overload of setSearchResult.
	 */
	private void setMpqQueryResult(List<EhrPatientClientDto> patientContents, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery)
	{
		if (patientContents == null)
			return;
		
		logger.debug("DocumentSearchBasePresenterImpl.setMpqQueryResult patientContents " + patientContents.size());

		List<PatientTableRow> patientTableRows = new ArrayList<PatientTableRow>();

		for (EhrPatientClientDto patientContent : patientContents)
		{
            // Debug logging of each patient's document count. Every patient must have non-null
            // patient content.
            if(patientContent.getPatientContent().getDocuments() != null)
                logger.debug("DocumentSearchBasePresenterImpl.setMpqQueryResult "  + patientContent.getFamilyName() + " " + patientContent.getGivenName() + " (" + patientContent.getPatientContent().getDocuments().size() + ")");
            else
                logger.debug("DocumentSearchBasePresenterImpl.setMpqQueryResult "  + patientContent.getFamilyName() + " " + patientContent.getGivenName() + " (" + 0 + ")");

			PatientTableRow patientTableRow = new PatientTableRow(getModule(), eventBus, patientContent, patientSearchDestination, xdsDestination, searchResultContainer, documentViewEventHandler);
			patientTableRows.add(patientTableRow);
		}

		view.setSearchResult(patientTableRows, xdsDestination, isMultiDestinationQuery);
	}

    @Override
    public DocumentSearchModuleBase getModule()
    {
        // Narrows the base module. Any other module type throws ClassCastException.
        return (DocumentSearchModuleBase) super.getModule();
    }

	@Override
	public DocumentViewEventHandler getDocumentViewEventHandler()
	{
		// Null until afterInitialized has run.
		return documentViewEventHandler;
	}


	/**
	 * Depth-first search for documentId in the document's uniqueId or UUID and, when
	 * alsoCheckChilds is set, in its child documents at any depth. It stops at the first match. A
	 * null document gives false, and documentId must not be null.
	 */
	protected boolean hasDocumentId(DocumentClientDto document, String documentId, boolean alsoCheckChilds)
	{
		boolean found = false;
		
		if(document != null)
		{
			GWT.log("Compare: " + documentId + " || " + document.getUniqueId() + " || " + document.getUUID());
			
			if(documentId.equals(document.getUniqueId()) || documentId.equals(document.getUUID()))
			{
				GWT.log("Found!");
				found = true;
			}
			
			else if(alsoCheckChilds && document.getChildDocuments() != null)
			{
				for(DocumentClientDto childDocument : document.getChildDocuments())
				{
					if(hasDocumentId(childDocument, documentId, alsoCheckChilds))
					{
						GWT.log("Found in child!");
						found = true;
						break;
					}
				}
			}
		}
		
		return found;
	}


	/**
	 * All parameter is allowed to be null
	 */
	@Override
	public boolean exportDocuments(final List<FolderClientDto> folders, final List<DocumentClientDto> documents)
	{
		// With nothing to export, it returns false and opens no dialog. Otherwise it opens a
		// confirmation and returns true at once. The export starts only on Yes, and No does
		// nothing.
		if((folders == null || folders.isEmpty()) && (documents == null || documents.isEmpty()))
			return false;
		
		else
        {
            final SpiritMaterialWindowConfirmation xdmQuestion = new SpiritMaterialWindowConfirmation("xdm.export", "xdm.export.start");

            xdmQuestion.setHandlerOnYes(new ActionHandlerSimple()
            {
                @Override
                public void onAction()
                {
                    startExportDocuments(folders, documents);
                }
            });

            xdmQuestion.open();
            return true;
        }
	}
	
    private void startExportDocuments(List<FolderClientDto> folders, List<DocumentClientDto> documents)
    {
        // Exports content of the selected patient. Either list may be null or empty here.
        XdmExportContentReq request = new XdmExportContentReq(selectedPatient, folders, documents);

        EhrRS_XdmExport.Util.getInstance().exportPatientContent(request, new EhrPortalCallback<XdmExportContentRsp>(new XdmDownload()));
	}


    /**
     * Callback for the XDM export. Its constructor shows the loader and both outcomes hide it; a
     * failure shows nothing more.
     */
    private class XdmDownload implements AsyncCallback<XdmExportContentRsp>
    {
        public XdmDownload()
        {
            MaterialLoader.progress(true);
        }

        @Override
        public void onFailure(Throwable caught)
        {
            MaterialLoader.progress(false);
        }

        @Override
        public void onSuccess(XdmExportContentRsp result)
        {
            MaterialLoader.progress(false);

            // Present the error
            if(result.getErrorDocument() != null)
            {
                // On an error, the message key is "xdm.export." followed by the error reason, with
                // the failing document's UUID as its argument. Document selection stays active so
                // the choice can be changed.
                new SpiritMaterialWindowInfo(
                        languageEvent.getLanguageProperties().getString("xdm.export.error"),
                        languageEvent.getLanguageProperties().getString("xdm.export." + result.getErrorReason(), new String[]{result.getErrorDocument().getUUID()})
                ).open();

                view.activateDocumentSelection(true);
            }

            // Download
            else
            {
                // The download URL is relative to the module base URL and opens in the current
                // window ("_self"). Document selection is turned off afterwards.
                String url = GWT.getModuleBaseURL() + result.getDownloadUrl();
                Window.open(url, "_self", "");

                view.activateDocumentSelection(false);
            }
        }
    }

    @Override
    public void reSubmit(final XdsSrcSubmitReq reSubmitRequest)
	{
		if(reSubmitRequest == null)
        {
            return;
        }

        // A resubmission always uses the selected patient and overwrites whatever patient the
        // request already held.
        reSubmitRequest.setPatient(selectedPatient);
		EhrRS_XdsSource.Util.getInstance().reSubmit(reSubmitRequest, new EhrPortalCallback<XdsSrcSubmitRsp>(new XdsSubmit()));
	}

	/**
	 * Callback for a resubmission. Its constructor shows the loader and disables the view, and
	 * both outcomes undo this. Success shows a localized toast, which needs languageEvent to be
	 * set.
	 */
	private class XdsSubmit implements AsyncCallback<XdsSrcSubmitRsp>
	{
		public XdsSubmit()
		{
			MaterialLoader.progress(true);
            view.setEnabled(false);
		}

		@Override
		public void onFailure(Throwable caught)
		{
			MaterialLoader.progress(false);
            view.setEnabled(true);
		}

		@Override
		public void onSuccess(XdsSrcSubmitRsp result)
		{
			MaterialLoader.progress(false);
            view.setEnabled(true);
			
			MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.source.success"));
		}
	}

	@Override
	public void export(ISImportRequest importRequest)
	{
		if(importRequest == null)
			return;

		// An import keeps a patient that was set explicitly and fills in the selected patient only
		// when none is given.
		if(importRequest.getPatient() == null)
			importRequest.setPatient(selectedPatient);
		
		// The loader is turned on here rather than in a callback constructor. Both outcomes turn
		// it off, and a failure shows no message.
		MaterialLoader.progress(true);
		EhrRS_XdsSource.Util.getInstance().importInformationSystem(importRequest, new EhrPortalCallback<>(new AsyncCallback<ISImportResponse>() 
		{
			@Override
			public void onSuccess(ISImportResponse result) 
			{
				MaterialLoader.progress(false);
				
				MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.source.success"));
			}
			
			@Override
			public void onFailure(Throwable caught) 
			{
				MaterialLoader.progress(false);
			}
		}));
	}
    
	/**
	 * Builds a single audit parameter set for the two vaccination configurations; any other
	 * configuration gets null. The values come from the logged-in user, the user's organisation
	 * and the selected patient, which must be non-null.
	 */
	private A2R2AuditGroup getA2R2AuditData()
	{
		SpiritGwtApplicationModuleConfig config = getModule().getModuleClientConfig();
		if (config != null && (config instanceof DocumentSearchVaccinationListModuleConfig || config instanceof DocumentSearchVaccinationModuleConfig))
		{
			A2R2AuditParameter data = new A2R2AuditParameter("A2R2-VACCINATIONQUERY-AUDIT");

			SpiritUserClientDto user = getModule().getModuleManager().getUser();

			data.put("ADM_user", user.getUid()[0]);
			data.put("ADM_userrole", user.getLoginRole());

			SpiritOrganisationClientDto organization = user.getLoginOrganisation();

			// The OID is normalized. "urn:oid:1.2.3" and "1.2.3" both become "urn:oid:1.2.3". The
			// same value is used as the site ID and as the organisation OID.
			data.put("ADM_siteID", "urn:oid:" + organization.getOid().replace("urn:oid:", ""));
			data.put("ADM_organisation_oid", "urn:oid:" + organization.getOid().replace("urn:oid:", ""));
			data.put("ADM_srcID", "");

			data.put("ADM_organisation_display", organization.getOrganisationName());
			data.put("ADM_organisation_hpd", organization.getOrganisationName());

			data.put("ADM_impfling_svnr", "");
			// The ID defaults to empty and is replaced by the patient ID of any PID whose
			// authority equals the fixed OID. If several PIDs match, the last one wins.
			if(selectedPatient.getPid() != null)
			{
				for(EhrPIDClientDto objPid : selectedPatient.getPid())
				{
					if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1"))
						data.put("ADM_impfling_svnr", objPid.getPatientID());
				}
			}

			data.put("ADM_impfling_nachname", selectedPatient.getFamilyName());
			data.put("ADM_impfling_vorname", selectedPatient.getGivenName());			
			data.put("ADM_impfling_geburtsdatum", selectedPatient.getBirthdate());

			data.put("ADM_impfling_geschlecht", "");

			// Sex is mapped without regard to case: "F" becomes "Female" and "M" becomes "Male".
			// Any other value, or null, leaves the field empty.
			if(selectedPatient.getSex() != null)
			{
				if(selectedPatient.getSex().equalsIgnoreCase("F"))
					data.put("ADM_impfling_geschlecht", "Female");

				else if(selectedPatient.getSex().equalsIgnoreCase("M"))
					data.put("ADM_impfling_geschlecht", "Male");
			}

			A2R2AuditGroup group = new A2R2AuditGroup();
			group.addA2R2AuditParameter(data);
			return group;
		}
		
		return null;
	}

	public void deepLink(final Map<String, ArrayList<String>> deepLinkParameters, PatientSelectionEvent patientSelectionEvent)
	{
		// The selection event is fired before the deep link parameters go to the view and before
		// the search starts.
		eventBus.fireEvent(patientSelectionEvent);
		view.setDeepLink(deepLinkParameters);
		view.searchOnPatientSelect();
	}
	
	public void deepLink(final Map<String, ArrayList<String>> deepLinkParameters, PatientSelectionEvent patientSelectionEvent, DocumentClientDto document)
	{
		eventBus.fireEvent(patientSelectionEvent);
		view.setDeepLink(deepLinkParameters);
		// This variant opens the given document through a consultation event instead of running a
		// search.
		eventBus.fireEvent(new DocumentConsultationEvent(document, null));
	}


	/**
	 * Replaces the selected patient and the patient of the "noebis" group entry
	 */
	@Override
	public void setPatient(EhrPatientClientDto possibleUpdatedNoebisWorkflowPatent)
	{
		// The group entry keyed "noebis" is updated only when it exists. The selected patient is
		// replaced in every case, even with null.
		if(patientGroup != null && patientGroup.get("noebis") != null)
			patientGroup.get("noebis").setPatient(possibleUpdatedNoebisWorkflowPatent);
		
		selectedPatient = possibleUpdatedNoebisWorkflowPatent;
	}


	@Override
	public EhrPatientClientDto getPatient()
	{
		// Null before any patient has arrived and after a selection reset.
		return selectedPatient;
	}
}
