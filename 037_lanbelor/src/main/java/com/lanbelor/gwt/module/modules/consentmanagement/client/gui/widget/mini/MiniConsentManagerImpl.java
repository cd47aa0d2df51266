/*
 * Lets a user view and change which consent use cases one document of a patient is assigned to,
 * inside a small embeddable widget. setData(patient, callback) loads the patient's consents
 * through ConsentManager, and setData(list) splits them into a standard table and a custom table.
 * setDocument then resets the view, classifies the document by its community flags, and shows the
 * tables that class allows. It marks consents as preselected from codes and document uids,
 * remembers that selection as a baseline, and selects the matching rows at once or in onLoad if
 * the widget is not attached yet. The confirm button rebuilds consents from the table rows, marks
 * the ones that differ from the baseline, and sends them in a move request; texts come from
 * language events on the shared event bus.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.mini;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveRequest;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveResponse;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFlagItem;
import com.lanbelor.gwt.module.intercommunication.client.consentmanagement.MiniConsentManager;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEvent;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable.ConsentUseCaseDataTable;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCaseDescription;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManager;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;

import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Composite whose widget tree comes from the UiBinder template. It implements the
 * MiniConsentManager contract so other modules can embed it.
 */
public class MiniConsentManagerImpl extends Composite implements MiniConsentManager {

	private static MiniConsentManagerUiBinder uiBinder = GWT.create(MiniConsentManagerUiBinder.class);

	interface MiniConsentManagerUiBinder extends UiBinder<Widget, MiniConsentManagerImpl> {}

	enum CommunityDocType {
		LOCAL,
		PRIVATE,
		FOREIGN,
		UNKNOWN
	}

	// Event
	protected EventBus eventBus = null;
	
	// Manager
	protected ConsentManager consentManager = null;
	
	// Properties
	protected LanguageEvent language = null;
	/**
	 * Patient whose consents setData(patient, callback) queries and that saveConsent sends; set
	 * only in the constructor.
	 */
	protected EhrPatientClientDto selectedPatient = null;
	/**
	 * Module configuration; ConsentManager is built from it, and preselectUseCases reads the
	 * document search flag items from it.
	 */
	protected ConsentManagementModuleConfig moduleClientConfig = null;
	/**
	 * Document currently shown; resetState sets it to null and setDocument sets it again, so it is
	 * non-null only while a document is displayed.
	 */
	protected DocumentClientDto selectedDocument = null;
	/**
	 * Last consent list given to setData(list). Its entries' selected flags are cleared by
	 * resetState and set by preselectUseCases and selectUseCase, so the list carries the
	 * preselection for the current document.
	 */
	protected List<PatientConsentClientDto> patientConsentFromQuery = null;
	/**
	 * Baseline selection per use case id, captured right after preselection.
	 * markChangedPatientConsents compares against it, and ids absent from it are never marked as
	 * changed.
	 */
	protected HashMap<String, Boolean> patientConsentsOriginalSelection = new HashMap<String, Boolean>(0);
	
	// Event-Handler
	protected ActionHandler<ConsentUseCase> handlerOnOpenConsentUseCaseDescription = null;

	// Widgets
	@UiField protected ConsentUseCaseDataTable tableConsentUseCase;
	@UiField protected ConsentUseCaseDataTable tableConsentCustomUseCase;
	@UiField protected MaterialLabel labelConsentUseCase;
	@UiField protected MaterialLabel labelConsentCustomUseCase;
	@UiField protected MaterialRow rowConsentUseCase;
	@UiField protected MaterialColumn columnConsentUseCase;
	@UiField protected MaterialRow rowConsentCustomUseCase;
	@UiField protected MaterialColumn columnConsentCustomUseCase;
	@UiField protected MaterialButton buttonConfirm;
	@UiField protected MaterialLabel labelDocumentTitle;
	/**
	 * Created once in init and reused for every description that is opened.
	 */
	protected WindowConsentUseCaseDescription windowConsentUseCaseDescription = null;
	
	// Callbacks
	AsyncCallback<String> onConsentSaveCallback = null;

	// State
	protected boolean pendingPatientConsentChange = false;
	
	/**
	 * Rows that were disabled because their use case is not document-assignable and not
	 * preselected. The list is refilled by preselectConsentUseCaseTableRows, cleared by
	 * resetState, and replayed after each save response.
	 */
	protected List<RowComponent<ConsentUseCaseDataTableRow>> notAssignableUseCaseRows = new ArrayList<RowComponent<ConsentUseCaseDataTableRow>>();
	
	// Construction

	public MiniConsentManagerImpl(ConsentManagementModuleConfig moduleClientConfig, EhrPatientClientDto patient, LanguageEvent language) {
		// Order matters here: fields are set first, then initWidget binds the template, then bind
		// registers the bus handlers, then init configures the tables and requests the language,
		// and only then is the confirm handler added.
		GWT.log("MiniConsentManager-Constructor");
		this.moduleClientConfig = moduleClientConfig;
		selectedPatient = patient;
		this.language = language;
		// The only consumer is setData(patient, callback), which loads the patient's consents
		// through it.
		consentManager = new ConsentManager(this.moduleClientConfig);
		
		tableConsentUseCase = new ConsentUseCaseDataTable();

		// Must run before bind and init because both of them, and onLanguageChange, use the
		// template fields such as buttonConfirm and the two tables.
		initWidget(uiBinder.createAndBindUi(this));

		// init fires a LanguageRequestEvent, and the reply is only caught if the source-bound
		// LanguageProvideEvent handler is already registered.
		bind(); // Bind needs to be done before init
		init();
		
		// Saves the current table selection for the selected patient and document; saveConsent
		// does nothing while no document is shown.
		buttonConfirm.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent arg0) {
				// getPatientConsents builds fresh DTOs from the table rows rather than reusing
				// patientConsentFromQuery.
				saveConsent(selectedPatient, selectedDocument, getPatientConsents());
			}
		});
		// Applies the constructor's language now that the UiBinder fields exist. A null language
		// keeps the one the parent provided during init.
		if (language != null) {
			onLanguageChange(language);
		}
	}
	
	/**
	 * Gets the shared event bus from the ClientFactory and subscribes to the two kinds of language
	 * events.
	 */
	protected void bind() {
		GWT.log("MiniConsentManager-bind");

		ClientFactory clientFactory = GWT.create(ClientFactory.class);
		eventBus = clientFactory.getEventBus();
		
		// React on provide of language
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				GWT.log("MiniConsentManager-LanguageProvideEvent-onLanguageProvide");
				onLanguageChange(event);
			}
		});
		
		// Not source-bound: every LanguageChangeEvent on the bus reaches this widget.
		eventBus.addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
			
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				GWT.log("MiniConsentManager-LanguageChangeEvent-onLanguageChange");
				// The qualified this is needed because the anonymous handler's own method has the
				// same name and would otherwise call itself.
				MiniConsentManagerImpl.this.onLanguageChange(event);
			}
		});
	}
	
	/**
	 * Sets up the description window, shared row handlers and table options, then asks the parent
	 * view for the current language.
	 */
	protected void init() {
		GWT.log("MiniConsentManager-init");
		
		// Create Event-Handler
		handlerOnOpenConsentUseCaseDescription = new ActionHandler<ConsentUseCase>() {
			
			@Override
			public void onAction(ConsentUseCase consentUseCase) {
				openWindowConsentUseCaseDescription(consentUseCase);
			}
		};
		
		windowConsentUseCaseDescription = new WindowConsentUseCaseDescription();
		
		GWT.log("MiniConsentManager-init-tableConsentUseCase: " + tableConsentUseCase);
		// Set Default-Properties to Data Tables
		tableConsentUseCase.setHandlerOnOpenConsentUseCaseDescription(handlerOnOpenConsentUseCaseDescription);
		// Multiple selection lets one document be assigned to several use cases at once.
		tableConsentUseCase.setSelectionType(SelectionType.MULTIPLE);
		tableConsentUseCase.addRowSelectHandler(new RowSelectHandler<ConsentUseCaseDataTableRow>() {

			@Override
			public void onRowSelect(RowSelectEvent<ConsentUseCaseDataTableRow> event) {
				// Only logs; selection state is read from the table when confirm is pressed, not
				// tracked per event.
				GWT.log("tableConsentUseCase-RowSelect: " + event.getModel().getData().getName());
			}
		});
		
		GWT.log("MiniConsentManager-init-tableConsentCustomUseCase: " + tableConsentCustomUseCase);
		// Set Default-Properties to Data Tables
		tableConsentCustomUseCase.setHandlerOnOpenConsentUseCaseDescription(handlerOnOpenConsentUseCaseDescription);
		// Same settings as the standard table, so both tables behave alike.
		tableConsentCustomUseCase.setSelectionType(SelectionType.MULTIPLE);
		tableConsentCustomUseCase.addRowSelectHandler(new RowSelectHandler<ConsentUseCaseDataTableRow>() {

			@Override
			public void onRowSelect(RowSelectEvent<ConsentUseCaseDataTableRow> event) {
				GWT.log("tableConsentCustomUseCase-RowSelect: " + event.getModel().getData().getName());
			}
		});
		
		// Add Click-Handler
		buttonConfirm.addClickHandler(new ClickHandler() {
		
			@Override
			public void onClick(ClickEvent arg0) {
				GWT.log("MiniConsentManager-confirm changes");
			}
		});
		
		GWT.log("MiniConsentManager-init-Hash: " + this.hashCode());
		
		// Try to get the current language from the parent-view...
		eventBus.fireEvent(new LanguageRequestEvent(this));
		
		GWT.log("MiniConsentManager-init-END");
	}

	/**
	 * Shows the loader and queries the consents of selectedPatient, the patient set in the
	 * constructor. On success it fills the tables and forwards the result; on failure it forwards
	 * the error. The optional callback is called in both cases.
	 */
	public void setData(EhrPatientClientDto patient, AsyncCallback<GetPatientConsentRsp> callback) {
		GWT.log("MiniConsentManager-setData");
		
		// Every path of the async callback turns the loader off again, so the progress state stays
		// balanced.
		MaterialLoader.progress(true);
		consentManager.getPatientConsent(selectedPatient, new AsyncCallback<GetPatientConsentRsp>() {
			
			@Override
			public void onSuccess(GetPatientConsentRsp result) {
				GWT.log("MiniConsentManager-onPatientProvide-getPatientConsent-onSuccess");
				MaterialLoader.progress(false);
				// A null response or a null consent list leaves the tables unchanged, but the
				// caller still receives onSuccess with that result.
				if (result != null && result.getPatientConsents() != null) {
					setData(result.getPatientConsents());
				}
				
				// Call the callback if needed
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
			
			@Override
			public void onFailure(Throwable throwable) {
				GWT.log("MiniConsentManager-onPatientProvide-getPatientConsent-onFailure");
				MaterialLoader.progress(false);

				// Pass the failure on to the caller
				if (callback != null) {
					callback.onFailure(throwable);
				}
			}
		});
	}
	
	/**
	 * Reloads the consents without notifying anyone.
	 */
	public void updatePatientConsent() {
		setData(selectedPatient, null);
	}
	
	/**
	 * Reloads the consents and reports the outcome to the given callback.
	 */
	public void updatePatientConsent(AsyncCallback<GetPatientConsentRsp> callback) {
		setData(selectedPatient, callback);
	}
	
	// LanguageChange
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stores the event, which openWindowConsentUseCaseDescription and
		// determineCommunityDocType later read for texts. Each widget is null-checked, so the call
		// does not fail for a widget that has not been created yet. A null event is stored but
		// leaves all texts as they are.
		GWT.log("MiniConsentManager-onLanguageChange");
		
		this.language = languageEvent;
		
		if (languageEvent != null) {
			if (windowConsentUseCaseDescription != null) {
				windowConsentUseCaseDescription.onLanguageChange(languageEvent);
			}
			if (labelConsentUseCase != null) {
				labelConsentUseCase.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.use.cases"));
			}
			if (labelConsentCustomUseCase != null) {
				labelConsentCustomUseCase.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.custom.use.cases"));
			}
			if (buttonConfirm != null) {
				buttonConfirm.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.mini.confirm"));
			}
		}
	}

	// Methods
	protected void openWindowConsentUseCaseDescription(ConsentUseCase consentUseCase) {
		
		// Fills the shared window from the use case and opens it. The language goes to the window
		// first so its fixed texts match the current language.
		GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription");
		
		// Set Data
		windowConsentUseCaseDescription.onLanguageChange(language);
		
		GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription1");
		
		// A logo is shown only when the use case, its logo and a non-empty URI all exist;
		// otherwise null is passed to clear any image left from an earlier use case.
		if (consentUseCase != null 
				&& consentUseCase.getLogo() != null 
				&& consentUseCase.getLogo().getUri() != null && !consentUseCase.getLogo().getUri().isEmpty()) {
			GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription2");
			windowConsentUseCaseDescription.setImageConsentUseCaseLogo(consentUseCase.getLogo().getUri());
		} else {
			GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription3");
			windowConsentUseCaseDescription.setImageConsentUseCaseLogo(null);
		}
		GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription4");
		windowConsentUseCaseDescription.setDescription(consentUseCase.getDescription());
		GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription5");
		// The title is the translated "general.description.of" text, one space, then the use case
		// name.
		windowConsentUseCaseDescription.setTitle(language.getLanguageProperties().getString("general.description.of") + " " + consentUseCase.getName());
		
		// Open Window
		GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription6");
		windowConsentUseCaseDescription.open();
		GWT.log("MiniConsentManagerImpl-openWindowConsentUseCaseDescription-end");
	}
	
	// Methods
	public void setData(List<PatientConsentClientDto> listPatientConsent) {
		
		//PatientConsent
		patientConsentFromQuery = listPatientConsent;
		
		// Keeps the list for later document preselection and splits it by isCustom. For example,
		// three consents with one custom use case give two rows in the standard table and one in
		// the custom table. The list must not be null, and every entry needs a use case.
		List<ConsentUseCase> listConsentUseCase = new ArrayList<ConsentUseCase>(0);
		List<ConsentUseCase> listConsentCustomUseCase = new ArrayList<ConsentUseCase>(0);
		
		// First split the consent for desired selection
		for (PatientConsentClientDto currentPatientConsent : listPatientConsent) {
			if (currentPatientConsent.getConsentUseCase().isCustom()) {
				listConsentCustomUseCase.add(currentPatientConsent.getConsentUseCase());
			} else {
				listConsentUseCase.add(currentPatientConsent.getConsentUseCase());
			}
		}
		
		tableConsentUseCase.setDataList(listConsentUseCase);
		tableConsentCustomUseCase.setDataList(listConsentCustomUseCase);
		
		// New consent data invalidates the current preselection, so the shown document is
		// processed again. setDocument clears selectedDocument first and then assigns it back.
		if (selectedDocument != null) {
			setDocument(selectedDocument);
		}
	}
	
	/**
	 * Always clears the state and hides both tables first, so a null document leaves an empty view
	 * and no selected document.
	 */
	public void setDocument(DocumentClientDto document) {
		// Reset state for new input
		resetState();
		
		resetView();
		
		// Handle real new document
		if (document != null) {
			selectedDocument = document;
			// Also writes the document title label for the detected community type.
			DocumentFlagMeaning currentCommunityDocType = determineCommunityDocType(document);
			GWT.log("MiniConsentManagerImpl-setDocument-communityDocType: " + currentCommunityDocType.name());
			
			prepareConsentUseCaseManager(currentCommunityDocType);
			// Preselection changes the selected flags, so the baseline must be taken afterwards;
			// otherwise every preselected consent would count as a change when saving.
			preselectUseCases(document, patientConsentFromQuery);
			
			rememberInitialSelection(patientConsentFromQuery);
			
			// See if we have to select the use cases
			if (isAttached()) {
				preselectConsentUseCaseTableRows(patientConsentFromQuery);
			} else {
				pendingPatientConsentChange = true;
			}
		}
	}
	
	/**
	 * Clears the selected flag of every queried consent so preselections from the previous
	 * document do not carry over to the next one.
	 */
	protected void resetState() {
		GWT.log("Reset State");
		selectedDocument = null;
		notAssignableUseCaseRows.clear();
		patientConsentsOriginalSelection.clear();
		if (patientConsentFromQuery != null) {
			for (PatientConsentClientDto currentPatientConsentClientDto : patientConsentFromQuery) {
				currentPatientConsentClientDto.setSelected(false);
			}
		}
	}
	
	/**
	 * Checks the flags in a fixed order (public, private, other), and the first true flag wins. A
	 * document flagged both private and other is treated as private. It sets the title text with
	 * the document name as argument and needs a non-null language.
	 */
	protected DocumentFlagMeaning determineCommunityDocType(DocumentClientDto document) {
		if (document != null) {
			GWT.log("MiniConsentManagerImpl-determineCommunityDocType-Document-Name: " + document.getName());
			if (isCommunity(document, DocumentFlagMeaning.COMMUNITY_PUBLIC.name())) {
				GWT.log("MiniConsentManagerImpl-determineCommunityDocType-Document: public");
				labelDocumentTitle.setText(language.getLanguageProperties().getString("ModuleConsentManagement.document.local", new String[] {document.getName()}));
				return DocumentFlagMeaning.COMMUNITY_PUBLIC;
			} else if (isCommunity(document, DocumentFlagMeaning.COMMUNITY_PRIVATE.name())) {
				GWT.log("MiniConsentManagerImpl-determineCommunityDocType-Document: private");
				labelDocumentTitle.setText(language.getLanguageProperties().getString("ModuleConsentManagement.document.private", new String[] {document.getName()}));
				return DocumentFlagMeaning.COMMUNITY_PRIVATE;
			} else if (isCommunity(document, DocumentFlagMeaning.COMMUNITY_OTHER.name())) {
				GWT.log("MiniConsentManagerImpl-determineCommunityDocType-Document: other");
				labelDocumentTitle.setText(language.getLanguageProperties().getString("ModuleConsentManagement.document.remote", new String[] {document.getName()}));
				return DocumentFlagMeaning.COMMUNITY_OTHER;
			}
		}
		// Reached when none of the three flags is true.
		GWT.log("MiniConsentManagerImpl-determineCommunityDocType-Document: unknown");
		labelDocumentTitle.setText(language.getLanguageProperties().getString("ModuleConsentManagement.document.unknown", new String[] {document.getName()}));
		return DocumentFlagMeaning.COMMUNITY_UNKNOWN;
	}
	
	/**
	 * Looks up the flag by its enum name. A missing map or entry counts as false, and a present
	 * Boolean is unboxed.
	 */
	private boolean isCommunity(DocumentClientDto document, String meaning) {
		if (document.getDocumentFlags() == null) {
			return false;
		} else if (document.getDocumentFlags().get(meaning) == null) {
			return false;
		} else {
			return document.getDocumentFlags().get(meaning);
		}
	}
	
	/**
	 * Public and private documents show both tables, other communities show only the custom table,
	 * and unknown documents show none. This relies on resetView having hidden the rows and
	 * detached the tables just before.
	 */
	protected void prepareConsentUseCaseManager(DocumentFlagMeaning communityDocType) {
		switch (communityDocType) {
		case COMMUNITY_PUBLIC:
		case COMMUNITY_PRIVATE:
			rowConsentUseCase.getElement().getStyle().clearDisplay();
			rowConsentCustomUseCase.getElement().getStyle().clearDisplay();
						
			columnConsentUseCase.add(tableConsentUseCase);
			columnConsentCustomUseCase.add(tableConsentCustomUseCase);
			break;

		case COMMUNITY_OTHER:
			rowConsentCustomUseCase.getElement().getStyle().clearDisplay();
			columnConsentCustomUseCase.add(tableConsentCustomUseCase);
			break;

		default:
			// Nothing to do in unknown / local
			break;
		}
	}
	
	/**
	 * Clears all selection, then selects the custom rows whose use case lists this document's
	 * unique id. The choice comes from the use cases' document uid lists, not from the consent
	 * selected flags that preselectConsentUseCaseTableRows uses.
	 */
	protected void preselectConsentUseCases(DocumentClientDto document) {
		// First deselect all
		tableConsentUseCase.selectAllRows(false);
		tableConsentCustomUseCase.selectAllRows(false);
		
		GWT.log("MiniConsentManagerImpl-preselectConsentUseCases");
		if (document != null) {
			
			GWT.log("MiniConsentManagerImpl-preselectConsentUseCases for document: " + document.getName());
			
			String documentUniqueId = document.getUniqueId();
			
			GWT.log("MiniConsentManagerImpl-preselectConsentUseCases1");
			if (tableConsentCustomUseCase != null && tableConsentCustomUseCase.getConsentUseCaseDataTableRow() != null && !tableConsentCustomUseCase.getConsentUseCaseDataTableRow().isEmpty()) {
				GWT.log("MiniConsentManagerImpl-preselectConsentUseCases2");
				for (RowComponent<ConsentUseCaseDataTableRow> currentRow : tableConsentCustomUseCase.getRows()) {
					GWT.log("MiniConsentManagerImpl-preselectConsentUseCases-for");
						// Assumes every custom use case has a non-null document uid list.
						if (currentRow.getData().getData().getDocumentUids().contains(documentUniqueId)) {
							GWT.log("MiniConsentManagerImpl-preselectConsentUseCases-for1");
							tableConsentCustomUseCase.selectRow(currentRow.getWidget().getElement(), false);
						}
				}
			}
		}
	}
	
	/**
	 * Marks consents selected from two sources: event or slot codes that match a use case id, then
	 * use cases whose document uids contain this document. It only ever sets flags to true, so
	 * clearing depends on resetState having run first.
	 */
	protected void preselectUseCases(DocumentClientDto document, List<PatientConsentClientDto> patientConsents) {
		GWT.log("preselectUseCases");
		if (document != null && patientConsents != null && !patientConsents.isEmpty()) {
			
			List<DocumentSearchResultFlagItem> flagItems = null;

			// Without a configured flag list, matching is done once on the document's event codes;
			// otherwise it is done once per configured flag item.
			if (moduleClientConfig != null && moduleClientConfig.getDocumentSearchResultFlag() != null) {
				flagItems = moduleClientConfig.getDocumentSearchResultFlag().getDocumentSearchResultFlagItems();
			}

			// A failure in code matching is logged and swallowed, so the uid-based pass below
			// still runs.
			try {
				if (flagItems == null) {
					selectUseCase(null, document, patientConsents);
				} else {
					for (DocumentSearchResultFlagItem flagItem : flagItems) {
						selectUseCase(flagItem, document, patientConsents);
					}
				}
			} catch (Exception e) {
				GWT.log("", e);
			}
			
			String documentUid = document.getUniqueId();
			GWT.log("documentUid: " + documentUid);
			// A null or blank unique id skips the uid-based pass.
			if (documentUid != null && !documentUid.trim().isEmpty()) {
				for (PatientConsentClientDto currentPatientConsentClientDto : patientConsents) {
					ConsentUseCase currentConsentUseCase = currentPatientConsentClientDto.getConsentUseCase();
					if (currentConsentUseCase != null) {
						List<String> currentDocumentUids = currentConsentUseCase.getDocumentUids();
						if (currentDocumentUids != null && !currentDocumentUids.isEmpty()) {
							if (currentDocumentUids.contains(documentUid)) {
								GWT.log("preselect");
								currentPatientConsentClientDto.setSelected(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a list of codes, taken from the document's event codes or, when the flag item names a
	 * slot, parsed from that custom slot. It then marks selected each consent whose use case id
	 * equals a code's node representation.
	 */
	private void selectUseCase(DocumentSearchResultFlagItem flagItem, DocumentClientDto document,
			List<PatientConsentClientDto> patientConsents) throws Exception {
		List<IHEClassificationClientDto> eventCodes = null;
		if (flagItem == null || flagItem.getSlot() == null || flagItem.getSlot().isEmpty()) {
			// Get code (eventcode)
			eventCodes = document.getEventCode();
		} else {
			GWT.log("slotName: " + flagItem.getSlot());

			// See what is in this slot

			eventCodes = new ArrayList<>();
			List<String> customSlotValues = document.getCustomSlotMap(flagItem.getSlot());
			if (customSlotValues != null) {
				for (String customSlotValue : customSlotValues) {
					// The caret is escaped because it is a regex anchor. "A^B^C" gives node A,
					// value B and scheme C. "A^B^" gives only two parts, since split drops
					// trailing empty strings, and is skipped.
					String[] slotValues = customSlotValue.split("\\^");
					if (slotValues != null && slotValues.length == 3) {
						IHEClassificationClientDto dto = new IHEClassificationClientDto();
						dto.setNodeRepresentation(slotValues[0]);
						dto.setValue(slotValues[1]);
						dto.setSchema(new String[] { slotValues[2] });
						eventCodes.add(dto);
					}
				}
			}
		}
		GWT.log("eventCodes: " + eventCodes);
		if (eventCodes != null) {
			for (IHEClassificationClientDto currentEventCode : eventCodes) {
				String nodeRepresentation = currentEventCode.getNodeRepresentation();
				GWT.log("nodeRepresentation: " + nodeRepresentation);
				if (nodeRepresentation != null && !nodeRepresentation.trim().isEmpty()) {
					for (PatientConsentClientDto currentPatientConsentClientDto : patientConsents) {
						ConsentUseCase currentConsentUseCase = currentPatientConsentClientDto.getConsentUseCase();
						if (currentConsentUseCase != null) {
							String useCaseId = currentConsentUseCase.getId();
							GWT.log("currentConsentUseCaseId: " + useCaseId);
							if (nodeRepresentation.equals(useCaseId)) {
								GWT.log("preselect");
								currentPatientConsentClientDto.setSelected(true);
								// Stops at the first consent with a matching id, so a second
								// consent with the same id is not marked by this code.
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Records each consent's selected flag by use case id. For duplicate ids the last entry wins,
	 * and consents without a use case are skipped.
	 */
	protected void rememberInitialSelection(List<PatientConsentClientDto> patientConsents) {
		if (patientConsents != null && !patientConsents.isEmpty()) {
			for (PatientConsentClientDto currentPatientConsent : patientConsents) {
				ConsentUseCase currentConsentUseCase = currentPatientConsent.getConsentUseCase();
				if (currentConsentUseCase != null) {
					patientConsentsOriginalSelection.put(currentConsentUseCase.getId(), currentPatientConsent.isSelected());
				}
			}
		}
	}
	
	/**
	 * Clears the title, hides both rows and detaches both tables, so prepareConsentUseCaseManager
	 * can re-add only the tables the document type allows.
	 */
	protected void resetView() {
		labelDocumentTitle.setText("");
		
		rowConsentUseCase.getElement().getStyle().setDisplay(Style.Display.NONE);
		rowConsentCustomUseCase.getElement().getStyle().setDisplay(Style.Display.NONE);
		
		tableConsentUseCase.removeFromParent();
		tableConsentCustomUseCase.removeFromParent();
	}

	/**
	 * Re-enables every row, so rows disabled for an earlier document become usable again. It then
	 * clears the selection and selects the rows whose use case ids are marked in the consent list.
	 */
	protected void preselectConsentUseCaseTableRows(List<PatientConsentClientDto> listPatientConsent) {
		GWT.log("MiniConsentManager-preselectConsentUseCaseTableRows");
		
		// Reset the read-only state of all rows
		for (RowComponent<ConsentUseCaseDataTableRow> currentRow : tableConsentUseCase.getRows()) {
			setRowEnabled(currentRow, true);
		}
		for (RowComponent<ConsentUseCaseDataTableRow> currentRow : tableConsentCustomUseCase.getRows()) {
			setRowEnabled(currentRow, true);
		}
		
		// First clean selection of all rows
		tableConsentUseCase.selectAllRows(false);
		tableConsentCustomUseCase.selectAllRows(false);
		
		// Get All Preselected Use Case keys from the patient consent list
		List<String> listPreselectedUseCaseKeys = new ArrayList<String>(0);
		if (listPatientConsent != null) {
			for (PatientConsentClientDto currentPatientConsent : listPatientConsent) {
				if (currentPatientConsent.isSelected()) {
					GWT.log("MiniConsentManager-preselectConsentUseCaseTableRows-Select ConsentUseCase with key: " + currentPatientConsent.getConsentUseCase().getKey());
					// Matching is done by use case id, even though the log line above prints the
					// key.
					listPreselectedUseCaseKeys.add(currentPatientConsent.getConsentUseCase().getId());
				}
			}
		}
		
		// Select the Rows that fit with the keys
		for (RowComponent<ConsentUseCaseDataTableRow> currentRow : tableConsentUseCase.getRows()) {
			if (listPreselectedUseCaseKeys.contains(currentRow.getData().getData().getId())) {
				tableConsentUseCase.selectRow(currentRow.getWidget().getElement(), false);
			} else if (!currentRow.getData().getData().isDocAssignable()) {
				setRowEnabled(currentRow, false);
				notAssignableUseCaseRows.add(currentRow);
			}
		}
		for (RowComponent<ConsentUseCaseDataTableRow> currentRow : tableConsentCustomUseCase.getRows()) {
			if (listPreselectedUseCaseKeys.contains(currentRow.getData().getData().getId())) {
				tableConsentCustomUseCase.selectRow(currentRow.getWidget().getElement(), false);
			} else if (!currentRow.getData().getData().isDocAssignable()) {
				setRowEnabled(currentRow, false);
				notAssignableUseCaseRows.add(currentRow);
			}
		}
		
		GWT.log("MiniConsentManager-preselectConsentUseCaseTableRows-End");
	}
	
	/**
	 * Requires the patient, the document and the list; otherwise nothing is sent. It marks changes
	 * against the baseline, locks the widgets while the request runs, and in both outcomes unlocks
	 * them, disables the non-assignable rows again and reports to the save callback.
	 */
	protected void saveConsent(EhrPatientClientDto patient, DocumentClientDto document, List<PatientConsentClientDto> listPatientConsent) {
		if (patient != null && document != null && listPatientConsent != null) {
			
			GWT.log("SaveConsent");
			
			GWT.log("SaveConsent-Pre");
			for (PatientConsentClientDto currentPatientConsent : listPatientConsent) {
				GWT.log("ConsentUseCaseId: " + currentPatientConsent.getConsentUseCase().getId());
				GWT.log("Name: " + currentPatientConsent.getConsentUseCase().getName());
				GWT.log("isSelected: " + currentPatientConsent.isSelected());
				GWT.log("Status: " + currentPatientConsent.getConsentUseCaseStatus().name());
				GWT.log("DocumentAssignmentStatus: " + currentPatientConsent.getConsentUseCaseDocumentAssignmentStatus().name());
			}
			
			// Sets the status fields of the DTOs in place, which is what the logging before and
			// after this call compares.
			markChangedPatientConsents(listPatientConsent);
			
			GWT.log("SaveConsent-Post");
			for (PatientConsentClientDto currentPatientConsent : listPatientConsent) {
				GWT.log("ConsentUseCaseId: " + currentPatientConsent.getConsentUseCase().getId());
				GWT.log("Name: " + currentPatientConsent.getConsentUseCase().getName());
				GWT.log("isSelected: " + currentPatientConsent.isSelected());
				GWT.log("Status: " + currentPatientConsent.getConsentUseCaseStatus().name());
				GWT.log("DocumentAssignmentStatus: " + currentPatientConsent.getConsentUseCaseDocumentAssignmentStatus().name());
			}
			
			MaterialLoader.progress(true);
			// Prevents further edits and a second confirm while the move request is running.
			enableWidgets(false);
			
			DocumentCommunityMoveRequest request = new DocumentCommunityMoveRequest(patient, document, listPatientConsent, null);
			EhrRS_ConsentManagement.Util.getInstance().moveDocumentCommunity(request, new EhrPortalCallback<DocumentCommunityMoveResponse>(new AsyncCallback<DocumentCommunityMoveResponse>() {
				
				@Override
				public void onSuccess(DocumentCommunityMoveResponse result) {
					GWT.log("moveDocumentCommunity-onSuccess");
					MaterialLoader.progress(false);
					enableWidgets(true);
					// Disable rows that are not assignable now
					disableNotAssignableUseCasesAfterMoveDocument();
					if (onConsentSaveCallback != null) {
						// The save callback receives the UUID from the response.
						onConsentSaveCallback.onSuccess(result.getUUID());
					}
					// Fired only after a successful move, never on failure.
					eventBus.fireEvent(new DocumentReSearchEvent());
				}
				
				@Override
				public void onFailure(Throwable throwable) {
					GWT.log("moveDocumentCommunity-onFailure");
					MaterialLoader.progress(false);
					enableWidgets(true);
					disableNotAssignableUseCasesAfterMoveDocument();
					if (onConsentSaveCallback != null) {
						onConsentSaveCallback.onFailure(throwable);
					}
				}
			}));
		}
	}

	/**
	 * Uses the rows recorded by the last preselectConsentUseCaseTableRows; after resetState and
	 * before the next row preselection this does nothing.
	 */
	protected void disableNotAssignableUseCasesAfterMoveDocument() {
		for (RowComponent<ConsentUseCaseDataTableRow> currentRow : notAssignableUseCaseRows) {
			setRowEnabled(currentRow, false);
		}
	}

	/**
	 * Returns one DTO per row of both tables, standard first and then custom, including rows that
	 * are not selected.
	 */
	protected List<PatientConsentClientDto> getPatientConsents() {
		List<PatientConsentClientDto> listPatientConsents = new ArrayList<PatientConsentClientDto>(0);
		listPatientConsents.addAll(getConsentUseCasesAsPatientConsents(tableConsentUseCase));
		listPatientConsents.addAll(getConsentUseCasesAsPatientConsents(tableConsentCustomUseCase));
		return listPatientConsents;
	}
	
	/**
	 * Returns the use cases of the selected rows, in the order the table reports them.
	 */
	protected List<ConsentUseCase> getSelectedConsentUseCases(ConsentUseCaseDataTable dataTable) {
		List<ConsentUseCase> listConsentUseCases = new ArrayList<ConsentUseCase>(0);
		List<ConsentUseCaseDataTableRow> listConsentUseCaseDataTableRow = dataTable.getSelectedRowModels(false);
		for (ConsentUseCaseDataTableRow currentSelectedRow : listConsentUseCaseDataTableRow) {
			ConsentUseCase consentUseCase = currentSelectedRow.getData();
			listConsentUseCases.add(consentUseCase);
		}
		return listConsentUseCases;
	}
	
	/**
	 * Creates a new DTO for each row and sets selected when a selected row model has the same use
	 * case id. For rows A, B and C with only B selected, it returns three DTOs and only B is
	 * selected.
	 */
	protected List<PatientConsentClientDto> getConsentUseCasesAsPatientConsents(ConsentUseCaseDataTable dataTable) {
		List<PatientConsentClientDto> listPatientConsents = new ArrayList<PatientConsentClientDto>(0);
		List<ConsentUseCaseDataTableRow> listConsentUseCaseDataTableRow = dataTable.getSelectedRowModels(false);
		for (RowComponent<ConsentUseCaseDataTableRow> currentRow : dataTable.getRows()) {
			// Create a PatientConsentClientDto object
			PatientConsentClientDto patientConsent = new PatientConsentClientDto();
			ConsentUseCase consentUseCase = currentRow.getData().getData();
			
			patientConsent.setConsentUseCase(consentUseCase);
			
			for (ConsentUseCaseDataTableRow currentSelectedRow : listConsentUseCaseDataTableRow) {
				// Compares ids with equals, so a selected row whose use case id is null would
				// throw here.
				if (currentSelectedRow.getData().getId().equals(currentRow.getData().getData().getId())) {
					patientConsent.setSelected(true);
					break;
				}
			}
			
			listPatientConsents.add(patientConsent);
		}
		
		return listPatientConsents;
	}
	
	/**
	 * For each DTO whose id is in the baseline and whose selection differs, it sets status CHANGED
	 * plus REMOVED or ASSIGNED. With a baseline of {u1: true, u2: false} and a current state of u1
	 * off and u2 on, u1 becomes REMOVED and u2 becomes ASSIGNED. Unchanged or unknown ids are left
	 * as they are.
	 */
	protected void markChangedPatientConsents(List<PatientConsentClientDto> patientConsentsToCheck) {
		GWT.log("markChangedPatientConsents");
		for (PatientConsentClientDto currentPatienConsent : patientConsentsToCheck) {
			Boolean originalSelection = patientConsentsOriginalSelection.get(currentPatienConsent.getConsentUseCase().getId());
			if (originalSelection != null) {
				// Comparing a Boolean with a boolean unboxes it, so values are compared, not
				// references. Inside this branch exactly one of the two cases below applies.
				if (originalSelection != currentPatienConsent.isSelected()) {
					GWT.log("markChangedPatientConsents-changed");
					currentPatienConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.CHANGED);
					if (originalSelection && !currentPatienConsent.isSelected()) {
						currentPatienConsent.setConsentUseCaseDocumentAssignmentStatus(PatientConsentClientDto.ConsentUseCaseDocumentAssignmentStatus.REMOVED);
					} else if (!originalSelection && currentPatienConsent.isSelected()) {
						currentPatienConsent.setConsentUseCaseDocumentAssignmentStatus(PatientConsentClientDto.ConsentUseCaseDocumentAssignmentStatus.ASSIGNED);
					}
				}
			}
		}
	}
	
	/**
	 * The button is always switched. The tables are switched only while attached, because
	 * resetView detaches the ones the current document does not use.
	 */
	protected void enableWidgets(boolean enable) {
		buttonConfirm.setEnabled(enable);
		if (tableConsentUseCase != null && tableConsentUseCase.isAttached()) {
			tableConsentUseCase.setEnabled(enable);
		}
		if (tableConsentCustomUseCase != null && tableConsentCustomUseCase.isAttached()) {
			tableConsentCustomUseCase.setEnabled(enable);
		}
	}
	
	/**
	 * Callback told about the outcome of each save; null means no one is notified.
	 */
	public void setOnConsentSaveCallback(AsyncCallback<String> callback) {
		onConsentSaveCallback = callback;
	}


	/**
	 * Sets both the row widget and its row model, keeping their enabled flags in step.
	 */
	protected void setRowEnabled(RowComponent<ConsentUseCaseDataTableRow> row, boolean enabled) {
		row.setEnabled(enabled);
		row.getData().setEnabled(enabled);
	}

	/**
	 * Runs the row preselection that setDocument postponed while detached. The flag is cleared
	 * first, so this happens once per postponed document and uses the current consent list.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		
		if (pendingPatientConsentChange) {
			pendingPatientConsentChange = false;
			// See if we have to select the use cases
			preselectConsentUseCaseTableRows(patientConsentFromQuery);
		}
	}
}
