/*
 * Shows a patient's approved documents from an extended search in a table, next to or over an
 * in-page document viewer. On construction it sends a KBS request for the extended patient, and
 * when that succeeds it queries patient content from the XDS consumer. The response fills a
 * DocumentSearchResultContainer, whose rows build a DocumentTable in rootPanel; when there are no
 * rows a no-results label is shown instead. Row view events open the DocumentViewer, which shares
 * the grid with the table on wide windows and goes fullscreen on windows up to 1024 px wide. DICOM
 * events may instead go to a separate document viewer module. The last language event is kept so
 * that tables built later are also translated.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowErrorException;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.CollapsibleDocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSCreationListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSRequest;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerListener;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.resources.DocumentSearchFilteredViewResource;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements DocumentViewerListener so the viewer can call back on maximize, minimize and close,
 * and so DICOM events can ask whether an external viewer is available.
 */
public class ExtendedDocumentSearch extends Composite implements DocumentViewerListener, LanguageListener {

	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, ExtendedDocumentSearch> {
	}

	private static DocumentListViewImplUiBinder uiBinder = GWT.create(DocumentListViewImplUiBinder.class);

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	/**
	 * Field initializers run before the constructor body, so the logger already exists when the
	 * constructor catches configuration errors.
	 */
	protected SpiritGwtLogger logger = clientFactory.getLogger();

	@UiField DocumentSearchFilteredViewResource resources = null;

	@UiField MaterialColumn rootPanel = null;
	@UiField Div viewDiv = null;
	/**
	 * Built in the constructor rather than by UiBinder, and added to viewDiv only after a query
	 * returns content.
	 */
	DocumentViewer viewPanel = null;

	private MaterialLabel noResultsLabel = null;
	private DocumentSearchResultTable tableConfiguration =  null;
	private DocumentSearchResultSorting sortingConfiguration =  null;
	private DocumentTable documentTable = null;


	/**
	 * Window width in CSS pixels. At or below this width the viewer opens fullscreen and the grid
	 * split is skipped.
	 */
	private static final int fullScreenWidth = 1024;

	/**
	 * Set only through setDeepLink. view passes this map to the viewer, so it stays null until
	 * setDeepLink is called.
	 */
	private Map<String, ArrayList<String>> deepLinkParameters;

	private DocumentSearchModuleBase moduleConfig;
	private EventBus eventBus;
	private EhrPatientClientDto sourcePatient;
	private EhrPatientClientDto extendedPatient;
	private PatientSearchDestination patientDestination;

	/**
	 * Null until the first language change. It is kept so that a table created afterwards in
	 * setSearchResult can be translated at once.
	 */
	private LanguageEvent languageEvent = null;

	public ExtendedDocumentSearch(DocumentSearchModuleBase moduleConfig, EventBus eventBus, EhrPatientClientDto sourcePatient,
			EhrPatientClientDto extendedPatient, PatientSearchDestination patientDestination, DocumentSearchDestination searchDestination,
			Map<String, ArrayList<String>> deepLinkParameters) {
		this.moduleConfig = moduleConfig;
		this.eventBus = eventBus;
		this.sourcePatient = sourcePatient;
		this.extendedPatient = extendedPatient;
		this.patientDestination = patientDestination;
		
		// If the client config cannot be read, both configurations stay null and are passed to
		// DocumentTable as null.
		try {
			this.tableConfiguration = moduleConfig.getModuleClientConfig().getDocumentSearchResultTable();
			this.sortingConfiguration = moduleConfig.getModuleClientConfig().getDocumentSearchResultSorting();
		} catch (Exception e) {
			logger.error("", e);
		}

		resources = DocumentSearchFilteredViewResource.INSTANCE;
		// Injects the stylesheet before the UI is bound, so its classes are defined when the
		// widgets render.
		resources.gss().ensureInjected();

		noResultsLabel = new MaterialLabel();
		noResultsLabel.setTextAlign(TextAlign.CENTER);
		noResultsLabel.setMargin(20);
		noResultsLabel.setFontSize("20px");
		noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

		// Binding here fills rootPanel and viewDiv, which every later method uses.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		viewPanel = new DocumentViewer();
		try {
			viewPanel.setModuleConfig(moduleConfig, moduleConfig.getModuleClientConfig());
		} catch (Exception e) {
			logger.error("", e);
		}

		viewPanel.setVisible(false);
		viewPanel.addDocumentViewerListener(this);
		viewPanel.deactivateOptions(true, false, true, true, true, false);

		// Starts with relative positioning, the same state that onViewerMinimize restores.
		viewPanel.getElement().setAttribute("style", "position: relative;");

		// This writes into the constructor's map parameter, not the field, which the constructor
		// never assigns.
		deepLinkParameters.put("extendedPatientSearch", new ArrayList<String>());
		// The search starts as soon as the widget is constructed, and it always uses the extended
		// patient.
		this.search(extendedPatient, searchDestination);

	}

	public void search(final EhrPatientClientDto selectedPatient, final DocumentSearchDestination searchDestination) {
		// A null patient starts no request at all.
		if(selectedPatient == null) {
			return;
		}
		NoeKBSRequest request = new NoeKBSRequest(selectedPatient, NoeKBSRequest.ReasonType.DocumentRequestKBS);
		// a new KBSRequest is created for every search; the document query runs once it succeeds
		new KBSRequest(request, new KBSCreationListener() {
			@Override
			public void onSuccess(NoeKBSResponse result) {
				try {
					_search(selectedPatient, searchDestination);
				} catch (Exception e) {
					logger.error("", e);
				}
			}
			@Override
			public void onFailure(Throwable caught) { }
		});
	}

	private void _search(final EhrPatientClientDto selectedPatient, final DocumentSearchDestination searchDestination) {
		final DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer();
			// The query is built by getXdsQuery and sent for the selected patient through the
			// consumer named noebis.
			EhrXdsQArgsReq request = new EhrXdsQArgsReq(selectedPatient, getXdsQuery());
			request.setXdsConsumer("noebis");
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(new AsyncCallback<EhrXdsQRsp>() {

				@Override
				public void onFailure(Throwable caught) {
				}
				@Override
				public void onSuccess(EhrXdsQRsp result) {	

					// wenn es ein ergebnis gibt display aktivieren
					if(result != null && result.getResponseData() != null) {

						// Date groups must be stored before setXdsQueryResult, because
						// setSearchResult reads them back from the container to build the table.
						searchResultContainer.setDateGroups(result.getDateGroups());
						setXdsQueryResult(result.getPartialErros(), result.getResponseData(), searchResultContainer, searchDestination, 
								false,
								false);

						// The viewer enters the DOM only once there is content to show.
						viewDiv.add(viewPanel);
					}
					else {
						// Null content makes setXdsQueryResult return at once, so in this branch
						// neither a table nor the no-results label is added.
						setXdsQueryResult(null, null, null, null, false, false);
					}
				}
			}));
	}

	/**
	 * Asks only for approved documents, without history, and returns full entries rather than
	 * object references.
	 */
	private XdsQArgs getXdsQuery() {
		List<String> documentStatus = new ArrayList<String>();
		documentStatus.add("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");

		XdsQArgsDocument queryFindDocuments = new XdsQArgsDocument();

		queryFindDocuments.setIncludeHistory(false);
		queryFindDocuments.setIsObjectRef(false);

		// 7 days ago, at midnight
		long millis = new Date().getTime();
		millis -= (new Long(new Integer("7").intValue() * 24 * 60 * 60) * 1000);
		final Date distanceDate = new Date(millis);
		distanceDate.setHours(0);
		distanceDate.setMinutes(0);
		distanceDate.setSeconds(0);

		queryFindDocuments.setDocumentStatus(documentStatus.toArray(new String[0]));
		return queryFindDocuments;
	}


	private void setXdsQueryResult(List<XdsQPartialError> partialErrors, PatientContentClientDto patientContent,
			DocumentSearchResultContainer searchResultContainer, final DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery,
			boolean isPagedSearch) {

		// Null content means there is nothing to show, and the method returns before the container
		// is touched.
		if(patientContent == null) {
			return;
		}

		// Loads the content into the container for the extended patient and the destination, so
		// the row getters below can derive table rows from it.
		searchResultContainer.setContent(moduleConfig, eventBus, extendedPatient, patientDestination, patientContent, xdsDestination);

		// Rows are filtered to the destination that was queried.
		List<FolderTableRow> folderTableRows = searchResultContainer.getFolderTableRows(xdsDestination, false);

		List<DocumentTableRow> documentTableRows = searchResultContainer.getDocumentTableRows(xdsDestination, false);

		setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, xdsDestination, false, false);
	}

	public synchronized void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows,
			List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer,
			final DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery, boolean isPagedSearch) {

		// The no-results label goes up only when both lists are null or empty. It is removed again
		// below if the container yields document rows.
		if((folderTableRows == null || folderTableRows.size() == 0) && (documentTableRows == null || documentTableRows.size() == 0)) {
			rootPanel.add(noResultsLabel);
		}

		// One handler is shared by every row of the container. It routes plain views to the
		// in-page viewer and chooses a viewer for DICOM views.
		DocumentViewEventHandler viewHandler = new DocumentViewEventHandler() {
			@Override
			public void onDocumentView(DocumentViewEvent event) {
				try {
					view(event.getDocumentTableRow());
					if(event.isOpenInNewTab()) {
						// A view opened in a new tab makes the viewer fullscreen even on a wide
						// window.
						viewPanel.fullscreen();
					}
				} catch (Exception e) {
					logger.error("", e);
				}
			}

			@Override
			public void onDicomView(DocumentViewEvent event) {
				// Defaults to the integrated viewer, so a CodeSystemException while reading the
				// config keeps the in-page viewer.
				boolean isIntegratedDicomView = true;
				try {
					isIntegratedDicomView = moduleConfig.getModuleClientConfig().isIntegratedDicomView();
				} catch (CodeSystemException e) {
					e.printStackTrace();
				}
				
				logger.debug("ExtendedDocumentSearch.onDicomView hasExternalDicomViewer " + hasExternalDicomViewer());
				logger.debug("ExtendedDocumentSearch.onDicomView isIntegratedDicomView " + isIntegratedDicomView);
				logger.debug("ExtendedDocumentSearch.onDicomView isOpenInNewTab " + event.isOpenInNewTab());
				
				// Order of choice: an integrated view always wins; otherwise the external module
				// is used if available; otherwise it falls back to the in-page view. For example,
				// with integrated set to false and the viewer module available,
				// activateExternalDicomViewer runs.
				if (isIntegratedDicomView) {
					onDocumentView(event);
				}
				else if (hasExternalDicomViewer()) {
					activateExternalDicomViewer(event);
				}
				else {
					onDocumentView(event);
				}
			}

			@Override
			public void onConsentView(DocumentViewEvent event) {
				
			}
		};

		if(searchResultContainer != null) {
			searchResultContainer.setDocumentViewEventHandler(viewHandler);
			// With a container present, the row lists passed in are replaced by rows re-read with
			// a null destination.
			folderTableRows = searchResultContainer.getFolderTableRows(null, false);
			documentTableRows = searchResultContainer.getDocumentTableRows(null, false);

			// The label is removed only when document rows exist. Folder rows alone leave it in
			// place.
			if(documentTableRows != null && !documentTableRows.isEmpty()) {
				noResultsLabel.removeFromParent();
			}

			// Each call creates a new table and adds it to rootPanel; tables added earlier are not
			// removed here.
			documentTable = new DocumentTable(tableConfiguration, sortingConfiguration,true);
			documentTable.setSearchResult(folderTableRows, documentTableRows, searchResultContainer.getDateGroups());
			rootPanel.add(documentTable);
			// Applies a language change that arrived before this table existed.
			if(languageEvent != null) {
				documentTable.onLanguageChange(languageEvent);
			}

			// Sized at 95 here; attachDisplay and removeDisplay later resize it to 105.
			documentTable.resize(95);

			// The pager's panels are given grid classes, and then the pager is taken out of the
			// table.
			SpiritMaterialDataPager pager = documentTable.getPager();
			pager.removeNumPagePanel();
			pager.setSortingPanelGrid(null , "s8 m6 l4");
			pager.setLimitOptionsPanelGrid(null, "s12 m3 l3");
			pager.setActionPanelGrid(null, "s12 m12 l3");
			
			documentTable.remove(pager);
		}
	}

	private void view(DocumentTableRow row) throws Exception{
		// removeDisplay resets and hides the viewer, so the visibility check below always passes
		// and attachDisplay runs on each view.
		removeDisplay();

		if(!viewPanel.isVisible()) {
			attachDisplay();
		}

		viewPanel.setVisible(true);
		viewPanel.view(sourcePatient, extendedPatient, row, deepLinkParameters);

		// On narrow windows attachDisplay returned early without splitting the grid, so the viewer
		// covers the screen instead.
		if(ExtendedDocumentSearch.screenWidth() <= fullScreenWidth) {
			viewPanel.fullscreen();
		}
	}

	private void attachDisplay() throws Exception{

		// Narrow windows keep the full-width table; view switches the viewer to fullscreen
		// instead.
		if(ExtendedDocumentSearch.screenWidth() <= fullScreenWidth) {
			return;
		}

		if(documentTable != null) {
			documentTable.resize(105);
		}

		// Removes the full-width grid classes in both orders before the split grid is set.
		rootPanel.removeStyleName("col s12 m12 l12");
		rootPanel.removeStyleName("s12 m12 l12 col");

		int splitSize = 8;

		if(splitSize == 0 || splitSize == 6) {
			rootPanel.setGrid("s12 m6 l6");
			viewPanel.setGrid("s12 m6 l6");
		}
		else {
			// With splitSize 8 the table gets "s12 m6 l8" and the viewer "s12 m6 l4", which
			// together fill the 12 large-screen columns.
			rootPanel.setGrid("s12 m6 l" + splitSize);
			viewPanel.setGrid("s12 m6 l" + (12 - splitSize));
		}

		// soll sortierung/limitierung schon bei kleinerer darstellung angezeigt werden?
		if(splitSize < 8 && documentTable != null) {
			SpiritMaterialDataPager pager = documentTable.getPager();
			pager.setSortingPanelGrid("s8 m6 l4", "s8 m12 l9");
			pager.setLimitOptionsPanelGrid("s12 m3 l3", "s6 m12 l5");
			pager.setActionPanelGrid("s12 m12 l3", "s6 m12 l7");
		}
	}

	private void removeDisplay() {
		// Reset and hiding happen on every window width, before the early return for narrow
		// windows.
		viewPanel.reset();
		viewPanel.setVisible(false);

		if(ExtendedDocumentSearch.screenWidth() <= fullScreenWidth) {
			return;
		}

		if(documentTable != null) {
			documentTable.resize(105);
		}

		int splitSize = 8;

		if(splitSize == 0 || splitSize == 6) {
			// Removes the split grid classes in both orders, mirroring the classes that
			// attachDisplay set.
			rootPanel.removeStyleName("col s12 m6 l6");
			rootPanel.removeStyleName("s12 m6 l6 col");
		}
		else {
			rootPanel.removeStyleName("col s12 m6 l" + splitSize);
			rootPanel.removeStyleName("s12 m6 l" + splitSize + " col");
		}

		// Puts the table back to full width on all three breakpoints.
		rootPanel.setGrid("s12 m12 l12");

		// soll sortierung/limitierung schon bei kleinerer darstellung angezeigt werden?
		if(splitSize < 8 && documentTable != null) {
			SpiritMaterialDataPager pager = documentTable.getPager();
			pager.setSortingPanelGrid("s8 m12 l9", "s8 m6 l4");
			pager.setLimitOptionsPanelGrid("s6 m12 l5", "s12 m3 l3");
			pager.setActionPanelGrid("s6 m12 l7", "s12 m12 l3");
		}
	}

	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stored first, so tables created later can pick up this language.
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();

		viewPanel.onLanguageChange(languageEvent);

		noResultsLabel.setText(language.getString("general.no.document.found"));

		// Walks the direct children of rootPanel, which setSearchResult fills with tables, and
		// translates each document table.
		int widgets = rootPanel.getWidgetCount();
		for(int i = 0; i < widgets; i++) {
			Widget w = rootPanel.getWidget(i);

			if(w instanceof CollapsibleDocumentTable) {
				((CollapsibleDocumentTable)w).onLanguageChange(languageEvent);
			}

			if(w instanceof DocumentTable) {
				((DocumentTable)w).onLanguageChange(languageEvent);
			}
		}
	}

	@Override
	public void onViewerMaximize() {
		// Replaces the whole inline style attribute, so any other inline style on the viewer
		// element is dropped.
		viewPanel.getElement().setAttribute("style", "position: absolute;");
	}

	@Override
	public void onViewerMinimize() {
		viewPanel.getElement().setAttribute("style", "position: relative;");		
	}

	@Override
	public void onViewerClose() {
		// Restores relative positioning before the viewer is hidden and the full-width grid
		// returns.
		onViewerMinimize();
		removeDisplay();	
	}

	/**
	 * JSNI reads innerWidth from the host page window ($wnd), not from the module's iframe.
	 */
	public static native int screenWidth() /*-{
		return $wnd.innerWidth;
	}-*/;
	
	@Override
	public boolean hasExternalDicomViewer() {
		// True only when a module config exists and its module manager reports the document viewer
		// module as available.
		if (moduleConfig != null) {
			return (moduleConfig.getModuleManager().isModuleAvailable(ModuleResource.MODULE_DOCUMENT_VIEWER.getName()));
		}
		return false;
	}
	
	@Override
	public void activateExternalDicomViewer(DocumentViewEvent event) {
		
		logger.debug("DocumentSearchFilteredViewImpl.activateExternalDicomViewer");
		
		// The module may be missing even when hasExternalDicomViewer returned true, so null is
		// handled below.
		DocumentViewerModule moduleDocumentViewer = (DocumentViewerModule) moduleConfig.getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());

		if (moduleDocumentViewer == null) {
			String loginRole = "";
			// When a user is known, the login role is appended in parentheses to the error text
			// shown.
			if (moduleConfig.getModuleManager().getUser() != null)
				loginRole = " (" + moduleConfig.getModuleManager().getUser().getLoginRole() + ")";
			
			logger.debug("DocumentViewerModule not created");
			new SpiritMaterialWindowErrorException("Fehler beim erzeugen der Ansicht", IconType.ERROR, "Dokumentenanzeige konnte nicht erzeugt werden. Möglicherweise fehlen die notwendigen Berechtigungen." + loginRole).open();
			return;
		}

		// The presenter is created asynchronously, and each failure path falls back to the in-page
		// view of the same row.
		moduleDocumentViewer.getPresenter(new CallbackCreateAsync<Presenter<?,?>>() {

			public void onLoadStart() {}
			public void onLoadFinished() {}

			@Override
			public void onCreated(Presenter<?, ?> documentViewerPresenter) {

				logger.debug("activateExternalDicomViewer.onCreated");
				try {
					
					final DocumentViewerPresenter presenterCasted = (DocumentViewerPresenter) documentViewerPresenter;
					// The external viewer is added directly to the page root, outside this widget,
					// and closing it removes it again.
					RootPanel.get().add(presenterCasted.getView());
					logger.debug("activateExternalDicomViewer.onCreated add to RootPanel");

					presenterCasted.addCloseListener(new Viewer3DCloseListener() {
						@Override
						public void onClose() {
							RootPanel.get().remove(presenterCasted.getView());
						}
					});
					List<String> functions = new ArrayList<>();
					// open.documentlist is offered only when the viewer module has document search
					// destinations configured and the event carries a patient. close.viewer is
					// always offered.
					if (((DocumentSearchBaseModuleConfig)documentViewerPresenter.getModule().getModuleClientConfig()).getDocumentSearchDestinations() != null) {
						if (event.getPatient() != null)
							functions.add("open.documentlist");
					}
					functions.add("close.viewer");
										
					presenterCasted.setDocument(event, functions);
					logger.debug("activateExternalDicomViewer.onCreated setDocument " + event.getDocumentDto());
				} catch (Exception e1) {
					logger.error("activateExternalDicomViewer.onCreated", e1);
					
					// Any exception while setting up the external viewer falls back to the in-page
					// viewer.
					try {
						view(event.getDocumentTableRow());
					} catch (Exception e2) {
						logger.error("", e2);
					}
				}
			}

			public void onCreateFailed(Throwable reason) {
				logger.error("activateExternalDicomViewer.onCreateFailed", reason);
				try {
					view(event.getDocumentTableRow());
				} catch (Exception e2) {
					logger.error("", e2);
				}
			}
		});
	}


	/**
	 * Replaces the field that view hands to the viewer. It must be called before the first view
	 * for that map to be non-null.
	 */
	public void setDeepLink(Map<String, ArrayList<String>> deepLinkParameters) {
		this.deepLinkParameters = deepLinkParameters;
	}

}
