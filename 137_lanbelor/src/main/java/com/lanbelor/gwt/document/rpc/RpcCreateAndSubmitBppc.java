/*
 * Builds a consent (BPPC) document and submits it to an XDS source through three chained
 * asynchronous remote calls: CDA creation, metadata creation, then submission. The caller gets a
 * single Boolean through its callback. Subclasses supply the submit configuration by name, and a
 * policy inside it is chosen by key. A reusable confirmation dialog drives the "evds" variant: it
 * may first make the patient local, then submits the consent starting now, with the dialog widgets
 * and the latest caller's callback kept in shared fields. Static helpers compare IHE
 * classification codes and test whether a document carries a given event code from a given
 * organisation.
 */
package com.lanbelor.gwt.document.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcPolicy;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcSubmit;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.EvdsStateChangedEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses only supply getBppcSubmit; the request building, remote chaining, dialog handling and
 * code comparison are shared by every subclass.
 */
public abstract class RpcCreateAndSubmitBppc {

	/**
	 * Created once per instance in the constructor and used for logging and for firing events on
	 * the application event bus.
	 */
	protected ClientFactory clientFactory;
	
	public RpcCreateAndSubmitBppc() {
		clientFactory = GWT.create(ClientFactory.class);
	}
	
	/**
	 * Returns the submit configuration for a BPPC name, or null; createAndSubmitBppc turns null
	 * into a localized failure. The names used in this class are "optInOut" and "evds".
	 */
	protected abstract BppcSubmit getBppcSubmit(String bppcName);
	
	/**
	 * Copies patient and locale from the event and always uses the "optInOut" configuration. It
	 * returns as soon as the first remote call is dispatched, and the outcome arrives later
	 * through the callback.
	 */
	public void createAndSubmitBppcEvent(DocumentBppcCreateAndSubmitEvent event, AsyncCallback<Boolean> callback) throws Exception {
		clientFactory.getLogger().debug("createAndSubmitBppcEvent-Start");
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
		cdaBppcCreationRq.setPatient(event.getPatient());
		cdaBppcCreationRq.setLocale(event.getLocale());
		createAndSubmitBppc("optInOut", cdaBppcCreationRq, event.getPolicyId(), event.getEffectiveDateFrom(), event.getEffectiveDateTo(), callback);
		clientFactory.getLogger().debug("createAndSubmitBppcEvent-End");
	}
	
	/**
	 * A missing configuration or policy is reported through callback.onFailure before any remote
	 * call is made. Otherwise the order is createBppc, then createCdaMetadata, then
	 * submitDocument, each started from the previous step's onSuccess. A failure at any step is
	 * passed on unchanged, and onSuccess(true) is called only after the submission succeeds.
	 */
	public void createAndSubmitBppc(String bppcName, CdaBppcCreationRq cdaBppcCreationRq, String policyId, Date effectiveDateFrom, Date effectiveDateTo, AsyncCallback<Boolean> callback) throws Exception {
		clientFactory.getLogger().debug("createAndSubmitBppc-Start");
		
		clientFactory.getLogger().debug("createAndSubmitBppc: Trying to get BPPC " + bppcName);
		BppcSubmit bppcSubmitConfig = getBppcSubmit(bppcName);
		if (bppcSubmitConfig == null) {
			clientFactory.getLogger().debug("createAndSubmitBppc-End: BPPC configuration not found");
			// The message comes from language properties with bppcName substituted, so the user
			// sees which configuration is absent.
			callback.onFailure(new Exception(SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("ModuleDocumentSubmit.bppc.missing.configuration", new String[]{bppcName})));
			return;
		}
		
		clientFactory.getLogger().debug("createAndSubmitBppc: Trying to get Policy " + policyId);
		// A null result means the configuration has no policy for this key; the failure message
		// names both the policy key and the BPPC name.
		BppcPolicy bppcPolicyFromConfig = bppcSubmitConfig.getPolicyForKey(policyId);
		clientFactory.getLogger().debug("createAndSubmitBppc: Found Policy: " + bppcPolicyFromConfig);
		if (bppcPolicyFromConfig == null) {
			callback.onFailure(new Exception(SpiritGwtApplicationAccess.get().getLanguage().getLanguageProperties().getString("ModuleDocumentSubmit.bppc.policy.not.configured", new String[]{policyId, bppcName})));
			return;
		}

		clientFactory.getLogger().debug("createAndSubmitBppc: Create BPPCPolicy");
		// Identity, description and code system come from the configured policy, and the validity
		// dates come from the caller. effectiveDateTo may be null, as startSubmit passes null for
		// an open-ended consent.
		BPPCPolicy bppcPolicy = new BPPCPolicy();
		bppcPolicy.setPolicySetId(bppcPolicyFromConfig.getPolicySetId());
		bppcPolicy.setDescription(bppcPolicyFromConfig.getDescription());
		bppcPolicy.setCodeSystem(bppcPolicyFromConfig.getCodeSystem());
		bppcPolicy.setCodeSystemName(bppcPolicyFromConfig.getCodeSystemName());
		bppcPolicy.setEffectiveDateFrom(effectiveDateFrom);
		bppcPolicy.setEffectiveDateTo(effectiveDateTo);
		clientFactory.getLogger().debug("createAndSubmitBppc: Create BPPCPolicy done");
		
		// The policy is added to the list held by the caller's request, so reusing one request
		// object for two calls would send both policies.
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);
				
		createBppc(cdaBppcCreationRq, new AsyncCallback<CdaBppcCreationRsp>() {
			@Override
			public void onSuccess(CdaBppcCreationRsp result) {
				clientFactory.getLogger().debug("createAndSubmitBppc-createBppc: onSuccess");
				CdaMetadataCreationRq cdaMetadataCreationRq = new CdaMetadataCreationRq();
				cdaMetadataCreationRq.setCda(result.getCda());
				// Each code is copied only when configured, and only its code string is sent.
				// Unconfigured codes leave the metadata request field unset.
				if (bppcSubmitConfig.getClassCode() != null) {
					Code codeFromConfig = bppcSubmitConfig.getClassCode();
					cdaMetadataCreationRq.setClassCode(codeFromConfig.getCode());
				}
				if (bppcSubmitConfig.getFormatCode() != null) {
					Code codeFromConfig = bppcSubmitConfig.getFormatCode();
					cdaMetadataCreationRq.setFormatCode(codeFromConfig.getCode());
				}
				if (bppcSubmitConfig.getHealthcareFacilityTypeCode() != null) {
					Code codeFromConfig = bppcSubmitConfig.getHealthcareFacilityTypeCode();
					cdaMetadataCreationRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
				}
				if (bppcSubmitConfig.getPracticeSettingCode() != null) {
					Code codeFromConfig = bppcSubmitConfig.getPracticeSettingCode();
					cdaMetadataCreationRq.setPracticeSettingCode(codeFromConfig.getCode());
				}
				if (bppcSubmitConfig.getContentTypeCode() != null) {
					Code codeFromConfig = bppcSubmitConfig.getContentTypeCode();
					cdaMetadataCreationRq.setContentTypeCode(codeFromConfig.getCode());
				}
				
				createCdaMetadata(cdaMetadataCreationRq, new AsyncCallback<CdaMetadataCreationRsp>() {
					@Override
					public void onFailure(Throwable caught) {
						clientFactory.getLogger().debug("createAndSubmitBppc-createCdaMetadata: onFailure");
						callback.onFailure(caught);
					}
					@Override
					public void onSuccess(CdaMetadataCreationRsp result) {
						clientFactory.getLogger().debug("createAndSubmitBppc-createCdaMetadata: onSuccess");
						// Only the first document of the returned submission gets the policy
						// description and event codes. The submission set, when present, gets the
						// same description.
						SourceSubmissionClientDto srcSubmission = result.getSrcSubmission();
						DocumentClientDto documentBppc = null;
						if (srcSubmission.getDocuments()!=null && srcSubmission.getDocuments().size()>0) {
							documentBppc = srcSubmission.getDocuments().get(0);
						}
						if (documentBppc !=null) {
							if (srcSubmission.getSubmissionSet()!=null) {
								SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
								submissionSet.setDescription(bppcPolicy.getDescription());
							}
							documentBppc.setDescription(bppcPolicy.getDescription());
							// A CodeSystemException here is only printed. The submission still
							// goes ahead, just without event codes on the document.
							try{
								if (bppcPolicyFromConfig.isEventCode()) {
									ArrayList<IHEClassificationClientDto> eventCodes = getEventCodes(bppcPolicyFromConfig);
									documentBppc.setEventCode(eventCodes);
								}
							} catch (CodeSystemException e) {
								e.printStackTrace();
							}
						}						
						
						// A policy-level XDS source overrides the one on the BPPC configuration.
						// If neither is set, null is sent.
						String xdsSourceToUse = null;
						if (bppcPolicyFromConfig.getXdsSource() != null) {
							xdsSourceToUse = bppcPolicyFromConfig.getXdsSource();
						} else {
							xdsSourceToUse = bppcSubmitConfig.getXdsSource();
						}
						
						XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
						// The patient comes from the original creation request, not from the
						// metadata response.
						xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
						xdsSrcSubmitRq.setSrcSubmission(result.getSrcSubmission());
						xdsSrcSubmitRq.setXdsSource(xdsSourceToUse);
						
						submitDocument(xdsSrcSubmitRq, new AsyncCallback<XdsSrcSubmitRsp>() {
							@Override
							public void onFailure(Throwable caught) {
								clientFactory.getLogger().debug("createAndSubmitBppc-submitDocument: onFailure");
								callback.onFailure(caught);
							}
							@Override
							public void onSuccess(XdsSrcSubmitRsp result) {
								clientFactory.getLogger().debug("createAndSubmitBppc-submitDocument: onSuccess");
								callback.onSuccess(true);
							}
						});
					}
				});
			}
			@Override
			public void onFailure(Throwable caught) {
				clientFactory.getLogger().debug("createAndSubmitBppc-createBppc: onFailure");
				callback.onFailure(caught);
			}
		});
		// Logged right after dispatch, before any remote reply, so "End" does not mean the chain
		// has finished.
		clientFactory.getLogger().debug("createAndSubmitBppc-End");
	}

	/**
	 * Fire-and-forget variant: a null request is ignored. Progress and a success toast are handled
	 * by XdsSubmit, wrapped in EhrPortalCallback.
	 */
	public void submitDocument(XdsSrcSubmitReq submitRequest) {
		if (submitRequest == null)
			return;

		EhrRS_XdsSource.Util.getInstance().submit(submitRequest, new EhrPortalCallback(new XdsSubmit()));
	}

	/**
	 * Callback variant used by the chain; it shows no loader or toast itself.
	 */
	public void submitDocument(XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> callback) {
		clientFactory.getLogger().debug("submitDocument-Start");
		EhrRS_XdsSource.Util.getInstance().submit(rq, callback);
		clientFactory.getLogger().debug("submitDocument-End");
	}
	
	/**
	 * Ties the global progress loader to one submit: it is shown when this callback is constructed
	 * and hidden on either outcome.
	 */
	private class XdsSubmit implements AsyncCallback<XdsSrcSubmitRsp> {
		
		public XdsSubmit() {
			// Runs when submitDocument builds the callback, which is just before the remote submit
			// is dispatched.
			MaterialLoader.progress(true);
		}
		
		@Override
		public void onFailure(Throwable caught) {
			MaterialLoader.progress(false);
		}
		@Override
		public void onSuccess(XdsSrcSubmitRsp result) {
			MaterialLoader.progress(false);
			MaterialToast.fireToast("Submit success!");
		}
		
	}
			
	/**
	 * Thin wrapper over the CDA remote service. As with the other wrappers, "End" is logged after
	 * dispatch, not after the reply.
	 */
	public void createBppc(CdaBppcCreationRq rq, AsyncCallback<CdaBppcCreationRsp> callback) {
		clientFactory.getLogger().debug("createBppc-Start");
		EhrRS_Cda.Util.getInstance().createBPPC(rq, callback);
		clientFactory.getLogger().debug("createBppc-End");
	}
	
	public void getCdaMetadataBinding(CdaMetadataBindingRq rq, AsyncCallback<CdaMetadataBindingRsp> callback) {
		clientFactory.getLogger().debug("getCdaMetadataBinding-Start");
		EhrRS_Cda.Util.getInstance().getCdaMetadataBinding(rq, callback);
		clientFactory.getLogger().debug("getCdaMetadataBinding-End");
	}
	
	public void createCdaMetadata(CdaMetadataCreationRq rq, AsyncCallback<CdaMetadataCreationRsp> callback) {
		clientFactory.getLogger().debug("createCdaMetadata-Start");
		EhrRS_Cda.Util.getInstance().createCdaMetadata(rq, callback);
		clientFactory.getLogger().debug("createCdaMetadata-End");
	}
	
	/**
	 * Always returns a one-element list built from the configured policy.
	 */
	private ArrayList<IHEClassificationClientDto> getEventCodes(BppcPolicy bppcPolicyFromConfig) {
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();
		IHEClassificationClientDto classification =  getEventCode(bppcPolicyFromConfig);
		eventCodes.add(classification);
		return eventCodes;
	}

	/**
	 * Maps policySetId to node representation, description to value, and code system to a
	 * one-element schema. The default comparison in compareIheClassificationCode checks the first
	 * and last of these and ignores the value.
	 */
	private IHEClassificationClientDto getEventCode(BppcPolicy bppcPolicyFromConfig) {
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(bppcPolicyFromConfig.getPolicySetId());
        classification.setValue(bppcPolicyFromConfig.getDescription());
        classification.setSchema(new String[]{bppcPolicyFromConfig.getCodeSystem()});
		return classification;
	}

	/**
	 * Dialog state shared across calls: the window and its widgets are built once, and the OK
	 * handler is swapped on each call.
	 */
	private MaterialWindow windowAskForEvdsCreation = null;
	private MaterialLabel windowAskForEvdsCreationLabelText = null;
	private MaterialButton windowAskForEvdsCreationButtonOk = null;
	private HandlerRegistration handlerRegistrationButtonOk = null;
	/**
	 * Holds the callback of the most recent askForEVDSCreation call. The cancel button, created
	 * only once, reads it here so it reports to the current caller.
	 */
	private AsyncCallback<Boolean> askForEvdsCreationCallback = null;

	/**
	 * Unpacks the event's patient, flags and callback and delegates.
	 */
	public void askForEVDSCreation(AskForEvdsCreationEvent event) {
		askForEVDSCreation(event.getPatient(), event.isFireEvdsUpdatedEvent(), event.isMakePatientLocal(), event.getCallback());
	}

	public void askForEVDSCreation(EhrPatientClientDto patient, boolean fireEvdsUpdatedEvent, boolean makePatientLocal, AsyncCallback<Boolean> callback) {
		clientFactory.getLogger().debug("askForEVDSCreation");
		
		// A null patient returns silently, without calling the callback or opening the dialog.
		if (patient == null)
			return;
		
		final LanguageEvent language = SpiritGwtApplicationAccess.get().getLanguage();
		askForEvdsCreationCallback = callback;
		
		// Built only on the first call and reused afterwards. Later calls change only the label
		// text and the OK handler.
		if (windowAskForEvdsCreation == null) {
			windowAskForEvdsCreation = createAskForEvdsWindow(patient, language, callback);
		}
		
		if (windowAskForEvdsCreationLabelText != null) {	
			String textPatientName = "";
			// The name is shown as "Family Given" only when both parts are non-empty. Otherwise an
			// empty name is substituted into the question text.
			if (patient.getFamilyName() != null && !patient.getFamilyName().isEmpty() && patient.getGivenName() != null && !patient.getGivenName().isEmpty()) {
				textPatientName = patient.getFamilyName() + " " + patient.getGivenName();
			}
			windowAskForEvdsCreationLabelText.setText(language.getLanguageProperties().getString("document.evds.creation.question", new String[]{textPatientName}));
		}
		if (windowAskForEvdsCreationButtonOk != null) {
			// The previous OK handler is removed first, so one click cannot start submissions for
			// patients from earlier calls.
			if (handlerRegistrationButtonOk != null) {
				handlerRegistrationButtonOk.removeHandler();
				handlerRegistrationButtonOk = null;
			}
			handlerRegistrationButtonOk = windowAskForEvdsCreationButtonOk.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// The loader is switched on before any remote work, and each branch below
					// switches it off again when it finishes.
					MaterialLoader.progress(true);
					windowAskForEvdsCreation.close();

					boolean isPatientLocal = patient.isPatLocal();
					clientFactory.getLogger().debug("RpcCreateAndSubmitBppc-askForEVDSCreation-isPatientLocal: " + isPatientLocal);
					// The patient is made local only when it is not local yet and the caller asked
					// for it. The local copy returned is then the one that gets submitted.
					if (!isPatientLocal && makePatientLocal) {
						clientFactory.getLogger().debug("RpcCreateAndSubmitBppc-askForEVDSCreation-makePatientLocal");
						clientFactory.getEventBus().fireEvent(new PatientMakeLocalEvent(patient, new EhrPortalCallback(new AsyncCallback<EhrPatientClientDto>() {
							
							@Override
							public void onSuccess(EhrPatientClientDto patientLocal) {
								clientFactory.getLogger().debug("RpcCreateAndSubmitBppc-askForEVDSCreation-makePatientLocal-onSuccess");
								if (patientLocal != null) {
									// On this path fireEvdsUpdatedEvent is always false, so no
									// EvdsStateChangedEvent is fired even if the caller requested
									// one.
									startSubmit(patientLocal, language, false, new AsyncCallback<Boolean>() {
										@Override
										public void onFailure(Throwable caught) {
											// The local patient is reselected on both outcomes, so
											// the UI switches to it whether or not the consent was
											// stored.
											clientFactory.getEventBus().fireEvent(new PatientSelectionEvent(patientLocal, null));
											if (callback != null) {
												callback.onFailure(caught);
											}
										}
										
										@Override
										public void onSuccess(Boolean result) {
											clientFactory.getEventBus().fireEvent(new PatientSelectionEvent(patientLocal, null));
											if (callback != null) {
												callback.onSuccess(result);
											}
										}
									});
								} else {
									MaterialLoader.progress(false);
									if (callback != null) {
										// A null local patient is treated as a failure, because
										// there is nothing to submit for.
										callback.onFailure(new Exception("No local patient returned"));
									}
								}
							}
							
							@Override
							public void onFailure(Throwable caught) {
								clientFactory.getLogger().debug("RpcCreateAndSubmitBppc-askForEVDSCreation-makePatientLocal-onFailure");
								MaterialLoader.progress(false);
								if (callback != null) {
									callback.onFailure(caught);
								}
							}
						})));
					} else {
						// The patient is already local or was not meant to be made local, so it is
						// submitted as given, with the caller's event flag.
						startSubmit(patient, language, fireEvdsUpdatedEvent, callback);
					}
				}
			});
		}
		windowAskForEvdsCreation.open();
	}

	/**
	 * Builds an alternative agreement window whose No action only closes it. The callback is not
	 * notified on that path.
	 */
	protected SpiritMaterialWindowIFrameAgreement createAskForEvdsWindowNew(final EhrPatientClientDto patient, final LanguageEvent language, final AsyncCallback<Boolean> callback) {
		final SpiritMaterialWindowIFrameAgreement windowAskForEvdsCreation = new SpiritMaterialWindowIFrameAgreement(language);
		
		windowAskForEvdsCreation.setLanguageKeyTitle("Zustimmung Entbinding von der Schweigepflicht (EVDS)");
		
		windowAskForEvdsCreation.setHandlerOnNo(new ActionHandlerSimple() {
			
			@Override
			public void onAction() {
				windowAskForEvdsCreation.close();
			}
		});
		
		return windowAskForEvdsCreation;
	}
	
	/**
	 * Builds the OK/cancel dialog and stores its label and OK button in fields. The OK button gets
	 * no handler here, because askForEVDSCreation attaches one per call.
	 */
	protected MaterialWindow createAskForEvdsWindow(final EhrPatientClientDto patient, final LanguageEvent language, final AsyncCallback<Boolean> callback) {
		MaterialWindow window = new MaterialWindow() {
			@Override
			public void close() {
				super.close();
			}
		};
		
		// A static setter called on the class, not on this window instance.
		MaterialWindow.setOverlay(true);
		
		final MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
		mi.setMarginLeft(10);
		window.getToolbar().add(mi);
		window.setTitle(language.getLanguageProperties().getString("document.evds.creation"));
		
		windowAskForEvdsCreationLabelText = new MaterialLabel();
		windowAskForEvdsCreationLabelText.setMargin(10);
		windowAskForEvdsCreationLabelText.setFontSize("1.2em");
		
		final MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		
		windowAskForEvdsCreationButtonOk = new MaterialButton(language.getLanguageProperties().getString("general.confirm"));
		windowAskForEvdsCreationButtonOk.setMargin(10);
		windowAskForEvdsCreationButtonOk.setWaves(WavesType.LIGHT);
		
		MaterialButton buttonCancel = new MaterialButton(language.getLanguageProperties().getString("general.cancel"));
		buttonCancel.setMargin(10);
		buttonCancel.setWaves(WavesType.LIGHT);
		// Cancel reports success with false, not a failure, so callers can tell a refusal from an
		// error. It reads the field rather than the method argument so it reaches the latest
		// caller.
		buttonCancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				windowAskForEvdsCreation.close();
				if (askForEvdsCreationCallback != null) {
					askForEvdsCreationCallback.onSuccess(false);
				}
			}
		});

		footer.add(windowAskForEvdsCreationButtonOk);
		footer.add(buttonCancel);
		
		window.add(windowAskForEvdsCreationLabelText);
		window.add(footer);
		
		return window;
	}

	
	/**
	 * True only when the document is non-null, has an event code matching eventCode on node
	 * representation and schema (the value is ignored), and an author institution's tenth
	 * caret-separated part equals organisationId. Authors are checked only after an event code
	 * matched. For example, "Clinic^^^^^^^^^1.2.3" splits into 10 parts with "1.2.3" last.
	 */
	public static boolean isDocumentEvds(final DocumentClientDto document, IHEClassificationClientDto eventCode, String organisationId) {
		SpiritGwtApplicationAccess.get().log().debug("isDocumentEvds");
		boolean isEvds = false;
		if (document != null) {
			boolean eventCodeFound = false;
			List<IHEClassificationClientDto> eventCodes = document.getEventCode();
			if (eventCodes != null && !eventCodes.isEmpty()) {
				SpiritGwtApplicationAccess.get().log().debug("EventCodes size: " + eventCodes.size());
				for (IHEClassificationClientDto currentEventCode : eventCodes) {
					if (compareIheClassificationCode(eventCode, currentEventCode)) {
						eventCodeFound = true;
						break;
					}
				}
			} else {
				SpiritGwtApplicationAccess.get().log().debug("Document has no EventCodes");
			}
			boolean userFound = false;
			if (eventCodeFound) {
				List<AuthorMetadataClientDto> authors = document.getAuthor();
				if (authors != null) {
					for (AuthorMetadataClientDto author : authors) {
						List<String> institutions = author.getInstitution();
						if (institutions != null) {
							for (String institution : institutions) {
								SpiritGwtApplicationAccess.get().log().debug("Institution to check: " + institution);
								// String.split drops trailing empty strings, so an institution
								// ending in "^" yields fewer than 10 parts and never matches.
								String[] xonParts = institution.split("\\^");
								if (xonParts.length == 10 && xonParts[9].equals(organisationId)) {
									userFound = true;
									break;
								}
							}
						}
					}
				}
			}
			isEvds = eventCodeFound && userFound;
		}
		SpiritGwtApplicationAccess.get().log().debug("isDocumentEvds: " + isEvds);
		
		return isEvds;
	}
	
	/**
	 * Default comparison: node representation and schema are checked, and the display value is
	 * not.
	 */
	public static boolean compareIheClassificationCode(IHEClassificationClientDto code, IHEClassificationClientDto compareTo) {
		return compareIheClassificationCode(code, compareTo, true, false, true);

	}
	/**
	 * Each disabled flag makes its part count as equal. A part also counts as equal when code's
	 * own value is null, or its schema is empty, so the test is not symmetric: a code without a
	 * node representation matches any node representation. Schemas must match in length and order,
	 * so ["A"] against ["A","B"] is false. If either argument is null, the result is false.
	 */
	public static boolean compareIheClassificationCode(IHEClassificationClientDto code, IHEClassificationClientDto compareTo, boolean compareNodeRepresentation, boolean compareDisplay,
			boolean compareSchema) {

		boolean isEquals = false;
		if (code != null && compareTo != null) {
			boolean isNodeRepresentationEquals = !compareNodeRepresentation;
			boolean isDisplayEquals = !compareDisplay;
			boolean isCodingSchemaEquals = !compareSchema;
			// compare node representations
			String nodeRepresentation = code.getNodeRepresentation();
			SpiritGwtApplicationAccess.get().log().debug("NodeRepresentation");
			SpiritGwtApplicationAccess.get().log().debug("Compare: " + compareNodeRepresentation);
			if (compareNodeRepresentation && nodeRepresentation != null) {
				String nodeRepresentationCompareTo = compareTo.getNodeRepresentation();
				SpiritGwtApplicationAccess.get().log().debug(nodeRepresentation + " || " + nodeRepresentationCompareTo);
				isNodeRepresentationEquals = nodeRepresentation.equals(nodeRepresentationCompareTo);
			}
			// compare value (display)
			String display = code.getValue();
			SpiritGwtApplicationAccess.get().log().debug("Value");
			SpiritGwtApplicationAccess.get().log().debug("Compare: " + compareDisplay);
			if (compareDisplay && display!=null) {
				String displayCompareTo = compareTo.getValue();
				SpiritGwtApplicationAccess.get().log().debug(display + " || " + displayCompareTo);
				isDisplayEquals = display.equals(displayCompareTo);
			}
			// compare coding schemas
			String[] codingSchema = code.getSchema();
			SpiritGwtApplicationAccess.get().log().debug("Schema");
			SpiritGwtApplicationAccess.get().log().debug("Compare: " + compareSchema);
			if (compareSchema && codingSchema != null && codingSchema.length > 0) {
				String[] codingSchemaCompareTo = compareTo.getSchema();
				SpiritGwtApplicationAccess.get().log().debug(codingSchema + " || " + codingSchemaCompareTo);
				isCodingSchemaEquals = Arrays.equals(codingSchema, codingSchemaCompareTo);
			}
			
			SpiritGwtApplicationAccess.get().log().debug("isNodeRepresentationEquals: " + isNodeRepresentationEquals);
			SpiritGwtApplicationAccess.get().log().debug("isDisplayEquals: " + isDisplayEquals);
			SpiritGwtApplicationAccess.get().log().debug("isCodingSchemaEquals: " + isCodingSchemaEquals);
			
			isEquals = isNodeRepresentationEquals && isDisplayEquals && isCodingSchemaEquals;
		}
		
		SpiritGwtApplicationAccess.get().log().debug("isEquals: " + isEquals);
		return isEquals;
	}
	
	/**
	 * Each author's institution list is replaced by a new list. Null entries and entries that do
	 * not split into exactly 10 parts are dropped, and each kept entry has its text after the last
	 * "^" replaced by the login organisation's OID. For example, "Clinic^^^^^^^^^1.2.3" becomes
	 * "Clinic^^^^^^^^^" followed by the OID, the form isDocumentEvds checks. An author with a null
	 * list ends up with an empty list.
	 */
	protected void handleAuthor(List<AuthorMetadataClientDto> authors) {
		if (authors != null) {
			
			// The OID is read once, before the loop, and only when there are authors.
			String organisationOID = SpiritGwtApplicationAccess.get().getModuleManager().getUser().getLoginOrganisation().getOid();
			
			for (AuthorMetadataClientDto author : authors) {
				List<String> institutions = author.getInstitution();
				ArrayList<String> modifiedInstitutions = new ArrayList<>();
				if (institutions != null) {
					// keep only XON values with 10 parts and replace their last part with the login organisation OID
					for (String institution : institutions) {
						if (institution != null) {
							String[] xonParts = institution.split("\\^");
							if (xonParts.length == 10) {
								modifiedInstitutions.add(institution.substring(0, institution.lastIndexOf("^")+1) + organisationOID);
							}
						}
					}
				}
				author.setInstitution(modifiedInstitutions);
			}
		}
	}
	
	
	/**
	 * Always uses the "evds" configuration and policy, valid from now with no end date, and the UI
	 * language code as the locale. The loader is switched off on every outcome.
	 * EvdsStateChangedEvent is fired only on success, only when requested, and after the caller's
	 * callback has run.
	 */
	protected void startSubmit(EhrPatientClientDto patient, final LanguageEvent language, final boolean fireEvdsUpdatedEvent, final AsyncCallback<Boolean> callback) {
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(language.getLanguageCode());
		try {
			createAndSubmitBppc("evds", cdaBppcCreationRq, "evds", new Date(), null, new AsyncCallback<Boolean>() {
				@Override
				public void onFailure(Throwable caught) {
					MaterialLoader.progress(false);
					if (callback != null) {
						callback.onFailure(caught);
					}
				}
				@Override
				public void onSuccess(Boolean result) {
					MaterialLoader.progress(false);
					if (callback != null) {
						callback.onSuccess(result);
					}
					if (fireEvdsUpdatedEvent) {
						clientFactory.getEventBus().fireEvent(new EvdsStateChangedEvent());
					}
				}
			});
		} catch (Exception e) {
			// An exception thrown synchronously by createAndSubmitBppc is reported through the
			// same failure path as a remote error.
			e.printStackTrace();
			MaterialLoader.progress(false);
			if (callback != null) {
				callback.onFailure(e);
			}
		}

	}

}
