/*
 * Builds a medication-list search form and a viewer that shows the first document the search
 * finds. search() turns the date-range combo box or the from/to pickers into a
 * CmpdQArgsFindMedicationList and passes it to the presenter. The presenter answers through
 * setSearchResult, which swaps the search collapsible for the view panel and loads the document's
 * loader URI into an iframe. The toolbar icons download, print, resubmit, maximize or close that
 * document, all working on the shared eMedDocument field. Printing and downloading use hidden
 * frames with fixed element ids that the static native helpers look up in the page.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.dom.client.ObjectElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationList;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsible;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchMedictionListModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.CollapsibleDocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.resources.DocumentSearchMedicationListViewResource;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Most DocumentSearchBaseView callbacks are empty here because this view shows a single document
 * rather than patient or folder tables.
 */
public class DocumentSearchMedicationListViewImpl
	extends ViewBase<DocumentSearchBasePresenter, DocumentSearchMedicationListViewResource>
	implements DocumentSearchBaseView {

	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchMedicationListViewImpl> { }

	private static DocumentListViewImplUiBinder uiBinder = GWT.create(DocumentListViewImplUiBinder.class);

	// Search
	@UiField
	DocumentSearchMedicationListViewResource resources = null; //NOSONAR
	@UiField
	MaterialPanel rootPanel = null; //NOSONAR
	@UiField
	SpiritMaterialCollapsible searchCollabsible = null; //NOSONAR
	@UiField
	SpiritMaterialCollapsibleItem searchParameterCollapsible = null; //NOSONAR
	@UiField
	MaterialLink searchParameter = null; //NOSONAR
	/**
	 * Provided by this class, so initializeInternal must create the combo box before
	 * createAndBindUi runs; otherwise the binder would find a null field.
	 */
	@UiField(provided = true)
	SpiritMaterialComboBox<String> listBoxDateRange = null; //NOSONAR
	@UiField
	SpiritMaterialDatePicker datePickerFrom = null; //NOSONAR
	@UiField
	SpiritMaterialDatePicker datePickerTo = null; //NOSONAR
	@UiField
	MaterialButton buttonClearFilter = null; //NOSONAR
	@UiField
	MaterialButton buttonSearch = null; //NOSONAR

	// View
	@UiField
	MaterialColumn viewPanel = null; //NOSONAR

	@UiField
	MaterialPanel viewContent = null; //NOSONAR

	@UiField
	MaterialIcon iconDownload = null; //NOSONAR

	@UiField
	MaterialIcon iconPrint = null; //NOSONAR

	@UiField
	MaterialIcon iconResubmit = null; //NOSONAR
	@UiField
	MaterialIcon iconMaximize = null; //NOSONAR
	@UiField
	MaterialIcon iconClose = null; //NOSONAR
	/**
	 * Main viewer frame; its URL is the loader URI of eMedDocument, or "about:blank" after close
	 * or reset.
	 */
	@UiField
	Frame iFrameMedication = null; //NOSONAR

	/**
	 * Document currently on show, set by setSearchResult from the first result row and read by
	 * download, print and resubmit.
	 */
	private DocumentClientDto eMedDocument = null; //NOSONAR

	private DocumentSearchDestinations documentSearchDestinations = null; //NOSONAR
	/**
	 * First configured resubmit destination; when it stays null the resubmit icon is removed, so
	 * reSubmit() can only be reached with it set.
	 */
	private DocumentSubmitDestination reSubmitXdsSource = null;
	private MaterialLabel noResultsLabel = null; //NOSONAR

	/**
	 * Render types from the module config; a value of "PDF" changes how the document is displayed
	 * or printed, and each value is sent as the renderType URL parameter.
	 */
	private String cdaDisplayType = null;
	private String cdaPrintType = null;

	/**
	 * Object element used for printing in Internet Explorer 11; kept so the previous one can be
	 * removed before a new one is appended.
	 */
	private ObjectElement IEObjectPrint =null;

	public DocumentSearchMedicationListViewImpl(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {

		super(GWT.<DocumentSearchMedicationListViewResource>create(DocumentSearchMedicationListViewResource.class), moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {

		resources = super.resources;
		resources.gss().ensureInjected();

		// Created here, before binding, because the field is declared provided = true.
		this.listBoxDateRange = new SpiritMaterialComboBox<>();

		this.noResultsLabel = new MaterialLabel();
		this.noResultsLabel.setTextAlign(TextAlign.CENTER);
		this.noResultsLabel.setMarginTop(50);
		this.noResultsLabel.setFontSize("20px");
		this.noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

		initWidget(uiBinder.createAndBindUi(this).asWidget());
		// After binding, only the search area stays in rootPanel; setSearchResult adds viewPanel
		// back and the close icon or reset() removes it again.
		this.viewPanel.removeFromParent();

		// Date Range
		this.datePickerFrom.addCloseHandler(new CloseHandler<MaterialDatePicker>() {

			@Override
			public void onClose(CloseEvent<MaterialDatePicker> event) {

				// The "to" picker is usable only while a "from" date exists; clearing "from" also
				// wipes and locks "to", so a query never has an end date without a start date.
				if (datePickerFrom.getDate() == null) {

					datePickerTo.reset();
					datePickerTo.setDate(null);
					datePickerTo.setEnabled(false);
				} else {

					datePickerTo.setEnabled(true);
				}
			}
		});
		this.datePickerTo.setEnabled(false);
		this.datePickerFrom.setYearsToDisplay(130);
		// The maximum is fixed at the moment the view initializes, not re-evaluated on later days.
		this.datePickerFrom.setDateMax(new Date());
		this.datePickerTo.setYearsToDisplay(130);
		this.datePickerTo.setDateMax(new Date());

		this.iFrameMedication.addLoadHandler(new LoadHandler() {

			@Override
			public void onLoad(LoadEvent event) {

				try {

					// This reads the hidden download frame, not this frame; a missing frame makes
					// the native read fail and it returns null, so nothing is shown.
					String frameContent = DocumentSearchMedicationListViewImpl.getDownloadFrameContent();

					if (frameContent != null && frameContent.toLowerCase().contains("error")) {

						// The frame text is matched against "error" case-insensitively and mapped
						// to a display message through the language properties.
						displayError(languageEvent.getLanguageProperties().getErrorMessageMapping(frameContent));
					}
				} catch (Exception e) {

					GWT.log("", e);
				}
			}
		});

		this.iconDownload.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				download(eMedDocument);
			}
		});

		this.iconPrint.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// Clearing removes any earlier hidden print frame, so the lookup of id
				// "contentFrame" finds only the new one; the icon stays disabled until printing
				// starts or fails.
				iconPrint.clear();
				iconPrint.setEnabled(false);

				try {
					// PDF output needs a separate hidden frame loaded with the print render type
					// and polled until ready; other types print the element with id contentFrame
					// right away.
					if (cdaPrintType!=null && cdaPrintType.equals("PDF")) {
					   	loadAndPrint(5000);
					}
					else
					{
						DocumentSearchMedicationListViewImpl.printFrame();
						iconPrint.setEnabled(true);
					}
				} catch (Exception e) {

                    GWT.log("", e);
                    // Re-enabling on any exception keeps the print icon from staying locked.
                    iconPrint.setEnabled(true);
                }
			}
		});

		this.iconResubmit.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				reSubmit();
			}
		});

		this.iconMaximize.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// The icon type stores the state: CHECK_BOX_OUTLINE_BLANK means normal size, so a
				// click switches all three widgets to the fullscreen styles and the icon to
				// FILTER_NONE, and the next click reverses it.
				if (iconMaximize.getIconType().equals(IconType.CHECK_BOX_OUTLINE_BLANK)) {

					iconMaximize.setIconType(IconType.FILTER_NONE);
					iconMaximize.setTooltip(DocumentSearchMedicationListViewImpl.this.languageEvent.getLanguageProperties().getString("document.view.minimize.tooltip"));

					viewPanel.removeStyleName(resources.gss().viewPanel());
					viewContent.removeStyleName(resources.gss().viewContent());
					iFrameMedication.removeStyleName(resources.gss().iFrameMedication());

					viewPanel.addStyleName(resources.gss().viewPanelFullscreen());
					viewContent.addStyleName(resources.gss().viewContentFullscreen());
					iFrameMedication.addStyleName(resources.gss().iFrameMedicationFullscreen());

				} else {

					iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
					iconMaximize.setTooltip(DocumentSearchMedicationListViewImpl.this.languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));

					viewPanel.removeStyleName(resources.gss().viewPanelFullscreen());
					viewContent.removeStyleName(resources.gss().viewContentFullscreen());
					iFrameMedication.removeStyleName(resources.gss().iFrameMedicationFullscreen());

					viewPanel.addStyleName(resources.gss().viewPanel());
					viewContent.addStyleName(resources.gss().viewContent());
					iFrameMedication.addStyleName(resources.gss().iFrameMedication());
				}
			}
		});

		this.iconClose.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// Closing empties the hidden download and print frames and re-enables the icons
				// that displayError may have disabled, so the next document starts with a working
				// toolbar.
				iconDownload.clear();
				iconPrint.clear();

				iconPrint.setEnabled(true); //NOSONAR
				iconDownload.setEnabled(true); //NOSONAR
				iconResubmit.setEnabled(true);
				iFrameMedication.setUrl("about:blank");

				viewPanel.removeFromParent();
				rootPanel.add(searchCollabsible);
			}
		});

		// Must run before any IE11 print, because the object element's onreadystatechange
		// attribute calls the global printTrigger function defined here.
		defineBridgeMethod(this);

		DocumentSearchMedictionListModuleConfig config = getModuleClientConfig();

		// Without a config of this type the view keeps its defaults: no destinations, no resubmit
		// target, null render types and all icons left in place.
		if (config != null && config instanceof DocumentSearchMedictionListModuleConfig) {

			try {

				this.documentSearchDestinations = ((DocumentSearchMedictionListModuleConfig) config).getDocumentSearchDestinations();

				DocumentSubmitDestinations reSubmitDestinations  = config.getDocumentReSubmitDestinations();
				if (reSubmitDestinations != null && reSubmitDestinations.getDocumentSubmitDestinations() != null && reSubmitDestinations.getDocumentSubmitDestinations().isEmpty() == false) {
					// Only the first resubmit destination is used, even when several are
					// configured.
					this.reSubmitXdsSource = reSubmitDestinations.getDocumentSubmitDestinations().get(0);
				}

				// Each icon the module does not authorize is removed from the page, not just
				// disabled, so later setEnabled calls cannot bring it back.
				if (((DocumentSearchBasePresenter) this.presenter).getModule().getAuthorizationForAccess("allowDownload") == false) {
					this.iconDownload.removeFromParent();
				}

				if (((DocumentSearchBasePresenter) this.presenter).getModule().getAuthorizationForAccess("allowPrint") == false) {
					this.iconPrint.removeFromParent();
				}

				// Resubmit needs both a destination and the "allowReSubmit" right.
				if ((this.reSubmitXdsSource == null) || (((DocumentSearchBasePresenter) this.presenter).getModule().getAuthorizationForAccess("allowReSubmit") == false)) {
					this.iconResubmit.removeFromParent();
				}

				this.cdaDisplayType = config.getCdaDisplayType();
				this.cdaPrintType= config.getCdaPrintType();

			} catch (Exception e) {

				// A config failure is logged and initialization still reports success, so the view
				// opens with whatever settings were read before the exception.
				GWT.log("", e);
			}
		}

		// Reports success on every path, whatever the config lookup did.
		callback.onSuccess(true);
	}

	@Override
	protected DocumentSearchMedictionListModuleConfig getModuleClientConfig() {

		return (DocumentSearchMedictionListModuleConfig)super.getModuleClientConfig();
	}

	/**
	 * UI Handlers
	 */
	@UiHandler("buttonClearFilter")
	void onButtonClearFilter(ClickEvent event) {

		// Index 0 is the empty entry that onLanguageChange adds first, so this selects "no date
		// range"; the size check skips the call while the box is still empty.
		if (this.listBoxDateRange.getValues().size() != 0) {

			this.listBoxDateRange.setSelectedIndex(0);
		}

		this.datePickerFrom.setDate(null);
		this.datePickerFrom.reset();
		this.datePickerTo.setDate(null);
		this.datePickerTo.reset();
		this.datePickerTo.setEnabled(false);
	}

	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event) {

		search();
	}

	/**
	 * DocumentSearchBaseView interface methods
	 */
	@Override
	public boolean isPatientNeeded() {

		return true;
	}

	@Override
	public void setEnabled(boolean isEnabled) {

		// Enable/disable widgets
		this.listBoxDateRange.setEnabled(isEnabled);
		this.datePickerFrom.setEnabled(isEnabled);

		// When enabling, the "to" picker stays locked unless a "from" date exists, keeping the
		// same rule as the close handler.
		if (isEnabled == true && this.datePickerFrom.getDate() == null) {

			this.datePickerTo.setEnabled(false);
		} else {

			this.datePickerTo.setEnabled(isEnabled);
		}

		this.buttonClearFilter.setEnabled(isEnabled);
		this.buttonSearch.setEnabled(isEnabled);
	}

	@Override
	public void onUserProvide(SpiritUserClientDto user) {
	}

	@Override
	public void reset() {

		// The no-results label may sit in rootPanel from an empty search; removing it stops labels
		// from piling up across searches.
		if (this.noResultsLabel != null) {

			this.noResultsLabel.removeFromParent();
		}

		this.iFrameMedication.setUrl("about:blank");

		this.viewPanel.removeFromParent();
		this.rootPanel.add(this.searchCollabsible);
	}

	@Override
	public void searchOnPatientSelect() {

		search();
	}

	@Override
	public void reSearch() {

		search();
	}
	@Override
	public void search() { //NOSONAR

		// Create the query result container
		DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer();
		// Create the query arguments
		CmpdQArgsFindMedicationList queryArguments = new CmpdQArgsFindMedicationList();
		// History is never requested; only the current medication list is asked for.
		queryArguments.setIncludeHistory(Boolean.FALSE);
		DocumentSearchDestination searchDestination = null;

		if (this.documentSearchDestinations != null) {

			List<DocumentSearchDestination> searchDestinations = this.documentSearchDestinations.getDocumentSearchDestinations();

			if (searchDestinations != null && searchDestinations.size() != 0) {

				// Only the first configured search destination is queried.
				searchDestination = searchDestinations.get(0);
			}
		}

		//*****************************************************
		// Add query arguments date range task
		//*****************************************************
		String dateRange = this.listBoxDateRange.getSingleValue();

		// The combo value is a day count such as "7"; the empty first entry means no date range.
		if (dateRange != null && dateRange.length() != 0) {

			// Convert from days to milliseconds
			long millis = new Date().getTime();
			// For "7": 7 * 24 * 60 * 60 = 604,800 seconds, times 1000 gives 604,800,000 ms
			// subtracted from now.
			millis -= new Long(Integer.valueOf(dateRange).intValue() * 24 * 60 * 60) * 1000;

			Date distanceDate = (new Date(millis));
			// Rounding down to midnight makes the range cover whole days, so "7" starts at
			// 00:00:00 seven days ago and ends now.
			distanceDate.setHours(0); // start at midnight of that day
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			queryArguments.setCreationDateFrom(distanceDate);
			queryArguments.setCreationDateTo(new Date());
		}

		//*****************************************************
		// Add query arguments date from/to task
		//*****************************************************
		Date dateFrom = this.datePickerFrom.getDate();
		Date dateTo = this.datePickerTo.getDate();

		// Explicit picker dates take precedence: when "from" is set, both bounds set from the date
		// range are overwritten.
		if (dateFrom != null) {

			dateFrom.setHours(0); // start at midnight of the selected date
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			queryArguments.setCreationDateFrom(dateFrom);

			if (dateTo != null) {

				// Moves the end to 23:59:59 so documents created later on the chosen day still
				// match.
				dateTo.setHours(23); // end at the last second of the given date
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			} else {

				// A start date without an end date searches up to the current moment.
				dateTo = new Date();
			}

			// The two-argument call is used when no destination is configured; otherwise the first
			// destination is passed with the multi-destination flag false.
			queryArguments.setCreationDateTo(dateTo);
		}

		//*****************************************************
		// Execute the query execution task task
		//*****************************************************
		if (searchDestination == null) {

			((DocumentSearchBasePresenter) this.presenter).searchDocument(queryArguments, searchResultContainer);
		} else {

			((DocumentSearchBasePresenter) this.presenter).searchDocument(queryArguments, searchResultContainer, searchDestination, false);
		}
	}

	@Override
	public void setSearchError(ThrowableWrapper throwable) { // NOSONAR
	}

	@Override
	public void searchMultiple() { // NOSONAR
	}

	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows) { // NOSONAR
	}



	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery) { // NOSONAR
	}

	@Override
	public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer) { // NOSONAR

		// Delegates with no destination and both flags false, so both overloads take the same
		// display path.
		setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false);
	}

	@Override
	public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery, boolean isPagedSearch) {

		// An empty or null row list leaves the search form in place and adds the "no document
		// found" label under it.
		if (documentTableRows == null || documentTableRows.size() < 1) {

			this.rootPanel.add(this.noResultsLabel);
		} else {

			// Only the first row is shown; any further rows are ignored.
			this.eMedDocument = (DocumentClientDto) documentTableRows.get(0).getDto();

			this.searchCollabsible.removeFromParent();
			this.rootPanel.add(this.viewPanel);

			// With a display render type, the type is appended as "&renderType=<type>", which
			// assumes the loader URI already has a query string.
			if(cdaDisplayType!=null) {
			  if(cdaDisplayType.equals("PDF"))
			  {
				// A document rendered as PDF has print and download disabled in this viewer.
				this.iconPrint.setEnabled(false);
				this.iconDownload.setEnabled(false);
			  }
			  this.iFrameMedication.setUrl(this.eMedDocument.getLoaderUri() + "&renderType="+cdaDisplayType);
			}
			else
			 this.iFrameMedication.setUrl(this.eMedDocument.getLoaderUri());
		}
	}

	@Override
	public void highlightDocument(String documentId) { // NOSONAR
	}

	@Override
	public void setDocumentArtifactSearch(boolean isArtifactSearch) { // NOSONAR
	}

	@Override
	public void activateDocumentSelection(boolean activate) { // NOSONAR
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {

		// Stored for later use by the load handlers, displayError and the maximize tooltips, so
		// those read the last language received.
		this.languageEvent = languageEvent;

		LanguageProperties language = languageEvent.getLanguageProperties();

		this.searchParameter.setText(language.getString("general.search.parameter"));

		this.listBoxDateRange.setLabel(language.getString("general.daterange"));
		this.listBoxDateRange.clear();
		// The empty first item is what "clear filter" selects; the other values are day counts
		// that search() parses.
		this.listBoxDateRange.addItem("", "");
		this.listBoxDateRange.addItem(language.getString("last.3.days"), "3");
		this.listBoxDateRange.addItem(language.getString("last.7.days"), "7");
		this.listBoxDateRange.addItem(language.getString("last.28.days"), "28");
		this.listBoxDateRange.addItem(language.getString("last.91.days"), "91");
		this.listBoxDateRange.addItem(language.getString("last.183.days"), "183");
		this.listBoxDateRange.addItem(language.getString("last.365.days"), "365");

		this.datePickerFrom.setLabel(language.getString("general.daterange.from"));
		this.datePickerFrom.setPlaceholder(language.getString("general.date.format"));
		this.datePickerFrom.setDateFormatDisplay(language.getString("general.date.format"));
		this.datePickerFrom.onLanguageChange(languageEvent);

		this.datePickerTo.setLabel(language.getString("general.daterange.to"));
		this.datePickerTo.setPlaceholder(language.getString("general.date.format"));
		this.datePickerTo.setDateFormatDisplay(language.getString("general.date.format"));
		this.datePickerTo.onLanguageChange(languageEvent);

		this.buttonClearFilter.setText(language.getString("general.clear.filter"));
		this.buttonSearch.setText(language.getString("general.search"));

		this.noResultsLabel.setText(language.getString("general.no.document.found"));
		this.iconDownload.setTooltip(language.getString("document.view.download.tooltip"));
		this.iconPrint.setTooltip(language.getString("document.view.print.tooltip"));
		if (this.reSubmitXdsSource != null) {

		// The tooltip text takes the destination label as a parameter; it is set only when a
		// resubmit destination exists.
		this.iconResubmit.setTooltip(language.getString("document.view.resubmit.tooltip", new String[]{reSubmitXdsSource.getLabel()}));
		}

		this.iconMaximize.setTooltip(language.getString("document.view.maximize.tooltip"));
		this.iconClose.setTooltip(language.getString("document.view.close.tooltip"));

		// Forwards the language change to any document table children of rootPanel; the checks are
		// separate, so a widget matching both types is notified twice.
		int widgets = this.rootPanel.getWidgetCount();

		for (int i = 0; i < widgets; i++) {
			Widget widget = this.rootPanel.getWidget(i);
			if (widget instanceof CollapsibleDocumentTable) {
				((CollapsibleDocumentTable) widget).onLanguageChange(languageEvent);

			}
			if (widget instanceof DocumentTable) {
				((DocumentTable) widget).onLanguageChange(languageEvent);

			}
		}
	}

	@Override
	public void onDetach() {

		super.onDetach();

		// Clearing the icons removes any hidden print or download frames left attached to them.
		if (this.iconPrint != null) {

			this.iconPrint.clear();
		}

		if (this.iconDownload != null) {

			this.iconDownload.clear();
		}
	}

	/**
	 * Loads and prints the current document
	 */

	private void loadAndPrint(int delayInMillis) {
        // The print URL uses cdaPrintType as its renderType, independent of the render type used
        // for display.
        String loaderUri = eMedDocument.getLoaderUri();
        if (cdaPrintType != null && !cdaPrintType.isEmpty()) {
            loaderUri += "&renderType=" + cdaPrintType;
        }
        // Non-IE browsers load the document into a hidden iframe inside the print icon and print
        // it once a poll sees it loaded.
        if (!isIE11()) {
            Frame frame = new Frame(loaderUri);
            frame.setVisible(false);
            IFrameElement iframe = IFrameElement.as(frame.getElement());
            iframe.setId("contentFrame");

            // The load event alone is not taken as ready; waitForPdfLoad polls the frame content
            // starting at count 1.
            frame.addLoadHandler(new LoadHandler() {
                @Override
                public void onLoad(LoadEvent event) {
                    // Poll until the document has been loaded into the frame
                    waitForPdfLoad(1);
                }
            });
            // Attaching the frame to the print icon puts it in the page, which starts the load;
            // clearing the icon later removes it.
            iconPrint.add(frame);
        } else {
            // Internet Explorer 11: embed the PDF in an object element which triggers printing
            // through the bridge method once its ready state changes
            if (IEObjectPrint == null) {
                // Any earlier object element is detached first, so only one print object stays in
                // the page.
                IEObjectPrint = Document.get().createObjectElement();
            } else {
                IEObjectPrint.removeFromParent();
                IEObjectPrint = Document.get().createObjectElement();
            }
            // make id unique
            IEObjectPrint.setId("objectPdf" + System.currentTimeMillis());
			IEObjectPrint.setWidth("1px");
			IEObjectPrint.setHeight("1px");
            // The object loads the document as application/pdf at 1px by 1px, so it is practically
            // invisible.
            IEObjectPrint.setData(loaderUri);
            IEObjectPrint.setType("application/pdf");
            // When the object's ready state changes, the browser runs printTrigger with this id,
            // which leads to printIEObject.
            IEObjectPrint.setAttribute("onreadystatechange", "printTrigger(\"" + IEObjectPrint.getId() + "\");");
            // Appended to the document element rather than a widget, so it stays until the next IE
            // print replaces it.
            Document.get().getDocumentElement().appendChild(IEObjectPrint);
        }
    }

	/**
	 * Polls once a second; starting at 1, count 10 stops the poll, so at most nine checks run,
	 * roughly nine seconds, before the alert.
	 */
	private void waitForPdfLoad(int counter) {
        // Give up once the counter reaches 10
        if (counter == 10) {
            // Stop the whole process. The document won't be printed!
            iconPrint.setEnabled(true);
            // On giving up the icon is re-enabled and the user is told the document was not
            // printed.
            Window.alert("PDF not loaded!");
        } else {
            Timer timer = new Timer() {
                @Override
                public void run() {
                    // Loaded means the frame's document has a pre element; the icon is re-enabled
                    // just before printing.
                    if (DocumentSearchMedicationListViewImpl.isPrintFrameLoaded()) {
                        iconPrint.setEnabled(true);
                        DocumentSearchMedicationListViewImpl.printFrame();
                    } else {
                        // Ask again until the document is loaded into the iFrame
                        waitForPdfLoad(counter + 1);
                    }
                }
            };
            // wait one second between checks
            timer.schedule(1000);
        }
    }
	/**
	 * Download the current document
	 */
	private void download(DocumentClientDto document) {

		// The loader URI gets classCode=download so the server sends the file as a download.
		String loaderUri = createDownloadUrl(document);

		// The frame is hidden, and its fixed id "downloadFrame" is what getDownloadFrameContent
		// looks up.
		Frame frame = new Frame(loaderUri);
		IFrameElement iframe = IFrameElement.as(frame.getElement());
		iframe.setId("downloadFrame");

		frame.addLoadHandler(new LoadHandler() {

			@Override
			public void onLoad(LoadEvent event) {

				try {

					String frameContent = DocumentSearchMedicationListViewImpl.getDownloadFrameContent();

					// An error page from the server shows up as frame text containing "error" in
					// any case and is mapped to a message for displayError.
					if (frameContent != null && frameContent.toLowerCase().contains("error")) {

						displayError(languageEvent.getLanguageProperties().getErrorMessageMapping(frameContent));
					}
				} catch (Exception e) {

					GWT.log("", e);
				}
			}
		});

		frame.setVisible(false);

		// Clearing first removes any previous download frame, so only one element carries the id.
		iconDownload.clear();
		iconDownload.add(frame);

		// Clear the Frame after a period of time
		Timer timer = new Timer() {

			@Override
			public void run() {

				iconDownload.clear();
			} //NOSONAR
		};

		// The hidden frame is removed ten seconds later; a load after that cannot be checked for
		// errors.
		timer.schedule(10000);
	}

	/**
	 * Replaces the value of an existing classCode parameter or appends one; example:
	 * "x?a=1&classCode=foo&b=2" becomes "x?a=1&classCode=download&b=2".
	 */
	private String createDownloadUrl(DocumentClientDto document) {
		String loaderUri = document.getLoaderUri();
		//Update classCode with "download"
		if(loaderUri.contains("&classCode=")) {
			String part1= loaderUri.substring(0,loaderUri.indexOf("&classCode="));
			// Starts one character past the "&", so part2 begins with "classCode=", and its next
			// "&" marks where the following parameter starts.
			String part2= loaderUri.substring(loaderUri.indexOf("&classCode=") + 1, loaderUri.length());
			if (part2.indexOf("&")!=-1) {
				loaderUri = part1+"&classCode=download"+ part2.substring(part2.indexOf("&"));
			} else {
				// classCode was the last parameter, so nothing follows the new value.
				loaderUri = part1+"&classCode=download";
			}
		} else {
			loaderUri += "&classCode=download";
		}
		return loaderUri;
	}

	/**
	 *
	 * NATIVE CALLS
	 */

	public static native void defineBridgeMethod(DocumentSearchMedicationListViewImpl view) /*-{
		$wnd.printTrigger = $entry(function(id)
        {
        	view.@com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.DocumentSearchMedicationListViewImpl::printIEObject(*)(id);
        });

	}-*/;

	/**
	 * Called from JavaScript through the printTrigger bridge once the IE object element changes
	 * ready state; the print icon is re-enabled after printing.
	 */
	public void printIEObject(String id) { //NOSONAR
    	printObject(id);
    	iconPrint.setEnabled(true);
    }

	/**
	 * Prints through the first child of the object element with the given id, which is where the
	 * PDF content is expected to sit.
	 */
	private static native void printObject(String id) /*-{
	    var objectElement = $doc.getElementById(id);
	    objectElement = objectElement.firstChild;
		objectElement.focus();
	    objectElement.print();

	}-*/;

	/**
	 * Treats the browser as IE11 only when the user agent contains both a Trident 7.0 token and a
	 * ".NET CLR " token.
	 */
	private static native boolean isIE11()/*-{
        var trident = !!navigator.userAgent.match(/Trident\/7.0/);
		var net = !!navigator.userAgent.match('.NET CLR ');
		var ie11 = trident && net
		return ie11;
	}-*/;

	/**
	 * Any exception while reading the frame, such as access to a document from another origin,
	 * counts as not loaded.
	 */
	private static native boolean isPrintFrameLoaded() /*-{

		try {

			var contentFrame = $doc.getElementById('contentFrame');
			if (contentFrame != undefined) {

				var contentFrameContent = contentFrame.contentWindow.document.getElementsByTagName('pre')[0];
				if (contentFrameContent != undefined) {

					return true;
				}
			}

		} catch (e) {

			return false;
		}

		return false;

	}-*/;

	// Trigger the print task
	private static native void printFrame() /*-{

		var contentFrame = $doc.getElementById('contentFrame');
		contentFrame.focus();
		contentFrame.contentWindow.print();
	}-*/;

	/**
	 * Returns the text of the first node in the download frame's body; if any step fails the catch
	 * leaves the variable undefined, which arrives in Java as null.
	 */
	private static native String getDownloadFrameContent() /*-{

		var frameContent;
		try {

			frameContent = $doc.getElementById('downloadFrame').contentWindow.document.body.firstChild.textContent;
		} catch (e) {

			//Do nothing
		}

		return frameContent;
	}-*/;

	private void displayError(String error) {

		// Messages containing "<html>" are shown as sanitized HTML; anything else is treated as a
		// language key and translated.
		if (error.indexOf("<html>") != -1) {

			HTML html = new HTML();
			html.setWidth("100%");
			html.setHeight("100%");

			html.setHTML(SimpleHtmlSanitizer.sanitizeHtml(error));

			this.viewContent.clear();
			this.viewContent.add(html);
		} else {

			// The padding is set as an inline style attribute, which replaces any inline style the
			// label already had.
			MaterialLabel errorLabel = new MaterialLabel(this.languageEvent.getLanguageProperties().getString(error));
			errorLabel.getElement().setAttribute("style", "padding-top: 20px;");

			this.viewContent.setDisplay(Display.BLOCK);
			this.viewContent.clear();
			this.viewContent.add(errorLabel);
		}

		// After an error the toolbar actions stay disabled until the close icon re-enables them.
		iconPrint.setEnabled(false); //NOSONAR
		this.iconDownload.setEnabled(false); //NOSONAR
		this.iconResubmit.setEnabled(false);
	}

	private void reSubmit() {

		SubmissionSetClientDto submissionSet = this.eMedDocument.getSubmissionSet();
		// Without a submission set on the document, a new one is built whose content type code is
		// the document's type code.
		if (submissionSet == null) {

			submissionSet = new SubmissionSetClientDto();
			submissionSet.setContentTypeCode(this.eMedDocument.getTypeCode());
		}

		SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
		ArrayList<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
		documentList.add(this.eMedDocument);

		sourceSubmission.setDocuments(documentList);
		sourceSubmission.setSubmissionSet(submissionSet);

		XdsSrcSubmitReq reSubmitRequest = new XdsSrcSubmitReq();
		// The request goes to the XDS source of the configured resubmit destination and carries
		// only the shown document.
		reSubmitRequest.setXdsSource(this.reSubmitXdsSource.getXdsSource());
		reSubmitRequest.setSrcSubmission(sourceSubmission);

		((DocumentSearchBasePresenter) this.presenter).reSubmit(reSubmitRequest);
	}

	@Override
	public void selectDestinationContext(String patientContext) { // NOSONAR
	}

	@Override
	public void selectDestinationContext(Set<String> patientContext) { // NOSONAR
	}
}
