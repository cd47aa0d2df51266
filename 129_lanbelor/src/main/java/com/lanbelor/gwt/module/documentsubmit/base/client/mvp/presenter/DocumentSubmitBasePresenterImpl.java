/*
 * Drives the document submit view by tracking the selected patient, its search destination and
 * patient group, and any pending document lifecycle action, all of which arrive as event-bus
 * events. Submitting sends either a plain submit or an append, replace or transform call to the
 * XDS source service, chosen by whether a lifecycle event is stored. A shared callback disables
 * the view and shows a loader while a call runs, then on success resets the view and fires a
 * re-search event. Activation is allowed only with a selected patient and, when configured and
 * authorized, only after an EVDS document query succeeds or creation is requested through a lazily
 * built RpcCreateAndSubmitBppc helper.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.document.rpc.RpcCreateAndSubmitBppc;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcPolicy;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcSubmit;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.DocumentSubmitModuleBase;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentLifecycleEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentLifecycleEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientGroupItem;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Presenter for DocumentSubmitBaseView - {@link DocumentSubmitBaseView}
 */
public class DocumentSubmitBasePresenterImpl
		extends PresenterBase<DocumentSubmitBasePresenter, DocumentSubmitBaseView>
		implements DocumentSubmitBasePresenter{

	/**
	 * Set by patient provide and selection events, deepLink, allowActivation and a successful
	 * submit response; read by submitDocument and the EVDS query.
	 */
	private EhrPatientClientDto selectedPatient = null;
	/**
	 * Kept with patientGroup so allowActivation can swap an ELGA-context patient for one from a
	 * non-ELGA group.
	 */
	private PatientSearchDestination patientSearchDestination = null;
	private HashMap<String, PatientGroupItem> patientGroup = null;

	/**
	 * Non-null only while a lifecycle action is pending. It is set by DocumentLifecycleEvent and
	 * cleared by patient selection, reset, passivation and a successful submit. It decides between
	 * a lifecycle call and a plain submit.
	 */
	private DocumentLifecycleEvent lifecycleEvent = null;

	/**
	 * Created on first use by createRpcCreateAndSubmitBppc; askForEVDSCreation dereferences it, so
	 * that method must run before it.
	 */
	protected RpcCreateAndSubmitBppc rpcCreateAndSubmitBppc = null;
	
	public DocumentSubmitBasePresenterImpl(
			ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext,
			DocumentSubmitBaseView view) throws Exception {
		super(moduleContext, view);
	}

	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		view.setPresenter(this);
		// Always as last call - call Callback with success(true)
		callback.onSuccess(true);
	}

	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		// init() is an empty hook for subclasses and runs after the view is bound but before any
		// event handler is registered.
		bind();
		init();
		
		// The handler is registered before the request at the next step is fired, so a reply to
		// that request is not missed. It stores the language used later for toast texts.
		this.eventBus.addHandlerToSource(
            LanguageProvideEvent.TYPE,
            this,
            new LanguageProvideEventHandler() {
                @Override
                public void onLanguageProvide(LanguageProvideEvent event) {
                	languageEvent = event;
					if (view != null) {
						view.onLanguageChange(event);
                    }
                }
            });
	   this.eventBus.fireEvent(new LanguageRequestEvent(this));
	   
		// Same request/provide pattern for the current patient: the handler is attached first,
		// then PatientRequestEvent asks for it.
		this.eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this,
				new PatientProvideEventHandler() {
					@Override
					public void onPatientProvide(PatientProvideEvent event) {
						selectedPatient = event.getPatient();
						patientSearchDestination = event.getPatientSearchDestination();
						patientGroup = event.getPatientGroup();
						if (event.getPatientSearchDestination() != null
								&& event.getPatientSearchDestination().getContext() != null) {
							view.selectDestinationContext(event
									.getPatientSearchDestination().getContext());
						}

					}
				});
		this.eventBus.fireEvent(new PatientRequestEvent(this));
		
		// Unlike the provide handler, this listens to every selection on the bus, not only replies
		// addressed to this presenter.
		eventBus.addHandler(PatientSelectionEvent.TYPE,
				new PatientSelectionEventHandler() {
					@Override
					public void onPatientSelection(PatientSelectionEvent event) {
						selectedPatient = event.getPatient();
						patientSearchDestination = event.getPatientSearchDestination();
						patientGroup = event.getPatientGroup();

						if (view != null) {
							view.onPatientSelection();

							if (event.getPatientSearchDestination() != null
									&& event.getPatientSearchDestination().getContext() != null) {
								view.selectDestinationContext(event
										.getPatientSearchDestination()
										.getContext());
							}
						}
						// A pending lifecycle action belongs to the previous patient's document,
						// so it is dropped to make the next submit a plain one.
						lifecycleEvent = null;
					}
				});

		eventBus.addHandler(PatientSelectionResetEvent.TYPE,
				new PatientSelectionResetEventHandler() {
					@Override
					public void onPatientSelectionReset(
							PatientSelectionResetEvent event) {
						// Clears the patient, destination and group together so allowActivation
						// finds no patient and refuses activation.
						selectedPatient = null;
						patientSearchDestination=null;
						patientGroup=null;
						if (selectedPatient == null) {
							view.reset();
						}
						lifecycleEvent = null;
					}
				});
		eventBus.addHandler(DocumentLifecycleEvent.TYPE,
				new DocumentLifecycleEventHandler() {
					@Override
					public void onDocumentLifecycle(
							DocumentLifecycleEvent lifecycleEvent) {
						// The outer field is qualified because the parameter has the same name.
						DocumentSubmitBasePresenterImpl.this.lifecycleEvent = lifecycleEvent;
						// Without a search destination the view's context selection is cleared
						// with null rather than left at its previous value.
						if (lifecycleEvent.getDocumentSearchDestination() != null) {
							view.selectDestinationContext(lifecycleEvent
									.getDocumentSearchDestination().getContext());
						}else {
							view.selectDestinationContext(null);
						}

					}
				});
		
		registerUniqueEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE,
				new DocumentBppcCreateAndSubmitEventHandler() {
					@Override
					public void onDocumentBppcCreateAndSubmit(
							DocumentBppcCreateAndSubmitEvent event) {
						clientFactory.getLogger().debug(getModule().getId()+"-onDocumentBppcCreateAndSubmit");
						
						// Ensures the helper exists before the call below; any exception from it
						// is passed to the event's own callback instead of escaping the handler.
						createRpcCreateAndSubmitBppc();

						try {
							rpcCreateAndSubmitBppc.createAndSubmitBppcEvent(
									event, event.getCallback());

						} catch (Exception e) {
							GWT.log(getModule().getId(), e);
							event.getCallback().onFailure(e);
						}
					}
				});
		registerUniqueEventHandler(AskForEvdsCreationEvent.TYPE,
				new AskForEvdsCreationEventHandler() {
					@Override
					public void onAskForEvdsCreation(
							AskForEvdsCreationEvent event) {
						clientFactory.getLogger().debug(getModule().getId()+"-onAskForEvdsCreation");
						// Built on demand here too, since this event can arrive before any EVDS
						// check has created the helper.
						createRpcCreateAndSubmitBppc();
						try {
							
							rpcCreateAndSubmitBppc.askForEVDSCreation(event);
						} catch (Exception e) {
							GWT.log(getModule().getId(), e);
							event.getCallback().onFailure(e);
						}
					}
				});
		
		// Always as last call - call Callback with success(true)
		callback.onSuccess(true);
	}

	/**
	 * The cast assumes the module is configured with a DocumentSubmitModuleConfig; any other type
	 * throws ClassCastException.
	 */
	@Override
	protected DocumentSubmitModuleConfig getModuleClientConfig() {
		return (DocumentSubmitModuleConfig) super.getModuleClientConfig();
	}
	
	@Override
	public DocumentSubmitBaseView getView() {
		return (DocumentSubmitBaseView) view;
	}

	public void bind() {
		view.setPresenter(this);
	}

	@Override
	public void onFirstActivate() {

	}

	@Override
	public void onActivate() {
		GWT.log("DocumentTemplateSubmitViewImpl-onActivate-start");
		// Activating always starts from a cleared view, discarding any previous input.
		view.reset();

		GWT.log("DocumentTemplateSubmitViewImpl-onActivate-end");
	}
	
	@Override
	public void onPassivate() {
		// Leaving the module also abandons a pending lifecycle action.
		lifecycleEvent = null;
		view.reset();
	}

	protected void init() {}

	@Override
	public EhrPatientClientDto getSelectedPatient() {
		return selectedPatient;
	}
	
	
	@Override
	public void submitDocument(XdsSrcSubmitReq request,
			DocumentSubmitDestination destination) {
		// A null request is ignored without any feedback. A lifecycle call is made only if the
		// stored event has both a document and a lifecycle value; otherwise the request goes out
		// as a plain submit with the current patient set on it.
		if (request == null) {
			return;
		}
		// Check if we are in LifeCycle
		if (this.lifecycleEvent != null && this.lifecycleEvent.getDocument() != null
				&& this.lifecycleEvent.getLifecycle() != null) {
			// Yes we are on LifeCycle
			XdsSrcApRpReq lifeCycleRequest = new XdsSrcApRpReq();
			lifeCycleRequest.setPatient(selectedPatient);
			lifeCycleRequest.setOldDocument(this.lifecycleEvent.getDocument());
			lifeCycleRequest.setSrcSubmission(request.getSrcSubmission());
			// The XDS source comes from the event's search destination when it has one, otherwise
			// from the consumer the old document was retrieved with.
			if (this.lifecycleEvent.getDocumentSearchDestination() != null
					&& this.lifecycleEvent.getDocumentSearchDestination()
							.getXdsSource() != null) {
				lifeCycleRequest.setXdsSource(this.lifecycleEvent
						.getDocumentSearchDestination().getXdsSource());
			} else {
				lifeCycleRequest.setXdsSource(this.lifecycleEvent.getDocument().getUsedXdsCons());
			}
			// check LifeCycle
			if (this.lifecycleEvent.getLifecycle().equals("APND")) {
				// Lifecycle values map one to one: APND to append, RPLC to replace, XFRM to
				// transform, XFRM_RPLC to transformAndReplace. Any other value sends nothing, and
				// because XdsSubmit is only created inside these calls, the loader and view stay
				// untouched.
				EhrRS_XdsSource.Util.getInstance().append(lifeCycleRequest,
						new EhrPortalCallback<XdsSrcSubmitRsp>(
								new XdsSubmit()));
			} else if (this.lifecycleEvent.getLifecycle().equals("RPLC")) {
				EhrRS_XdsSource.Util.getInstance().replace(lifeCycleRequest,
						new EhrPortalCallback<XdsSrcSubmitRsp>(
								new XdsSubmit()));
			} else if (this.lifecycleEvent.getLifecycle().equals("XFRM")) {
				EhrRS_XdsSource.Util.getInstance().transform(lifeCycleRequest,
						new EhrPortalCallback<XdsSrcSubmitRsp>(
								new XdsSubmit()));
			} else if (this.lifecycleEvent.getLifecycle().equals("XFRM_RPLC")) {
				EhrRS_XdsSource.Util.getInstance().transformAndReplace(
						lifeCycleRequest,
						new EhrPortalCallback<XdsSrcSubmitRsp>(
								new XdsSubmit()));
			}
		} else {
			// No LifeCycle - normal "SUBMIT"
			request.setPatient(selectedPatient);
			// With a destination, its label is also handed to the portal callback; without one,
			// the bare callback is used.
			if (destination != null) {
				EhrRS_XdsSource.Util.getInstance().submit(request,
						new EhrPortalCallback<XdsSrcSubmitRsp>(
								new XdsSubmit(), destination.getLabel()));
			} else {
				EhrRS_XdsSource.Util.getInstance().submit(request,
						new EhrPortalCallback<XdsSrcSubmitRsp>(
								new XdsSubmit()));
			}
		}

	}
	
	/**
	 * Creating an instance has side effects, so one is made only at the moment a service call is
	 * sent.
	 */
	private class XdsSubmit implements AsyncCallback<XdsSrcSubmitRsp> {
		

		/**
		 * Shows the global loader and locks the view until one of the callback methods runs.
		 */
		public XdsSubmit() {
			MaterialLoader.progress(true);
			view.setEnabled(false);
		}

		@Override
		public void onFailure(Throwable caught) {
			// On failure only the UI is restored; lifecycleEvent is kept, so a retried submit
			// repeats the same lifecycle action.
			MaterialLoader.progress(false);
			view.setEnabled(true);
		}

		@Override
		public void onSuccess(XdsSrcSubmitRsp result) {
			
			MaterialLoader.progress(false);
			view.setEnabled(true);
			// Clears the lifecycle action so the next submit is a plain submit.
			DocumentSubmitBasePresenterImpl.this.lifecycleEvent = null;
			if (result.getResponseData() != null) {
				// The response may carry an updated patient; a null response keeps the current
				// one.
				selectedPatient = result.getResponseData();
			}
			MaterialToast.fireToast(languageEvent.getLanguageProperties()
						.getString("document.source.success"));
			view.reset();
			// Tells other modules to search again so the new document shows up.
			eventBus.fireEvent(new DocumentReSearchEvent());
		}
	}
	
	@Override
	public DocumentSubmitModuleBase getModule() {
		return (DocumentSubmitModuleBase) super.getModule();
	}

	@Override
	public void allowActivation(final AsyncCallback<Boolean> callback) {
		// For an ELGA-context destination the patient is replaced by the patient of a group whose
		// destination is not ELGA, or set to null if no such group exists.
		if (this.patientSearchDestination != null && this.patientSearchDestination.isContextElga()) {
			
			this.selectedPatient = null;
			if (this.patientGroup!=null) {
				Iterator<PatientGroupItem> it = this.patientGroup.values().iterator();
				// Every matching group overwrites the previous match, so with several non-ELGA
				// groups the last one in HashMap iteration order wins.
				while (it.hasNext()) {
					PatientGroupItem group = it.next();
					if (!group.getPatientSearchDestination().isContextElga()) {
						this.selectedPatient = group.getPatient();
					}
				}
			}
		}
		if (getSelectedPatient() != null) {
			clientFactory.getLogger().debug("DocumentSubmitBasePresenterImpl: allowActivation");
			SpiritGwtApplicationModuleConfig config = getModule().getModuleClientConfig();
			// A missing or wrong-typed configuration fails activation with an exception rather
			// than answering false.
			if (config == null || !(config instanceof DocumentSubmitModuleConfig)) {
				callback.onFailure(new Exception("No configuration available!"));
				return;
			}
			DocumentSubmitModuleConfig moduleConfig = (DocumentSubmitModuleConfig) config;
			
			// EVDS checking is skipped, and activation is allowed, when either the configuration
			// flag is off or the module lacks the isEVDSValidation access right.
			if (!moduleConfig.isEVDSValidation() || !getModule().getAuthorizationForAccess("isEVDSValidation")) {
				clientFactory.getLogger().debug("DocumentSubmitBasePresenterImpl: No EVDSValidation");
				callback.onSuccess(true);
			}else {
				clientFactory.getLogger().debug("DocumentSubmitBasePresenterImpl: EVDSValidation");
				// Exceptions thrown while building or sending the query go to the same callback as
				// asynchronous failures.
				EhrPortalCallback<Boolean> portalCallback = new EhrPortalCallback<Boolean>(callback);
				try {
					queryEVDS(portalCallback);
				}catch (Exception e) {
					portalCallback.onFailure(e);
				}
			}
		}else {
			clientFactory.getLogger().debug("DocumentSubmitBasePresenterImpl: No patient selected!");
			// Before any language has been provided, a fixed English text is shown instead of the
			// localized one.
			if (languageEvent == null) {
	                MaterialToast.fireToast("Please select a patient!");
			} else {
				MaterialToast.fireToast(this.languageEvent
	                    .getLanguageProperties().getString(
	                            "general.select.patient"));
			}
			
			// A missing patient is reported as a refused activation (false), not as a failure.
			callback.onSuccess(false);
		}
		
	}
	
	private void queryEVDS(final AsyncCallback<Boolean> callback) throws Exception {
		// Must precede every askForEVDSCreation call below, which uses the helper field.
		createRpcCreateAndSubmitBppc();
		// Both the submit configuration and its policy are looked up under the key evds; the
		// policy supplies the event code searched for.
		BppcSubmit bppcSubmitConfig = getModule().getModuleClientConfig().getBppcSubmit("evds");
		final BppcPolicy bppcPolicyFromConfig = bppcSubmitConfig.getPolicyForKey("evds");
		clientFactory.getLogger().debug("DocumentSubmitBasePresenterImpl: EventCode "+getEventCodes(bppcPolicyFromConfig));

		XdsQArgsDocument documentRequest=new XdsQArgsDocument();
		documentRequest.setEventCodes(getEventCodes(bppcPolicyFromConfig));
		// Only documents in approved status are queried.
		documentRequest.setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
		
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getSelectedPatient().getPid(), documentRequest);
		request.setXdsConsumer("evds");
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(
					new AsyncCallback<EhrXdsQRsp>() {

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(EhrXdsQRsp result) {
				// A null result, null response data and an empty document list all lead to the
				// same request to create an EVDS document.
				if (result == null) {
					// No Result
					askForEVDSCreation(getSelectedPatient(), callback);
					return;
				}
				if (result.getResponseData() == null) {
					// No Result
					askForEVDSCreation(getSelectedPatient(), callback);
					return;
				}

				if (result.getResponseData().getDocuments() == null || result.getResponseData().getDocuments().size() == 0) {
					// No Result
					askForEVDSCreation(getSelectedPatient(), callback);
					return;
				}
				
				// A document counts only if RpcCreateAndSubmitBppc.isDocumentEvds accepts it for
				// the event code and the organisation OID of the logged-in user.
				String userOrganisationId = getModule().getModuleManager().getUser().getLoginOrganisation().getOid();
				IHEClassificationClientDto eventCodeEvds = getEventCode(bppcPolicyFromConfig);
				
				// The first accepted document allows activation at once; documents after it are
				// not checked.
				for (DocumentClientDto evdsDocument : result.getResponseData().getDocuments()) {
					if (RpcCreateAndSubmitBppc.isDocumentEvds(evdsDocument,eventCodeEvds,userOrganisationId)){
						clientFactory.getLogger().debug("DocumentSubmitBasePresenterImpl: EVDS available");
						callback.onSuccess(true);
						return;
					}
				}
				// no EVDS of the user's login organisation found - ask for its creation
				askForEVDSCreation(getSelectedPatient(), callback);
			}
		}));

	}
	
	
	/**
	 * Wraps the policy's single event code in a one-element list, as the query API takes a list.
	 */
	private ArrayList<IHEClassificationClientDto> getEventCodes(BppcPolicy bppcPolicyFromConfig){
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
		IHEClassificationClientDto classification = getEventCode(bppcPolicyFromConfig);
		eventCodes.add(classification);
		return eventCodes;
	}
	
	/**
	 * Copies the policy set id into the node representation, the description into the value, and
	 * the code system into a one-element schema array.
	 */
	private IHEClassificationClientDto getEventCode(BppcPolicy bppcPolicyFromConfig){
		IHEClassificationClientDto classification=new IHEClassificationClientDto();
		classification.setNodeRepresentation(bppcPolicyFromConfig.getPolicySetId());
		classification.setValue(bppcPolicyFromConfig.getDescription());
		classification.setSchema(new String[] {bppcPolicyFromConfig.getCodeSystem()});
		return classification;
	}


	/**
	 * Sends the request unchanged to the caller's callback. It sets no patient, shows no loader
	 * and ignores any pending lifecycle action.
	 */
	public void submitDocument(XdsSrcSubmitReq rq,AsyncCallback<XdsSrcSubmitRsp> callback) {
		
		clientFactory.getLogger().debug("submitDocument-Start");
		EhrRS_XdsSource.Util.getInstance().submit(rq,callback);
		clientFactory.getLogger().debug("submitDocument-End");
		
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stores the event for later toasts and forwards it to the view.
		this.languageEvent = languageEvent;
		getView().onLanguageChange(languageEvent);
	}
	
	protected void createRpcCreateAndSubmitBppc() {
		// Built only once and then reused; the anonymous subclass reads BPPC submit settings from
		// this module's configuration.
		if (this.rpcCreateAndSubmitBppc == null) {
			this.rpcCreateAndSubmitBppc = new RpcCreateAndSubmitBppc() {

				@Override
				protected BppcSubmit getBppcSubmit(String bppcName) {
					
					try {
						// Errors are logged and turned into a null result, so the caller must
						// handle a missing configuration.
						return DocumentSubmitBasePresenterImpl.this.getModule().getModuleClientConfig().getBppcSubmit(bppcName);
					} catch (Exception e) {
						GWT.log(DocumentSubmitBasePresenterImpl.this.getModule().getId(),e);
					}
					return null;
				}
				
			};
		}
	}
	
	protected void askForEVDSCreation(final EhrPatientClientDto patient,
			final AsyncCallback<Boolean> callback) {
		// The patient, two true flags and the callback are passed through, and the helper then
		// answers the activation callback.
		rpcCreateAndSubmitBppc.askForEVDSCreation(patient, true,true, callback);
	}

	@Override
	public void deepLink(EhrPatientClientDto patient, String id,HashMap<String, String> customSlots, HashMap<String, String> referenceIDList) {
		// Only the patient is replaced; the search destination, group and any pending lifecycle
		// action stay as they were.
		this.selectedPatient = patient;
		view.deepLink(patient,id,customSlots,referenceIDList);
	}
}
