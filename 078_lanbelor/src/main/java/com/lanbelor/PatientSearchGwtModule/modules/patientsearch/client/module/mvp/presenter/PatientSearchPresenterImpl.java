/*
 * Runs patient searches for the patient search screen and turns each query response into table
 * rows for the view. After initialization it listens for language, search, re-query and make-local
 * events, and registers two remote actions that build a one-ID search from URL parameters. Every
 * search goes through findPatients, which records its arguments in the lastSearch fields so a
 * re-query event can repeat it. It then sends a PDQ query whose PdqQueryCallback disables the view
 * while the request runs and fills the table when the answer arrives. The remote actions chain a
 * callback that selects the first patient found.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientContextMenuSettings;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientGroupedTableRow;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientTableRow;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchView;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.patient.AcknowledgementDetail;
import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleUrlParameterParser;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientActions;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchStandardParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PolicyContextEntry;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSearchEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.patient.rpc.RpcMakePatientLocal;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.List;

public class PatientSearchPresenterImpl extends PresenterBase<PatientSearchPresenter, PatientSearchView> implements PatientSearchPresenter {

    protected SpiritMaterialDataPager<PatientTableRow> pager;
    /**
     * Hold the arguments of the most recent findPatients call that had a non-null patient. The
     * re-query branch of the PatientSearchEvent handler reads them back; a destination index of -1
     * means none was given.
     */
    private EhrPatientClientDto lastSearchPatient = null;
    private PatientSearchDestination lastSearchDestination = null;
    private int lastSearchDestinationIndex = -1;
    /**
     * Created on the first PatientMakeLocalEvent and reused for every later one.
     */
    protected RpcMakePatientLocal rpcMakePatientLocal = null;


    public PatientSearchPresenterImpl(ModuleContext<PatientSearchPresenter, SpiritGwtApplicationModuleConfig> module, PatientSearchView view) throws Exception {
        super(module, view);
        // The view reads the module through its presenter while it is built.
        view.setPresenter(this);
    }


    /**
     * Links the view to this presenter again and reports success at once, without waiting on any
     * remote call.
     */
    @Override
    protected void initializeInternal(final AsyncCallback<Boolean> callback) {
        ((PatientSearchView) view).setPresenter(this);
        callback.onSuccess(true);
    }

    /**
     * Registers all event and remote action handlers, then reports success synchronously. Searches
     * can only be started by events or remote actions after this method has run.
     */
    @Override
    public void afterInitialized(final AsyncCallback<Boolean> callback) {
        bind();

        // Keeps the last provided language event in the inherited languageEvent field and forwards
        // it to the view if one is set.
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                languageEvent = event;
                if (view != null)
                    view.onLanguageChange(event);
            }
        });
        // Fired only after the handler above is registered, so a language answer dispatched
        // straight away is still received.
        eventBus.fireEvent(new LanguageRequestEvent(this));

        eventBus.addHandler(PatientSearchEvent.TYPE, new PatientSearchEventHandler() {
            @Override
            public void onPatientSearch(PatientSearchEvent event) {
                if (event != null) {
                    // A re-query repeats the stored search with its stored destination and index
                    // but without a grouped list, so the result is shown as a flat table. It does
                    // nothing if no search has run yet. A non-re-query event with a null patient
                    // is ignored.
                    if (event.isReQuery()) {
                        if (lastSearchPatient != null) {
                            findPatients(lastSearchPatient, lastSearchDestination, lastSearchDestinationIndex, null);
                        }
                    } else if (event.getPatient() != null) {
                        findPatients(event.getPatient(), event.getDestination(), event.getDestinationIndex(), null);
                    }
                }
            }
        });
        
        //handle PatientMakeLocalEvent
		registerUniqueEventHandler(PatientMakeLocalEvent.TYPE,
				new PatientMakeLocalEventHandler() {
					@Override
					public void onPatientMakeLocal(PatientMakeLocalEvent event) {
						clientFactory.getLogger()
								.debug("PatientSearchPresenterImpl-PatientMakeLocalEvent");
						if(rpcMakePatientLocal == null){
							rpcMakePatientLocal = new RpcMakePatientLocal();
						}
						// Hands the work to the shared RpcMakePatientLocal helper, passing the
						// callback carried by the event, so this class's own make-local methods
						// are not used on this path.
						rpcMakePatientLocal.makePatientLocalExternalFromEvent(event, event.getCallback());
					}
				});
        
        // Maps the SEARCH_PATIENT action to searchPatientRemoteNew, which accepts a 'kvnr' or a
        // 'pid' URL parameter. SEARCH_PATIENT_ARTIFACTID below maps to
        // searchPatientArtifactRemoteNew, which also needs 'dob'.
        registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_PATIENT, new RemoteActionStepHandler() {
            @Override
            public void execute(final AsyncCallback<Boolean> callback) {
                searchPatientRemoteNew(callback);
            }
        });
        
        registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_PATIENT_ARTIFACTID, new RemoteActionStepHandler() {
            @Override
            public void execute(final AsyncCallback<Boolean> callback) {
            	searchPatientArtifactRemoteNew(callback);
            }
        });

        callback.onSuccess(true);
    }

    

	@Override
    protected PatientSearchModuleConfig getModuleClientConfig() {
        // Narrows the inherited config. A module configured with another config type makes this
        // cast throw ClassCastException.
        PatientSearchModuleConfig spiritGwtApplicationModuleConfig = (PatientSearchModuleConfig) super.getModuleClientConfig();
        return spiritGwtApplicationModuleConfig;
    }

    @Override
    public PatientSearchView getView() {
        return (PatientSearchView) view;
    }

    @Override
    public void bind() {
        ((PatientSearchView) view).setPresenter(this);
    }

    @Override
    public void onFirstActivate() {
    }

    @Override
    public void onActivate() {
        // Runs on every activation: the selection reset event is fired first, then the view's
        // search parameter panel is expanded.
        eventBus.fireEvent(new PatientSelectionResetEvent());
        ((PatientSearchView) view).expandSearchParameter();
    }

    @Override
    public void onPassivate() {
    }

    @Override
    public void findPatients(EhrPatientClientDto patient) {
        // Plain search with no destination, destination index -1 and no grouping, so results land
        // in a flat table.
        findPatients(patient, null, -1, null);
    }

    @Override
    public void findPatients(EhrPatientClientDto patient, PatientSearchDestination destination, int destinationIndex, List<PatientTableRow> groupedSearchResult) {
        findPatients(patient, destination, destinationIndex, groupedSearchResult, null);
    }

    /**
     * Sends one PDQ query and routes its answer through PdqQueryCallback. When groupedSearchResult
     * is given, rows are merged into that caller-owned list instead of replacing the table.
     * customCallback, if set, is told the outcome after the view has been updated.
     */
    public void findPatients(EhrPatientClientDto patient, PatientSearchDestination destination, int destinationIndex, List<PatientTableRow> groupedSearchResult, AsyncCallback<EhrPatientRsp> customCallback) {
        // A null patient sends nothing and leaves the stored last search unchanged.
        if (patient == null) {
            return;
        }

        // Recorded before the request is sent, so a later re-query repeats this search even if it
        // fails.
        lastSearchPatient =  patient;
        lastSearchDestination = destination;
        lastSearchDestinationIndex = destinationIndex;

        EhrPatientRq request = new EhrPatientRq();
        request.setRequestData(patient);
        // With a destination, its PDQ consumer and PIX client are copied onto the request and its
        // label is handed to EhrPortalCallback. Without one, the request goes out with neither
        // set.
        if (destination != null) {
             request.setPdqConsumer(destination.getPdqConsumer());
             request.setPixClient(destination.getPixClient());
            // Building PdqQueryCallback already resets and disables the view and shows the loader,
            // so the UI is locked before the request leaves.
            EhrRS_Pdq.Util.getInstance().queryForPatients(request, new EhrPortalCallback<EhrPatientRsp>(
                    new PdqQueryCallback(destination, destinationIndex, groupedSearchResult,customCallback), destination.getLabel()));


        } else {
            EhrRS_Pdq.Util.getInstance().queryForPatients(request, new EhrPortalCallback<EhrPatientRsp>(
            		new PdqQueryCallback(destination, destinationIndex, groupedSearchResult,customCallback)));
        }
    }

    /**
     * Inner class, so it reads the enclosing presenter's view, module and eventBus. Each instance
     * serves exactly one query and keeps that query's destination, index, grouped list and
     * optional callback.
     */
    public class PdqQueryCallback implements AsyncCallback<EhrPatientRsp> {
        private PatientSearchDestination destination = null;
        private int destinationIndex = -1;
        /**
         * When non-null, this list is changed in place: patients join existing grouped rows or are
         * appended as new ones.
         */
        private List<PatientTableRow> groupedSearchResult = null;

		private AsyncCallback<EhrPatientRsp> customCallback = null;

        /**
         * Convenience constructors default to no destination, index -1, no grouping and no custom
         * callback. They still trigger the UI side effects of the main constructor.
         */
        public PdqQueryCallback() {
            this(null, -1);
        }

        public PdqQueryCallback(PatientSearchDestination destination, int destinationIndex) {
            this(destination, destinationIndex, null,null);
        }

        /**
         * Has UI side effects as well as storing fields: it shows the global loader, resets the
         * view and disables it. Both onSuccess and onFailure undo the loader and the disabled
         * state.
         */
        public PdqQueryCallback(PatientSearchDestination destination, int destinationIndex, List<PatientTableRow> groupedSearchResult, AsyncCallback<EhrPatientRsp> customCallback) {
            this.destination = destination;
            this.destinationIndex = destinationIndex;
            this.groupedSearchResult = groupedSearchResult;
            this.customCallback = customCallback;
            MaterialLoader.progress(true);
            ((PatientSearchView) view).reset();
            ((PatientSearchView) view).setEnabled(false);
        }

        /**
         * Re-enables the view but leaves it as reset by the constructor, then forwards the error
         * to customCallback if one was given.
         */
        @Override
        public void onFailure(Throwable caught) {
            MaterialLoader.progress(false);
            ((PatientSearchView) view).setEnabled(true);
			if (customCallback != null) {
				customCallback.onFailure(caught);
			}

        }

        @Override
        public void onSuccess(EhrPatientRsp result) {
            PatientSearchModuleConfig moduleClientConfig = (PatientSearchModuleConfig) getModuleClientConfig();

            // Loader and view state are restored before any result handling, so a row construction
            // error below cannot leave the view disabled.
            MaterialLoader.progress(false);
            ((PatientSearchView) view).setEnabled(true);
            // A null result skips all table handling and reaches only the customCallback failure
            // check at the end.
            if (result != null) {
                if (result.getResponseData() != null && result.getResponseData().size() != 0) {
                    PatientActions patientActionsConfig = null;
                    List<PolicyContextEntry> patientPolicyContextEntries = null;
                    if(moduleClientConfig != null){
                        patientActionsConfig = moduleClientConfig.getPatientActions();
                        if(moduleClientConfig.getPatientPolicyContextEntries() != null && moduleClientConfig.getPatientPolicyContextEntries().getPolicyContextEntries() != null)
                            patientPolicyContextEntries =moduleClientConfig.getPatientPolicyContextEntries().getPolicyContextEntries();
                    }
                    // Actions configured on the destination take priority. The module-wide
                    // PatientActions are used only when there is no destination or it has no
                    // actions. Policy context entries come from the module config in both cases
                    // and stay null if any level of that config is missing.
                    PatientContextMenuSettings contextMenuSettings = null;
                    if (destination != null && destination.getPatientActions() != null) {
                        contextMenuSettings = new PatientContextMenuSettings(destination.getPatientActions(), module, patientPolicyContextEntries);
                    } else {
                        contextMenuSettings = new PatientContextMenuSettings(patientActionsConfig, module, patientPolicyContextEntries);
                    }
                    // Each response patient is offered to the grouped rows in list order and joins
                    // the first row whose addPatient returns true. Example: rows [R1, R2], R1
                    // declines and R2 accepts, so the patient joins R2 and no row is created. If
                    // every row declines, a new grouped row is appended, and later patients in the
                    // same response can then join it. The grouped table is shown with a null
                    // destination.
                    if (groupedSearchResult != null) {
                        for (EhrPatientClientDto patient : result.getResponseData()) {
                            boolean added = false;
                            for (PatientTableRow groupedRow : groupedSearchResult) {
                                // Every entry of groupedSearchResult must be a
                                // PatientGroupedTableRow, or this cast throws ClassCastException.
                                added = (((PatientGroupedTableRow) groupedRow).addPatient(patient, contextMenuSettings, destination) || added);
                                if (added) {
                                    break;
                                }
                            }
                            if (!added) {
                                // A patient whose row cannot be built because of a
                                // CodeSystemException is logged and left out; the remaining
                                // patients are still processed.
                                try {
                                    groupedSearchResult.add(new PatientGroupedTableRow(patient, eventBus, moduleClientConfig, contextMenuSettings, destination));
                                } catch (CodeSystemException e) {
                                	GWT.log("", e);
                                }
                            }
                        }
                        ((PatientSearchView) view).initPatientTable(groupedSearchResult, null, destinationIndex);
                    } else {
                        // Without grouping, a fresh list replaces the table contents and the
                        // destination is passed to the view along with the index.
                        List<PatientTableRow> patients = new ArrayList<>();
                        for (EhrPatientClientDto patient : result.getResponseData()) {
                            try {
                                patients.add(new PatientTableRow(patient, eventBus, moduleClientConfig, contextMenuSettings, destination));
                            } catch (CodeSystemException e) {
                            	GWT.log("", e);
                            }
                        }
                        ((PatientSearchView) view).initPatientTable(patients, destination, destinationIndex);
                    }
					// customCallback gets onSuccess when the response holds at least one patient.
					// On a null or empty response it gets onFailure, so a remote action waiting
					// on it always gets an answer.
					if (customCallback != null) {
						customCallback.onSuccess(result);
					}
                } else {                
                    // Empty response: when a query error is present, only the limit warning can be
                    // shown and the table stays as reset. When there is no error and no grouping,
                    // an empty flat table is shown. An empty grouped search leaves the view reset.
                    QueryError error = result.getQueryError();
                    if (error != null) {
                        List<AcknowledgementDetail> ackDetails = error.getAcknowledgementDetail();
                        if (ackDetails != null){
                            for (AcknowledgementDetail ackDetail : ackDetails) {
                                // An acknowledgement text containing both "Limit" and "exceeded"
                                // opens a warning window naming the destination label, or an empty
                                // label without a destination. Each matching detail opens its own
                                // window.
                                if (ackDetail.getText().contains("Limit") && ackDetail.getText().contains("exceeded")) {
                                    SpiritContextWindow window = new SpiritContextWindow(IconType.WARNING, "general.warning", IconType.GROUP_ADD, null);
                                    window.addText("patient.search.limit.warning", new String[]{destination != null ? destination.getLabel() : ""});
                                    window.addButtonClose(null, true, true);
                                    window.open();
                                }
                            }
                        }
                    } else if (groupedSearchResult == null) {
                        ((PatientSearchView) view).initPatientTable(new ArrayList(), destination, destinationIndex);
                    }
                }
            }
            if (customCallback != null && (result == null || result.getResponseData() == null || result.getResponseData().isEmpty())) {
                customCallback.onFailure(new Exception("No patient found"));
            }
        }
    }

    
    // Remote action for search patient
    protected void searchPatientRemote(final AsyncCallback<Boolean> callback) {
    	// Try to parse PID from URL-Parameter
        String urlParameterPid = getModule().getModuleManager()
                .getQueryParameter("pid");
		// Reads a 'pid' URL parameter in the form domain|id, searches for that single ID and
		// selects the first patient found. The remote action callback is then completed through
		// the chained customCallback.
		clientFactory.getLogger().debug("URL-Parameter 'pid': " + urlParameterPid);
    	
		clientFactory.getLogger().debug("Parsing PID-Parameter");
		if (urlParameterPid != null && !urlParameterPid.isEmpty()) {
			// Split id and domain
			String[] pidParts = urlParameterPid.split("\\|");
			clientFactory.getLogger().debug("ParsedParts size: " + pidParts.length);

			// Exactly two parts are needed: "A|123" gives domain "A" and id "123", while "A|B|C"
			// or a value without "|" is rejected as malformed.
			if (pidParts != null && pidParts.length == 2) {
				// Domain
				String pidPartDomain = pidParts[0];
				clientFactory.getLogger().debug("Parsed domain: " + pidPartDomain);

				// ID
				String pidPartId = pidParts[1];
				clientFactory.getLogger().debug("Parsed id: " + pidPartId);

				if (pidPartDomain != null && !pidPartDomain.isEmpty() 
						&& pidPartId != null && !pidPartId.isEmpty()) {

					// Construct patient to search
					EhrDomainClientDto domainToSearch = new EhrDomainClientDto();
					domainToSearch.setAuthUniversalID(pidPartDomain);

					EhrPIDClientDto pidToSearch = new EhrPIDClientDto();
					pidToSearch.setDomain(domainToSearch);
					pidToSearch.setPatientID(pidPartId);

					EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
					ArrayList<EhrPIDClientDto> pidsToSearch = new ArrayList<EhrPIDClientDto>(1);
					pidsToSearch.add(pidToSearch);
					patientToSearch.setPid(pidsToSearch);

					PatientSearchDestination patientSearchDestination = null;
					String urlParameterPdqConsumerName = getModule().getModuleManager()
							.getQueryParameter("pdqConsumerName");
					// A non-empty 'pdqConsumerName' URL parameter becomes a destination carrying
					// only the pdqConsumer attribute. Without it, the query is sent with no
					// destination.
					if (urlParameterPdqConsumerName != null && !urlParameterPdqConsumerName.isEmpty()) {
						patientSearchDestination = new PatientSearchDestination();
						patientSearchDestination.setAttribute("pdqConsumer",
								urlParameterPdqConsumerName);
					}
					// The first patient in the response is announced with PatientSelectionEvent,
					// and only then is the action callback told success. A PDQ failure or a
					// response without patients reaches onFailure through PdqQueryCallback.
					findPatients(patientToSearch, patientSearchDestination, -1, null, new AsyncCallback<EhrPatientRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							clientFactory.getLogger().debug("onFailure");
							if (callback != null) {
								callback.onFailure(caught);
							}
						}

						@Override
						public void onSuccess(EhrPatientRsp result) {
							clientFactory.getLogger().debug("onSuccess");
							if (result != null) {
								ArrayList<EhrPatientClientDto> foundPatients = result.getResponseData();
								if (foundPatients != null && !foundPatients.isEmpty()) {
									EhrPatientClientDto foundPatient = foundPatients.get(0);
									if (foundPatient != null) {
										clientFactory.getLogger().debug("Select patient");
										eventBus.fireEvent(new PatientSelectionEvent(foundPatient, null));
										if (callback != null) {
											callback.onSuccess(true);
										}
									}
								}
							}
						}
					});
				}
			}
			else {
				failRemoteActionCallback(callback, new Exception("The 'pid' parameter is malformed!"));
			}
        } else {
        	failRemoteActionCallback(callback, new Exception("The 'pid' parameter is missing!"));
        }
    }
    
    
    /**
     * Builds a search from the 'kvnr' value plus a 'dob' birthdate, searches and selects the first
     * patient found. Both parameters are required, and each missing one fails the action with its
     * own message.
     */
    protected void searchPatientArtifactRemote(final AsyncCallback<Boolean> callback) {
    	
    	// Try to parse kvnr from URL-Parameter
        String urlParameterPid = getModule().getModuleManager().getQueryParameter("kvnr");
		clientFactory.getLogger().debug("URL-Parameter 'kvnr': " + urlParameterPid);
    	
		clientFactory.getLogger().debug("Parsing kvnr-Parameter");
		if (urlParameterPid != null && !urlParameterPid.isEmpty()) {
	    	
			// Try to parse dob from URL-Parameter
			String urlParameterDateOfBirth = getModule().getModuleManager().getQueryParameter("dob");
			clientFactory.getLogger().debug("URL-Parameter 'dob': " + urlParameterDateOfBirth);

			clientFactory.getLogger().debug("Parsing dob-Parameter");
			if (urlParameterDateOfBirth != null && !urlParameterDateOfBirth.isEmpty()) {
				// ID
				String pidPartId = urlParameterPid;
				
				// Determine DomainId from config (supports only KVNR search)
				String pidPartDomain = null;
				clientFactory.getLogger().debug("Determine DomainId from config");

				// The ID domain is taken from the first configured search parameter of type "ID".
				// If none exists or reading the config throws CodeSystemException, the domain
				// stays null and the action fails with the domain/pid message.
				PatientSearchModuleConfig cfg = (PatientSearchModuleConfig) getModule().getModuleClientConfig();

				try {
					// iterate over parameters, search for PID
					PatientSearchStandardParameter searchParameters = cfg.getPatientSearchStandardParameter();
					for (PatientSearchParameter searchParameter : searchParameters.getPatientSearchParameters()){
						// get parameter type
					    String type = searchParameter.getParameterType();
					    // we found PID -> get domain
					    if("ID".equals(type)) {
							pidPartDomain = searchParameter.getIDDomain();
							break;
						}
					}
				} catch (CodeSystemException e) {
					clientFactory.getLogger().debug("There was a problem accessing the config");
				}
				clientFactory.getLogger().debug("Found DomainId from config: " + pidPartDomain);
				
	
				if (pidPartDomain != null && !pidPartDomain.isEmpty() 
						&& pidPartId != null && !pidPartId.isEmpty()) {
	
					// Construct patient to search
					EhrDomainClientDto domainToSearch = new EhrDomainClientDto();
					domainToSearch.setAuthUniversalID(pidPartDomain);
	
					EhrPIDClientDto pidToSearch = new EhrPIDClientDto();
					pidToSearch.setDomain(domainToSearch);
					pidToSearch.setPatientID(pidPartId);
					
					EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
					ArrayList<EhrPIDClientDto> pidsToSearch = new ArrayList<EhrPIDClientDto>(1);
					pidsToSearch.add(pidToSearch);
					patientToSearch.setPid(pidsToSearch);
					
					// The 'dob' value is passed on as given; no date format is checked here.
					patientToSearch.setBirthdate(urlParameterDateOfBirth);
					
					PatientSearchDestination patientSearchDestination = null;
					String urlParameterPdqConsumerName = getModule().getModuleManager()
							.getQueryParameter("pdqConsumerName");
					if (urlParameterPdqConsumerName != null && !urlParameterPdqConsumerName.isEmpty()) {
						patientSearchDestination = new PatientSearchDestination();
						patientSearchDestination.setAttribute("pdqConsumer",
								urlParameterPdqConsumerName);
					}
		    
					// Search patient
					findPatients(patientToSearch, patientSearchDestination, -1, null, new AsyncCallback<EhrPatientRsp>() {
						@Override
						public void onFailure(Throwable caught) {
							clientFactory.getLogger().debug("onFailure");
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
	
						@Override
						public void onSuccess(EhrPatientRsp result) {
							clientFactory.getLogger().debug("onSuccess");
							if (result != null) {
								ArrayList<EhrPatientClientDto> foundPatients = result.getResponseData();
								if (foundPatients != null && !foundPatients.isEmpty()) {
									EhrPatientClientDto foundPatient = foundPatients.get(0);
									if (foundPatient != null) {
										clientFactory.getLogger().debug("Select patient");
										eventBus.fireEvent(new PatientSelectionEvent(foundPatient, null));
										if (callback != null) {
											callback.onSuccess(true);
										}
									}
								}
							}
						}
					});
				}
				else {
					failRemoteActionCallback(callback, new Exception("There was a problem with the domain/pid"));
				}
			}
			else {
				failRemoteActionCallback(callback, new Exception("The 'dob' parameter is missing!"));
			}
        } else {
			failRemoteActionCallback(callback, new Exception("The 'kvnr' parameter is missing!"));
        }
    }  
    
    /**
	 * handles {@link PatientMakeLocalEvent}, calls rpc to make an external patient a local patient.
	 */
	public void makePatientLocalExternalFromEvent(PatientMakeLocalEvent event, AsyncCallback<EhrPatientClientDto> callback) {
		clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternalFromEvent-Start");
		// A null event or an event without a patient does nothing and never calls the callback.
		if(event != null && event.getPatient() != null){
			makePatientLocalExternal(event.getPatient(), callback);	
		}
		clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternalFromEvent-End");
	}

	/**
	 * rpc creates local id, insert patient into local adt source
	 */
	public void makePatientLocalExternal(final EhrPatientClientDto patient, final AsyncCallback<EhrPatientClientDto> callback) {
		clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-Start");
		// A null patient returns before any remote call and never calls the callback.
		if(patient == null) return;
		// Two chained calls: createLocalPID obtains a new local ID, then insertPatient stores the
		// patient carrying that ID in the local ADT source. A failure at either step is passed to
		// the callback.
		EhrRS_AdtSource.Util.getInstance().createLocalPID(new AsyncCallback<EhrPatIdRsp>() {

			@Override
			public void onSuccess(EhrPatIdRsp result) {
				clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-onSuccess-Start");
				// The next step runs only when exactly one PID comes back. Any other count ends
				// here without calling the callback.
				if(result != null && result.getResponseData() != null && result.getResponseData().size() == 1){
					
					final EhrPIDClientDto localPid = result.getResponseData().get(0);
					// The local PID is attached to the caller's patient object only for the insert
					// request and is removed again in both outcomes of insertPatient.
					patient.addPid(localPid);
					EhrPatientRq patientRequest = new EhrPatientRq(patient);
					EhrRS_AdtSource.Util.getInstance().insertPatient(patientRequest, new  AsyncCallback<EhrPatientRsp>() {

						@Override
						public void onSuccess(EhrPatientRsp result) {
							clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-insertPatient-onSuccess-Start");
							//localPid is not needed any more
							patient.removePid(localPid);
							
							// The callback gets the stored patient from the response only when
							// exactly one patient comes back.
							if(result != null && result.getResponseData() != null && result.getResponseData().size() == 1){
								EhrPatientClientDto insertedPatient = result.getResponseData().get(0);
								if(callback != null){
									clientFactory.getLogger().debug("Patient successfully inserted -> made patient ( "+insertedPatient.getGivenName() +" "+insertedPatient.getFamilyName()+") local");
									callback.onSuccess(insertedPatient);
								}
							}
							clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-insertPatient-onSuccess-End");
						}

						@Override
						public void onFailure(Throwable caught) {
							clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-insertPatient: onFailure");
							//localPid is not needed any more
							patient.removePid(localPid);
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
					});
				}
				clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID-onSuccess-End");
			}

			@Override
			public void onFailure(Throwable caught) {
				clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-createLocalPID: onFailure");
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		});
		clientFactory.getLogger().debug("PatientRegistrationPresenterImpl-makePatientLocalExternal-End");
	}
    
    
    protected void searchPatientArtifactRemoteNew(final AsyncCallback<Boolean> callback) {
    	// Index 0 of the parsed parameter is read as the domain and index 1 as the patient ID, so
    	// the parser must return at least two elements.
    	String[] pidParameter = getPidFromUrlParameter("kvnr");
    	String pidParameterPatientId = pidParameter[1];
    	String pidParameterDomainId = pidParameter[0];
    			
    	clientFactory.getLogger().debug("URL-Parameter-PatientId 'kvnr': " + pidParameterPatientId);
    	clientFactory.getLogger().debug("URL-Parameter-DomainId 'kvnr': " + pidParameterDomainId);

		if (pidParameterPatientId != null && !pidParameterPatientId.isEmpty()) {
	    	
			// Try to parse dob from URL-Parameter
			String urlParameterDateOfBirth = getModule().getModuleManager().getQueryParameter("dob");
			clientFactory.getLogger().debug("URL-Parameter 'dob': " + urlParameterDateOfBirth);

			clientFactory.getLogger().debug("Parsing dob-Parameter");
			if (urlParameterDateOfBirth != null && !urlParameterDateOfBirth.isEmpty()) {
				
				// DomainId from config (supports only KVNR search)
				if((pidParameterDomainId == null || pidParameterDomainId.isEmpty())) {
					// A 'kvnr' value without its own domain takes the ID domain from the module
					// config, using the same lookup as getDomainIdFromConfig.
					pidParameterDomainId = getDomainIdFromConfig();
				}
		    	
				if (pidParameterPatientId != null && !pidParameterPatientId.isEmpty() 
						&& pidParameterDomainId != null && !pidParameterDomainId.isEmpty()) {
	
					// Unlike searchPatientRemoteNew, the 'dob' value is passed on as the
					// birthdate, so the query matches on ID and birthdate together.
					searchPatientForRemoteAction(pidParameterDomainId, pidParameterPatientId, urlParameterDateOfBirth, callback);
				}
				else {
					failRemoteActionCallback(callback, new Exception("There was a problem with the patientId parameter!"));
				}
			}
			else {
				failRemoteActionCallback(callback, new Exception("The 'dob' parameter is missing!"));
			}
        } else {
			failRemoteActionCallback(callback, new Exception("The 'kvnr' parameter is missing!"));
        }
    } 
    
    /**
     * Prefers 'kvnr' and falls back to 'pid' only when 'kvnr' yields no patient ID. No birthdate
     * is used.
     */
    protected void searchPatientRemoteNew(final AsyncCallback<Boolean> callback) {
    	
    	// Try to parse "kvnr" from URL-Parameter
    	String[] pidParameter = getPidFromUrlParameter("kvnr");
    	String pidParameterPatientId = pidParameter[1];
    	String pidParameterDomainId = pidParameter[0];
    	
    	boolean isKvnr = true;
    	
    	clientFactory.getLogger().debug("URL-Parameter-PatientId 'kvnr': " + pidParameterPatientId);
    	clientFactory.getLogger().debug("URL-Parameter-DomainId 'kvnr': " + pidParameterDomainId);
    	
    	// Once the 'pid' path is taken, isKvnr is false, so the config domain fallback below does
    	// not apply and 'pid' has to carry its own domain.
    	if((pidParameterPatientId == null || pidParameterPatientId.isEmpty())){
    		isKvnr = false;
	    	// Try to parse "pid" from URL-Parameter
	    	pidParameter = getPidFromUrlParameter("pid");
	    	pidParameterPatientId = pidParameter[1];
	    	pidParameterDomainId = pidParameter[0];
	    	
	    	clientFactory.getLogger().debug("URL-Parameter-PatientId 'pid': " + pidParameterPatientId);
	    	clientFactory.getLogger().debug("URL-Parameter-DomainId 'pid': " + pidParameterDomainId);

    	}
    	
		clientFactory.getLogger().debug("Parsing PID-Parameter");
		// DomainId from config (supports only KVNR search)
		if(isKvnr && pidParameterPatientId != null && !pidParameterPatientId.isEmpty() 
				&& (pidParameterDomainId == null || pidParameterDomainId.isEmpty())
				) {
			// Example: a 'kvnr' value with an ID but no domain gets the config domain, while a
			// 'pid' value without a domain is rejected below.
			pidParameterDomainId = getDomainIdFromConfig();
		}

		
		// Both the domain and the ID must be non-empty after the fallbacks; otherwise the action
		// fails at once and no query is sent.
		if (pidParameterPatientId != null && !pidParameterPatientId.isEmpty() 
				&& pidParameterDomainId != null && !pidParameterDomainId.isEmpty()) {

			searchPatientForRemoteAction(pidParameterDomainId, pidParameterPatientId, null, callback);
		}
		else {
			failRemoteActionCallback(callback, new Exception("There was a problem with the patientId parameter!"));
		}
    } 
    
    /**
     * Reads the named query parameter and lets ModuleUrlParameterParser split and check it.
     * Callers take element 0 as the domain and element 1 as the patient ID.
     */
    protected String[] getPidFromUrlParameter(String urlParameterName) {
    	String urlParameterPid = getModule().getModuleManager().getQueryParameter(urlParameterName);
    	return ModuleUrlParameterParser.getAndCheckPatIdParameter(urlParameterPid, true);
    }
    
    /**
     * Shared by both URL-driven actions: builds a patient with a single ID and an optional
     * birthdate, then searches with an optional destination. On a hit, it selects the first
     * patient, optionally navigates and then reports success.
     */
    protected void searchPatientForRemoteAction(String pidParameterDomainId, String pidParameterPatientId, String birthdate, final AsyncCallback<Boolean> callback) {

		// Construct patient to search
		EhrDomainClientDto domainToSearch = new EhrDomainClientDto();
		domainToSearch.setAuthUniversalID(pidParameterDomainId);

		EhrPIDClientDto pidToSearch = new EhrPIDClientDto();
		pidToSearch.setDomain(domainToSearch);
		pidToSearch.setPatientID(pidParameterPatientId);
		
		EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
		ArrayList<EhrPIDClientDto> pidsToSearch = new ArrayList<EhrPIDClientDto>(1);
		pidsToSearch.add(pidToSearch);
		patientToSearch.setPid(pidsToSearch);
		
		// Add DOB to search patient
		if(birthdate != null && !birthdate.isEmpty()){
			// A null or empty birthdate leaves it unset, so the search matches on the ID alone.
			patientToSearch.setBirthdate(birthdate);
		}
		
    	// Read before the search starts, so the navigation target is fixed when the query is sent.
    	String urlParameterNavigateTo = getModule().getModuleManager().getQueryParameter("navigateTo");
    	clientFactory.getLogger().debug("urlParameterNavigateTo: " + urlParameterNavigateTo);

		
    	// Search destination
		PatientSearchDestination patientSearchDestination = null;
		String urlParameterPdqConsumerName = getModule().getModuleManager()
				.getQueryParameter("pdqConsumerName");
		clientFactory.getLogger().debug("urlParameterPdqConsumerName: " + urlParameterPdqConsumerName);
		// A non-empty 'pdqConsumerName' value becomes a destination carrying only the pdqConsumer
		// attribute; otherwise the query has no destination.
		if (urlParameterPdqConsumerName != null && !urlParameterPdqConsumerName.isEmpty()) {
			patientSearchDestination = new PatientSearchDestination();
			patientSearchDestination.setAttribute("pdqConsumer",
					urlParameterPdqConsumerName);
		}
		
		// Order on success: PatientSelectionEvent first, then the optional history change, then
		// the action callback. A failure or a response without patients reaches only onFailure.
		findPatients(patientToSearch, patientSearchDestination, -1, null, new AsyncCallback<EhrPatientRsp>() {
			@Override
			public void onFailure(Throwable caught) {
				clientFactory.getLogger().debug("onFailure");
				if (callback != null) {
					callback.onFailure(caught);
				}
			}

			@Override
			public void onSuccess(EhrPatientRsp result) {
				clientFactory.getLogger().debug("onSuccess");
				if (result != null) {
					ArrayList<EhrPatientClientDto> foundPatients = result.getResponseData();
					if (foundPatients != null && !foundPatients.isEmpty()) {
						EhrPatientClientDto foundPatient = foundPatients.get(0);
						if (foundPatient != null) {
							clientFactory.getLogger().debug("Select patient");
							eventBus.fireEvent(new PatientSelectionEvent(foundPatient, null));
							
							if(urlParameterNavigateTo != null && !urlParameterNavigateTo.isEmpty()) {
								clientFactory.getLogger().debug("Navigate to: " + urlParameterNavigateTo);
								// Passing true to History.newItem also fires the history change
								// event, so the new token is acted on at once.
								History.newItem(urlParameterNavigateTo, true);
							}
							
							if (callback != null) {
								callback.onSuccess(true);
							}
						}
					}
				}
			}
		});
    }
    
    /**
     * Returns the ID domain of the first configured search parameter of type "ID". It returns null
     * when there is no such parameter or reading the config throws CodeSystemException.
     */
    protected String getDomainIdFromConfig() {
		// Determine DomainId from config (supports only KVNR search)
		String pidParameterDomainId = null;
		clientFactory.getLogger().debug("Determine DomainId from config");

		PatientSearchModuleConfig cfg = (PatientSearchModuleConfig) getModule().getModuleClientConfig();

		try {
			// iterate over parameters, search for PID
			PatientSearchStandardParameter searchParameters = cfg.getPatientSearchStandardParameter();
			// The loop stops at the first match, so with several "ID" parameters only the first
			// one's domain is used.
			for (PatientSearchParameter searchParameter : searchParameters.getPatientSearchParameters()){
				// get parameter type
			    String type = searchParameter.getParameterType();
			    // we found PID -> get domain
			    if("ID".equals(type)) {
					pidParameterDomainId = searchParameter.getIDDomain();
					break;
				}
			}
		} catch (CodeSystemException e) {
			clientFactory.getLogger().debug("There was a problem accessing the config");
		}
		clientFactory.getLogger().debug("Found DomainId from config: " + pidParameterDomainId);
    	
    	return pidParameterDomainId;
    }
}
