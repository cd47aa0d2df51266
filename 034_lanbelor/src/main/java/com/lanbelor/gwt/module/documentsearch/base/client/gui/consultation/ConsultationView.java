/*
 * Runs a three-step teleconsultation wizard (request, details, overview) for a document selected
 * from a search and submits the result. view() sets the layout styles from the deep-link
 * parameters, shows the panel and asynchronously retrieves the document's XDS-I data. On success
 * it builds the seed XdwConsultationSubmitRequest, whose source submission (submission set, folder
 * and three document entries) comes from the first configured teleconsultation. Every step change
 * and the save go through getData, which passes the seed through the request, details and overview
 * widgets and stops the action whenever any of them returns null. setModuleConfig must run before
 * view or reset, because module and config are read there, and the maximize toggle reads the
 * language event that onLanguageChange stores.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.Teleconsultation;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.TeleconsultationFolder;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.TeleconsultationMetadata;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.TeleconsultationSubmission;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlot;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlots;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources.DocumentViewerResource;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.stepper.MaterialStep;
import gwt.material.design.addins.client.stepper.MaterialStepper;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsultationView extends Composite implements ConsultationViewListener, ConsultationStepListener, LanguageListener {

	interface ConsultationViewUiBinder extends UiBinder<IsWidget, ConsultationView> {	}

	private static ConsultationViewUiBinder uiBinder = GWT.create(ConsultationViewUiBinder.class);

	/**
	 * Marked provided, so the binder uses this instance instead of creating one; the constructor
	 * therefore assigns it before calling createAndBindUi.
	 */
	@UiField(provided = true)
	DocumentViewerResource resources = null;

	@UiField
	MaterialColumn rootPanel = null;
	@UiField
	MaterialPanel toolbar = null;
	@UiField
	MaterialIcon iconMaximize = null;
	@UiField
	MaterialIcon iconClose = null;

	@UiField
	MaterialPanel stepperPanel = null;
	@UiField
	MaterialStepper stepper = null;
	/**
	 * The three step headers and their content widgets. getData chains the request through
	 * request, then details, then overview, in that order.
	 */
	@UiField
	MaterialStep step1 = null;
	@UiField
	ConsultationRequest request = null;
	@UiField
	MaterialStep step2 = null;
	@UiField
	ConsultationDetails details = null;
	@UiField
	MaterialStep step3 = null;
	@UiField
	ConsultationOverview overview = null;

	/**
	 * Supplies the logged-in user to reset, the seed request and the metadata builders; set only
	 * through setModuleConfig.
	 */
	private Module module = null;
	private DocumentSearchBaseModuleConfig config = null;
	/**
	 * Seed request built once the XDS-I data arrives. It is null while loading, after a failed
	 * retrieval or a failed build, and then getData returns null, which blocks every step change
	 * and the save.
	 */
	private XdwConsultationSubmitRequest xdwRequest = null;
	/**
	 * Holds a single outer listener; calling addConsultationViewListener again replaces the
	 * previous one.
	 */
	private ConsultationViewListener listener = null;

	private EhrPatientClientDto patient = null;
	private DocumentClientDto kosDocument = null;
	/**
	 * Deep-link parameters map each key to a list of values, and only the first value is ever
	 * read. Null means normal mode, which selects the plain viewPanel/viewContent styles instead
	 * of the deep-link variants.
	 */
	private Map<String, ArrayList<String>> deepLinkParameters; 
	
	/**
	 * Last language event received through onLanguageChange; tooltips and the success toast read
	 * their texts from it.
	 */
	private LanguageEvent languageEvent = null;

	protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();

	public ConsultationView() {
		this((DocumentViewerResource) GWT.create(DocumentViewerResource.class));
	}

	/**
	 * The stylesheet is injected before binding so its generated class names are available when
	 * the styles are added below.
	 */
	public ConsultationView(DocumentViewerResource resources) {
		this.resources = resources;
		this.resources.gss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		// Gives the stepper panel a fixed element id and the theme border class.
		stepperPanel.getElement().setId("viewContent");
		stepperPanel.addStyleName("themeColorBBorder");

		// Clicking a step header moves to it only if getData returns a request, so the current
		// step's checks also guard direct jumps. Steps are addressed as 1, 2 and 3.
		step1.addSelectionHandler(new SelectionHandler<MaterialStep>() {
			@Override
			public void onSelection(SelectionEvent<MaterialStep> event) {
				XdwConsultationSubmitRequest xdwRequest = getData();
				if (xdwRequest == null) {
					return;
				}
				stepper.goToStep(1);
			}
		});
		step2.addSelectionHandler(new SelectionHandler<MaterialStep>() {
			@Override
			public void onSelection(SelectionEvent<MaterialStep> event) {
				XdwConsultationSubmitRequest xdwRequest = getData();
				if (xdwRequest == null) {
					return;
				}
				stepper.goToStep(2);
			}
		});
		step3.addSelectionHandler(new SelectionHandler<MaterialStep>() {
			@Override
			public void onSelection(SelectionEvent<MaterialStep> event) {
				XdwConsultationSubmitRequest xdwRequest = getData();
				if (xdwRequest == null) {
					return;
				}
				stepper.goToStep(3);
			}
		});

		// The icon type stores the state. CHECK_BOX_OUTLINE_BLANK means windowed, so the click
		// switches to fullscreen and shows FILTER_NONE; any other type switches back.
		iconMaximize.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (iconMaximize.getIconType().equals(IconType.CHECK_BOX_OUTLINE_BLANK)) {
					iconMaximize.setIconType(IconType.FILTER_NONE);
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.minimize.tooltip"));
					// All four windowed variants are removed because the one present depends on
					// the deep-link parameters that view() applied.
					rootPanel.removeStyleName(resources.gss().viewPanel());
					rootPanel.removeStyleName(resources.gss().viewPanelDeepLink());
					rootPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
					rootPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
					stepperPanel.removeStyleName(resources.gss().viewContent());
					stepperPanel.removeStyleName(resources.gss().viewContentDeepLink());
					stepperPanel.removeStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
					stepperPanel.removeStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
					// In deep-link mode the fullscreen variant is chosen so that it matches the
					// deep-link layout.
					if (deepLinkParameters != null) {
						rootPanel.addStyleName(resources.gss().viewPanelFullscreenDeepLink());
						stepperPanel.addStyleName(resources.gss().viewContentFullscreenDeepLink());
					} else {
						rootPanel.addStyleName(resources.gss().viewPanelFullscreen());
						stepperPanel.addStyleName(resources.gss().viewContentFullscreen());
					}
					if (listener != null) {
						listener.onConsultationMaximize();
					}
				} else {
					iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
					rootPanel.removeStyleName(resources.gss().viewPanelFullscreen());
					rootPanel.removeStyleName(resources.gss().viewPanelFullscreenDeepLink());
					stepperPanel.removeStyleName(resources.gss().viewContentFullscreen());
					stepperPanel.removeStyleName(resources.gss().viewContentFullscreenDeepLink());
					// Restores the windowed style from the first patientSidebar value. A missing
					// key, an empty value or "collapsed" selects the header-collapsed classes,
					// "expanded" the header-expanded ones, and any other value the plain deep-link
					// classes; for example ["expanded"] gives viewPanelDeepLinkHeaderExpanded.
					if (deepLinkParameters != null) {
						if (deepLinkParameters.get("patientSidebar") == null) {
							rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
							stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
						} else {
							if (deepLinkParameters.get("patientSidebar").get(0).isEmpty()) {
								rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
								stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
							} else if (deepLinkParameters.get("patientSidebar").get(0).equals("expanded")) {
								rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
								stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
							} else if (deepLinkParameters.get("patientSidebar").get(0).equals("collapsed")) {
								rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
								stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
							} else {
								rootPanel.addStyleName(resources.gss().viewPanelDeepLink());
								stepperPanel.addStyleName(resources.gss().viewContentDeepLink());
							}
						}
					} else {
						rootPanel.addStyleName(resources.gss().viewPanel());
						stepperPanel.addStyleName(resources.gss().viewContent());
					}
					if (listener != null) {
						listener.onConsultationMinimize();
					}
				}
			}
		});
		// Returns the view to windowed mode with the same patientSidebar rules as the toggle
		// above, then notifies the outer listener. Unlike the onConsultationClose callback further
		// down, this handler does not call reset.
		iconClose.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
				// Only sets the tooltip once a language event has been received.
				if (languageEvent != null) {
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
				}
				rootPanel.removeStyleName(resources.gss().viewPanelFullscreen());
				rootPanel.removeStyleName(resources.gss().viewPanelFullscreenDeepLink());
				stepperPanel.removeStyleName(resources.gss().viewContentFullscreen());
				stepperPanel.removeStyleName(resources.gss().viewContentFullscreenDeepLink());
				if (deepLinkParameters != null) {
					if (deepLinkParameters.get("patientSidebar") == null) {
						rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
						stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
					} else {
						if (deepLinkParameters.get("patientSidebar").get(0).isEmpty()) {
							rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
							stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
						} else if (deepLinkParameters.get("patientSidebar").get(0).equals("expanded")) {
							rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
							stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
						} else if (deepLinkParameters.get("patientSidebar").get(0).equals("collapsed")) {
							rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
							stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
						} else {
							rootPanel.addStyleName(resources.gss().viewPanelDeepLink());
							stepperPanel.addStyleName(resources.gss().viewContentDeepLink());
						}
					}
				} else {
					rootPanel.addStyleName(resources.gss().viewPanel());
					stepperPanel.addStyleName(resources.gss().viewContent());
				}
				if (listener != null) {
					listener.onConsultationClose();
				}
			}
		});

		// Starts in plain windowed style and hidden; view() picks the final style and makes the
		// panel visible.
		rootPanel.addStyleName(resources.gss().viewPanel());
		stepperPanel.addStyleName(resources.gss().viewContent());
		rootPanel.setVisible(false);

		// Registers this view with all three step widgets so their close, next, previous and save
		// callbacks arrive here.
		request.addConsultationViewListener(this);
		details.addConsultationViewListener(this);
		overview.addConsultationViewListener(this);
		request.addConsultationStepListener(this);
		details.addConsultationStepListener(this);
		overview.addConsultationStepListener(this);
	}

	/**
	 * Stores the module and config that reset, view and the metadata builders rely on. A
	 * CodeSystemException from the request widget is only logged, so the fields stay set even
	 * then.
	 */
	public void setModuleConfig(Module module, DocumentSearchBaseModuleConfig config) {
		this.module = module;
		this.config = config;
		try {
			request.setModuleConfig(module, config);
		} catch (CodeSystemException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void fullscreen() {
		fullscreen(false, null);
	}
	
	/**
	 * Switches to fullscreen for good. The maximize icon is removed from its parent, so the user
	 * cannot toggle back, and the style choice matches the maximize branch of the toggle handler.
	 */
	public void fullscreen(boolean deactivateOptions, String info) {
		if (iconMaximize != null) {
			iconMaximize.removeFromParent();
		}
		rootPanel.removeStyleName(resources.gss().viewPanel());
		rootPanel.removeStyleName(resources.gss().viewPanelDeepLink());
		rootPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
		rootPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
		stepperPanel.removeStyleName(resources.gss().viewContent());
		stepperPanel.removeStyleName(resources.gss().viewContentDeepLink());
		stepperPanel.removeStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
		stepperPanel.removeStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
		if (deepLinkParameters != null) {
			rootPanel.addStyleName(resources.gss().viewPanelFullscreenDeepLink());
			stepperPanel.addStyleName(resources.gss().viewContentFullscreenDeepLink());
		} else {
			rootPanel.addStyleName(resources.gss().viewPanelFullscreen());
			stepperPanel.addStyleName(resources.gss().viewContentFullscreen());
		}
		if (listener != null) {
			listener.onConsultationMaximize();
		}
	}

	/**
	 * Passes the grid specification to the root column.
	 */
	public void setGrid(String grid) {
		rootPanel.setGrid(grid);
	}

	public void addConsultationViewListener(ConsultationViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the stepper position and every step widget; the request widget receives the current
	 * user, so setModuleConfig must have been called first.
	 */
	public void reset() {
		stepper.reset();
		request.reset(module.getModuleManager().getUser());
		details.reset();
		overview.reset();
	}

	/**
	 * Casts the row's DTO to DocumentClientDto, which throws ClassCastException for any other DTO
	 * type, and delegates to the overload below.
	 */
	public void view(EhrPatientClientDto patient, DocumentTableRow selectedDocumentRowForConsultation, Map<String, ArrayList<String>> deepLinkParameterss) throws Exception {
		selectedDocumentRowForConsultation.getDestination();
		view(patient, (DocumentClientDto) selectedDocumentRowForConsultation.getDto(), deepLinkParameterss);
	}

	/**
	 * Clears the previous seed first, so getData blocks navigation until this document's retrieval
	 * has completed.
	 */
	public void view(final EhrPatientClientDto patient, final DocumentClientDto selectedDocumentForConsultation, final Map<String, ArrayList<String>> deepLinkParameters) throws Exception {
		xdwRequest = null;
		this.patient = patient;
		this.kosDocument = selectedDocumentForConsultation;
		this.deepLinkParameters = deepLinkParameters;
		// Removes every windowed variant left by an earlier call before the one for the new
		// parameters is added.
		rootPanel.removeStyleName(resources.gss().viewPanel());
		rootPanel.removeStyleName(resources.gss().viewPanelDeepLink());
		rootPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
		rootPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
		stepperPanel.removeStyleName(resources.gss().viewContent());
		stepperPanel.removeStyleName(resources.gss().viewContentDeepLink());
		stepperPanel.removeStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
		stepperPanel.removeStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
		if (deepLinkParameters != null) {
			if (deepLinkParameters.get("patientSidebar") == null) {
				rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
				stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
			} else {
				if (deepLinkParameters.get("patientSidebar").get(0).isEmpty()) {
					rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
					stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
				} else if (deepLinkParameters.get("patientSidebar").get(0).equals("expanded")) {
					rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
					stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
				} else if (deepLinkParameters.get("patientSidebar").get(0).equals("collapsed")) {
					rootPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
					stepperPanel.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
				} else {
					rootPanel.addStyleName(resources.gss().viewPanelDeepLink());
					stepperPanel.addStyleName(resources.gss().viewContentDeepLink());
				}
			}
			
			// In deep-link teleconsultation mode the close icon is removed from its parent, so the
			// view cannot be closed from here.
			if (deepLinkParameters.get("mode") != null && !deepLinkParameters.get("mode").isEmpty() && deepLinkParameters.get("mode").get(0).equals("teleconsultation")) {
				iconClose.removeFromParent();
			}
		} else {
			rootPanel.addStyleName(resources.gss().viewPanel());
			stepperPanel.addStyleName(resources.gss().viewContent());
		}
		rootPanel.setVisible(true);

		// Shows the global progress loader; both callbacks below hide it again.
		MaterialLoader.progress(true);
		// Retrieval request for the selected document, routed through the XDS consumer recorded on
		// that document.
		EhrXdsRetrReq xdsiRequest = new EhrXdsRetrReq(selectedDocumentForConsultation);
		xdsiRequest.setXdsConsumer(selectedDocumentForConsultation.getUsedXdsCons());
		// The call returns immediately, and the seed request is built later in onSuccess.
		EhrRS_XdsConsumer.Util.getInstance().retrieveXdsIData(xdsiRequest, new EhrPortalCallback(new AsyncCallback<EhrXdsIRetrRsp>() {

			@Override
			public void onSuccess(EhrXdsIRetrRsp result) {
				MaterialLoader.progress(false);

				XdsIClientDto xdsiData = result.getResponseData();
                // The seed is built only when XDS-I data came back; otherwise xdwRequest stays
                // null and the steps remain blocked.
                if (xdsiData != null) {
					xdwRequest = new XdwConsultationSubmitRequest();
					xdwRequest.setPatient(patient);
					xdwRequest.setKosDocument(selectedDocumentForConsultation);
					xdwRequest.setKosData(xdsiData);

					// Requesting organisation, department and user are all taken from the
					// logged-in user.
					SpiritUserClientDto user = module.getModuleManager().getUser();
					xdwRequest.setRequestingOrganizationID(user.getLoginOrganisation().getOid());
					xdwRequest.setRequestingOrganizationCGMID(user.getLoginOrganisation().getCGMID());
					xdwRequest.setRequestingOrganizationName(user.getLoginOrganisation().getOrganisationName());
					xdwRequest.setRequestingDepartmentName(user.getDepartment());
					xdwRequest.setRequestingUser(user.getStringFormat());

					// Any exception while building the submission, including a missing
					// teleconsultation configuration, discards the seed and logs the error, so the
					// steps stay blocked.
					try {
						SourceSubmissionClientDto sourceSubmission = createSourceSubmission();
						xdwRequest.setSourceSubmission(sourceSubmission);
						// The XDS source is taken from the first submit destination of the first
						// configured teleconsultation, and only when destinations are configured.
						Teleconsultation teleconsultation = config.getTeleconsultationSubmit().getTeleconsultations().get(0);
						if (teleconsultation.getDocumentSubmitDestinations() != null) {
							xdwRequest.setXdsSource(teleconsultation.getDocumentSubmitDestinations().getDocumentSubmitDestinations().get(0).getXdsSource());
						}
					} catch (Exception ex) {
						xdwRequest = null;
						logger.error(ex.getMessage(), ex);
					}
				} else {
                    logger.debug("KOS not loaded -> XdwConsultationSubmitRequest not created!");
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				MaterialLoader.progress(false);
				// A failed retrieval leaves no seed, so getData keeps returning null.
				xdwRequest = null;
				logger.error(caught.getMessage(), caught);
			}
		}));
		
		// Runs synchronously, before the retrieval callback, so the step widgets receive the
		// parameters while the seed is still null.
		request.deepLink(deepLinkParameters);
		details.deepLink(deepLinkParameters);
		overview.deepLink(deepLinkParameters);
	}

	/**
	 * Builds the submission from the first configured teleconsultation. The document order is
	 * accompanying data, accompanying letter, then XDW, and onSave depends on it by reading index
	 * 2 as the XDW entry.
	 */
	private SourceSubmissionClientDto createSourceSubmission() throws Exception {
		logger.debug("ConsultationView createSourceSubmission");

		if (config.getTeleconsultationSubmit() != null && config.getTeleconsultationSubmit().getTeleconsultations() != null) {
			Teleconsultation teleconsultation = config.getTeleconsultationSubmit().getTeleconsultations().get(0);
			SubmissionSetClientDto submissionSet = createSubmissionSetMetadata(teleconsultation.getTeleconsultationSubmission());
			FolderClientDto folder = createFolderMetadata(teleconsultation.getTeleconsultationFolder());
			DocumentClientDto accompData = createDocumentMetadata(teleconsultation.getTeleconsultationAccompData(), null);
			DocumentClientDto accompLetter = createDocumentMetadata(teleconsultation.getTeleconsultationAccompLetter(), null);
			DocumentClientDto xdw = createDocumentMetadata(teleconsultation.getTeleconsultationMetadata(), null);
			logger.debug("ConsultationView submissionSet: " + submissionSet);
			logger.debug("ConsultationView folder: " + folder);
			logger.debug("ConsultationView accompData: " + accompData);
			logger.debug("ConsultationView accompLetter: " + accompLetter);
			logger.debug("ConsultationView xdw: " + xdw);

			ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
			documents.add(accompData);
			documents.add(accompLetter);
			documents.add(xdw);

			SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
			submission.setSubmissionSet(submissionSet);
			submission.setFolder(folder);
			submission.setDocuments(documents);
			return submission;
		}
		// Reached when no teleconsultation configuration exists; view() catches this exception and
		// discards the seed.
		throw new Exception("No configuration for Teleconsultation found!");
	}

	/**
	 * Name and description come from the configuration, the author list from the logged-in user,
	 * and the content type code from the configured code, display and coding scheme.
	 */
	private SubmissionSetClientDto createSubmissionSetMetadata(TeleconsultationSubmission tSubmission) throws Exception {
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		submissionSet.setName(tSubmission.getName());
		submissionSet.setDescription(tSubmission.getDescription());
		submissionSet.setAuthor(createAuthorMetadata());
		submissionSet.setContentTypeCode(createIHEClassificationClientDto(tSubmission.getContentTypeCode().getCode(), tSubmission.getContentTypeCode().getDisplay(), tSubmission.getContentTypeCode().getCodingScheme()));
		return submissionSet;
	}

	/**
	 * A folder always carries exactly one code, the configured type code.
	 */
	private FolderClientDto createFolderMetadata(TeleconsultationFolder tFolder) throws Exception {
		FolderClientDto folder = new FolderClientDto();
		folder.setName(tFolder.getName());
		folder.setDescription(tFolder.getDescription());
		ArrayList<IHEClassificationClientDto> folderCodes = new ArrayList<IHEClassificationClientDto>();
		folderCodes.add(createIHEClassificationClientDto(tFolder.getTypeCode().getCode(), tFolder.getTypeCode().getDisplay(), tFolder.getTypeCode().getCodingScheme()));
		folder.setCodeList(folderCodes);
		return folder;
	}

	/**
	 * Every classification field is copied from the configuration through
	 * createIHEClassificationClientDto, and confidentiality becomes a one-element list. In all
	 * calls shown eventCodes is null, so the event code stays unset.
	 */
	private DocumentClientDto createDocumentMetadata(TeleconsultationMetadata tDocument, ArrayList<IHEClassificationClientDto> eventCodes) throws Exception {
		DocumentClientDto document = new DocumentClientDto();
		// The language code is fixed and does not follow the UI language.
		document.setLanguageCode("de-AT");
		document.setMimeType(tDocument.getMimeType());
		document.setName(tDocument.getName());
		document.setDescription(tDocument.getDescription());
		document.setAuthor(createAuthorMetadata());
		document.setClassCode(createIHEClassificationClientDto(tDocument.getClassCode().getCode(), tDocument.getClassCode().getDisplay(), tDocument.getClassCode().getCodingScheme()));
		document.setTypeCode(createIHEClassificationClientDto(tDocument.getTypeCode().getCode(), tDocument.getTypeCode().getDisplay(), tDocument.getTypeCode().getCodingScheme()));
		document.setFormatCode(createIHEClassificationClientDto(tDocument.getFormatCode().getCode(), tDocument.getFormatCode().getDisplay(), tDocument.getFormatCode().getCodingScheme()));
		document.setHealthcareFacilityCode(createIHEClassificationClientDto(tDocument.getHealthcareFacilityTypeCode().getCode(), tDocument.getHealthcareFacilityTypeCode().getDisplay(), tDocument.getHealthcareFacilityTypeCode().getCodingScheme()));
		document.setPracticeSettingCode(createIHEClassificationClientDto(tDocument.getPracticeSettingCode().getCode(), tDocument.getPracticeSettingCode().getDisplay(), tDocument.getPracticeSettingCode().getCodingScheme()));
		
		ArrayList<IHEClassificationClientDto> confidentialityCodes = new ArrayList<IHEClassificationClientDto>();
		confidentialityCodes.add(createIHEClassificationClientDto(tDocument.getConfidentialityCode().getCode(), tDocument.getConfidentialityCode().getDisplay(), tDocument.getConfidentialityCode().getCodingScheme()));
		document.setConfidentialityCode(confidentialityCodes);
		
		if (eventCodes != null) {
			document.setEventCode(eventCodes);
		}
		
		// Each configured key/value pair becomes a CustomSlotClientDto whose value list holds that
		// single value.
		ArrayList<CustomSlotClientDto> cSlotList = new ArrayList<>();
		DocumentCustomSlots slots = tDocument.getDocumentCustomSlots();
		if (slots != null && slots.getDocumentCustomSlots() != null) {
			List<DocumentCustomSlot> slotList = slots.getDocumentCustomSlots();
			for (DocumentCustomSlot slot : slotList) {
				CustomSlotClientDto cSlot;
				ArrayList<String> valueList = new ArrayList<>();
				valueList.add(slot.getValue());
				cSlot = new CustomSlotClientDto();
				cSlot.setName(slot.getKey());
				cSlot.setValue(valueList);
				cSlotList.add(cSlot);
			}
		}
		// Starts from the document's existing reference list, or from a new list if it has none.
		ArrayList<String> referenceIDList = document.getReferenceIdList();
		if (referenceIDList == null) {
			referenceIDList = new ArrayList<>();
		}
		SpiritUserClientDto user = this.module.getModuleManager().getUser();	
		// Adds a sending-facility reference built from the login organisation's OID and a fixed
		// suffix, but only when the OID is set.
		if (user.getLoginOrganisation().getOid()!=null) {
			referenceIDList.add(user.getLoginOrganisation().getOid() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");
		}
		// Adds an encounter reference when the deep link carries an episodeId and the organisation
		// has an encounter assigning authority; for example episodeId ["4711"] with authority "A"
		// gives "4711^^^&A^urn:ihe:iti:xds:2015:encounterId".
		if (deepLinkParameters != null 
				&& deepLinkParameters.get("episodeId") != null 
				&& !deepLinkParameters.get("episodeId").isEmpty() 
		    	&& user.getLoginOrganisation().getEncounterAssigningAuthority() != null) {
			String encounterId = deepLinkParameters.get("episodeId").get(0) + "^^^&" + user.getLoginOrganisation().getEncounterAssigningAuthority() + "^urn:ihe:iti:xds:2015:encounterId";
			referenceIDList.add(encounterId);
		}
		document.setReferenceIdList(referenceIDList);
		
		return document;
	}

	/**
	 * Code goes to nodeRepresentation, display to value, and the coding scheme into a one-element
	 * schema array.
	 */
	private IHEClassificationClientDto createIHEClassificationClientDto(String code, String value, String schema) {
		IHEClassificationClientDto dto = new IHEClassificationClientDto();
		dto.setNodeRepresentation(code);
		dto.setValue(value);
		dto.setSchema(new String[] { schema });
		return dto;
	}

	/**
	 * Builds one author from the logged-in user, with person, institution and a fixed task-status
	 * role; called again for each submission-set and document entry.
	 */
	private ArrayList<AuthorMetadataClientDto> createAuthorMetadata() {
		SpiritUserClientDto user = module.getModuleManager().getUser();
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(user.getXCNFormat());
		
		author.setInstitution(new ArrayList<String>());
		author.getInstitution().add(user.getLoginOrganisation().getGDAXONFormat());
		
		author.setRole(new ArrayList<String>());
		author.getRole().add("urn:ihe:iti:xdw:2011:taskStatus:created");

		ArrayList<AuthorMetadataClientDto> authorMetadata = new ArrayList<AuthorMetadataClientDto>();
		authorMetadata.add(author);
		return authorMetadata;
	}

	/**
	 * Each step widget can veto by returning null, which stops the chain. The field keeps the
	 * original seed, while the local variable holds the chained result, which is passed to the
	 * overview for display and returned.
	 */
	public XdwConsultationSubmitRequest getData() {
		if (xdwRequest == null) {
			return null;
		}
		XdwConsultationSubmitRequest xdwRequest = request.getData(this.xdwRequest);
		if (xdwRequest == null) {
			return null;
		}
		xdwRequest = details.getData(xdwRequest);
		if (xdwRequest == null) {
			return null;
		}
		overview.setData(xdwRequest);
		return xdwRequest;
	}
	
	@Override
	public void onConsultationMaximize() {
	}

	@Override
	public void onConsultationMinimize() {
	}

	/**
	 * A step widget asked to close: the outer listener is told first, then all steps are cleared
	 * through reset.
	 */
	@Override
	public void onConsultationClose() {
		if (listener != null) {
			listener.onConsultationClose();
		}
		reset();
	}

	@Override
	public void onConsultationSubmit(EhrPatientClientDto possibleUpdatedPatient) {
	}

	/**
	 * Advances only when every step accepts the current data.
	 */
	@Override
	public void onNext() {
		XdwConsultationSubmitRequest xdwRequest = getData();
		if (xdwRequest == null) {
			return;
		}
		stepper.nextStep();
	}

	/**
	 * Going back is also checked through getData, so invalid input on the current step blocks even
	 * backward moves.
	 */
	@Override
	public void onPrevious() {
		XdwConsultationSubmitRequest xdwRequest = getData();
		if (xdwRequest == null) {
			return;
		}
		stepper.prevStep();
	}

	/**
	 * Collects and checks the data, copies the deep-link identifiers into it, sets the XDW
	 * description, and submits asynchronously.
	 */
	@Override
	public void onSave() {
		final XdwConsultationSubmitRequest xdwRequest = getData();
		if (xdwRequest == null) {
			return;
		}

		// Only the first value of lpid-cpid and episodeId is used, and only when the list has at
		// least one entry.
		if(deepLinkParameters != null) {
			if(deepLinkParameters.get("lpid-cpid") != null && !deepLinkParameters.get("lpid-cpid").isEmpty()) {
				xdwRequest.setLPIDorCPID(deepLinkParameters.get("lpid-cpid").get(0));
			}
			if(deepLinkParameters.get("episodeId") != null && !deepLinkParameters.get("episodeId").isEmpty()) {
				xdwRequest.setEpisodeId(deepLinkParameters.get("episodeId").get(0)); 
			}
		}
		// Index 2 is the XDW entry, as createSourceSubmission adds it third.
		DocumentClientDto xdw = xdwRequest.getSourceSubmission().getDocuments().get(2);
		String description="";
		// Joins the reason's lines with spaces, for both \n and \r\n breaks; for example "a\r\nb"
		// becomes "a b " with a trailing space.
		String [] lines=xdwRequest.getReason().split("\\r?\\n");
		if(lines!=null) {
			for(String line : lines) {
				description+=line+" ";
			}
		}
		xdw.setDescription(description);
		
		// The overview is disabled and the loader shown during the call, and both callbacks undo
		// this.
		overview.setEnabled(false);
		MaterialLoader.progress(true);
		EhrRS_XdsSource.Util.getInstance().submitConsultation(xdwRequest, new EhrPortalCallback(new AsyncCallback<XdsSrcSubmitRsp>() {

			@Override
			public void onSuccess(XdsSrcSubmitRsp result) {
				MaterialLoader.progress(false);
				overview.setEnabled(true);
				
                // A patient returned by the service replaces the local one and is passed to the
                // outer listener and into the request, and then the requesting organisation is
                // registered as a contact.
                if (result.getResponseData() != null) {
                    patient = result.getResponseData();
                    listener.onConsultationSubmit(patient);
                    xdwRequest.setPatient(patient);
     				logger.debug("Possible updated Patient returned from submitConsultation: " + patient);
     				delegateContactGDA(xdwRequest.getPatient(), xdwRequest.getRequestingOrganizationID());
                } else{
     				logger.debug("NO updated Patient returned from submitConsultation");
                }        			
                // The recipient organisation is registered as a contact whether or not a patient
                // came back.
                delegateContactGDA(xdwRequest.getPatient(), xdwRequest.getRecipientOrganizationID());
				  
                // An exception carried in a successful response is shown as an error, and the view
                // stays open.
                if (result.getException() != null) {
                	new EhrPortalCallback<XdsSrcSubmitRsp>(null).showErrorMessage(result.getException());
				} else {
					MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.source.success"));
				
					// In deep link teleconsultation mode the view stays open and only the save button is hidden
					if (deepLinkParameters != null && deepLinkParameters.get("mode") != null && !deepLinkParameters.get("mode").isEmpty() && deepLinkParameters.get("mode").get(0).equals("teleconsultation")) {
						overview.hideButtonAfterDeeplinkSave();
					} else {
						((ClientFactory) GWT.create(ClientFactory.class)).getEventBus().fireEvent(new DocumentReSearchEvent());
						onConsultationClose();
					}
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				MaterialLoader.progress(false);
				overview.setEnabled(true);
			}
		}));
	}

	/**
	 * Sends a contact registration for the patient and organisation with the fixed reason type and
	 * reason text "Fremdbefundung". Both callbacks are empty, so the outcome is ignored.
	 */
	private void delegateContactGDA(EhrPatientClientDto patient, String organizationID) {
		NoeKBSRequest request = new NoeKBSRequest(patient, NoeKBSRequest.ReasonType.TelekonsultationKbs);
		request.setReasonText("Fremdbefundung");
		request.setOrganizationID(organizationID);
		EhrRS_NoeKBSClient.Util.getInstance().addContactGDA(request ,new AsyncCallback<NoeKBSResponse>() {
			@Override
			public void onFailure(Throwable caught) {
			}
			@Override
			public void onSuccess(NoeKBSResponse result) {
			}
		});
	}

	/**
	 * Stores the event for later tooltip and toast texts, retitles the icons and steps, and
	 * forwards the event to every step widget.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		this.languageEvent = languageEvent;
		
		iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
		iconClose.setTooltip(languageEvent.getLanguageProperties().getString("document.view.close.tooltip"));
		
		step1.setTitle(languageEvent.getLanguageProperties().getString("consultation.create.request"));
		step2.setTitle(languageEvent.getLanguageProperties().getString("general.detail"));
		step3.setTitle(languageEvent.getLanguageProperties().getString("consultation.create.overview"));
		
		request.onLanguageChange(languageEvent);
		details.onLanguageChange(languageEvent);
		overview.onLanguageChange(languageEvent);
	}
}
