/*
 * Builds and drives a document search screen: filter widgets (class, type and facility codes, a
 * preset day range, from/to dates, status checkboxes and search destinations) are turned into XDS
 * or pharm1 query-argument objects, which go to the presenter once per selected destination.
 * Results come back through setSearchResult, which rebuilds a DocumentTable. The table's pager
 * hosts a shared filterPanel of action buttons. Opening a document, consent or consultation splits
 * the page by rewriting grid classes, and closing it restores them. initializeInternal must run
 * first; xdsDestinationProgressCounter links search() to setEnabled(true), and several methods
 * edit the shared deepLinkParameters map.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgs;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindDispenses;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationAdministrations;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationList;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationTreatmentPlans;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindPrescriptions;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindPrescriptionsForDispense;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindPrescriptionsForValidation;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentReturnAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.popup.SpiritMaterialPopupMenu;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowErrorException;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDisplayFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDisplayFilterData;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDisplayFilterItem;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchFilteredModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultAPPCFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultGroup;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.CollapsibleDocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.SearchError2;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.VirtualFolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consent.ConsentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.ConsultationView;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.ConsultationViewListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.ExtendedDocumentSearch;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.ExtendedPatientTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.ExtendedPatientTableSelectionListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.APPCFilterWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.DocumentFilterWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.FilterGroup;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.FilterSelectionListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerListener;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchGroupBuilder;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainerFilter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.resources.DocumentSearchFilteredViewResource;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentConsultationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentConsultationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.addins.client.combobox.events.SelectItemEvent;
import gwt.material.design.addins.client.overlay.MaterialOverlay;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as DocumentViewerListener on the viewer and consent panels and as
 * ConsultationViewListener on the consultation panel, so their close callbacks lead back into
 * removeDisplay and removeConsultation.
 */
public class DocumentSearchFilteredViewImpl extends ViewBase<DocumentSearchBasePresenter, DocumentSearchFilteredViewResource> implements DocumentSearchBaseView, DocumentViewerListener, ConsultationViewListener
{
	private static DocumentListViewImplUiBinder uiBinder = GWT.create(DocumentListViewImplUiBinder.class);
	
	@UiField
	DocumentSearchFilteredViewResource resources = null;
	
	@UiField
	MaterialColumn rootPanel = null;
	
	@UiField
	MaterialCollapsible searchCollabsible = null;
	
	@UiField
	MaterialCollapsibleItem searchCollabsibleItem = null;
	
	@UiField
	SpiritMaterialCollapsibleHeader searchCollabsibleHeader = null;
	
	@UiField
	ConsultationView consultationPanel = null;
	
	@UiField
	DocumentViewer viewPanel = null;
	
	@UiField
	ConsentViewer consentPanel = null;
	
	/**
	 * With provided = true, UiBinder uses the object already in this field instead of creating
	 * one. The four provided combo boxes must therefore be assigned in initializeInternal before
	 * createAndBindUi, or the template would bind null.
	 */
	@UiField
	(provided = true)
	SpiritValueSetMaterialComboBox listBoxClassCode = null;
	
	@UiField
	(provided = true)
	SpiritValueSetMaterialComboBox listBoxTypeCode = null;
	
	@UiField
	(provided = true)
	SpiritValueSetMaterialComboBox listBoxHealthcareFacility = null;
	
	@UiField
	(provided = true)
	SpiritMaterialComboBox<String> listBoxDateRange = null;
	
	@UiField
	SpiritMaterialDatePicker datePickerFrom = null;
	
	@UiField
	SpiritMaterialDatePicker datePickerTo = null;
	
	MaterialRow errorPanel = null;
	
	@UiField
	MaterialColumn xdsDestinationColumn = null;
	
	@UiField
	MaterialCheckBox checkBoxApproved = null;
	
	@UiField
	MaterialCheckBox checkBoxDeprecated = null;
	
	@UiField
	MaterialColumn buttonSearchColumn = null;
	
	@UiField
	MaterialColumn buttonClearColumn = null;
	
	@UiField
	MaterialComboBox<DocumentSearchDestination> xdsDestinations = null;
	
	@UiField
	MaterialButton buttonClearFilter = null;
	
	@UiField
	MaterialButton buttonSearch = null;

	@UiField
	MaterialOverlay patientSearchOverlay = null;
	@UiField
	Div patientSearchOverlayDiv = null;
	@UiField
	MaterialButton patientSearchOverlayBack = null;
	@UiField
	MaterialButton patientSearchOverlayClose = null;
	
	
	/**
	 * Created in initializeInternal and added to rootPanel only when a result has no folder or
	 * document rows; its text comes from noResultsLabelLanguageKey.
	 */
	private MaterialLabel noResultsLabel = null;
	
	/**
	 * Holds the destinations read from the configuration. The combo box xdsDestinations keeps its
	 * own list, and search() reads that one.
	 */
	private List<DocumentSearchDestination> destinations = null;
	
	/**
	 * number of destination queries that are still running
	 */
	private int xdsDestinationProgressCounter = 0;

	/**
	 * if true the search parameter panel is shown
	 */
	private boolean isSearchActive = true;

	/**
	 * if true a search is automatically started after a patient has been selected else
	 * the user has to enter the search criteria and start the search manually
	 */
	private boolean isSearchAutomatic = true;

	/**
	 * if true the search parameter panel is closed after a search result
	 */
	private boolean isSearchClosed = true;

	/**
	 * if true documents are queried with XdsQArgsDocument instead of XdsQArgsDocumentReturnAll
	 */
	private boolean isFindDocument = false;

	/**
	 * if true a query with paging is possible
	 */
	private boolean isPaging = false;
	
	/**
	 * if true the document viewer opens always in full mode
	 */
	private boolean isViewerFullscreen = false;

	/**
	 * if true DICOM documents are shown in the integrated viewer instead of an external viewer
	 */
	private boolean isIntegratedDicomView = false;
	
	/**
	 * if set a pharm1 query is sent instead of an XDS document query
	 */
	private String pharm1 = null;
	
	/**
	 * the limit of bytes that can be collected in a selection
	 */
	private Long documentSizeLimit = new Long(-1);

	/**
	 * configuration object for the paging panel result table
	 * and the document search resulttable
	 */
	private DocumentSearchResultTable tableConfiguration = null;
	
	/**
	 * sorting object for the paging panel result table
	 * and the document search resulttable
	 */
	private DocumentSearchResultSorting sortingConfiguration = null;
	
	/**
	 * the document table with folders and documents
	 */
	private DocumentTable documentTable = null;
	
	/**
	 * Stays null unless the configuration has display filter items; otherwise holds one container
	 * filter per item and is handed to each new DocumentSearchResultContainer in search(boolean).
	 */
	private List<DocumentSearchResultContainerFilter> searchResultDisplayFilter = null;
	
	/**
	 * Created here rather than in the template because it moves: setSearchResult inserts it at
	 * index 0 of each new table pager, and attachDisplay and removeDisplay switch its grid between
	 * "s4 m3 l2" and "s4 m12 l3".
	 */
	private MaterialColumn filterPanel = null;

	private SpiritMaterialIconButton documentFilterButton = null;
	
	private SpiritMaterialIconButton appcFilterButton = null;
	
	private SpiritMaterialIconButton refreshButton = null;
	
	private SpiritMaterialIconButton getAllButton = null;
	
	private SpiritMaterialIconButton exportButton = null;

	private SpiritMaterialIconButton patientSearchButton = null;


	/**
	 * Created only when the configuration has a result filter; otherwise it stays null and its
	 * button is removed, so reset, setSearchResult and onLanguageChange check it for null first.
	 */
	private DocumentFilterWindow resultFilterWindow = null;
	
	/**
	 * Same rule as resultFilterWindow, driven by the APPC filter configuration.
	 */
	private APPCFilterWindow appcFilterWindow = null;

	/**
	 * if true the document selection for the export is active
	 */
	private boolean isExportActivated = false;

	/**
	 * if true a type code is required when searching deprecated documents
	 */
	private boolean isSearchDeprecatedTypeCodeRequired = false;

	/**
	 * if true a date range is required when searching deprecated documents
	 */
	private boolean isSearchDeprecatedDateRangeRequired = false;
	
	/**
	 * if true the search by deprecated documents is only based on sourcePatientId
	 */
	private boolean isSearchDeprecatedSourcePatientId = false;
	
	/**
	 * language key for the no results found label 
	 */
	private String noResultsLabelLanguageKey = "general.no.document.found";
	
	/**
	 * Set by setDocumentArtifactSearch and read in removeTable to choose which language key the
	 * no-results label uses.
	 */
	private boolean isDocumentArtifactSearch = false;

	/**
	 * True while a consultation opened through viewConsultation is active. view() and reset()
	 * clear it, setSearchResult re-attaches the consultation panel while it is true, and
	 * onDicomView never uses the external viewer while it is set.
	 */
	private boolean isConsultation = false;
	
	

	/**
	 * Compared against the device screen width from screenWidth(). At or below this value the
	 * viewers go fullscreen, and attachDisplay, removeDisplay and attachConsultation skip the
	 * split layout.
	 */
	private static final int fullScreenWidth = 1024;
	
	/**
	 * May be null. The search entry points remove "documentUniqueId" so only the first result
	 * after a deep link opens that document. viewConsultation adds "iconFileshareExport" and view
	 * and removeConsultation remove it again; the same map is passed to the viewers and the
	 * patient search.
	 */
	private Map<String, ArrayList<String>> deepLinkParameters;
	
	/**
	 * Only creates the resource bundle and hands it to the base view; no widget exists until
	 * initializeInternal runs.
	 */
	public DocumentSearchFilteredViewImpl(final ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		super((DocumentSearchFilteredViewResource) GWT.create(DocumentSearchFilteredViewResource.class), moduleContext);
	}
	
	/**
	 * Steps run in a fixed order: resources, the provided combo boxes, the UiBinder widget tree,
	 * the bound widgets, then the configuration block. Exceptions inside the configuration block
	 * are caught and logged, and the callback is always told success at the end.
	 */
	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback)
	{
		this.resources = (DocumentSearchFilteredViewResource) super.resources;
		// Injects the style sheet before any widget uses its classes, such as errorInfoContextMenu
		// in createErrorInfoButton.
		this.resources.gss().ensureInjected();
		
		// The three code combo boxes load their codes from the XDS code system through the scheme
		// set given; they are built here because their fields are provided = true.
		this.listBoxClassCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes);
		this.listBoxTypeCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes);
		// Picking any type code removes an error mark left by a failed validate() call in
		// getXdsQuery.
		this.listBoxTypeCode.addSelectionHandler(
				new SelectItemEvent.SelectComboHandler<Code>()
				{
					public void onSelectItem(SelectItemEvent<Code> event)
					{
						DocumentSearchFilteredViewImpl.this.listBoxTypeCode.clearErrorOrSuccess();
					}
				}
		);
		// Runs once the type code value set has loaded, the first moment a configured default type
		// code can be selected; a CodeSystemException from the configuration is only printed.
		this.listBoxTypeCode.setSpiritValueSetListener
		(
			new SpiritValueSetListener()
			{
				public void onInitializationFinished(List<Code> codes)
				{
					try
					{
						if (DocumentSearchFilteredViewImpl.this.getModuleClientConfig().getSearchDefaultTypeCode() != null) DocumentSearchFilteredViewImpl.this.listBoxTypeCode.setSelectedCode(DocumentSearchFilteredViewImpl.this.getModuleClientConfig().getSearchDefaultTypeCode());
					}
					catch (CodeSystemException e)
					{
						e.printStackTrace();
					}
				}
			}
		);
		// Starts with English codes; onLanguageChange later switches all code boxes to the event's
		// language code.
		this.listBoxTypeCode.changeLanguage("en");
		
		// Used only when getXdsQuery requires a type code for deprecated searches. The value from
		// isValid is kept in a field so getInvalidMessage can choose its text; the message always
		// reflects the last isValid call.
		this.listBoxTypeCode.addValidator(
				new AbstractValidator<List<Code>>("")
				{
					private List<Code> value;

					public int getPriority()
					{
						return 0;
					}

					@Override
					public boolean isValid(List<Code> value)
					{
						this.value = value;
						
						// Valid only when the first selected entry carries a non-null code, so an
						// empty placeholder entry counts as missing.
						if (value != null && !value.isEmpty() && value.get(0).getCode() != null) return true;
						return false;
					}

					public String getInvalidMessage(String reference)
					{
						if (this.value == null || this.value.isEmpty() || this.value.get(0).getCode() == null) return DocumentSearchFilteredViewImpl.this.languageEvent.getLanguageProperties().getString("general.field.mandatory");
						
						return "";
					}
				}
		);

		// Facility type codes come from the same XDS code system under their own scheme set.
		this.listBoxHealthcareFacility = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode);

		this.listBoxDateRange = new SpiritMaterialComboBox<String>();
		// Choosing a non-empty preset range clears any error on the from picker, because a preset
		// range alone satisfies the required-date check in getXdsQuery; the empty entry returns
		// before that.
		this.listBoxDateRange.addValueChangeHandler(new ValueChangeHandler<List<String>>()
		{
			public void onValueChange(ValueChangeEvent<List<String>> event)
			{
				String dateRange = DocumentSearchFilteredViewImpl.this.listBoxDateRange.getSingleValue();
				if (dateRange == null || dateRange.length() == 0) return;
				DocumentSearchFilteredViewImpl.this.datePickerFrom.clearErrorOrSuccess();

			}
		});

		// The no-results label is styled once here and reused by every search.
		this.noResultsLabel = new MaterialLabel();
		this.noResultsLabel.setTextAlign(TextAlign.CENTER);
		this.noResultsLabel.setMargin(20);
		this.noResultsLabel.setFontSize("20px");
		this.noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

    	
		// Non-provided @UiField widgets such as the date pickers, panels and buttons exist only
		// after this call, so everything below may use them.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// About 130 years can be picked, and the maximum is the moment of initialisation, so dates
		// after today cannot be chosen.
		this.datePickerFrom.setYearsToDisplay(130);
		this.datePickerFrom.setDateMax(new Date());
		// A missing from date is invalid and reports "general.field.mandatory"; getXdsQuery calls
		// this only for deprecated searches that need a date range and have no preset range.
		this.datePickerFrom.addValidator(
				new AbstractValidator<Date>("")
				{
					Date value = null;
					
					public int getPriority()
					{
						return 0;
					}
				
					@Override
					public boolean isValid(Date value)
					{
						this.value = value;
						if (this.value == null) return false;
						return true;
					}
				
					public String getInvalidMessage(String reference)
					{
						if (this.value == null) return DocumentSearchFilteredViewImpl.this.languageEvent.getLanguageProperties().getString("general.field.mandatory");
						return DocumentSearchFilteredViewImpl.this.languageEvent.getLanguageProperties().getString("general.field.not.valid");
					}
				}
		);
		// Closing the from picker with no date also clears and disables the to picker. Closing it
		// with a date resets the preset range to index 0, the empty entry added first in
		// onLanguageChange, and enables the to picker.
		this.datePickerFrom.addCloseHandler(new CloseHandler<MaterialDatePicker>()
		{
			public void onClose(CloseEvent<MaterialDatePicker> event)
			{
				if (DocumentSearchFilteredViewImpl.this.datePickerFrom.getDate() == null)
				{
					DocumentSearchFilteredViewImpl.this.datePickerTo.reset();
					DocumentSearchFilteredViewImpl.this.datePickerTo.setDate(null);
					DocumentSearchFilteredViewImpl.this.datePickerTo.setEnabled(false);
				}
				else
				{
					if (DocumentSearchFilteredViewImpl.this.listBoxDateRange.getValues().size() != 0) DocumentSearchFilteredViewImpl.this.listBoxDateRange.setSelectedIndex(0);
					DocumentSearchFilteredViewImpl.this.datePickerTo.setEnabled(true);
				}
			}
		});
		
		// The to picker starts disabled and is enabled only after a from date is chosen.
		this.datePickerTo.setEnabled(false);
		this.datePickerTo.setYearsToDisplay(130);
		this.datePickerTo.setDateMax(new Date());
		// A null to date passes, because getXdsQuery then uses the current time. A to date before
		// the from date fails: from 10 March with to 5 March returns false.
		this.datePickerTo.addValidator(
				new AbstractValidator<Date>("")
				{
					Date value = null;
					
					public int getPriority()
					{
						return 0;
					}
				
					@Override
					public boolean isValid(Date value)
					{
						this.value = value;
						if (value != null && DocumentSearchFilteredViewImpl.this.datePickerFrom.getValue().after(value)) return false;
						return true;
					}
				
					public String getInvalidMessage(String reference)
					{
						if (this.value == null) return DocumentSearchFilteredViewImpl.this.languageEvent.getLanguageProperties().getString("general.field.mandatory");
						return DocumentSearchFilteredViewImpl.this.languageEvent.getLanguageProperties().getString("general.field.not.valid");
					}
				}
		);
		
		// All three side panels start hidden; view, viewConsent and viewConsultation show them,
		// and removeDisplay hides them again.
		this.consultationPanel.setVisible(false);
		this.consultationPanel.addConsultationViewListener(this);
		this.consultationPanel.setModuleConfig(this.presenter.getModule(), this.getModuleClientConfig());
		
		this.viewPanel.setVisible(false);
		this.viewPanel.addDocumentViewerListener(this);
		
		this.consentPanel.setVisible(false);
		this.consentPanel.addDocumentViewerListener(this);
		
		// This grid is the same one removeDisplay restores, so the panel has the same width before
		// any split and after closing it.
		this.filterPanel = new MaterialColumn();
		this.filterPanel.setMargin(0);
		this.filterPanel.setPadding(0);
		this.filterPanel.setGrid("s4 m3 l2");

		// Added to filterPanel only when the search parameter panel is hidden, where it is the
		// only way to run the query again. It drops the deep-linked id so the document does not
		// open a second time.
		this.refreshButton = new SpiritMaterialIconButton(IconType.REFRESH, SpiritMaterialIconButton.IconButtonType.FILLED);
		this.refreshButton.setMarginRight(3);
		this.refreshButton.setFloat(Style.Float.LEFT);
		this.refreshButton.addClickHandler
		(
				new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						if (DocumentSearchFilteredViewImpl.this.deepLinkParameters != null) DocumentSearchFilteredViewImpl.this.deepLinkParameters.remove("documentUniqueId");
						DocumentSearchFilteredViewImpl.this.search(false);
					}
				}
		);

		// search(true) makes getXdsQuery return the status-only XdsQArgsGetAll and ignore the code
		// and date fields. The button is added only when isFindDocument is set and the
		// configuration does not hide it.
		this.getAllButton = new SpiritMaterialIconButton(IconType.LIST, SpiritMaterialIconButton.IconButtonType.FILLED);
		this.getAllButton.setMarginRight(3);
		this.getAllButton.setFloat(Style.Float.LEFT);
		this.getAllButton.addClickHandler
		(
				new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						if (DocumentSearchFilteredViewImpl.this.deepLinkParameters != null) DocumentSearchFilteredViewImpl.this.deepLinkParameters.remove("documentUniqueId");
						DocumentSearchFilteredViewImpl.this.search(true);
					}
				}
		);

		// Calls init() first. A window without a context menu toggles open or closed. Otherwise
		// the menu is placed at the click point, attached under this button and opened, and the
		// click is stopped from propagating to the button's ancestors. Any exception is only
		// logged.
		this.documentFilterButton = new SpiritMaterialIconButton(IconType.FILTER_LIST, SpiritMaterialIconButton.IconButtonType.FILLED);
		this.documentFilterButton.setMarginRight(3);
		this.documentFilterButton.addClickHandler
		(
				new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						try
						{
							DocumentSearchFilteredViewImpl.this.resultFilterWindow.init();
							if (DocumentSearchFilteredViewImpl.this.resultFilterWindow.getContextMenu() == null)
							{
								if (DocumentSearchFilteredViewImpl.this.resultFilterWindow.isOpen()) DocumentSearchFilteredViewImpl.this.resultFilterWindow.close();
								else DocumentSearchFilteredViewImpl.this.resultFilterWindow.open();
							}
							else
							{
								// Set the contextMenu at the last clicked position
								DocumentSearchFilteredViewImpl.this.resultFilterWindow.getContextMenu().setPopupPosition(event.getX(), event.getY());
								// Add to popup to the contextPanel for having access to the methods of the next panel
								DocumentSearchFilteredViewImpl.this.documentFilterButton.add(DocumentSearchFilteredViewImpl.this.resultFilterWindow.getContextMenu());
								// open the popupmenu
								DocumentSearchFilteredViewImpl.this.resultFilterWindow.getContextMenu().open();
								// The menu stays a child of the button until the filter listener's
								// onReset or onAdvanced removes it.
								event.stopPropagation();
							}
						}
						catch (Exception e) 
						{
							DocumentSearchFilteredViewImpl.this.logger.error("", e);
						}
					}
				}
		);
		
		// Toggles the APPC filter window; it exists whenever this button is still attached,
		// because the configuration block removes the button when no APPC filter is configured.
		this.appcFilterButton = new SpiritMaterialIconButton(IconType.ACCESSIBILITY, SpiritMaterialIconButton.IconButtonType.FILLED);
		this.appcFilterButton.setMarginRight(3);
		this.appcFilterButton.addClickHandler
		(
				new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						try
						{
							if (DocumentSearchFilteredViewImpl.this.appcFilterWindow.isOpen()) DocumentSearchFilteredViewImpl.this.appcFilterWindow.close();
							else DocumentSearchFilteredViewImpl.this.appcFilterWindow.open();
						}
						catch (Exception e) 
						{
							DocumentSearchFilteredViewImpl.this.logger.error("", e);
						}
					}
				}
		);
		
		// The first click turns selection mode on. The second turns it off and hands the selected
		// folders and documents to the presenter. If exportDocuments returns false, the table's
		// selection is switched off here; on true this handler leaves the table as it is.
		this.exportButton = new SpiritMaterialIconButton(IconType.SAVE, SpiritMaterialIconButton.IconButtonType.FILLED);
		this.exportButton.setMarginRight(3);
		this.exportButton.addClickHandler
		(
				new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						DocumentSearchFilteredViewImpl.this.isExportActivated = !DocumentSearchFilteredViewImpl.this.isExportActivated;
						if (!DocumentSearchFilteredViewImpl.this.isExportActivated)
						{
							List<FolderClientDto> folders = DocumentSearchFilteredViewImpl.this.documentTable.getSelectedFolders();
							List<DocumentClientDto> documents = DocumentSearchFilteredViewImpl.this.documentTable.getSelectedDocuments();
							if(!DocumentSearchFilteredViewImpl.this.presenter.exportDocuments(folders, documents))
							{
								DocumentSearchFilteredViewImpl.this.activateDocumentSelection(DocumentSearchFilteredViewImpl.this.isExportActivated);
							}
						}
						else DocumentSearchFilteredViewImpl.this.activateDocumentSelection(DocumentSearchFilteredViewImpl.this.isExportActivated);
					}
				}
		);

		// Added to filterPanel only by setDeepLink when the deep link targets the document view.
		// Opening the overlay fires the open handler below, which rebuilds its content.
		this.patientSearchButton = new SpiritMaterialIconButton(IconType.GROUP_ADD, SpiritMaterialIconButton.IconButtonType.FILLED);
		this.patientSearchButton.addClickHandler((c) -> {
			this.patientSearchOverlay.open(this.patientSearchButton);
		});

		this.patientSearchOverlayClose.addClickHandler(e -> this.patientSearchOverlay.close());
		this.patientSearchOverlayClose.setTooltip("schlie\u00dfen");
		// If the newest widget in the overlay is the patient table, the user is on the first step
		// and the overlay closes. Otherwise, for example after a patient was chosen and an
		// ExtendedDocumentSearch replaced the table, the first step is rebuilt.
		this.patientSearchOverlayBack.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if (DocumentSearchFilteredViewImpl.this.patientSearchOverlayDiv.getWidgetCount() != 0)
				{
					Widget w = DocumentSearchFilteredViewImpl.this.patientSearchOverlayDiv.getWidget(DocumentSearchFilteredViewImpl.this.patientSearchOverlayDiv.getWidgetCount() - 1);
					if (w instanceof ExtendedPatientTable)
					{
						DocumentSearchFilteredViewImpl.this.patientSearchOverlay.close();
						return;
					}
				}
				DocumentSearchFilteredViewImpl.this.openExtendedPatientSearchOverlay();
			}
		});
		this.patientSearchOverlayBack.setTooltip("zur\u00fcck");
		this.patientSearchOverlay.addOpenHandler(new OpenHandler<MaterialOverlay>()
		{
			@Override
			public void onOpen(OpenEvent<MaterialOverlay> event)
			{
				DocumentSearchFilteredViewImpl.this.openExtendedPatientSearchOverlay();
			}
		});

		// The refresh, get-all, patient search and error info buttons are added to this panel
		// later, depending on the configuration, the deep link and errors.
		this.filterPanel.add(this.documentFilterButton);
		this.filterPanel.add(this.appcFilterButton);
		this.filterPanel.add(this.exportButton);

		// Takes the event bus from the client factory. The HandlerRegistration results of the two
		// addHandler calls below are not stored here.
		EventBus eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();

		// Answers a context menu parent request with rootPanel as the parent and echoes the menu
		// and coordinates. The answer is fired from the request's source so it reaches the
		// requester.
		eventBus.addHandler(DocumentContextMenuParentRequestEvent.TYPE, new DocumentContextMenuParentRequestEventHandler()
		{
			@Override
			public void onDocumentContextMenuParentRequest(DocumentContextMenuParentRequestEvent event)
			{
				eventBus.fireEventFromSource(new DocumentContextMenuParentProvideEvent(DocumentSearchFilteredViewImpl.this.rootPanel, event.getPopupMenu(), event.getX(), event.getY()), event.getSource());
			}
		});

		// A consultation request from elsewhere opens the viewer and consultation panels through
		// viewConsultation; failures are only logged.
		eventBus.addHandler(DocumentConsultationEvent.TYPE, new DocumentConsultationEventHandler()
		{
			@Override
			public void onDocumentConsultation(DocumentConsultationEvent event)
			{
				try
				{
					DocumentSearchFilteredViewImpl.this.viewConsultation(event.getDocument());
				}
				catch (Exception e)
				{
					GWT.log("onDocumentConsultation", e);
				}
			}
		});
		
		// Hidden by default; the destination loop below shows it only when more than one
		// destination is configured.
		this.xdsDestinations.setVisible(false);
		
		// Each feature flag needs both the configuration and a module access authorization under
		// the same key, so either one can switch a feature off.
		DocumentSearchFilteredModuleConfig config = this.getModuleClientConfig();
		if (config != null)
		{
			try
			{
				this.isSearchActive = config.isSearchActive() && this.presenter.getModule().getAuthorizationForAccess("isSearchActive");
				this.isSearchAutomatic = config.isSearchAutomatic() && this.presenter.getModule().getAuthorizationForAccess("isSearchAutomatic");
				this.isSearchClosed = config.isSearchClosed() && this.presenter.getModule().getAuthorizationForAccess("isSearchClosed");
				this.isFindDocument = config.isFindDocument() && this.presenter.getModule().getAuthorizationForAccess("isFindDocument");
				this.isPaging = config.isPaging() && this.presenter.getModule().getAuthorizationForAccess("isPaging");
				this.isViewerFullscreen = config.isViewerFullscreen() && this.presenter.getModule().getAuthorizationForAccess("isViewerFullscreen");
				
				this.isIntegratedDicomView = config.isIntegratedDicomView() && this.presenter.getModule().getAuthorizationForAccess("isIntegratedDicomView");
				
				this.pharm1 = config.getPharm1();
				this.documentSizeLimit = config.getDocumentSizeLimit();
				// The approved checkbox is visible only when both configuration and authorization
				// allow it; both checkboxes take their initial values from the configuration's
				// "selected" settings.
				if (config.isSearchApproved() && this.presenter.getModule().getAuthorizationForAccess("isSearchApproved"))
				{
					this.checkBoxApproved.setValue(config.isSearchApprovedSelected());
				}
				else
				{
					this.checkBoxApproved.setVisible(false);
				}
				
				this.checkBoxApproved.setVisible(config.isSearchApproved() && this.presenter.getModule().getAuthorizationForAccess("isSearchApproved"));
				this.checkBoxDeprecated.setVisible(config.isSearchDeprecated() && this.presenter.getModule().getAuthorizationForAccess("isSearchDeprecated"));
				this.checkBoxApproved.setValue(config.isSearchApprovedSelected());
				this.checkBoxDeprecated.setValue(config.isSearchDeprecatedSelected());
				this.isSearchDeprecatedTypeCodeRequired = config.isSearchDeprecatedTypeCodeRequired();
				this.isSearchDeprecatedDateRangeRequired = config.isSearchDeprecatedDateRangeRequired();
				this.isSearchDeprecatedSourcePatientId = config.isSearchDeprecatedSourcePatientId();
				// Without export configured and authorized, the export button leaves the panel.
				if (!config.isExportActive() || !this.presenter.getModule().getAuthorizationForAccess("isExportActive")) this.exportButton.removeFromParent();
				boolean isHideGetAllButton = config.isHideGetAllButton();
				// With the search panel hidden, the collapsible is hidden and refresh takes its
				// place in the action panel.
				if (!this.isSearchActive)
				{
					this.searchCollabsible.setVisible(false);
					this.filterPanel.add(this.refreshButton);
				}
				if (this.isFindDocument && !isHideGetAllButton) this.filterPanel.add(this.getAllButton);
				
				this.tableConfiguration = config.getDocumentSearchResultTable();
				this.sortingConfiguration = config.getDocumentSearchResultSorting();
				
				// Every destination is added with its label. Pre-selected ones are chosen, and a
				// lone destination is always chosen: one destination that is not pre-selected
				// stays hidden but selected, so search() still queries it; with three destinations
				// and one pre-selected, the box is shown with one choice.
				DocumentSearchDestinations documentSearchDestinations = config.getDocumentSearchDestinations();
				if (documentSearchDestinations != null)
				{
					this.destinations = documentSearchDestinations.getDocumentSearchDestinations();
					if (this.destinations != null)
					{
						int destinationCount = this.destinations.size();
						if (destinationCount > 1) this.xdsDestinations.setVisible(true);
						List<DocumentSearchDestination> selectedDestinations = new ArrayList<DocumentSearchDestination>();
						for (DocumentSearchDestination destination : this.destinations)
						{
							this.xdsDestinations.addItem(destination.getLabel(), destination);
							if (destination.isPreSelected() || destinationCount == 1) selectedDestinations.add(destination);
						}
						this.xdsDestinations.setValues(selectedDestinations);
					}
				}
				
				// Each display filter item becomes a map from DTO index to data for its MIME type;
				// a repeated index keeps the last value.
				DocumentSearchDisplayFilter df = config.getDocumentSearchDisplayFilter();
				if (df != null)
				{
					List<DocumentSearchDisplayFilterItem> filterItems = df.getDocumentSearchDisplayFilterItems(); 
					if (filterItems != null)
					{
						this.searchResultDisplayFilter = new ArrayList<DocumentSearchResultContainerFilter>();
						for (DocumentSearchDisplayFilterItem filterItem : filterItems)
						{
							HashMap<Integer, String> displayFilter = new HashMap<Integer, String>();
							List<DocumentSearchDisplayFilterData> filterDates = filterItem.getDocumentSearchDisplayFilterDates(); 
							if (filterDates != null)
							{
								for (DocumentSearchDisplayFilterData filterDate : filterDates)
								{
									displayFilter.put(filterDate.getDtoIndex(), filterDate.getData());
								}
							}
							this.searchResultDisplayFilter.add(new DocumentSearchResultContainerFilter(filterItem.getMimeType(), displayFilter));
						}
					}
				}
				
				// A null filtered list means no filter is active. The full result is then rebuilt
				// from the container, with virtual folders from the configured grouping appended.
				// A non-null list is shown as documents only, without folders.
				DocumentSearchResultFilter documentSearchResultFilter = config.getDocumentSearchResultFilter();
				if (documentSearchResultFilter == null) this.documentFilterButton.removeFromParent();
				else
				{
					this.resultFilterWindow = new DocumentFilterWindow(documentSearchResultFilter);
					this.resultFilterWindow.setFilterSelectionListener(
							new FilterSelectionListener()
							{
								@Override
								public void onFilter(FilterGroup group, boolean isSelected)
								{
									List<DocumentTableRow> documents = DocumentSearchFilteredViewImpl.this.resultFilterWindow.getFilteredDocuments();
									DocumentSearchResultContainer searchResultContainer = DocumentSearchFilteredViewImpl.this.resultFilterWindow.getDocumentSearchResultContainer();
									if (documents == null)
									{
										List<FolderTableRow> folderTableRows = searchResultContainer.getFolderTableRows(null);
										List<DocumentTableRow> documentTableRows = searchResultContainer.getDocumentTableRows(null);
										
										try
										{
											if (DocumentSearchFilteredViewImpl.this.getModuleClientConfig() != null)
											{
												DocumentSearchResultGroup resultGroup = DocumentSearchFilteredViewImpl.this.getModuleClientConfig().getDocumentSearchResultGroup();
												if (resultGroup != null)
												{
													List<VirtualFolderTableRow> virtuellFolders = new DocumentSearchGroupBuilder((DocumentSearchModuleBase) DocumentSearchFilteredViewImpl.this.presenter.getModule()).build(resultGroup, documentTableRows);
													if (virtuellFolders != null) folderTableRows.addAll(virtuellFolders);
												}
											}
										}
										catch (Exception e)
										{
											GWT.log(e.getMessage(), e);
											e.printStackTrace();
										}
										
										DocumentSearchFilteredViewImpl.this.documentTable.setSearchResult(folderTableRows, documentTableRows, searchResultContainer.getDateGroups());
									}
									else
									{
										DocumentSearchFilteredViewImpl.this.documentTable.setSearchResult(null, documents, searchResultContainer.getDateGroups());
									}
									// The button shows PLAYLIST_ADD_CHECK while a group is
									// selected or a filtered list remains, and goes back to
									// FILTER_LIST only when no filter is left.
									if (isSelected) DocumentSearchFilteredViewImpl.this.documentFilterButton.setIconType(IconType.PLAYLIST_ADD_CHECK);
									else
									{
										if (documents == null) DocumentSearchFilteredViewImpl.this.documentFilterButton.setIconType(IconType.FILTER_LIST);
										else DocumentSearchFilteredViewImpl.this.documentFilterButton.setIconType(IconType.PLAYLIST_ADD_CHECK);
									}
								}
	
								@Override
								public void onReset()
								{
									// Detaches the context menu that the filter button's click
									// handler attached under the button.
									DocumentSearchFilteredViewImpl.this.resultFilterWindow.getContextMenu().removeFromParent();
								}
	
								@Override
								public void onAdvanced()
								{
									DocumentSearchFilteredViewImpl.this.resultFilterWindow.getContextMenu().removeFromParent();
								}
								
							});
				}
				
				// Same pattern as the result filter, without the icon change; rows come from the
				// APPC window and its container.
				DocumentSearchResultAPPCFilter documentSearchResultAPPCFilter = config.getDocumentSearchResultAPPCFilter();
				if (documentSearchResultAPPCFilter == null) this.appcFilterButton.removeFromParent();
				else
				{
					this.appcFilterWindow = new APPCFilterWindow(documentSearchResultAPPCFilter);
					this.appcFilterWindow.setFilterSelectionListener(
							new FilterSelectionListener()
							{
								@Override
								public void onFilter(FilterGroup group, boolean isSelected)
								{
									List<DocumentTableRow> documents = DocumentSearchFilteredViewImpl.this.appcFilterWindow.getFilteredDocuments();
									DocumentSearchResultContainer searchResultContainer = DocumentSearchFilteredViewImpl.this.appcFilterWindow.getDocumentSearchResultContainer();
									if (documents == null)
									{
										List<FolderTableRow> folderTableRows = searchResultContainer.getFolderTableRows(null);
										List<DocumentTableRow> documentTableRows = searchResultContainer.getDocumentTableRows(null);
										
										try
										{
											if (DocumentSearchFilteredViewImpl.this.getModuleClientConfig() != null)
											{
												DocumentSearchResultGroup resultGroup = DocumentSearchFilteredViewImpl.this.getModuleClientConfig().getDocumentSearchResultGroup();
												if (resultGroup != null)
												{
													List<VirtualFolderTableRow> virtuellFolders = new DocumentSearchGroupBuilder((DocumentSearchModuleBase) DocumentSearchFilteredViewImpl.this.presenter.getModule()).build(resultGroup, documentTableRows);
													if (virtuellFolders != null) folderTableRows.addAll(virtuellFolders);
												}
											}
										}
										catch (Exception e)
										{
											GWT.log(e.getMessage(), e);
											e.printStackTrace();
										}
										
										DocumentSearchFilteredViewImpl.this.documentTable.setSearchResult(folderTableRows, documentTableRows, searchResultContainer.getDateGroups());
									}
									else
									{
										DocumentSearchFilteredViewImpl.this.documentTable.setSearchResult(null, documents, searchResultContainer.getDateGroups());
									}
								}
	
								@Override
								public void onReset()
								{
									DocumentSearchFilteredViewImpl.this.appcFilterWindow.getContextMenu().removeFromParent();
								}
	
								@Override
								public void onAdvanced()
								{
									DocumentSearchFilteredViewImpl.this.appcFilterWindow.getContextMenu().removeFromParent();
								}
								
							});
				}
				
				// The viewer receives the same module configuration as this view.
				this.viewPanel.setModuleConfig(this.presenter.getModule(), config);
			}
			catch (Exception e)
			{
				GWT.log("CodeSystemException", e);
			}
		}
		
		// In source-patient-id mode the two status checkboxes exclude each other: ticking one
		// unticks the other, though both may end up unticked.
		if (this.isSearchDeprecatedSourcePatientId)
		{
			this.checkBoxApproved.addClickHandler
			(
					new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							GWT.log("111 checkBoxApproved.getValue() " + DocumentSearchFilteredViewImpl.this.checkBoxApproved.getValue());
							if (DocumentSearchFilteredViewImpl.this.checkBoxApproved.getValue())
							{
								DocumentSearchFilteredViewImpl.this.checkBoxDeprecated.setValue(false);
							}
						}
					}
			);

			this.checkBoxDeprecated.addClickHandler
			(
					new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							GWT.log("111 checkBoxDeprecated.getValue() " + DocumentSearchFilteredViewImpl.this.checkBoxDeprecated.getValue());
							if (DocumentSearchFilteredViewImpl.this.checkBoxDeprecated.getValue())
							{
								DocumentSearchFilteredViewImpl.this.checkBoxApproved.setValue(false);
							}
						}
					}
			);

		}
		
		// Reports success even when the configuration was missing or failed part way.
		callback.onSuccess(true);
	}

	/**
	 * Replaced by a new table each time the patient search overlay opens.
	 */
	private ExtendedPatientTable ept = null;
	/**
	 * Rebuilds the overlay from scratch: header, notice, the current patient's data, then a fresh
	 * patient table. It reads presenter.getPatient() directly and so needs a selected patient.
	 * Picking a patient swaps the table for an ExtendedDocumentSearch and changes the notice text.
	 */
	private void openExtendedPatientSearchOverlay()
	{
		this.patientSearchOverlayDiv.clear();

		EhrPatientClientDto selectedPatient = this.presenter.getPatient();

		MaterialLabel labelHeader = new MaterialLabel("Erweiterte Patientensuche");
		labelHeader.setFontSize("1.5em");
		labelHeader.setFontWeight(Style.FontWeight.BOLD);
		labelHeader.setMarginBottom(10d);
		patientSearchOverlayDiv.add(labelHeader);

		MaterialLabel labelWarning = new MaterialLabel("Ihre erweiterte Patientensuche wurde mit folgenden Daten durchgef\u00fchrt");
		labelWarning.setFontSize("1.2em");
		labelWarning.setFontWeight(Style.FontWeight.BOLD);
		patientSearchOverlayDiv.add(labelWarning);

		// The sex value is used as a language key, and the birth date string is parsed and then
		// reformatted for display.
		MaterialLabel labelPatient = new MaterialLabel("Name: " + selectedPatient.getGivenName() + " " + selectedPatient.getFamilyName()
				+ ", Geschlecht: " + languageEvent.getLanguageProperties().getString(selectedPatient.getSex())
				+ ", Geburtsdatum: " + DateFormater.formatDate(DateTimeFormater.parseDateString(selectedPatient.getBirthdate())));
		labelPatient.setFontSize("1.2em");
		labelPatient.setMarginBottom(10d);
		patientSearchOverlayDiv.add(labelPatient);

		// The patient table is rebuilt on every opening, like the header labels above it, so its
		// listener works with the current labels and destination.
		DocumentSearchDestination local = null;
		// Among the selected destinations, the last one whose isContextNoebis() is true becomes
		// the destination for the extended search; it stays null when none matches.
		if(xdsDestinations.getValues() != null && !xdsDestinations.getValues().isEmpty()) {
			List<DocumentSearchDestination> selctedDestinations = xdsDestinations.getSelectedValues();
			for (DocumentSearchDestination destination : selctedDestinations)
			{
				if(destination.isContextNoebis()) {
					local = destination;
				}
			}
		}
		// Copied into a final local so the anonymous listener below can capture it.
		DocumentSearchDestination localDestination = local;
		ept = new ExtendedPatientTable(selectedPatient, this.deepLinkParameters, new ExtendedPatientTableSelectionListener()
		{
			@Override
			public void onSelection(ExtendedPatientTable table, EhrPatientClientDto sourcePatient, EhrPatientClientDto extendedPatient)
			{
				table.removeFromParent();

				ExtendedDocumentSearch eds = new ExtendedDocumentSearch((DocumentSearchModuleBase) DocumentSearchFilteredViewImpl.this.presenter.getModule(), eventBus, sourcePatient, extendedPatient, null, localDestination, DocumentSearchFilteredViewImpl.this.deepLinkParameters);
				eds.onLanguageChange(languageEvent);
				eds.setDeepLink(DocumentSearchFilteredViewImpl.this.deepLinkParameters);
				eds.setHeight("100%");
				patientSearchOverlayDiv.add(eds);

				labelWarning.setText("Achtung! Gewechselter Patientenkontext!");
			}
		});
		this.ept.onLanguageChange(languageEvent);
		patientSearchOverlayDiv.add(this.ept);

	}
	
	/**
	 * Narrows the base configuration to the filtered-search type that every caller here expects.
	 */
	@Override
	protected DocumentSearchFilteredModuleConfig getModuleClientConfig()
	{
		return (DocumentSearchFilteredModuleConfig) super.getModuleClientConfig();
	}
	
	@UiHandler("buttonClearFilter")
	void onButtonClearFilter(ClickEvent event)
	{
		this.clearSearchFilter();
	}
		
	/**
	 * Returns every filter to its empty state: index 0 of each combo box (for the date range, the
	 * empty entry), cleared pickers, and a disabled to picker as at start-up. The size checks skip
	 * combo boxes that have no entries yet.
	 */
	private void clearSearchFilter()
	{
		if (this.listBoxClassCode.getValues().size() != 0) this.listBoxClassCode.setSelectedIndex(0);
		if (this.listBoxTypeCode.getValues().size() != 0) this.listBoxTypeCode.setSelectedIndex(0);
		if (this.listBoxHealthcareFacility.getValues().size() != 0) this.listBoxHealthcareFacility.setSelectedIndex(0);
		if (this.listBoxDateRange.getValues().size() != 0) this.listBoxDateRange.setSelectedIndex(0);
		this.datePickerFrom.reset();
		this.datePickerFrom.setDate(null);
		this.datePickerTo.reset();
		this.datePickerTo.setDate(null);
		this.datePickerTo.setEnabled(false);
	}
	
	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event)
	{
		// A manual search drops the deep-linked document id, so the result does not open that
		// document again.
		if (this.deepLinkParameters != null) this.deepLinkParameters.remove("documentUniqueId");
		this.search();
	}
	
	@Override
	public boolean isPatientNeeded()
	{
		return true;
	}
	
	/**
	 * Enabling counts down one finished destination query. While queries remain, the loader keeps
	 * running and the controls stay disabled: with three destinations the counter goes 3, 2, 1, 0
	 * and only the third call enables. Without destinations the counter goes from 0 to -1, so one
	 * call enables. Disabling never touches the counter.
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{
		if (isEnabled)
		{
			this.xdsDestinationProgressCounter--;
			if (this.xdsDestinationProgressCounter > 0)
			{
				MaterialLoader.progress(true);
				return;
			}
			MaterialLoader.progress(false);
		}
		this.listBoxClassCode.setEnabled(isEnabled);
		this.listBoxTypeCode.setEnabled(isEnabled);
		this.listBoxHealthcareFacility.setEnabled(isEnabled);
		this.listBoxDateRange.setEnabled(isEnabled);
		this.datePickerFrom.setEnabled(isEnabled);
		// When enabled, the to picker stays disabled unless a from date exists, matching the close
		// handler of the from picker.
		if (isEnabled && this.datePickerFrom.getDate() == null) this.datePickerTo.setEnabled(false);
		else this.datePickerTo.setEnabled(isEnabled);
		
		this.buttonClearFilter.setEnabled(isEnabled);
		this.buttonSearch.setEnabled(isEnabled);
		this.documentFilterButton.setEnabled(isEnabled);
		this.appcFilterButton.setEnabled(isEnabled);
		this.refreshButton.setEnabled(isEnabled);
		this.getAllButton.setEnabled(isEnabled);
		this.exportButton.setEnabled(isEnabled);
		this.patientSearchButton.setEnabled(isEnabled);
	}
	
	@Override
	public void onUserProvide(SpiritUserClientDto user)
	{
		
	}
	
	/**
	 * Clears everything shown by a previous search, from filter windows and error entries to side
	 * panels and tables; search(boolean) calls it first, so each search starts from an empty
	 * screen.
	 */
	@Override
	public void reset()
	{
		if (this.resultFilterWindow != null) this.resultFilterWindow.reset();
		if (this.appcFilterWindow != null) this.appcFilterWindow.reset();
		if (this.errorPanel != null) this.errorPanel.clear();
		// The error button is hidden rather than removed and its menu is emptied, so errors from
		// earlier searches do not stack up.
		if (this.documentErrorInfoButton != null) this.documentErrorInfoButton.setVisibility(Style.Visibility.HIDDEN);
		if (this.errorInfoContextMenu != null) this.errorInfoContextMenu.clear();
		this.isConsultation = false;
		this.removeDisplay();
		this.removeConsultation();
		this.removeTable();
	}
	
	/**
	 * Sets the no-results key, then detaches the label and every document table from rootPanel.
	 * Tables are gathered first and removed afterwards, so removal does not shift the indexes
	 * being walked.
	 */
	private void removeTable()
	{
		GWT.log("isDocumentArtifactSearch: " + this.isDocumentArtifactSearch);
		if (this.isDocumentArtifactSearch) this.noResultsLabelLanguageKey = "general.no.document.found.artifact";
		else this.noResultsLabelLanguageKey = "general.no.document.found";
		
		if (this.noResultsLabel != null) this.noResultsLabel.removeFromParent();
		int widgets = this.rootPanel.getWidgetCount();
		
		List<Widget> toRemove = new ArrayList<Widget>();
		for (int i = 0; i < widgets; i++)
		{
			Widget w = this.rootPanel.getWidget(i);
			if (w instanceof CollapsibleDocumentTable || w instanceof DocumentTable)
			{
				toRemove.add(w);
			}
		}
		for (Widget w : toRemove)
		{
			this.rootPanel.remove(w);
		}
		if (this.documentFilterButton != null) this.documentFilterButton.setIconType(IconType.FILTER_LIST);
	}

	/**
	 * Does nothing when the parameter panel is shown and automatic search is off. Otherwise it can
	 * apply the configured defaults and then searches. If the type code value set has not loaded
	 * yet, it schedules search() after 500 ms and returns; that retry calls search() directly and
	 * relies on the value set listener from initializeInternal to have selected the default type
	 * code.
	 */
	@Override
	public void searchOnPatientSelect()
	{
		if (this.isSearchActive && !this.isSearchAutomatic) return;
		try
		{
			// With "default always", each patient selection first wipes the previous filter so the
			// defaults start from a clean state.
			if (this.getModuleClientConfig().isSearchDefaultAlways())
			{
				// clear old search filter
				this.clearSearchFilter();
				
			}
			if (this.getModuleClientConfig().isSearchDefaultAlways() 
				&& this.getModuleClientConfig().getSearchDefaultDateRange() != null)
			{
				this.listBoxDateRange.setSingleValue(this.getModuleClientConfig().getSearchDefaultDateRange());
			}
			if (this.getModuleClientConfig().getSearchDefaultTypeCode() != null)
			{
				if (!this.listBoxTypeCode.isValueSetLoaded())
					{
					Timer t = new Timer()
							{
								public void run()
								{
									DocumentSearchFilteredViewImpl.this.search();
								}
							};
							t.schedule(500);
							return;
					}
				if (this.getModuleClientConfig().isSearchDefaultAlways() 
					&& this.getModuleClientConfig().getSearchDefaultTypeCode() != null)
				{
					this.listBoxTypeCode.setSelectedCode(this.getModuleClientConfig().getSearchDefaultTypeCode());
				}
			}
		}
		catch (CodeSystemException e)
		{
			GWT.log("", e);
		}
		this.search();
	}

	/**
	 * -1 means no page to restore; reSearch stores the current pager page here, and
	 * setSearchResult goes to that page once and resets this to -1.
	 */
	private int selectedPage = -1;
	@Override
	public void reSearch()
	{
		if (this.deepLinkParameters != null) this.deepLinkParameters.remove("documentUniqueId");
		
		// Keeps the current page so the repeated search lands on the same page.
		if (this.documentTable != null && this.documentTable.getPager() != null) this.selectedPage = this.documentTable.getPager().getCurrentPage();
		this.search();
	}
	
	@Override
	public void search()
	{
		this.search(false);
	}

	/**
	 * Each selected destination is counted and queried. The destination's own pharm1 identifier
	 * wins, then the view's pharm1. Destinations with isContextElga() get an approved-only
	 * XdsQArgsGetAll that ignores the form. All others get the form query. All queries share one
	 * result container, and the last flag tells the presenter whether more than one destination
	 * was selected.
	 */
	private void search(boolean getAll)
	{
		this.reset();
		// The progress counter restarts at 0 for each search and then counts each selected
		// destination for which a query is sent. setEnabled(true) counts back down against this
		// number.
		this.xdsDestinationProgressCounter = 0;
		// A new container per search, carrying the configured display filters.
		final DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer(this.searchResultDisplayFilter);
		if (this.xdsDestinations.getValues() != null && !this.xdsDestinations.getValues().isEmpty())
		{
			List<DocumentSearchDestination> selctedDestinations = this.xdsDestinations.getSelectedValues();
			for (DocumentSearchDestination destination : selctedDestinations)
			{
				this.xdsDestinationProgressCounter++;
				if (destination.getPharm1() != null && !destination.getPharm1().isEmpty()) this.presenter.searchDocument(this.getPharm1Query(destination.getPharm1()), searchResultContainer, destination, selctedDestinations.size() > 1);
				else
				{
					
					if (this.pharm1 != null) this.presenter.searchDocument(this.getPharm1Query(this.pharm1), searchResultContainer, destination, selctedDestinations.size() > 1);
					else
					{
						if (destination.isContextElga())
						{
							XdsQArgsGetAll queryGetAll = new XdsQArgsGetAll();
							queryGetAll.setIncludeHistory(false);
							queryGetAll.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
							this.presenter.searchDocument(queryGetAll, searchResultContainer, destination, selctedDestinations.size() > 1);
						}
						else
						{
							XdsQArgs queryArguments = this.getXdsQuery(getAll);
							// When the form query is rejected (null), no request goes out, so the
							// counter is decremented again and setEnabled(true) does not wait for
							// it.
							if (queryArguments != null) this.presenter.searchDocument(queryArguments, searchResultContainer, destination, selctedDestinations.size() > 1);
							else this.xdsDestinationProgressCounter--;
						}
					}
				}
			}
		}
		else
		{
			// Without destinations the query goes out once, without a destination.
			if (this.pharm1 != null) this.presenter.searchDocument(this.getPharm1Query(this.pharm1), searchResultContainer);
			else
			{
				XdsQArgs queryArguments = this.getXdsQuery(getAll);
				if (queryArguments != null) this.presenter.searchDocument(this.getXdsQuery(getAll), searchResultContainer);
			}
		}
	}
	
	/**
	 * Returns null when required input is missing, so the caller sends nothing. Otherwise it
	 * builds a status list and returns either a status-only XdsQArgsGetAll or a document query.
	 * Without isFindDocument and with no code or date filter, the GetAll query is returned even
	 * though a document query was built; each applied filter nulls queryGetAll to prevent that.
	 */
	private XdsQArgs getXdsQuery(boolean getAll)
	{
		if (this.checkBoxDeprecated.getValue())
		{
			if (this.isSearchDeprecatedTypeCodeRequired && !this.listBoxTypeCode.validate()) return null;
			if (this.isSearchDeprecatedDateRangeRequired)
			{
				String dateRange = this.listBoxDateRange.getSingleValue();
				// A preset range satisfies the date requirement; only with no range must both
				// pickers validate. Range "7" skips the picker check, while an empty range and an
				// empty from date returns null.
				if ((dateRange == null || dateRange.length() == 0) && (!this.datePickerFrom.validate() || !this.datePickerTo.validate())) return null;
			}
		}
		
		List<String> documentStatus = new ArrayList<String>();
		if (this.checkBoxApproved.getValue()) documentStatus.add("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		if (this.checkBoxDeprecated.getValue()) documentStatus.add("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		// If a checkbox is visible but nothing is ticked, the user chose no status and null is
		// returned. When both checkboxes are hidden, approved and deprecated are both requested.
		if (documentStatus.size() == 0)
		{
			if (this.checkBoxApproved.isVisible() || this.checkBoxDeprecated.isVisible()) return null;
			
			documentStatus.add("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			documentStatus.add("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		}
		
		XdsQArgsGetAll queryGetAll = new XdsQArgsGetAll();
		queryGetAll.setIncludeHistory(false);
		queryGetAll.setDocumentStatus(documentStatus.toArray(new String[0]));
		// The get-all button path ends here; the code and date fields never reach this query.
		if (getAll) return queryGetAll;

		XdsQArgsDocument queryFindDocuments = null;
		XdsQArgsDocument query;
		if (this.isFindDocument) query = new XdsQArgsDocument();
		else query = new XdsQArgsDocumentReturnAll();
		query.setIncludeHistory(false);
		// Object-reference results are requested exactly when paging is configured.
		query.setIsObjectRef(this.isPaging);
		if (this.checkBoxDeprecated.getValue()) query.setIsSourcePatientIDQuery(this.isSearchDeprecatedSourcePatientId);
		
		// Each code field adds a one-element classification list. A code whose value is null
		// yields no classification and is skipped.
		Code classCode = this.listBoxClassCode.getSingleValue();
		if (classCode != null)
		{
			IHEClassificationClientDto iheClassification = this.getIHEClassification(classCode);
			if (iheClassification != null)
			{
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				query.setClassCodes(codeList);
				queryGetAll = null;
			}
		}
		Code typeCode = this.listBoxTypeCode.getSingleValue();
		if (typeCode != null)
		{
			IHEClassificationClientDto iheClassification = this.getIHEClassification(typeCode);
			if (iheClassification != null)
			{
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				query.setTypeCodes(codeList);
				queryGetAll = null;
			}
		}
		Code healthcareFacilityCode = this.listBoxHealthcareFacility.getSingleValue();
		if (healthcareFacilityCode != null)
		{
			IHEClassificationClientDto iheClassification = this.getIHEClassification(healthcareFacilityCode);
			if (iheClassification != null)
			{
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				query.setHealthcareFacilityTypeCodes(codeList);
				queryGetAll = null;
			}
		}
		
		// The range is a number of days before now, truncated to local midnight: "7" subtracts 7 *
		// 86400 = 604,800 seconds, then multiplies by 1000 to give 604,800,000 ms, and the result
		// is set to 00:00:00 with the end at now. The largest option, 365, gives 31,536,000
		// seconds, which still fits in an int before the long multiplication.
		String dateRange = this.listBoxDateRange.getSingleValue();
		if (dateRange != null && dateRange.length() != 0)
		{
			long millis = new Date().getTime();
			millis -= new Long(new Integer(dateRange) * 24 * 60 * 60) * 1000;
			Date distanceDate = new Date(millis);
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			query.setCreationDateFrom(distanceDate);
			query.setCreationDateTo(new Date());
			queryGetAll = null;
		}
		
		// An explicit from date overwrites the range start set above. The start becomes 00:00:00
		// and the end 23:59:59 of the to date, or now when no to date is set. Hours, minutes and
		// seconds are set on the Date objects the pickers return.
		Date dateFrom = this.datePickerFrom.getDate();
		Date dateTo = this.datePickerTo.getDate();
		if (dateFrom != null)
		{
			dateFrom.setHours(0);
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			query.setCreationDateFrom(dateFrom);
			if (dateTo != null)
			{
				dateTo.setHours(23);
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			}
			else dateTo = new Date();
			query.setCreationDateTo(dateTo);
			queryGetAll = null;
		}
		
		query.setDocumentStatus(documentStatus.toArray(new String[0]));
		// With isFindDocument set, the document query is used even when no filter was applied.
		if (this.isFindDocument) return query;
		if (queryGetAll == null) return query; 
		return queryGetAll; 
	}
	
	/**
	 * Maps each known identifier to one query-argument class and returns null for any other value.
	 * Every query except the medication list gets the institution from the login organisation's
	 * OID. The date range and date pickers are then applied exactly as in getXdsQuery, without
	 * status.
	 */
	private CmpdQArgs getPharm1Query(String pharm1Identfier)
	{
		CmpdQArgs pharm1Query = null;
		CmpdQArgs query;
		if (pharm1Identfier.equals("urn:uuid:c85f5ade-81c1-44b6-8f7c-48b9cd6b9489")) query = new CmpdQArgsFindMedicationTreatmentPlans(); 
		else if (pharm1Identfier.equals("urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92")) query = new CmpdQArgsFindPrescriptions();
		else if (pharm1Identfier.equals("urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758")) query = new CmpdQArgsFindDispenses();
		else if (pharm1Identfier.equals("urn:uuid:fdbe8fb8-7b5c-4470-9383-8abc7135f462")) query = new CmpdQArgsFindMedicationAdministrations();
		else if (pharm1Identfier.equals("urn:uuid:c1a43b20-0254-102e-8469-a6af440562e8")) query = new CmpdQArgsFindPrescriptionsForValidation();
		else if (pharm1Identfier.equals("urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8")) query = new CmpdQArgsFindPrescriptionsForDispense();
		else if (pharm1Identfier.equals("urn:uuid:80ebbd83-53c1-4453-9860-349585962af6")) query = new CmpdQArgsFindMedicationList(); 
		else return null;
		
		if (!pharm1Identfier.equals("urn:uuid:80ebbd83-53c1-4453-9860-349585962af6"))
		{
			SpiritUserClientDto user = this.presenter.getModule().getModuleManager().getUser();
			if (user != null && user.getLoginOrganisation() != null)
			{
				String oid = user.getLoginOrganisation().getOid(); 
				if (oid != null)
				{
					// Ensures exactly one "urn:oid:" prefix: "1.2.3" and "urn:oid:1.2.3" both
					// become "urn:oid:1.2.3".
					oid = "urn:oid:" + oid.replaceAll("urn:oid:", "");
					query.setInstitution(oid);
				}
			}
		}
		query.setIncludeHistory(false);
		
		String dateRange = this.listBoxDateRange.getSingleValue();
		if (dateRange != null && dateRange.length() != 0)
		{
			long millis = new Date().getTime();
			millis -= new Long(new Integer(dateRange) * 24 * 60 * 60) * 1000;
			Date distanceDate = new Date(millis);
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			query.setCreationDateFrom(distanceDate);
			query.setCreationDateTo(new Date());
		}
		Date dateFrom = this.datePickerFrom.getDate();
		Date dateTo = this.datePickerTo.getDate();
		if (dateFrom != null)
		{
			dateFrom.setHours(0);
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			query.setCreationDateFrom(dateFrom);
			if (dateTo != null)
			{
				dateTo.setHours(23);
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			}
			else dateTo = new Date();
			query.setCreationDateTo(dateTo);
		}
		return query;
	}

	/**
	 * Converts a selected code into a classification with code, display value and a one-element
	 * scheme array; returns null for a null code or a null code value, so that filter is left out.
	 */
	private IHEClassificationClientDto getIHEClassification(Code code)
	{
		if (code == null || code.getCode() == null) return null;
		IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
		iheClassification.setNodeRepresentation(code.getCode());
		iheClassification.setValue(code.getValue());
		iheClassification.setSchema(new String[] { code.getCodingScheme() });
		return iheClassification;
	}
	
	/**
	 * Both are created on the first error by createErrorInfoButton and then kept; reset() hides
	 * the button and empties the menu.
	 */
	SpiritMaterialIconButton documentErrorInfoButton = null;
	SpiritMaterialPopupMenu errorInfoContextMenu  = null;

	/**
	 * Each call adds another SearchError2 entry, so errors from several destinations collect in
	 * one menu until the next reset.
	 */
	@Override
	public void setSearchError(ThrowableWrapper throwable)
	{
		this.createErrorInfoButton();
		this.documentErrorInfoButton.setVisibility(Style.Visibility.VISIBLE);
		this.errorInfoContextMenu.add(new SearchError2(throwable));
	}
	
	private void setPartialError(XdsQPartialError partialError)
	{
		this.createErrorInfoButton();
		this.documentErrorInfoButton.setVisibility(Style.Visibility.VISIBLE);
		this.errorInfoContextMenu.add(new SearchError2(partialError));
	}
	
	/**
	 * Built once. The red border is appended to the button's existing inline style, the button
	 * joins filterPanel and so moves into each new pager with it, and the popup is a child of the
	 * button, opened at the click point.
	 */
	private void createErrorInfoButton()
	{
		if (this.documentErrorInfoButton == null)
		{
			this.errorInfoContextMenu = new SpiritMaterialPopupMenu();
			this.errorInfoContextMenu.addStyleName(this.resources.gss().errorInfoContextMenu());
			this.documentErrorInfoButton = new SpiritMaterialIconButton(IconType.INFO, SpiritMaterialIconButton.IconButtonType.FILLED);

			this.documentErrorInfoButton.getElement().setAttribute("style", documentErrorInfoButton.getElement().getAttribute("style") + "; position: relative; border-style: solid; border-width: 2px; border-color: red;");

			this.documentErrorInfoButton.setMarginRight(3);
			this.documentErrorInfoButton.addClickHandler
			(
					new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							DocumentSearchFilteredViewImpl.this.errorInfoContextMenu.setPopupPosition(event.getX(), event.getY());
							// open the popupmenu
							DocumentSearchFilteredViewImpl.this.errorInfoContextMenu.open();
						}
					}
			);
			this.filterPanel.add(this.documentErrorInfoButton);
			this.documentErrorInfoButton.add(this.errorInfoContextMenu);
		}
	}
	
	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows)
	{
		
	}
	
	/**
	 * The short form passes no destination, no multi-destination flag and no paging.
	 */
	@Override
	public void setSearchResult
	(
		List<XdsQPartialError> partialErrors,
		List<FolderTableRow> folderTableRows, 
		List<DocumentTableRow> documentTableRows,
		DocumentSearchResultContainer searchResultContainer
	)
	{
		this.setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false);
	}
	
	/**
	 * Replaces the shown result with a new table. It collapses the parameters if configured,
	 * removes old tables and lists partial errors. When a container is given, rows are read from
	 * it rather than from the parameters, and configured virtual folders are appended. It then
	 * lays out the pager, restores the page or opens the deep-linked document, and switches the
	 * empty state.
	 */
	@Override
	public synchronized void setSearchResult
	(
		List<XdsQPartialError> partialErrors,
		List<FolderTableRow> folderTableRows, 
		List<DocumentTableRow> documentTableRows,
		DocumentSearchResultContainer searchResultContainer,
		DocumentSearchDestination xdsDestination, 
		boolean isMultiDestinationQuery,
		boolean isPagedSearch
	)
	{
		if (this.isSearchActive && this.isSearchClosed) this.searchCollabsibleItem.collapse();
		this.removeTable();
		
		if (partialErrors != null && partialErrors.size() != 0)
		{
			for (XdsQPartialError partialError : partialErrors)
			{
				this.setPartialError(partialError);
			}
		}
		
		// Routes row actions from the table: normal view, DICOM view and consent view.
		DocumentViewEventHandler viewHandler = new DocumentViewEventHandler()
		{
			@Override
			public void onDocumentView(DocumentViewEvent event)
			{
				try
				{
					DocumentSearchFilteredViewImpl.this.view(event.getDocumentTableRow());
					if (event.isOpenInNewTab())
					{
						// aufklappen wenn neuer Tab
						DocumentSearchFilteredViewImpl.this.viewPanel.fullscreen();
					}
				}
				catch (Exception e)
				{
					GWT.log("", e);
				}
			}

			@Override
			public void onDicomView(DocumentViewEvent event)
			{
				// These debug lines record the four inputs that decide between the external and
				// the integrated DICOM viewer.
				DocumentSearchFilteredViewImpl.this.logger.debug("DocumentSearchFilteredViewImpl.onDicomView hasExternalDicomViewer " + DocumentSearchFilteredViewImpl.this.hasExternalDicomViewer());
				DocumentSearchFilteredViewImpl.this.logger.debug("DocumentSearchFilteredViewImpl.onDicomView isIntegratedDicomView " + DocumentSearchFilteredViewImpl.this.isIntegratedDicomView);
				DocumentSearchFilteredViewImpl.this.logger.debug("DocumentSearchFilteredViewImpl.onDicomView isConsultation " + DocumentSearchFilteredViewImpl.this.isConsultation);
				DocumentSearchFilteredViewImpl.this.logger.debug("DocumentSearchFilteredViewImpl.onDicomView isOpenInNewTab " + event.isOpenInNewTab());
				
				// The external viewer is used only when integrated DICOM view is off, no
				// consultation is active and the viewer module is available; every other case
				// falls back to the integrated viewer.
				if (!DocumentSearchFilteredViewImpl.this.isIntegratedDicomView && !DocumentSearchFilteredViewImpl.this.isConsultation)
				{
					if (DocumentSearchFilteredViewImpl.this.hasExternalDicomViewer())
					{
						DocumentSearchFilteredViewImpl.this.activateExternalDicomViewer(event);
					}
					else onDocumentView(event);
				}
				else onDocumentView(event);
			}

			@Override
			public void onConsentView(DocumentViewEvent event)
			{
				try
				{
					DocumentSearchFilteredViewImpl.this.viewConsent(event.getDocumentTableRow());
				}
				catch (Exception e)
				{
					GWT.log("", e);
				}
			}
		};
		
		// The handler is set on the container so the rows built from it use it.
		if (searchResultContainer != null)
		{
			searchResultContainer.setDocumentViewEventHandler(viewHandler);
			folderTableRows = searchResultContainer.getFolderTableRows(null);
			documentTableRows = searchResultContainer.getDocumentTableRows(null);

			try
			{
				if (this.getModuleClientConfig() != null)
				{
					DocumentSearchResultGroup resultGroup = this.getModuleClientConfig().getDocumentSearchResultGroup();
					if (resultGroup != null)
					{
						List<VirtualFolderTableRow> virtuellFolders = new DocumentSearchGroupBuilder((DocumentSearchModuleBase) this.presenter.getModule()).build(resultGroup, documentTableRows);
						if (virtuellFolders != null) folderTableRows.addAll(virtuellFolders);
					}
				}
			}
			catch (Exception e)
			{
				GWT.log(e.getMessage(), e);
				e.printStackTrace();
			}
			
		}
		// Always a fresh table; the old one was removed by removeTable above.
		this.documentTable = new DocumentTable(this.tableConfiguration, this.sortingConfiguration, true);
		if (searchResultContainer != null) this.documentTable.setSearchResult(folderTableRows, documentTableRows, searchResultContainer.getDateGroups());
		else this.documentTable.setSearchResult(folderTableRows, documentTableRows, null);
		this.rootPanel.add(this.documentTable);
		try
		{
			// A running consultation stays attached after a new result arrives; failures here are
			// ignored.
			if (this.isConsultation) this.attachConsultation();
		}
		catch (Exception e)
		{
		}
		// The resize value depends on the case: 50 with a deep link, 200 with the parameter panel
		// shown, and 150 otherwise. attachDisplay and removeDisplay use their own values for the
		// same cases.
		if (this.deepLinkParameters != null) this.documentTable.resize(50);
		else if (this.isSearchActive) this.documentTable.resize(200);
		else this.documentTable.resize(150);
		if (this.languageEvent != null) this.documentTable.onLanguageChange(this.languageEvent);
		SpiritMaterialDataPager pager = this.documentTable.getPager();
		// The page number panel is removed and the pager's sorting, limit and action panels get
		// grid classes; attachDisplay and removeDisplay later switch between these classes and
		// narrower ones.
		pager.removeNumPagePanel();
	    pager.setSortingPanelGrid(null, "s8 m6 l4");
	    pager.setLimitOptionsPanelGrid(null, "s12 m3 l3");
	    pager.setActionPanelGrid(null, "s12 m12 l3");
	    // Inserting filterPanel here moves it out of the previous table's pager, because a GWT
	    // widget has only one parent.
	    pager.insert(this.filterPanel, 0);
		if (searchResultContainer != null)
		{
			try
			{
				if (this.resultFilterWindow != null) this.resultFilterWindow.setSearchResult(searchResultContainer);
				if (this.appcFilterWindow != null)
				{
					// The APPC button is shown only when the window reports something to filter in
					// this result.
					this.appcFilterButton.setVisible(this.appcFilterWindow.setSearchResult(searchResultContainer));
				}
			}
			catch (Exception e)
			{
				GWT.log("resultFilterWindow.setSearchResult", e);
				e.printStackTrace();
			}
			if (this.selectedPage != -1)
			{
				this.documentTable.getPager().gotoPage(this.selectedPage);
				this.selectedPage = -1;
			}
			try
			{
				// Applies only without a deep link "mode" and with a "documentUniqueId". The id is
				// looked up among top-level documents first, then inside each folder by the
				// folder's unique id. The first match is loaded and the method returns, which
				// skips the empty-result handling below.
				if (this.deepLinkParameters != null && (this.deepLinkParameters.get("mode") == null || this.deepLinkParameters.get("mode").isEmpty()) && this.deepLinkParameters.get("documentUniqueId") != null && !this.deepLinkParameters.get("documentUniqueId").isEmpty())
				{
					String documentUniqueId = this.deepLinkParameters.get("documentUniqueId").get(0);
					DocumentTableRow selectedRow = this.documentTable.setDocumentSelected(documentUniqueId);
					if (selectedRow != null)
					{
						selectedRow.onDocumentLoad(false);
						return;
					}
					if (folderTableRows != null)
					{
						for (FolderTableRow folder : folderTableRows)
						{
							selectedRow = this.documentTable.setFolderDocumentSelected(((FolderClientDto) folder.getDto()).getUniqueId(), documentUniqueId);
							if (selectedRow != null)
							{
								selectedRow.onDocumentLoad(false);
								return;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				GWT.log("", e);
			}
		}
		// With any folder or document row, the result buttons are shown. Otherwise the no-results
		// text is set and the label is added above the table, and the filter, get-all and export
		// buttons are hidden.
		if ((folderTableRows != null && folderTableRows.size() != 0) || (documentTableRows != null && documentTableRows.size() != 0))
		{
			this.noResultsLabel.removeFromParent();
			this.documentFilterButton.setVisible(true);
			this.getAllButton.setVisible(true);
			this.exportButton.setVisible(true);
		}
		else
		{
			if (this.languageEvent != null)
			{
				this.noResultsLabel.setText(this.languageEvent.getLanguageProperties().getString(this.noResultsLabelLanguageKey));
			}
			this.rootPanel.add(this.noResultsLabel);
			this.rootPanel.add(this.documentTable);
			this.documentFilterButton.setVisible(false);
			this.getAllButton.setVisible(false);
			this.exportButton.setVisible(false);
		}
	}
	
	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery)
	{
		
	}
	
	/**
	 * Also used to end export selection after a failed export; the size limit passed is -1 unless
	 * the configuration set another value.
	 */
	@Override
	public void activateDocumentSelection(boolean activate)
	{
		this.isExportActivated = activate;
		this.documentTable.activateSelection(activate, this.documentSizeLimit);
	}
	
	/**
	 * Ends any consultation state, hides the old display and applies the split layout if the
	 * viewer was hidden. The export key is removed from the deep link before viewing, because only
	 * consultations use it. Small screens and the fullscreen setting both open the viewer
	 * fullscreen.
	 */
	private void view(DocumentTableRow row) throws Exception
	{
		this.isConsultation = false;
		this.removeDisplay();
		if (!this.viewPanel.isVisible()) this.attachDisplay();
		this.viewPanel.setVisible(true);
		if (this.deepLinkParameters != null) this.deepLinkParameters.remove("iconFileshareExport");
		this.viewPanel.view(this.presenter.getPatient(), row, this.deepLinkParameters);
		if (DocumentSearchFilteredViewImpl.screenWidth() <= fullScreenWidth) this.viewPanel.fullscreen();
		else if (this.isViewerFullscreen) this.viewPanel.fullscreen();
	}
	
	/**
	 * Same flow as view() for the consent panel; the consultation flag is left unchanged.
	 */
	private void viewConsent(DocumentTableRow row) throws Exception
	{
		this.removeDisplay();
		if (!this.consentPanel.isVisible()) this.attachDisplay();
		this.consentPanel.setVisible(true);
		this.consentPanel.view(row);
		if (DocumentSearchFilteredViewImpl.screenWidth() <= fullScreenWidth) this.consentPanel.fullscreen();
		else if (this.isViewerFullscreen) this.consentPanel.fullscreen();
	}
	
	/**
	 * Shows the document in the viewer with an empty "iconFileshareExport" entry added to the deep
	 * link. A viewer failure is logged and the consultation panel still opens beside it, reset
	 * before showing the new document.
	 */
	private void viewConsultation(DocumentClientDto document) throws Exception
	{
		this.isConsultation = true;
		
		try
		{
			this.removeDisplay();
			if (!this.viewPanel.isVisible()) this.attachDisplay();
			this.viewPanel.setVisible(true);
			if (this.deepLinkParameters != null) this.deepLinkParameters.put("iconFileshareExport", new ArrayList<String>());
			this.viewPanel.view(this.presenter.getPatient(), document, this.deepLinkParameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.logger.error("", e);
		}
		this.attachConsultation();
		this.consultationPanel.reset();
		this.consultationPanel.setVisible(true);
		this.consultationPanel.view(this.presenter.getPatient(), document, this.deepLinkParameters);
	}
	
	/**
	 * Skipped on small screens, where the viewer opens fullscreen instead. A split size of 0 or 6
	 * gives an even 6/6 split. Any other value gives the table that many large columns and the
	 * viewer the rest: split 8 gives l8 and l4. Below 8 the pager and action panel switch to
	 * narrower grids.
	 */
	private void attachDisplay() throws Exception
	{
		if (DocumentSearchFilteredViewImpl.screenWidth() <= fullScreenWidth)
		{
			return;
		}
		
		if (this.documentTable != null)
		{
			if (this.deepLinkParameters != null) this.documentTable.resize(90);
			else if (this.isSearchActive) this.documentTable.resize(200);
			else this.documentTable.resize(150);
		}
		
		// Both orders of each class list are removed because the element may carry either before
		// the new grid is set.
		this.rootPanel.removeStyleName("col s12 m12 l12");
		this.rootPanel.removeStyleName("s12 m12 l12 col");
		int splitSize = this.getModuleClientConfig().getDocumentSearchResultTable().getSplitSize();
		if (splitSize == 0 || splitSize == 6)
		{
			this.rootPanel.setGrid("s12 m6 l6");
			this.viewPanel.setGrid("s12 m6 l6");
		}
		else
		{
			this.rootPanel.setGrid("s12 m6 l" + splitSize);
			this.viewPanel.setGrid("s12 m6 l" + (12 - splitSize));
		}
		if (splitSize < 8 && this.documentTable != null)
		{
			SpiritMaterialDataPager pager = this.documentTable.getPager();

			this.filterPanel.removeStyleName("col s4 m3 l2");
			this.filterPanel.removeStyleName("s4 m3 l2 col");
			
		    this.filterPanel.setGrid("s4 m12 l3");
		    pager.setSortingPanelGrid("s8 m6 l4", "s8 m12 l9");
		    pager.setLimitOptionsPanelGrid("s12 m3 l3", "s6 m12 l5");
		    pager.setActionPanelGrid("s12 m12 l3", "s6 m12 l7");
		}
		
		this.listBoxClassCode.removeStyleName("col s6 m4 l2");
		this.listBoxClassCode.removeStyleName("s6 m4 l2 col");
		this.listBoxTypeCode.removeStyleName("col s6 m4 l2");
		this.listBoxTypeCode.removeStyleName("s6 m4 l2 col");
		this.listBoxHealthcareFacility.removeStyleName("col s6 m4 l2");
		this.listBoxHealthcareFacility.removeStyleName("s6 m4 l2 col");
		this.listBoxDateRange.removeStyleName("col s6 m4 l2");
		this.listBoxDateRange.removeStyleName("s6 m4 l2 col");
		this.datePickerFrom.removeStyleName("col s6 m4 l2");
		this.datePickerFrom.removeStyleName("s6 m4 l2 col");
		this.datePickerTo.removeStyleName("col s6 m4 l2");
		this.datePickerTo.removeStyleName("s6 m4 l2 col");
		
		this.listBoxClassCode.setGrid("s12 m6 l4");
		this.listBoxTypeCode.setGrid("s12 m6 l4");
		this.listBoxHealthcareFacility.setGrid("s12 m6 l4");
		this.listBoxDateRange.setGrid("s12 m6 l4");
		this.datePickerFrom.setGrid("s12 m6 l4");
		this.datePickerTo.setGrid("s12 m6 l4");
		
		this.xdsDestinationColumn.removeStyleName("col s12 m12 l6");
		this.xdsDestinationColumn.removeStyleName("s12 m12 l6 col");
		this.buttonSearchColumn.removeStyleName("col s12 m4 l2");
		this.buttonSearchColumn.removeStyleName("s12 m4 l2 col");
		this.buttonClearColumn.removeStyleName("col s12 m4 l2");
		this.buttonClearColumn.removeStyleName("s12 m4 l2 col");
		
		this.xdsDestinationColumn.setGrid("s12 m12 l12");
		this.buttonSearchColumn.setGrid("s12 m12 l4");
		this.buttonClearColumn.setGrid("s12 m12 l4");
	}
	
	/**
	 * Reverses attachDisplay. Both viewers are reset, and the method stops if no side panel is
	 * visible or the screen is small. Otherwise grids return to full width. A visible consultation
	 * panel takes the full width instead of the parameter panel reappearing. The split size
	 * defaults to 6 when the configuration read fails.
	 */
	private void removeDisplay()
	{
		this.viewPanel.reset();
		this.consentPanel.reset();
		if (!this.consultationPanel.isVisible() && !this.viewPanel.isVisible() && !this.consentPanel.isVisible()) return;
		this.viewPanel.setVisible(false);
		this.consentPanel.setVisible(false);
		if (DocumentSearchFilteredViewImpl.screenWidth() <= fullScreenWidth) return;
		if (this.documentTable != null)
		{
			if (this.deepLinkParameters != null) this.documentTable.resize(50);
			else if (this.isSearchActive) this.documentTable.resize(200);
			else this.documentTable.resize(150);
		}
		int splitSize = 6;
		try
		{
			splitSize = this.getModuleClientConfig().getDocumentSearchResultTable().getSplitSize();
		}
		catch (CodeSystemException e)
		{
			e.printStackTrace();
		}
		if (splitSize == 0 || splitSize == 6)
		{
			this.rootPanel.removeStyleName("col s12 m6 l6");
			this.rootPanel.removeStyleName("s12 m6 l6 col");
		}
		else
		{
			this.rootPanel.removeStyleName("col s12 m6 l" + splitSize);
			this.rootPanel.removeStyleName("s12 m6 l" + splitSize + " col");
		}
		if (this.consultationPanel.isVisible())
		{
			if (splitSize == 0 || splitSize == 6)
			{
				this.consultationPanel.removeStyleName("col s12 m6 l6");
				this.consultationPanel.removeStyleName("s12 m6 l6 col");
			}
			else
			{
				this.consultationPanel.removeStyleName("col s12 m6 l" + splitSize);
				this.consultationPanel.removeStyleName("s12 m6 l" + splitSize + " col");
			}
			
			this.consultationPanel.setGrid("s12 m12 l12");
		}
		else this.searchCollabsible.setVisible(this.isSearchActive);
		this.rootPanel.setGrid("s12 m12 l12");
		
		if (splitSize < 8 && this.documentTable != null)
		{
			SpiritMaterialDataPager pager = this.documentTable.getPager();

			this.filterPanel.removeStyleName("col s4 m12 l3");
			this.filterPanel.removeStyleName("s4 m12 l3 col");
			
		    this.filterPanel.setGrid("s4 m3 l2");
		    pager.setSortingPanelGrid("s8 m12 l9", "s8 m6 l4");
		    pager.setLimitOptionsPanelGrid("s6 m12 l5", "s12 m3 l3");
		    pager.setActionPanelGrid("s6 m12 l7", "s12 m12 l3");
		}
		
		this.listBoxClassCode.removeStyleName("col s12 m6 l4");
		this.listBoxClassCode.removeStyleName("s12 m6 l4 col");
		this.listBoxTypeCode.removeStyleName("col s12 m6 l4");
		this.listBoxTypeCode.removeStyleName("s12 m6 l4 col");
		this.listBoxHealthcareFacility.removeStyleName("col s12 m6 l4");
		this.listBoxHealthcareFacility.removeStyleName("s12 m6 l4 col");
		this.listBoxDateRange.removeStyleName("col s12 m6 l4");
		this.listBoxDateRange.removeStyleName("s12 m6 l4 col");
		this.datePickerFrom.removeStyleName("col s12 m6 l4");
		this.datePickerFrom.removeStyleName("s12 m6 l4 col");
		this.datePickerTo.removeStyleName("col s12 m6 l4");
		this.datePickerTo.removeStyleName("s12 m6 l4 col");
		
		this.listBoxClassCode.setGrid("s6 m4 l2");
		this.listBoxTypeCode.setGrid("s6 m4 l2");
		this.listBoxHealthcareFacility.setGrid("s6 m4 l2");
		this.listBoxDateRange.setGrid("s6 m4 l2");
		this.datePickerFrom.setGrid("s6 m4 l2");
		this.datePickerTo.setGrid("s6 m4 l2");
		
		this.xdsDestinationColumn.removeStyleName("col s12 m12 l12");
		this.xdsDestinationColumn.removeStyleName("s12 m12 l12 col");
		this.buttonSearchColumn.removeStyleName("col s12 m12 l4");
		this.buttonSearchColumn.removeStyleName("s12 m12 l4 col");
		this.buttonClearColumn.removeStyleName("col s12 m12 l4");
		this.buttonClearColumn.removeStyleName("s12 m12 l4 col");
		
		this.xdsDestinationColumn.setGrid("s12 m12 l6");
		this.buttonSearchColumn.setGrid("s12 m4 l2");
		this.buttonClearColumn.setGrid("s12 m4 l2");
	}

	/**
	 * The consultation replaces the parameter panel and table and takes the table's share of the
	 * split: split 0 or 6 gives l6 and split 8 gives l8. Nothing changes on small screens.
	 */
	private void attachConsultation() throws Exception
	{
		if (DocumentSearchFilteredViewImpl.screenWidth() <= fullScreenWidth)
		{
			return;
		}
		
		this.consultationPanel.setVisible(true);
		this.searchCollabsible.setVisible(false);
		if (this.documentTable != null) this.documentTable.setVisible(false);
		this.consultationPanel.removeStyleName("col s12 m12 l12");
		this.consultationPanel.removeStyleName("s12 m12 l12 col");
		int splitSize = this.getModuleClientConfig().getDocumentSearchResultTable().getSplitSize();
		if (splitSize == 0 || splitSize == 6)
		{
			this.consultationPanel.setGrid("s12 m6 l6");
		}
		else
		{
			this.consultationPanel.setGrid("s12 m6 l" + splitSize);
		}
	}

	/**
	 * Always drops the export key. Only a visible consultation is hidden, and the parameter panel
	 * and table return only when a table exists.
	 */
	private void removeConsultation()
	{
		if (this.deepLinkParameters != null) this.deepLinkParameters.remove("iconFileshareExport");
		if (!this.consultationPanel.isVisible()) return;
		this.consultationPanel.setVisible(false);
		if (this.documentTable != null)
		{
			this.searchCollabsible.setVisible(this.isSearchActive);
			this.documentTable.setVisible(true);
		}
	}
	
	/**
	 * Stores the event for the validators and for later labels, then relabels every widget and
	 * passes the event on to tables and filter windows.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();
		this.consultationPanel.onLanguageChange(languageEvent);
		this.viewPanel.onLanguageChange(languageEvent);
		this.consentPanel.onLanguageChange(languageEvent);
		this.searchCollabsibleHeader.setText(language.getString("general.search.parameter")); 
		this.listBoxClassCode.setLabel(language.getString("document.classcode"));
		this.listBoxClassCode.changeLanguage(languageEvent.getLanguageCode());
		this.listBoxTypeCode.setLabel(language.getString("document.source.typecode"));
		this.listBoxTypeCode.changeLanguage(languageEvent.getLanguageCode());
		this.listBoxHealthcareFacility.setLabel(language.getString("document.healthcare.facility"));
		this.listBoxHealthcareFacility.changeLanguage(languageEvent.getLanguageCode());
		this.listBoxDateRange.setLabel(language.getString("general.daterange"));
		// The range list is rebuilt with the empty entry first, because clearSearchFilter and the
		// from-picker close handler select index 0 to mean "no range". The values are day counts
		// read in getXdsQuery. Clearing drops the selection, so the configured default range is
		// applied again.
		this.listBoxDateRange.clear();
		this.listBoxDateRange.addItem("", "");
		this.listBoxDateRange.addItem(language.getString("last.3.days"), "3");
		this.listBoxDateRange.addItem(language.getString("last.7.days"), "7");
		this.listBoxDateRange.addItem(language.getString("last.28.days"), "28");
		this.listBoxDateRange.addItem(language.getString("last.91.days"), "91");
		this.listBoxDateRange.addItem(language.getString("last.183.days"), "183");
		this.listBoxDateRange.addItem(language.getString("last.365.days"), "365");
		try
		{
			if (this.getModuleClientConfig().getSearchDefaultDateRange() != null)
			{
				this.listBoxDateRange.setSingleValue(this.getModuleClientConfig().getSearchDefaultDateRange());
			}
		}
		catch (CodeSystemException e)
		{
			e.printStackTrace();
		}
		this.datePickerFrom.setLabel(language.getString("general.daterange.from"));
		this.datePickerFrom.setPlaceholder(language.getString("general.date.format"));
		this.datePickerFrom.setDateFormatDisplay(language.getString("general.date.format"));
		this.datePickerFrom.onLanguageChange(languageEvent);
		this.datePickerTo.setLabel(language.getString("general.daterange.to"));
		this.datePickerTo.setPlaceholder(language.getString("general.date.format"));
		this.datePickerTo.setDateFormatDisplay(language.getString("general.date.format"));
		this.datePickerTo.onLanguageChange(languageEvent);
		this.checkBoxApproved.setText(language.getString("document.status.approved"));
		this.checkBoxDeprecated.setText(language.getString("document.status.deprecated"));
		this.buttonClearFilter.setText(language.getString("general.clear.filter"));
		this.buttonSearch.setText(language.getString("general.search"));
		this.noResultsLabel.setText(language.getString(this.noResultsLabelLanguageKey));
		int widgets = this.rootPanel.getWidgetCount();
		for (int i = 0; i < widgets; i++)
		{
			Widget w = this.rootPanel.getWidget(i);
			// Only tables attached to rootPanel at this moment are relabelled; tables made later
			// get the event in setSearchResult.
			if (w instanceof CollapsibleDocumentTable) ((CollapsibleDocumentTable)w).onLanguageChange(languageEvent);
			if (w instanceof DocumentTable) ((DocumentTable)w).onLanguageChange(languageEvent);
		}
		
		this.documentFilterButton.setText(language.getString("general.filter"));
		this.appcFilterButton.setTooltip(language.getString("document.search.appc.filter.window.title"));

		this.refreshButton.setText(language.getString("general.refresh"));
		this.refreshButton.setTooltip(language.getString("general.refresh"));
		this.getAllButton.setText(language.getString("document.history"));
		this.getAllButton.setTooltip(language.getString("document.history"));
		this.exportButton.setText(language.getString("xdm.export"));
		this.exportButton.setTooltip(language.getString("xdm.export"));
		this.patientSearchButton.setTooltip(language.getString("Erweiterte Patientensuche"));


		if (this.resultFilterWindow != null) this.resultFilterWindow.onLanguageChange(languageEvent);
		if (this.appcFilterWindow != null) this.appcFilterWindow.onLanguageChange(languageEvent);
	}
	
	@Override
	public void searchMultiple() 
	{
		
	}
	
	@Override
	public void onViewerMaximize()
	{
		
	}
	
	@Override
	public void onViewerMinimize()
	{
		
	}
	
	/**
	 * Closing the viewer or consent panel restores the full-width layout.
	 */
	@Override
	public void onViewerClose()
	{
		this.removeDisplay();
	}
	
	@Override
	public void onConsultationMaximize()
	{
		
	}

	@Override
	public void onConsultationMinimize()
	{
		
	}
	
	/**
	 * A consultation stays open only when the deep link's first "mode" value is
	 * "teleconsultation"; without a deep link or mode it is removed.
	 */
	@Override
	public void onConsultationClose()
	{
		if (this.deepLinkParameters == null)
		{
			this.removeConsultation();
		}
		else
		{
			if (this.deepLinkParameters.get("mode") == null || this.deepLinkParameters.get("mode").isEmpty()) this.removeConsultation();
			else 
			{
				if (!this.deepLinkParameters.get("mode").get(0).equals("teleconsultation")) this.removeConsultation();
			}
		}
	}
	
	@Override
	public void onConsultationSubmit(EhrPatientClientDto possibleUpdatedPatient)
	{
		// The patient returned by the consultation is passed to the presenter.
		this.presenter.setPatient(possibleUpdatedPatient);
	}
	
	@Override
	public void setDocumentArtifactSearch(boolean isArtifactSearch)
	{
		this.isDocumentArtifactSearch = isArtifactSearch;
	}
	
	/**
	 * Needs a table built by setSearchResult; before the first result documentTable is null.
	 */
	@Override
	public void highlightDocument(String documentId)
	{
		this.documentTable.highlightDocument(documentId);
	}
	
	/**
	 * Reads the physical screen width from the host window, not the browser window size, so
	 * resizing the browser does not change the layout choice.
	 */
	public native static int screenWidth()/*-{
	  return $wnd.screen.width;
	}-*/;
	
	@Override
	public boolean hasExternalDicomViewer()
	{
		// True when the module manager can provide the document viewer module.
		return this.presenter.getModule().getModuleManager().isModuleAvailable(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());
	}
	
	/**
	 * When the viewer module cannot be obtained, an error window is shown with the user's login
	 * role appended if a user exists. Otherwise the presenter is created asynchronously, its view
	 * is added to the page root and removed again on close, and the document is passed with three
	 * function keys. Both a failure inside onCreated and onCreateFailed fall back to the
	 * integrated viewer.
	 */
	@Override
	public void activateExternalDicomViewer(final DocumentViewEvent event)
	{
		this.logger.debug("DocumentSearchFilteredViewImpl.activateExternalDicomViewer");
		final DocumentViewerModule moduleDocumentViewer = (DocumentViewerModule) this.presenter.getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());
		if(moduleDocumentViewer == null){
			String loginRole = "";
			if(this.presenter.getModule().getModuleManager().getUser() != null)
			{
				loginRole = " ("+this.presenter.getModule().getModuleManager().getUser().getLoginRole()+")";
			}
			this.logger.debug("DocumentViewerModule not created");
			final SpiritMaterialWindowErrorException ignoreAuthorizationWindow = new SpiritMaterialWindowErrorException("Fehler beim erzeugen der Ansicht", IconType.ERROR, "Dokumentenanzeige konnte nicht erzeugt werden. M\u00f6glicherweise fehlen die notwendigen Berechtigungen."+loginRole);
			ignoreAuthorizationWindow.open();
			return;
		}
		moduleDocumentViewer.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>()
		{
			@Override
			public void onLoadStart() {}
			
			@Override
			public void onLoadFinished() {}
			
			@Override
			public void onCreated(Presenter<?, ?> documentViewerPresenter)
			{
				DocumentSearchFilteredViewImpl.this.logger.debug("activateExternalDicomViewer.onCreated");
				try{
					final DocumentViewerPresenter presenterCasted = (DocumentViewerPresenter) documentViewerPresenter;
					
					//bind the presenter to Rootpanel. Only necessary for our use case
					RootPanel.get().add(presenterCasted.getView());
					DocumentSearchFilteredViewImpl.this.logger.debug("activateExternalDicomViewer.onCreated add to RootPanel");
					
					presenterCasted.addCloseListener(new Viewer3DCloseListener()
					{
						@Override
						public void onClose()
						{
						   // when 3DViewer is closed, we remove it from rootpanel of dms module
						   RootPanel.get().remove(presenterCasted.getView());
						}
					});
					List<String> functions = new ArrayList<>();
					functions.add("open.documentlist");
					functions.add("submit.screenshot");
					functions.add("close.viewer");
					presenterCasted.setDocument(event, functions);
					DocumentSearchFilteredViewImpl.this.logger.debug("activateExternalDicomViewer.onCreated setDocument " + event.getDocumentDto());
				}catch(Exception e){
					DocumentSearchFilteredViewImpl.this.logger.error("activateExternalDicomViewer.onCreated", e);
					try
					{
						DocumentSearchFilteredViewImpl.this.view(event.getDocumentTableRow());
					}
					catch (Exception ex)
					{
						DocumentSearchFilteredViewImpl.this.logger.error("", ex);
					}
				}
			}
			
			@Override
			public void onCreateFailed(Throwable reason)
			{
				DocumentSearchFilteredViewImpl.this.logger.error("activateExternalDicomViewer.onCreateFailed", reason);
				try
				{
					DocumentSearchFilteredViewImpl.this.view(event.getDocumentTableRow());
				}
				catch (Exception e)
				{
					DocumentSearchFilteredViewImpl.this.logger.error("", e);
				}
			}
		});
		
	}
	
	/**
	 * Replaces the selection with the destinations whose context matches ignoring case; a null or
	 * empty context keeps the current selection, and no match leaves nothing selected.
	 */
	@Override
	public void selectDestinationContext(String patientContext)
	{
		if (patientContext == null || patientContext.isEmpty()) return;
		
		List<DocumentSearchDestination> allDestinations = this.xdsDestinations.getValues();
		List<DocumentSearchDestination> selectedDestinations = new ArrayList<DocumentSearchDestination>();
		for (DocumentSearchDestination destination : allDestinations)
		{
			if (patientContext.equalsIgnoreCase(destination.getContext()))
			{
				selectedDestinations.add(destination);
			}
		}
		this.xdsDestinations.setValues(selectedDestinations);
	}
	
	/**
	 * Same as the single-context form; a destination is chosen when it matches any member of the
	 * set.
	 */
	@Override
	public void selectDestinationContext(Set<String> patientContext)
	{
		if (patientContext == null || patientContext.isEmpty()) return;
		
		List<DocumentSearchDestination> allDestinations = this.xdsDestinations.getValues();
		List<DocumentSearchDestination> selectedDestinations = new ArrayList<DocumentSearchDestination>();
		for (DocumentSearchDestination destination : allDestinations)
		{
			for (Iterator<String> it = patientContext.iterator();it.hasNext();)
			{
				if (it.next().equalsIgnoreCase(destination.getContext()))
				{
					selectedDestinations.add(destination);
				}
			}
		}
		this.xdsDestinations.setValues(selectedDestinations);
	}
	
	@Override 
	public void setDeepLink(Map<String, ArrayList<String>> deepLinkParameters)
	{
		this.deepLinkParameters = deepLinkParameters;
		// The patient search button is added to the action panel only when the first "target"
		// value is "documentView".
		if (this.deepLinkParameters != null && this.deepLinkParameters.get("target") != null && this.deepLinkParameters.get("target").get(0).equals("documentView")) this.filterPanel.add(this.patientSearchButton);

	}

	/**
	 * The template's root widget is built as an IsWidget owned by this view.
	 */
	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchFilteredViewImpl>
	{
		
	}
}
