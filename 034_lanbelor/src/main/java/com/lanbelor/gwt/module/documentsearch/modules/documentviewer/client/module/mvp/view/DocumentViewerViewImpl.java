/*
 * Shows a document in an overlay holding a frame. When a DicomViewerConfig is configured, it also
 * wires a communicator to that frame, which carries close listeners, function names, language
 * changes and a search destination. initializeInternal must run first: it injects styles, binds
 * the UI fields and creates the communicator, and until then the frame and overlay fields are
 * null. setDocument loads and opens the document, then gives the communicator a destination. That
 * is the destination of the event's table row, or, for a patient-only event, the results of an
 * asynchronous patient content query against the first configured destination, delivered through
 * XdsQuery.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentViewerModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DFrame;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DFrameCommunicator;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.resources.ResourcesDocumentViewerView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.addins.client.overlay.MaterialOverlay;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;

public class DocumentViewerViewImpl extends ViewBase<DocumentViewerPresenter, ResourcesDocumentViewerView> implements DocumentViewerView {


	private static DocumentViewerViewImplUiBinder uiBinder = GWT.create(DocumentViewerViewImplUiBinder.class);


	@UiField
	ResourcesDocumentViewerView resources = null;


	@UiField
	Div root = null;


	@UiField
	MaterialOverlay dicomView = null;
	@UiField
	Viewer3DFrame iFrameDicomRenderer = null;

	/**
	 * Stays null unless the module config carries a DicomViewerConfig. Uses outside XdsQuery check
	 * for null, and XdsQuery is only created after such a check.
	 */
	private Viewer3DFrameCommunicator dicomFrameCommunicator = null;

	/**
	 * Kept so setDocument can pass it to the frame's loadImage even when no communicator exists.
	 */
	private Viewer3DCloseListener closeListener = null;


	protected SpiritGwtLogger logger = GWT.<ClientFactory>create(ClientFactory.class).getLogger();


	public DocumentViewerViewImpl(ModuleContext<DocumentViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Creates the resource bundle through deferred binding and hands it with the context to
		// the base view.
		super(GWT.<ResourcesDocumentViewerView>create(ResourcesDocumentViewerView.class), moduleContext);
	}


	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		resources = super.resources;
		// Injects the stylesheet; repeated calls do not inject it again.
		resources.gss().ensureInjected();

		// Populates root, dicomView and iFrameDicomRenderer, which are null before this line.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		dicomView.setId("mainFrame");

		DocumentViewerModuleConfig config = getModuleClientConfig();
		try {
			// With no config or no DicomViewerConfig, the frame gets no config and the
			// communicator stays null, so later calls skip it.
			if (config != null && config.getDicomViewerConfig() != null) {
				iFrameDicomRenderer.setDicomViewerConfig(config.getDicomViewerConfig());
				dicomFrameCommunicator = new Viewer3DFrameCommunicator();
				dicomFrameCommunicator.setViewer3DFrame(iFrameDicomRenderer);
				dicomFrameCommunicator.setDicomViewerConfig(config.getDicomViewerConfig());

			}
		} catch(CodeSystemException e) {
			// Exceptions are logged and the callback below still reports success, so
			// initialization finishes even if the communicator was not set up.
			GWT.log("CodeSystemException", e);
		} catch(Exception e) {
			GWT.log("Exception", e);
		}

		callback.onSuccess(true);
	}


	@Override
	protected DocumentViewerModuleConfig getModuleClientConfig() 
	{
		return (DocumentViewerModuleConfig)super.getModuleClientConfig();
	}


	@Override
	public void addCloseListener(Viewer3DCloseListener closeListener) {
		// Stored even without a communicator. Each call replaces the previously stored listener.
		this.closeListener = closeListener;
		if (dicomFrameCommunicator != null) {
			dicomFrameCommunicator.addCloseListener(closeListener);
		}
	}


	@Override
	public void setDocument(DocumentViewEvent event, List<String> functions) {
		// event must not be null; its document is read here and again for the frame.
		logger.debug("setDocument " + event.getDocumentDto());

		if (dicomFrameCommunicator != null) {
			// Functions reach the communicator before loadImage runs.
			dicomFrameCommunicator.setFunctions(functions);
		}
		// The second argument is always true; the tab flag comes from the event and the listener
		// from addCloseListener.
		iFrameDicomRenderer.loadImage(event.getDocumentDto(), true, event.isOpenInNewTab(), closeListener);
		dicomView.open();

		// A table row takes precedence. Otherwise a patient triggers a query. With neither, the
		// communicator gets no new destination.
		if (dicomFrameCommunicator != null) {
			if (event.getDocumentTableRow() != null) {
				dicomFrameCommunicator.setDocumentSearchDestination(event.getDocumentTableRow().getDocumentSearchResultContainer(), event.getDocumentTableRow().getDestination());

			} else if (event.getPatient() != null) {
				try {
					// Cast to the base search config to reach its destinations. Only the first
					// entry is used, and a null or empty list means no query is sent.
					DocumentSearchDestinations destinations = ((DocumentSearchBaseModuleConfig)super.getModuleClientConfig()).getDocumentSearchDestinations();
					DocumentSearchDestination destination = null;
					if (destinations != null && destinations.getDocumentSearchDestinations() != null && !destinations.getDocumentSearchDestinations().isEmpty()) {
						destination = destinations.getDocumentSearchDestinations().get(0);
					}

					if (destination != null) {
						// Empty container that XdsQuery fills when the results arrive.
						DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer(null);
						List<String> documentStatus = new ArrayList<String>();
			            // Restricts the query to documents in the ebXML Approved status, and
			            // history is excluded below.
			            documentStatus.add("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		
						XdsQArgsGetAll queryGetAll = new XdsQArgsGetAll();
						queryGetAll.setIncludeHistory(false);	
						queryGetAll.setDocumentStatus(documentStatus.toArray(new String[0]));
			
						EhrXdsQArgsReq request = new EhrXdsQArgsReq(event.getPatient(), queryGetAll);
						request.setXdsConsumer(destination.getXdsConsumer());
						// Asynchronous: setDocument returns before the results, and the
						// communicator gets its destination only in XdsQuery.onSuccess.
						EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new XdsQuery(event.getPatient(), searchResultContainer, destination));
					}
				} catch(CodeSystemException e) {
					// The error is only printed and no query is sent.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Callback for the patient content query. It holds the patient, container and destination so
	 * the results can be attached when the response arrives.
	 */
	private class XdsQuery implements AsyncCallback<EhrXdsQRsp> {
		private EhrPatientClientDto patient = null;
		private DocumentSearchResultContainer searchResultContainer = null;
		private DocumentSearchDestination destination = null;

		public XdsQuery(EhrPatientClientDto patient, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination destination) {
			this.patient = patient;
			this.searchResultContainer = searchResultContainer;
			this.destination = destination;
			// Progress display starts with the request; both onFailure and onSuccess switch it
			// off.
			MaterialLoader.progress(true);
		}

		@Override
		public void onFailure(Throwable caught) {
			MaterialLoader.progress(false);
			// Failure is only logged, and the communicator keeps whatever destination it had
			// before.
			logger.debug("queryPatientContent failed: " + caught);
			GWT.log("queryPatientContent failed", caught);
		}

		@Override
		public void onSuccess(EhrXdsQRsp result) {
			MaterialLoader.progress(false);
			// A null result stops here and nothing reaches the communicator.
			if (searchResultContainer == null || result == null) return;

			searchResultContainer.setDateGroups(result.getDateGroups());
			// The presenter's module must be a DocumentViewerModule for this cast to succeed.
			searchResultContainer.setContent((DocumentViewerModule)presenter.getModule(), eventBus, patient, null, result.getResponseData(), destination);

			// Runs after the container is filled, so the communicator receives the loaded results.
			dicomFrameCommunicator.setDocumentSearchDestination(searchResultContainer, destination);
		}
	}


	/**
	 * The template's root is an IsWidget, turned into a widget in initializeInternal.
	 */
	interface DocumentViewerViewImplUiBinder extends UiBinder<IsWidget, DocumentViewerViewImpl> {
	}


	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stored even without a communicator, and forwarded only when one exists.
		this.languageEvent = languageEvent;

		if (dicomFrameCommunicator != null) {
			dicomFrameCommunicator.onLanguageChange(languageEvent);
		}
	}


}
