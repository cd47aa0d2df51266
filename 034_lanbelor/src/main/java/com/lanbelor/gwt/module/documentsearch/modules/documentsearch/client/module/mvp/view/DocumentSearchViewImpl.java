/*
 * A GWT view for searching a patient's documents. It builds filter widgets for class code,
 * facility type, author, a relative day range, explicit from/to dates and, when configured,
 * several XDS destinations. search() turns the chosen filters into one XDS query and passes it to
 * the presenter. The setSearchResult methods then add result tables or error widgets to rootPanel.
 * Each search first calls reset(), so results and errors from different destinations pile up only
 * within one search. The shared counter xdsDestinationCounter keeps the controls disabled until
 * every destination search started by search() has re-enabled the view.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentReturnAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.CollapsibleDocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PartialError;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.SearchError;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.view.resources.DocumentSearchViewResource;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEventHandler;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Option;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implements the base view contract and creates the filter widgets in initializeInternal. The
 * widgets must exist before binding, so that method has to run before any search or language
 * change.
 */
public class DocumentSearchViewImpl extends ViewBase<DocumentSearchBasePresenter, DocumentSearchViewResource> implements DocumentSearchBaseView {

	/**
	 * Binds the UiBinder template to this view. The root it yields is wrapped as a widget by
	 * initWidget.
	 */
	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchViewImpl> {
	}

	/**
	 * Created once by deferred binding and shared by all instances of this view.
	 */
	private static DocumentListViewImplUiBinder uiBinder = GWT.create(DocumentListViewImplUiBinder.class);

	@UiField
	DocumentSearchViewResource resources = null;

	@UiField
	MaterialPanel rootPanel = null;

	/**
	 * Marked provided, so the binder uses the instance already in this field. Each of these four
	 * combo boxes must therefore be constructed in initializeInternal before createAndBindUi runs.
	 */
	@UiField(provided = true)
	SpiritValueSetMaterialComboBox listBoxClassCode = null;

	@UiField(provided = true)
	SpiritValueSetMaterialComboBox listBoxHealthcareFacility = null;

	@UiField(provided = true)
	SpiritMaterialComboBox<String> listBoxAuthor = null;

	@UiField(provided = true)
	SpiritMaterialComboBox<String> listBoxDateRange = null;

	/**
	 * The "from" date enables the "to" picker. Until a from date is chosen, datePickerTo stays
	 * disabled.
	 */
	@UiField
	SpiritMaterialDatePicker datePickerFrom = null;

	@UiField
	SpiritMaterialDatePicker datePickerTo = null;

	@UiField
	MaterialRow errorPanel = null;

	/**
	 * Hidden unless the configuration lists destinations. search() uses its visibility to pick the
	 * multi-destination path.
	 */
	@UiField
	MaterialComboBox<String> xdsDestinations = null;

	@UiField
	MaterialButton buttonClearFilter = null;

	@UiField
	MaterialButton buttonSearch = null;

	/**
	 * Table column and sorting settings from the module config, handed to every result table this
	 * view builds.
	 */
	private DocumentSearchResultTable tableConfiguration = null;

	private DocumentSearchResultSorting sortingConfiguration = null;

	/**
	 * Configured destinations, matched by XDS consumer value against the options selected in
	 * xdsDestinations.
	 */
	private List<DocumentSearchDestination> destinationsConfiguration = null;

	/**
	 * One label reused for every empty single-destination result. reset() detaches it and
	 * setSearchResult re-adds it.
	 */
	private MaterialLabel noResultsLabel = null;

	/**
	 * Number of destination searches still running. search() raises it and setEnabled(true) lowers
	 * it.
	 */
	private int xdsDestinationCounter = 0;

	/**
	 * When true, search() sends a plain XdsQArgsDocument. Otherwise it sends
	 * XdsQArgsDocumentReturnAll.
	 */
	private boolean isFindDocument = false;

	/**
	 * Creates the resource bundle by deferred binding and passes it, together with the module
	 * context, to ViewBase.
	 */
	public DocumentSearchViewImpl(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(GWT.<DocumentSearchViewResource> create(DocumentSearchViewResource.class), moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {

		// Points the UiField at the bundle held by the base class, then injects its styles before
		// any widget uses them.
		resources = super.resources;
		resources.gss().ensureInjected();

		listBoxClassCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes);
		listBoxHealthcareFacility = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode);
		listBoxAuthor = new SpiritMaterialComboBox<String>();
		listBoxDateRange = new SpiritMaterialComboBox<String>();
		// Choosing a non-empty day range clears both date pickers, so the screen never shows a
		// range and explicit dates together.
		listBoxDateRange.addValueChangeHandler(new ValueChangeHandler<List<String>>() {
			@Override
			public void onValueChange(ValueChangeEvent<List<String>> event) {
				String dateRange = listBoxDateRange.getSingleValue();
				if (dateRange != null && dateRange.length() != 0) {
					datePickerFrom.reset();
					datePickerTo.reset();
				}
			}
		});

		// Styled once here. Its text is set in onLanguageChange, or again in setSearchResult once
		// a language is known.
		noResultsLabel = new MaterialLabel();
		noResultsLabel.setTextAlign(TextAlign.CENTER);
		noResultsLabel.setMarginTop(50);
		noResultsLabel.setFontSize("20px");
		noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

		// Must come after the provided combo boxes are built and before the date picker handlers
		// below, because the binder creates the pickers.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		// Makes the day range and explicit dates exclusive. An empty from date clears and disables
		// the "to" picker and frees the range box. A chosen from date enables "to", bounds it
		// below by the from date and locks the range box.
		datePickerFrom.addCloseHandler(new CloseHandler<MaterialDatePicker>() {
			@Override
			public void onClose(CloseEvent<MaterialDatePicker> event) {
				if (datePickerFrom.getDate() == null) {
					datePickerTo.reset();
					datePickerTo.setDate(null);
					datePickerTo.setEnabled(false);
					listBoxDateRange.setEnabled(true);
				} else {
					datePickerTo.setEnabled(true);
					datePickerTo.setDateMin(datePickerFrom.getDate());
					listBoxDateRange.setEnabled(false);
				}
			}
		});
		// Repeats the close-handler logic for typed input, so editing the text field updates the
		// pickers the same way.
		datePickerFrom.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if (datePickerFrom.getDate() == null) {
					datePickerTo.reset();
					datePickerTo.setDate(null);
					datePickerTo.setEnabled(false);
					listBoxDateRange.setEnabled(true);
				} else {
					datePickerTo.setEnabled(true);
					datePickerTo.setDateMin(datePickerFrom.getDate());
					listBoxDateRange.setEnabled(false);
				}
			}
		});
		// "To" starts disabled because no from date exists yet. Both pickers reach back 130 years
		// and stop at the moment the view was initialized.
		datePickerTo.setEnabled(false);
		datePickerFrom.setYearsToDisplay(130);
		datePickerFrom.setDateMax(new Date()); // no future!
		datePickerTo.setYearsToDisplay(130);
		datePickerTo.setDateMax(new Date()); // no future!

		// Answers context-menu parent requests with rootPanel as the parent, passing on the popup
		// and coordinates. The reply is fired from the request's source so that source can receive
		// it.
		EventBus eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
		eventBus.addHandler(DocumentContextMenuParentRequestEvent.TYPE, new DocumentContextMenuParentRequestEventHandler() {
			@Override
			public void onDocumentContextMenuParentRequest(DocumentContextMenuParentRequestEvent event) {
				eventBus.fireEventFromSource(new DocumentContextMenuParentProvideEvent(rootPanel, event.getPopupMenu(), event.getX(), event.getY()), event.getSource());
			}
		});

		// Hidden by default. It becomes visible only when the config holds a non-null destination
		// list.
		xdsDestinations.setVisible(false);
		SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
		if (config != null && config instanceof DocumentSearchModuleConfig) {
			DocumentSearchDestinations documentSearchDestinations = null;
			try {
				documentSearchDestinations = ((DocumentSearchModuleConfig) config).getDocumentSearchDestinations();
				tableConfiguration = ((DocumentSearchModuleConfig) config).getDocumentSearchResultTable();
				sortingConfiguration = ((DocumentSearchModuleConfig) config).getDocumentSearchResultSorting();
				// Needs both the config flag and access to "isFindDocument". If either is missing,
				// the return-all query type is used.
				isFindDocument = ((DocumentSearchModuleConfig) config).isFindDocument() && presenter.getModule().getAuthorizationForAccess("isFindDocument");
				if (documentSearchDestinations != null) {
					destinationsConfiguration = documentSearchDestinations.getDocumentSearchDestinations();
					if (destinationsConfiguration != null) {
						xdsDestinations.setVisible(true);
						// Each destination becomes one option. Its label is the text, its XDS
						// consumer is the value and its pre-selected flag marks the initial
						// selection.
						for (DocumentSearchDestination destination : destinationsConfiguration) {
							Option option = new Option();
							option.setText(destination.getLabel());
							option.setValue(destination.getXdsConsumer());
							option.setSelected(destination.isPreSelected());
							xdsDestinations.add(option);
						}
					}
				}
			} catch (CodeSystemException e) {
				GWT.log("CodeSystemException", e);
			}
		}

		callback.onSuccess(true);
	}

	@Override
	protected DocumentSearchModuleConfig getModuleClientConfig() {
		return (DocumentSearchModuleConfig) super.getModuleClientConfig();
	}

	@UiHandler("buttonClearFilter")
	void onButtonClearFilter(ClickEvent event) {
		// Each combo box goes back to index 0 only if it has values. For the author and range
		// boxes, index 0 is the empty "" item added first. The dates are then cleared and the
		// pickers left as they are when no from date is set.
		if (listBoxClassCode.getValues().size() != 0) {
			listBoxClassCode.setSelectedIndex(0);
		}
		if (listBoxHealthcareFacility.getValues().size() != 0) {
			listBoxHealthcareFacility.setSelectedIndex(0);
		}
		if (listBoxAuthor.getValues().size() != 0) {
			listBoxAuthor.setSelectedIndex(0);
		}
		if (listBoxDateRange.getValues().size() != 0) {
			listBoxDateRange.setSelectedIndex(0);
		}
		datePickerFrom.reset();
		datePickerFrom.setDate(null);
		datePickerTo.reset();
		datePickerTo.setDate(null);
		datePickerTo.setEnabled(false);
		listBoxDateRange.setEnabled(true);
	}

	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event) {
		search();
	}

	@Override
	public boolean isPatientNeeded() {
		return true; // this search requires a patient context to run!
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// With N destinations searched, each setEnabled(true) counts one as done. For example,
		// with 2 destinations the first call lowers the counter to 1, keeps the loader spinning
		// and returns early. The second call lowers it to 0, stops the loader and enables the
		// controls. A single-destination search leaves the counter at 0 or below, so the first
		// call enables at once. setEnabled(false) never touches the counter.
		if (isEnabled) {
			xdsDestinationCounter--;
			if (xdsDestinationCounter > 0) {
				MaterialLoader.progress(true);
				return;
			} else {
				MaterialLoader.progress(false);
			}
		}
		listBoxClassCode.setEnabled(isEnabled);
		listBoxHealthcareFacility.setEnabled(isEnabled);
		listBoxAuthor.setEnabled(isEnabled);
		listBoxDateRange.setEnabled(isEnabled);
		datePickerFrom.setEnabled(isEnabled);
		// When enabling, "to" stays disabled while "from" is empty, matching the picker handlers.
		if (isEnabled && datePickerFrom.getDate() == null) {
			datePickerTo.setEnabled(false);
		} else {
			datePickerTo.setEnabled(isEnabled);
		}
		buttonClearFilter.setEnabled(isEnabled);
		buttonSearch.setEnabled(isEnabled);
	}

	@Override
	public void onUserProvide(SpiritUserClientDto user) {
		// Loads the users related to the given user's organization into the author box. The list
		// is shown as display strings with XCN-formatted values, and search() sends that XCN value
		// as the author.
		EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(new UserRq(user), new AsyncCallback<UserMultiRsp>() {
			@Override
			public void onSuccess(UserMultiRsp result) {
				// Cleared first, so an empty or missing result leaves the box with no items at
				// all.
				listBoxAuthor.clear();
				if (result == null || result.getUsers() == null || result.getUsers().length == 0) {
					return;
				}

				// The blank first item lets the user pick "no author". onButtonClearFilter resets
				// to this item.
				listBoxAuthor.addItem("", "");
				for (SpiritUserClientDto user : result.getUsers()) {
					listBoxAuthor.addItem(user.getStringFormat(), user.getXCNFormat());
				}
			}

			// Failures are ignored, and the author box keeps its previous items.
			@Override
			public void onFailure(Throwable caught) {
			}
		});
	}

	@Override
	public void reset() {
		// Errors, the no-results label and every result table are removed, while the filter
		// widgets stay.
		errorPanel.clear();
		if (noResultsLabel != null) {
			noResultsLabel.removeFromParent();
		}
		int widgets = rootPanel.getWidgetCount();
		// Matching widgets are gathered first and removed afterwards. Removing inside the index
		// loop would shift later widgets down and skip some of them.
		List<Widget> toRemove = new ArrayList<Widget>();
		for (int i = 0; i < widgets; i++) {
			Widget w = rootPanel.getWidget(i);
			if (w instanceof CollapsibleDocumentTable || w instanceof DocumentTable) {
				toRemove.add(w);
			}
		}
		for (Widget w : toRemove) {
			rootPanel.remove(w);
		}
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
	public void search() {
		reset();

		// One container is shared by every destination search started in this call.
		DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer();

		XdsQArgsDocument queryFindDocuments = null;
		if (isFindDocument) {
			queryFindDocuments = new XdsQArgsDocument();
		} else {
			queryFindDocuments = new XdsQArgsDocumentReturnAll();
		}
		// Document history is excluded from the find-documents query.
		queryFindDocuments.setIncludeHistory(false);
		XdsQArgsGetAll queryGetAll = new XdsQArgsGetAll();
		queryGetAll.setIncludeHistory(false); // if get all is needed, also set these property!

		// document Query args
		Code classCode = listBoxClassCode.getSingleValue();
		if (classCode != null) {
			// A code with a null code string yields no classification, so the filter is silently
			// dropped and get-all stays possible.
			IHEClassificationClientDto iheClassification = getIHEClassification(classCode);
			if (iheClassification != null) {
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				queryFindDocuments.setClassCodes(codeList);
				queryGetAll = null;
			}
		}

		Code healthcareFacilityCode = listBoxHealthcareFacility.getSingleValue();
		if (healthcareFacilityCode != null) {
			IHEClassificationClientDto iheClassification = getIHEClassification(healthcareFacilityCode);
			if (iheClassification != null) {
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				queryFindDocuments.setHealthcareFacilityTypeCodes(codeList);
				queryGetAll = null;
			}
		}

		List<String> author = listBoxAuthor.getSelectedValue();
		// The blank "" author item counts as no author.
		if (author != null && author.size() > 0 && author.get(0) != null && author.get(0).length() != 0) {
			queryFindDocuments.setAuthorPersons(new String[] { author.get(0) });
			queryGetAll = null;
		}

		// The value is a day count. For "7", the code subtracts 7*24*60*60 = 604,800 seconds, or
		// 604,800,000 ms, from now. It then moves the result to 00:00:00 local time, so the range
		// runs from midnight seven days ago until now. The largest option, 365, gives 31,536,000
		// seconds, which still fits in the int multiplication.
		String dateRange = listBoxDateRange.getSingleValue();
		if (dateRange != null && dateRange.length() != 0) {
			long millis = new Date().getTime();
			millis -= new Long(new Integer(dateRange) * 24 * 60 * 60) * 1000L;
			Date distanceDate = new Date(millis);
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			queryFindDocuments.setCreationDateFrom(distanceDate);
			queryFindDocuments.setCreationDateTo(new Date());
			queryGetAll = null;
		}

		// Explicit dates are applied after the range, so they overwrite any range dates. "From"
		// starts at 00:00:00, "to" ends at 23:59:59, and a missing "to" means now.
		Date dateFrom = datePickerFrom.getDate();
		Date dateTo = datePickerTo.getDate();
		if (dateFrom != null) {
			dateFrom.setHours(0);
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			queryFindDocuments.setCreationDateFrom(dateFrom);
			if (dateTo != null) {
				dateTo.setHours(23);
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			} else {
				dateTo = new Date();
			}
			queryFindDocuments.setCreationDateTo(dateTo);
			queryGetAll = null;
		}

		// Every configured destination whose consumer matches a selected value gets its own
		// search, and each one counts in xdsDestinationCounter. The last argument is true when
		// more than one consumer is selected. If nothing is selected, the counter stays 0 and no
		// search starts.
		if (xdsDestinations.isVisible()) { // multiple xds destinations based on configuration
			List<String> xdsConsumers = xdsDestinations.getSelectedValues();
			xdsDestinationCounter = 0;
			for (String xdsConsumer : xdsConsumers) {
				for (DocumentSearchDestination destination : destinationsConfiguration) {
					if (destination.getXdsConsumer().equals(xdsConsumer)) {
						xdsDestinationCounter++;
						if (queryGetAll == null) {
							presenter.searchDocument(queryFindDocuments, searchResultContainer, destination, xdsConsumers.size() > 1);
						} else {
							presenter.searchDocument(queryGetAll, searchResultContainer, destination, xdsConsumers.size() > 1);
						}
					}
				}
			}
		} else {
			if (queryGetAll == null) { // finds the right query based on if a parameter is set
				presenter.searchDocument(queryFindDocuments, searchResultContainer);
			} else {
				presenter.searchDocument(queryGetAll, searchResultContainer);
			}
		}
	}

	/**
	 * Maps a value-set code to an IHE classification. The code becomes the node representation,
	 * the value is copied, and the coding scheme becomes a one-element schema array. Returns null
	 * for a null code or code string.
	 */
	private IHEClassificationClientDto getIHEClassification(Code code) {
		if (code == null || code.getCode() == null) {
			return null;
		}
		IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
		iheClassification.setNodeRepresentation(code.getCode());
		iheClassification.setValue(code.getValue());
		iheClassification.setSchema(new String[] { code.getCodingScheme() });
		return iheClassification;
	}

	@Override
	public void setSearchError(ThrowableWrapper throwable) {
		// Error widgets pile up in errorPanel until the next reset().
		errorPanel.add(new SearchError(throwable));
	}

	@Override
	public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer) {
		// Passes a null destination, which takes the single-table path below.
		setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false);
	}

	@Override
	public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer,
			DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery, boolean isPagedSearch) {
		// Partial errors are shown next to any rows that did come back.
		if (partialErrors != null && partialErrors.size() != 0) {
			for (XdsQPartialError partialError : partialErrors) {
				errorPanel.add(new PartialError(partialError));
			}
		}

		// Without a destination, two empty or null row lists show only the no-results label.
		// Otherwise a DocumentTable is filled with the rows.
		if (xdsDestination == null) {
			if ((folderTableRows == null || folderTableRows.size() == 0) && (documentTableRows == null || documentTableRows.size() == 0)) {
				// languageEvent is null until the first language change, and then the label keeps
				// its current text.
				if (languageEvent != null) {
					noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.document.found"));
				}
				rootPanel.add(noResultsLabel);
				return;
			}
			DocumentTable documentTable = new DocumentTable(tableConfiguration, sortingConfiguration, true);
			documentTable.setSearchResult(folderTableRows, documentTableRows);
			if (languageEvent != null) {
				documentTable.onLanguageChange(languageEvent);
			}
			rootPanel.add(documentTable);
		} else {
			// Each destination gets its own collapsible table, even when both row lists are empty.
			// Tables are appended, so several destinations stack in arrival order.
			CollapsibleDocumentTable documentTable = new CollapsibleDocumentTable(tableConfiguration, sortingConfiguration, folderTableRows, documentTableRows, xdsDestination, isMultiDestinationQuery);
			if (languageEvent != null) {
				documentTable.onLanguageChange(languageEvent);
			}
			rootPanel.add(documentTable);
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stored so tables created later by setSearchResult can be translated at once.
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();
		listBoxClassCode.setLabel(language.getString("document.classcode"));
		listBoxClassCode.changeLanguage(languageEvent.getLanguageCode());
		listBoxHealthcareFacility.setLabel(language.getString("document.healthcare.facility"));
		listBoxHealthcareFacility.changeLanguage(languageEvent.getLanguageCode());
		listBoxAuthor.setLabel(language.getString("document.author"));
		listBoxDateRange.setLabel(language.getString("general.daterange"));
		// Rebuilt on each language change so the items are not duplicated. The values are day
		// counts that search() parses as integers, and the empty first item means no range.
		listBoxDateRange.clear();
		listBoxDateRange.addItem("", "");
		listBoxDateRange.addItem(language.getString("last.3.days"), "3");
		listBoxDateRange.addItem(language.getString("last.7.days"), "7");
		listBoxDateRange.addItem(language.getString("last.28.days"), "28");
		listBoxDateRange.addItem(language.getString("last.91.days"), "91");
		listBoxDateRange.addItem(language.getString("last.183.days"), "183");
		listBoxDateRange.addItem(language.getString("last.365.days"), "365");
		datePickerFrom.setLabel(language.getString("general.daterange.from"));
		datePickerFrom.setPlaceholder(language.getString("general.date.format"));
		datePickerFrom.setDateFormatDisplay(language.getString("general.date.format"));
		datePickerFrom.onLanguageChange(languageEvent);
		datePickerTo.setLabel(language.getString("general.daterange.to"));
		datePickerTo.setPlaceholder(language.getString("general.date.format"));
		datePickerTo.setDateFormatDisplay(language.getString("general.date.format"));
		datePickerTo.onLanguageChange(languageEvent);
		buttonClearFilter.setText(language.getString("general.clear.filter"));
		buttonSearch.setText(language.getString("general.search"));
		noResultsLabel.setText(language.getString("general.no.document.found"));
		// Tables already on screen are switched to the new language too.
		int widgets = rootPanel.getWidgetCount();
		for (int i = 0; i < widgets; i++) {
			Widget w = rootPanel.getWidget(i);
			if (w instanceof CollapsibleDocumentTable) {
				((CollapsibleDocumentTable) w).onLanguageChange(languageEvent);
			}
			if (w instanceof DocumentTable) {
				((DocumentTable) w).onLanguageChange(languageEvent);
			}
		}
	}

	/**
	 * The interface methods from here on have empty bodies in this view, so calls to them change
	 * nothing here.
	 */
	@Override
	public void searchMultiple() {
	}

	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows) {
	}

	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery) {
	}

	@Override
	public void setDocumentArtifactSearch(boolean isArtifactSearch) {
	}

	@Override
	public void activateDocumentSelection(boolean activate) {
	}

	@Override
	public void highlightDocument(String documentId) {
	}

	@Override
	public void selectDestinationContext(String patientContext) {
	}

	@Override
	public void selectDestinationContext(Set<String> patientContext) {
	}

}
