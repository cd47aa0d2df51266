/*
 * Builds a GWT document search screen: a panel of search criteria, a result table with a filter
 * window, and a side viewer for documents and consents. setPresenter reads the module
 * configuration to decide whether the criteria panel shows, which query destinations are offered,
 * and how results are laid out and filtered. search() turns the chosen criteria into either a
 * criteria query or a get-all query and hands it to the presenter, once per matching destination
 * or once without one. setSearchResult then rebuilds the table and opens the first document. A
 * shared counter keeps the progress loader running until the last destination's result arrives,
 * and attachDisplay and removeDisplay swap the grid between a full-width list and a list beside
 * the viewer on screens wider than 1024 pixels.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDisplayFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDisplayFilterData;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDisplayFilterItem;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchEBMPModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.CollapsibleDocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PartialError;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.SearchError;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consent.ConsentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.DocumentFilterWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.FilterGroup;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.filter.FilterSelectionListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerListener;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainerFilter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.view.resources.DocumentSearchEBMPViewResource;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentDeleteEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentDeleteEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.FolderDeleteEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.FolderDeleteEventHandler;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.constants.ButtonType;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Option;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements the base search view so the presenter can drive it, and the viewer listener so
 * closing the document or consent viewer restores the full-width list.
 */
public class DocumentSearchEBMPViewImpl extends Composite implements DocumentSearchBaseView, DocumentViewerListener {
	
	/**
	 * Stays null until setPresenter runs; search() and view() call through it, so neither works
	 * before a presenter is set.
	 */
	protected DocumentSearchBasePresenter presenter = null;
	
	private static DocumentListViewImplUiBinder uiBinder = GWT.create(DocumentListViewImplUiBinder.class);
	
	/**
	 * Marked as provided, so the constructor must assign it before createAndBindUi; its style
	 * sheet is injected there.
	 */
	@UiField(provided = true)
	DocumentSearchEBMPViewResource resources = null;
	
    @UiField
    MaterialColumn rootPanel = null;
    
    @UiField
    MaterialCollapsible searchCollabsible = null;
	
	@UiField
	MaterialLink searchParameter = null;
	
	@UiField
	DocumentViewer viewPanel = null;
	
	@UiField
	ConsentViewer consentPanel = null;
	
	@UiField(provided=true)
	SpiritValueSetMaterialComboBox listBoxClassCode = null;
	
	@UiField(provided=true)
	SpiritValueSetMaterialComboBox listBoxHealthcareFacility = null;
	
	@UiField(provided=true)
	SpiritMaterialComboBox<String> listBoxAuthor = null;
	
	@UiField(provided=true)
	SpiritMaterialComboBox<String> listBoxDateRange = null;
	
	@UiField
	SpiritMaterialDatePicker datePickerFrom = null;
	
	@UiField
	SpiritMaterialDatePicker datePickerTo = null;
    
    /**
     * Not bound from the template: created on the first result that carries partial errors, then
     * cleared and reused for later results.
     */
    MaterialRow errorPanel = null;
	
	@UiField
	MaterialColumn xdsDestinationColumn = null;
	
	@UiField
	MaterialColumn buttonSearchColumn = null;
	
	@UiField
	MaterialColumn buttonClearColumn = null;
	
    @UiField
    MaterialComboBox<String> xdsDestinations = null;
    
	@UiField
	MaterialButton buttonClearFilter = null;
	
	@UiField
	MaterialButton buttonSearch = null;
    
    /**
     * Built in code and added to rootPanel only when a result has neither folders nor documents;
     * reset removes it again.
     */
    private MaterialLabel noResultsLabel = null;
    
    /**
     * Filled from the module configuration; search() matches each selected consumer value against
     * these entries to find the destination objects to query.
     */
    private List<DocumentSearchDestination> destinations = null;
    
    /**
     * Number of destination queries still outstanding; search() counts them up and each
     * setEnabled(true) counts one down.
     */
    private int xdsDestinationCounter = 0;
    
    /**
     * Defaults to true, so without a matching module configuration the criteria panel stays and
     * tables use the taller heights meant for it.
     */
    private boolean isSearchActive = true;

    private DocumentSearchResultTable tableConfiguration = null;
    
    private DocumentSearchResultSorting sortingConfiguration = null;
    
    private DocumentTable documentTable = null;
	
	/**
	 * Per-mime-type display filters built from configuration; stays null when none are configured,
	 * and search() passes it as it is into each new result container.
	 */
	private List<DocumentSearchResultContainerFilter> searchResultDisplayFilter = null;
	
	/**
	 * Holds the filter button, plus the refresh button when searching is turned off;
	 * setSearchResult moves it into the pager of each new table.
	 */
	private MaterialColumn filterPanel = null;
	
	private MaterialButton documentFilterButton = null;
	
	private MaterialButton refreshButton = null;
	
	/**
	 * Created only in setPresenter for a matching configuration, so every use outside that method
	 * checks for null or runs inside a try block.
	 */
	private DocumentFilterWindow resultFilterWindow = null;
	
	/**
	 * Last language event seen; kept so tables and the no-results text built later can be
	 * translated straight away.
	 */
	private LanguageEvent languageEvent = null;

    /**
     * Screen width in pixels at or below which viewers open full screen and the side-by-side grid
     * layout is skipped.
     */
    private final static int fullScreenWidth = 1024;

	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchEBMPViewImpl> { }

	/**
	 * Creates the resource bundle through deferred binding and hands it to the main constructor.
	 */
	public DocumentSearchEBMPViewImpl() {
		this(GWT.<DocumentSearchEBMPViewResource>create(DocumentSearchEBMPViewResource.class));
	}
	
	public DocumentSearchEBMPViewImpl(DocumentSearchEBMPViewResource resources) {
		
		this.resources = resources;
		this.resources.gss().ensureInjected();
		
	    // The four combo boxes are provided fields, so they must exist before the template is
	    // bound; the two value-set boxes load their entries from the XDS class codes and
	    // healthcare facility type codes.
	    listBoxClassCode = new SpiritValueSetMaterialComboBox(
				CSDefinition.XdsCodes,
				SchemeSetDefinition.ClassCodes
			);
	    
	    listBoxHealthcareFacility = new SpiritValueSetMaterialComboBox(
				CSDefinition.XdsCodes,
				SchemeSetDefinition.HealthcareFacilityTypeCode
			);
	    
	    listBoxAuthor = new SpiritMaterialComboBox<String>();
	    listBoxDateRange = new SpiritMaterialComboBox<String>();

	    noResultsLabel = new MaterialLabel();
	    noResultsLabel.setTextAlign(TextAlign.CENTER);
	    noResultsLabel.setMarginTop(50);
	    noResultsLabel.setFontSize("20px");
	    noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

	    // Binding has to happen before the date pickers, panels and buttons below are used,
	    // because those fields are only filled by this call.
	    initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// Keeps the "to" date tied to the "from" date: when "from" is closed empty, "to" is
		// cleared and disabled, otherwise it is enabled.
		datePickerFrom.addCloseHandler(new CloseHandler<MaterialDatePicker>() {
			@Override
			public void onClose(CloseEvent<MaterialDatePicker> event) {
				if(datePickerFrom.getDate() == null) {
					datePickerTo.reset();
					datePickerTo.setDate(null);
					datePickerTo.setEnabled(false);
				} else {
					datePickerTo.setEnabled(true);
				}
			}
		});
		
		// Starts disabled because "from" starts empty; both pickers reach back 130 years and
		// cannot go past today.
		datePickerTo.setEnabled(false);
		datePickerFrom.setYearsToDisplay(130);
		datePickerFrom.setDateMax(new Date());
		
		datePickerTo.setYearsToDisplay(130);
		datePickerTo.setDateMax(new Date());
		
		// Both viewers start hidden, and this view listens to them so that closing either one
		// calls removeDisplay.
		viewPanel.setVisible(false);
		viewPanel.addDocumentViewerListener(this);
		
		consentPanel.setVisible(false);
		consentPanel.addDocumentViewerListener(this);
		
		// Starts with the narrow-list grid; attachDisplay and removeDisplay swap it later.
		filterPanel = new MaterialColumn();
		filterPanel.setMargin(0);
		filterPanel.setPadding(0);
		filterPanel.setGrid("s4 m3 l2");
		
		// Built here but added to filterPanel only when setPresenter finds searching turned off,
		// where it stands in for the removed search button.
		refreshButton = new MaterialButton("Refresh");
		refreshButton.setMarginRight(3);
		refreshButton.setIconType(IconType.REFRESH);
		refreshButton.setType(ButtonType.FLOATING);
		refreshButton.setFloat(Style.Float.LEFT);
		refreshButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				search();
			}
		});

		documentFilterButton = new MaterialButton("Filter");
		documentFilterButton.setMarginRight(3);
		documentFilterButton.setIconType(IconType.FILTER_LIST);
		documentFilterButton.setType(ButtonType.FLOATING);
		// Opens the result filter window only once it exists, which needs a matching module
		// configuration.
		documentFilterButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(resultFilterWindow != null) {
					resultFilterWindow.open();
				}
			}
		});
		filterPanel.add(documentFilterButton);

		// The client factory is created through deferred binding to reach the application event
		// bus; the handlers below are registered once per view instance.
		ClientFactory clientFactory = GWT.create(ClientFactoryImpl.class);
		final EventBus eventBus = clientFactory.getEventBus();
		// Answers a request for a context-menu parent by offering rootPanel, along with the popup
		// and position from the request, fired from the request's own source so the sender can
		// tell the answer is meant for it.
		eventBus.addHandler(DocumentContextMenuParentRequestEvent.TYPE, new DocumentContextMenuParentRequestEventHandler() {
			@Override
			public void onDocumentContextMenuParentRequest(DocumentContextMenuParentRequestEvent event) {
				eventBus.fireEventFromSource(
					new DocumentContextMenuParentProvideEvent(
						rootPanel,
						event.getPopupMenu(),
						event.getX(),
						event.getY()
					),
					event.getSource()
				);
			}
		});
		
		// Any re-search request on the bus reruns search() with whatever criteria are currently
		// selected.
		eventBus.addHandler(DocumentReSearchEvent.TYPE, new DocumentReSearchEventHandler() {
			@Override
			public void onDocumentReSearch(DocumentReSearchEvent event) {
				search();
			}
		});
	}
	
	/**
	 * Ties the view to its presenter and sets it up from the module configuration; only a
	 * DocumentSearchEBMPModuleConfig is read, and any other config leaves the defaults, no
	 * destination list and no filter window. Each call also registers the two delete handlers
	 * again.
	 */
	@Override
	public void setPresenter(DocumentSearchBasePresenter presenter) {
	    this.presenter = presenter;
	    
	    // Hidden until a destination list is configured; search() uses this visibility to choose
	    // between the per-destination path and the single-query path.
	    xdsDestinations.setVisible(false);
	    
	    SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
	    if(config != null && config instanceof DocumentSearchEBMPModuleConfig) {
	    	try {

				isSearchActive = ((DocumentSearchBaseModuleConfig)config).isSearchActive();
				// With searching turned off, the criteria panel is taken out of the page and the
				// refresh button is offered in the filter panel in its place.
				if(!isSearchActive) {
					searchCollabsible.removeFromParent();
					filterPanel.add(refreshButton);
				}

	    		tableConfiguration = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchResultTable();
	    		sortingConfiguration = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchResultSorting();
	    		
		    	DocumentSearchDestinations documentSearchDestinations = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchDestinations();
		    	if(documentSearchDestinations != null) {
					destinations = documentSearchDestinations.getDocumentSearchDestinations();
					// Each configured destination becomes an option: label as text, consumer value
					// as value, and its preselected flag as the starting selection.
					if(destinations != null) {
						xdsDestinations.setVisible(true);
						for(DocumentSearchDestination destination : destinations) {
							Option o = new Option();
							o.setText(destination.getLabel());
							o.setValue(destination.getXdsConsumer());
							o.setSelected(destination.isPreSelected());
							xdsDestinations.add(o);
						}
					}
		    	}
		    	
		    	// Each configured display filter item becomes a container filter for one mime
		    	// type, mapping DTO index to data; a repeated index keeps the last value, and a
		    	// missing date list gives an empty map.
		    	DocumentSearchDisplayFilter df = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchDisplayFilter();
		    	if(df != null) {
			    	List<DocumentSearchDisplayFilterItem> filterItems = df.getDocumentSearchDisplayFilterItems();
			    	if(filterItems != null) {
						searchResultDisplayFilter = new ArrayList<DocumentSearchResultContainerFilter>();
			    		for(DocumentSearchDisplayFilterItem filterItem : filterItems) {
							HashMap<Integer, String> displayFilter = new HashMap<Integer, String>();
							List<DocumentSearchDisplayFilterData> filterDates = filterItem.getDocumentSearchDisplayFilterDates();
							if(filterDates != null) {
								for(DocumentSearchDisplayFilterData filterDate : filterDates) {
									displayFilter.put(filterDate.getDtoIndex(), filterDate.getData());
								}
							}
							searchResultDisplayFilter.add(
								new DocumentSearchResultContainerFilter(
									filterItem.getMimeType(),
									displayFilter
								)
							);
			    		}
			    	}
		    	}

		    	// The window is built even when the result filter configuration is null; its
		    	// listener below redraws the current table whenever a filter group changes.
		    	DocumentSearchResultFilter documentSearchResultFilter = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchResultFilter();
	    		resultFilterWindow = new DocumentFilterWindow(documentSearchResultFilter);

				resultFilterWindow.setFilterSelectionListener(new FilterSelectionListener() {
					@Override
					public void onFilter(FilterGroup group, boolean isSelected) {
						// A null filtered list means no filter applies, so the table is refilled
						// with every folder and document from the container; otherwise only the
						// filtered documents are shown, without folders.
						List<DocumentTableRow> documents = resultFilterWindow.getFilteredDocuments();
						DocumentSearchResultContainer searchResultContainer = resultFilterWindow.getDocumentSearchResultContainer();
						if(documents == null) {
							List<FolderTableRow> folderTableRows = searchResultContainer.getFolderTableRows(null);
							List<DocumentTableRow> documentTableRows = searchResultContainer.getDocumentTableRows(null);
							documentTable.setSearchResult(
								folderTableRows,
								documentTableRows
							);
						} else {
							List<DocumentTableRow> documentTableRows = documents;
							documentTable.setSearchResult(
								null,
								documentTableRows
							);
						}
						// The icon shows a check list while a group is selected or while a
						// filtered list remains, and falls back to the plain filter icon only when
						// nothing is filtered.
						if(isSelected) {
							documentFilterButton.setIconType(IconType.PLAYLIST_ADD_CHECK);
						} else {
							if(documents == null) {
								documentFilterButton.setIconType(IconType.FILTER_LIST);
							} else {
								documentFilterButton.setIconType(IconType.PLAYLIST_ADD_CHECK);
							}
						}
					}
					// Reset and advanced actions only close the window's context menu.
					@Override
					public void onReset() {
						resultFilterWindow.getContextMenu().removeFromParent();
					}
					@Override
					public void onAdvanced() {
						resultFilterWindow.getContextMenu().removeFromParent();
					}
				});
	    	} catch(CodeSystemException e) {
				// On a CodeSystemException the rest of this block is skipped, so later fields such
				// as the filter window may stay unset.
				GWT.log("CodeSystemException", e);
	    	}
	    }
	    
		// Add FolderDeleteEvent Handler to reload data
		ClientFactory clientFactory = GWT.create(ClientFactoryImpl.class);
		// A delete handler reruns the search only when the event carries the deleted folder or
		// document; a null event or empty payload is ignored.
		EventBus eventBus = clientFactory.getEventBus();

		eventBus.addHandler(FolderDeleteEvent.TYPE, new FolderDeleteEventHandler() {
			@Override
			public void onFolderDelete(FolderDeleteEvent event) {
				if(event == null || event.getFolder() == null) {
					return;
				}
				search();
			}
		});

		// Add DocumentDeleteEvent Handler to reload data
		eventBus.addHandler(DocumentDeleteEvent.TYPE, new DocumentDeleteEventHandler() {
			@Override
			public void onDocumentDelete(DocumentDeleteEvent event) {
				if(event == null || event.getDocument() == null) {
					return;
				}
				search();
			}
		});

	}

	/**
	 * Clears every criterion; index 0 is picked only when a list has entries, so an empty list is
	 * never given an index. For the author and date-range lists, index 0 is the blank entry they
	 * are filled with first.
	 */
	@UiHandler("buttonClearFilter")
	void onButtonClearFilter(ClickEvent callback) {
		if(listBoxClassCode.getValues().size() != 0) listBoxClassCode.setSelectedIndex(0);
		if(listBoxHealthcareFacility.getValues().size() != 0) listBoxHealthcareFacility.setSelectedIndex(0);
		if(listBoxAuthor.getValues().size() != 0) listBoxAuthor.setSelectedIndex(0);
		if(listBoxDateRange.getValues().size() != 0) listBoxDateRange.setSelectedIndex(0);
		// Clearing both dates and disabling "to" mirrors what the "from" picker's close handler
		// does for an empty "from" date.
		datePickerFrom.reset();
		datePickerFrom.setDate(null);
		datePickerTo.reset();
		datePickerTo.setDate(null);
		datePickerTo.setEnabled(false);
	}
	
	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent callback) {
		search();
	}
	
	/**
	 * The criteria queries carry no patient of their own, so the presenter is told a patient must
	 * be selected first.
	 */
	@Override
	public boolean isPatientNeeded() {
		return true;
	}

	/**
	 * Enabling counts one finished destination query; while others are still pending, the loader
	 * keeps running and nothing changes. Example: two destinations give a counter of 2, the first
	 * result leaves 1 and returns, and the second reaches 0, stops the loader and enables the
	 * controls. With no destinations the counter drops to zero or below and enables at once.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		if(isEnabled) {
			xdsDestinationCounter--;
			if(xdsDestinationCounter>0) {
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
		// When enabling, the "to" picker stays disabled while "from" is empty, matching the rule
		// kept by the close handler.
		if(isEnabled && datePickerFrom.getDate() == null) {
			datePickerTo.setEnabled(false);
		} else {
			datePickerTo.setEnabled(isEnabled);
		}
		buttonClearFilter.setEnabled(isEnabled);
		buttonSearch.setEnabled(isEnabled);
		documentFilterButton.setEnabled(isEnabled);
		refreshButton.setEnabled(isEnabled);
	}

	/**
	 * Fills the author list with the users of the given user's organization. A failed call leaves
	 * the list as it was; a successful one empties it and, when users come back, adds a blank
	 * first entry and then one entry per user, shown in string form with its XCN form as the value
	 * that search() sends.
	 */
	@Override
	public void onUserProvide(SpiritUserClientDto user) {
		EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(
			new UserRq(user),
			new AsyncCallback<UserMultiRsp>() {
				@Override
				public void onFailure(Throwable caught) {
				}
				
				@Override
				public void onSuccess(UserMultiRsp result) {
					listBoxAuthor.clear();
					if(result != null && result.getUsers() != null && result.getUsers().length != 0) {
						listBoxAuthor.addItem("", "");
						for(SpiritUserClientDto user : result.getUsers()) {
							listBoxAuthor.addItem(user.getStringFormat(), user.getXCNFormat());
						}
					}
				}
			}
		);
	}

	/**
	 * A plain reset counts as a patient reset, so the filter window's selections are cleared too.
	 */
	@Override
	public void reset() {
		reset(true);
	}

	/**
	 * Removes everything a previous search added: viewer contents, error panel, no-results label
	 * and result tables, and it sets the filter icon back. The filter window is reset only when
	 * isPatientReset is true, so re-searching the same patient keeps the chosen filters.
	 */
	public void reset(boolean isPatientReset) {
		viewPanel.reset();
		consentPanel.reset();
        if(errorPanel != null)
            errorPanel.removeFromParent();
        if(noResultsLabel != null) {
            noResultsLabel.removeFromParent();
        }
        
        // Tables are collected first and removed afterwards, because removing while indexing
        // rootPanel would shift the widgets still to be visited; removeDisplay runs once for each
        // table found, restoring the full-width layout.
        int widgets = rootPanel.getWidgetCount();
        List<Widget> toRemove = new ArrayList<Widget>();
        for(int i=0; i<widgets;i++) {
        	Widget w = rootPanel.getWidget(i);
        	if(w instanceof CollapsibleDocumentTable || w instanceof DocumentTable) {
        		toRemove.add(w);
        		removeDisplay();
        	}
        }
        for(Widget w : toRemove) {
        	rootPanel.remove(w);
        }
        if(documentFilterButton != null) {
			documentFilterButton.setIconType(IconType.FILTER_LIST);
		}
        if(resultFilterWindow != null && isPatientReset) {
        	resultFilterWindow.reset();
        }
	}

	/**
	 * Builds the query from the criteria. It starts with a get-all query, and any criterion that
	 * applies drops it, so the criteria query is sent instead. With nothing selected, every
	 * document is requested; history is excluded in both.
	 */
	@Override
	public void search() {
		DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer(searchResultDisplayFilter);

		XdsQArgsDocument queryFindDocuments = new XdsQArgsDocument();
		queryFindDocuments.setIncludeHistory(false);
		XdsQArgsGetAll queryGetAll = new XdsQArgsGetAll();
		queryGetAll.setIncludeHistory(false);

		// A selected code becomes a one-element classification list; a code without a code value
		// yields null and is left out of the query.
		Code classCode = (Code)listBoxClassCode.getSingleValue();
		if(classCode != null) {
			IHEClassificationClientDto iheClassification = getIHEClassification(classCode);
			if(iheClassification != null) {
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				queryFindDocuments.setClassCodes(codeList);
				queryGetAll = null;
			}
		}

		Code healthcareFacilityCode = (Code)listBoxHealthcareFacility.getSingleValue();
		if(healthcareFacilityCode != null) {
			IHEClassificationClientDto iheClassification = getIHEClassification(healthcareFacilityCode);
			if(iheClassification != null) {
				ArrayList<IHEClassificationClientDto> codeList = new ArrayList<IHEClassificationClientDto>();
				codeList.add(iheClassification);
				queryFindDocuments.setHealthcareFacilityTypeCodes(codeList);
				queryGetAll = null;
			}
		}

		// Only the first selected author is used, and a blank value, such as the list's empty
		// first entry, adds no author criterion.
		List<String> author = listBoxAuthor.getSelectedValue();
		if(author != null && author.size()>0 && author.get(0) != null && author.get(0).length() != 0) {
		    queryFindDocuments.setAuthorPersons(new String[]{author.get(0)});
			queryGetAll = null;
		}
		
		// The range value is a day count, turned into a "from" date at midnight that many days
		// back. Example: "7" gives 7*24*60*60 = 604800 seconds, times 1000 is 604,800,000 ms
		// before now, then the time is set to 00:00:00; "to" is now.
		String dateRange = (String)listBoxDateRange.getSingleValue();
		if(dateRange != null && dateRange.length() != 0) {
		    long millis = new Date().getTime();
            millis -= new Long(new Integer(dateRange)*24*60*60)*1000L;
            Date distanceDate = new Date(millis);
            distanceDate.setHours(0);
            distanceDate.setMinutes(0);
            distanceDate.setSeconds(0);
            queryFindDocuments.setCreationDateFrom(distanceDate);
            queryFindDocuments.setCreationDateTo(new Date());
			queryGetAll = null;
		}

		// Query: From Selection
		Date dateFrom = datePickerFrom.getDate();
		Date dateTo = datePickerTo.getDate();
		if(dateFrom != null) {
			dateFrom.setHours(0);
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			queryFindDocuments.setCreationDateFrom(dateFrom);
			if(dateTo != null) {
				dateTo.setHours(23);
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			} else {
				dateTo = new Date();
			}
			queryFindDocuments.setCreationDateTo(dateTo);
			queryGetAll = null;
		}

		// With destinations configured, earlier results are cleared first, keeping the filter
		// selections, and the counter restarts from zero before being counted up for the queries
		// sent.
		if(xdsDestinations.isVisible()) {

			reset(false);

			List<String> xdsConsumers = xdsDestinations.getSelectedValues();
			
			xdsDestinationCounter = 0;
			
			// Every destination whose consumer equals a selected value gets its own query and adds
			// one to the counter. The last argument is true when more than one consumer is
			// selected; with none selected no query is sent and the counter stays 0.
			for(String xdsConsumer : xdsConsumers) {
				for(DocumentSearchDestination destination : destinations) {
					if(destination.getXdsConsumer().equals(xdsConsumer)) {
						xdsDestinationCounter++;
						if(queryGetAll == null) {
							presenter.searchDocument(
								queryFindDocuments,
								searchResultContainer,
								destination,
								xdsConsumers.size() > 1
							);
						} else {
							presenter.searchDocument(
								queryGetAll,
								searchResultContainer,
								destination,
								xdsConsumers.size() > 1
							);
						}
					}
				}
			}

		} else {
	        
			// Without destinations one query goes to the presenter, the criteria query if any
			// criterion applied, else the get-all query.
			if(queryGetAll == null) {
				presenter.searchDocument(queryFindDocuments, searchResultContainer);
			} else {
				presenter.searchDocument(queryGetAll, searchResultContainer);
			}
		}
	}
	
	/**
	 * Maps a value-set code to an IHE classification: code to node representation, value to value,
	 * and the coding scheme as a one-element schema array; null when the code or its code value is
	 * missing.
	 */
	private IHEClassificationClientDto getIHEClassification(Code code) {
		if(code == null || code.getCode() == null) return null;
		IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
		iheClassification.setNodeRepresentation(code.getCode());
		iheClassification.setValue(code.getValue());
		iheClassification.setSchema(new String[] {code.getCodingScheme()});
		return iheClassification;
	}

	/**
	 * Single-destination form: no destination, folders not expanded, no auto select.
	 */
	@Override
	public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer) {
		setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false);
	}

	/**
	 * Shows one destination's result. Partial errors go into the reused error panel, and an empty
	 * result adds the no-results label. A new table is then built from the container's rows, so
	 * the row arguments only decide whether the label appears. Finally the first document is
	 * opened and setEnabled(true) counts this result as done.
	 */
	@Override
	public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination, boolean expandFolders, boolean autoSelect) {
		if(partialErrors != null && partialErrors.size() != 0) {
			if(errorPanel == null) {
				errorPanel = new MaterialRow();
			} else {
				errorPanel.clear();
			}
			for(XdsQPartialError partialError : partialErrors) {
				errorPanel.add(new PartialError(partialError));
			}
			rootPanel.add(errorPanel);
		}
		// Empty means both lists are null or empty; the label text is translated only when a
		// language event has already been received.
		if((folderTableRows == null || folderTableRows.size() == 0) && (documentTableRows == null || documentTableRows.size() == 0)) {
			if(languageEvent != null) noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.document.found"));
			rootPanel.add(noResultsLabel);
		}
		// Document and DICOM view requests both open the document viewer, and consent requests
		// open the consent viewer; exceptions are logged so one bad row does not break the table.
		DocumentViewEventHandler viewHandler = new DocumentViewEventHandler() {
			@Override
			public void onDocumentView(DocumentViewEvent event) {
				try {
					view(event.getDocumentTableRow());
				} catch(Exception e) {
					GWT.log("", e);
				}
			}
			@Override
			public void onDicomView(DocumentViewEvent event) {
				onDocumentView(event);
			}
			@Override
			public void onConsentView(DocumentViewEvent event) {
				try {
					viewConsent(event.getDocumentTableRow());
				} catch(Exception e) {
					GWT.log("", e);
				}
			}
		};
		searchResultContainer.setDocumentViewEventHandler(viewHandler);

		// Rows are read back from the container with no filter, so the table shows everything the
		// container now holds.
		folderTableRows = searchResultContainer.getFolderTableRows(null);
		documentTableRows = searchResultContainer.getDocumentTableRows(null);

		// Each result replaces the previous table, and the table is taller while the criteria
		// panel is present (200) than without it (150).
		if(documentTable != null) {
			documentTable.removeFromParent();
		}
		documentTable = new DocumentTable(tableConfiguration, sortingConfiguration, true);
		documentTable.setSearchResult(folderTableRows, documentTableRows);
		rootPanel.add(documentTable);
		if(isSearchActive) {
			documentTable.resize(200);
		} else {
			documentTable.resize(150);
		}

		if(languageEvent != null) documentTable.onLanguageChange(languageEvent);

		// The pager loses its page-number panel, gets the narrow-list grid and receives
		// filterPanel at its front; these grid values are the ones attachDisplay and removeDisplay
		// later swap.
		SpiritMaterialDataPager pager = documentTable.getPager();
		pager.removeNumPagePanel();
		pager.setSortingPanelGrid(null, "s8 m6 l4");
		pager.setLimitOptionsPanelGrid(null, "s12 m3 l3");
		pager.setActionPanelGrid(null, "s12 m12 l3");
		pager.insert(filterPanel, 0);
		// Logged and skipped on failure, including when no filter window was created, so the table
		// still shows.
		try {
			resultFilterWindow.setSearchResult(searchResultContainer);
		} catch (Exception e) {
			GWT.log("resultFilterWindow.setSearchResult", e);
			e.printStackTrace();
		}

		// Selects and opens the first document; on an empty or null list the exception is caught
		// and nothing is opened.
		try {
			DocumentTableRow dtr = documentTableRows.get(0);
			documentTable.setRowSelected(dtr);
			view(dtr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setEnabled(true);
	}
	
	/**
	 * removeDisplay runs first so only one viewer shows and the layout is reset before
	 * attachDisplay narrows the list again. At or below the width threshold the viewer goes full
	 * screen instead of sitting beside the list.
	 */
	private void view(DocumentTableRow row) throws Exception {
		removeDisplay();
		if(!viewPanel.isVisible()) {
			attachDisplay();
		}
		viewPanel.setVisible(true);
		viewPanel.view(presenter.getPatient(), row, null);
		if(screenWidth()<=fullScreenWidth) {
			viewPanel.fullscreen();
		}
	}
	
	/**
	 * Same flow as view(), but for the consent viewer.
	 */
	private void viewConsent(DocumentTableRow row) throws Exception {
		removeDisplay();
		if(!consentPanel.isVisible()) {
			attachDisplay();
		}
		consentPanel.setVisible(true);
		consentPanel.view(row);
		if(screenWidth()<=fullScreenWidth) {
			consentPanel.fullscreen();
		}
	}
	
	/**
	 * On wide screens only, switches to the list-beside-viewer layout: the table grows to 240 or
	 * 190, rootPanel takes a half-width grid, and each control is given the grid opposite to
	 * removeDisplay's.
	 */
	private void attachDisplay() {
		if(screenWidth()<=fullScreenWidth) return;

		if(isSearchActive) {
			documentTable.resize(240);
		} else {
			documentTable.resize(190);
		}
		
		// Both orders of the old grid classes are removed so the earlier grid is gone whichever
		// order it was written in; setGrid then applies the new one.
		rootPanel.removeStyleName("col s12 m12 l12");
		rootPanel.removeStyleName("s12 m12 l12 col");
		rootPanel.setGrid("s12 m6 l5");
		SpiritMaterialDataPager pager = documentTable.getPager();

		filterPanel.removeStyleName("col s4 m3 l2");
		filterPanel.removeStyleName("s4 m3 l2 col");
		filterPanel.setGrid("s4 m12 l3");
		// Each pager call passes the grid to replace first and the new grid second.
		pager.setSortingPanelGrid("s8 m6 l4", "s8 m12 l9");
		pager.setLimitOptionsPanelGrid("s12 m3 l3", "s6 m12 l5");
		pager.setActionPanelGrid("s12 m12 l3", "s6 m12 l7");

		listBoxClassCode.removeStyleName("col s6 m3 l2");
		listBoxClassCode.removeStyleName("s6 m3 l2 col");
		listBoxHealthcareFacility.removeStyleName("col s6 m3 l2");
		listBoxHealthcareFacility.removeStyleName("s6 m3 l2 col");
		listBoxAuthor.removeStyleName("col s6 m3 l2");
		listBoxAuthor.removeStyleName("s6 m3 l2 col");
		listBoxDateRange.removeStyleName("col s6 m3 l2");
		listBoxDateRange.removeStyleName("s6 m3 l2 col");
		datePickerFrom.removeStyleName("col s6 m3 l2");
		datePickerFrom.removeStyleName("s6 m3 l2 col");
		datePickerTo.removeStyleName("col s6 m3 l2");
		datePickerTo.removeStyleName("s6 m3 l2 col");

		listBoxClassCode.setGrid("s12 m6 l4");
		listBoxHealthcareFacility.setGrid("s12 m6 l4");
		listBoxAuthor.setGrid("s12 m6 l4");
		listBoxDateRange.setGrid("s12 m6 l4");
		datePickerFrom.setGrid("s12 m6 l4");
		datePickerTo.setGrid("s12 m6 l4");

		xdsDestinationColumn.removeStyleName("col s12 m12 l6");
		xdsDestinationColumn.removeStyleName("s12 m12 l6 col");
		buttonSearchColumn.removeStyleName("col s12 m6 l3");
		buttonSearchColumn.removeStyleName("s12 m6 l3 col");
		buttonClearColumn.removeStyleName("col s12 m6 l3");
		buttonClearColumn.removeStyleName("s12 m6 l3 col");

		xdsDestinationColumn.setGrid("s12 m12 l12");
		buttonSearchColumn.setGrid("s12 m12 l6");
		buttonClearColumn.setGrid("s12 m12 l6");
		
	}
	
	/**
	 * Clears both viewers and, if either was showing, hides them and on wide screens restores the
	 * full-width layout: table height 200 or 150 and every grid reversed from attachDisplay. When
	 * neither viewer was visible it returns after the clearing, leaving the layout untouched.
	 */
	private void removeDisplay() {
		viewPanel.reset();
		consentPanel.reset();
		if(!viewPanel.isVisible() && !consentPanel.isVisible()) {
			return;
		}
		viewPanel.setVisible(false);
		consentPanel.setVisible(false);
		// On narrow screens attachDisplay never changed the grid, so there is nothing to restore.
		if(screenWidth()<=fullScreenWidth) return;
		if(isSearchActive) {
			documentTable.resize(200);
		} else {
			documentTable.resize(150);
		}
		
		rootPanel.removeStyleName("col s12 m6 l5");
		rootPanel.removeStyleName("s12 m6 l5 col");
		rootPanel.setGrid("s12 m12 l12");
		SpiritMaterialDataPager pager = documentTable.getPager();

		filterPanel.removeStyleName("col s4 m12 l3");
		filterPanel.removeStyleName("s4 m12 l3 col");
		filterPanel.setGrid("s4 m3 l2");
		pager.setSortingPanelGrid("s8 m12 l9", "s8 m6 l4");
		pager.setLimitOptionsPanelGrid("s6 m12 l5", "s12 m3 l3");
		pager.setActionPanelGrid("s6 m12 l7", "s12 m12 l3");

		listBoxClassCode.removeStyleName("col s12 m6 l4");
		listBoxClassCode.removeStyleName("s12 m6 l4 col");
		listBoxHealthcareFacility.removeStyleName("col s12 m6 l4");
		listBoxHealthcareFacility.removeStyleName("s12 m6 l4 col");
		listBoxAuthor.removeStyleName("col s12 m6 l4");
		listBoxAuthor.removeStyleName("s12 m6 l4 col");
		listBoxDateRange.removeStyleName("col s12 m6 l4");
		listBoxDateRange.removeStyleName("s12 m6 l4 col");
		datePickerFrom.removeStyleName("col s12 m6 l4");
		datePickerFrom.removeStyleName("s12 m6 l4 col");
		datePickerTo.removeStyleName("col s12 m6 l4");
		datePickerTo.removeStyleName("s12 m6 l4 col");

		listBoxClassCode.setGrid("s6 m3 l2");
		listBoxHealthcareFacility.setGrid("s6 m3 l2");
		listBoxAuthor.setGrid("s6 m3 l2");
		listBoxDateRange.setGrid("s6 m3 l2");
		datePickerFrom.setGrid("s6 m3 l2");
		datePickerTo.setGrid("s6 m3 l2");

		xdsDestinationColumn.removeStyleName("col s12 m12 l12");
		xdsDestinationColumn.removeStyleName("s12 m12 l12 col");
		buttonSearchColumn.removeStyleName("col s12 m12 l6");
		buttonSearchColumn.removeStyleName("s12 m12 l6 col");
		buttonClearColumn.removeStyleName("col s12 m12 l6");
		buttonClearColumn.removeStyleName("s12 m12 l6 col");

		xdsDestinationColumn.setGrid("s12 m12 l6");
		buttonSearchColumn.setGrid("s12 m6 l3");
		buttonClearColumn.setGrid("s12 m6 l3");
		
	}
	
    /**
     * Reads the screen width in JavaScript: screen.width where window.orientation is defined,
     * otherwise screen.availWidth.
     */
    public static native int screenWidth() /*-{
		return window.orientation!=undefined ? screen.width : screen.availWidth;
	}-*/;
	
	@Override
	public void highlightDocument(String documentId) {}

	@Override
	public void searchMultiple() {}

	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows) {}

	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean autoSelect) {}

	@Override
	public void onViewerMaximize() {}

	@Override
	public void onViewerMinimize() {}

	/**
	 * Closing a viewer hides both viewers and restores the full-width list.
	 */
	@Override
	public void onViewerClose() {
		removeDisplay();
	}

	/**
	 * DICOM documents open in this view's own viewer.
	 */
	@Override
	public boolean hasExternalDicomViewer() {
		return false;
	}

	@Override
	public void activateExternalDicomViewer(DocumentViewEvent event) {}

	@Override
	public void setDocumentArtifactSearch(boolean isArtifactSearch) {}

	@Override
	public void activateDocumentSelection(boolean activate) {}

	/**
	 * Stores the event for later tables and translates every label. The date-range list is rebuilt
	 * with a blank first entry and day counts as values, which also clears its current selection.
	 * Tables already in rootPanel are updated in place.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();
		
		viewPanel.onLanguageChange(languageEvent);
		consentPanel.onLanguageChange(languageEvent);
		searchParameter.setText(language.getString("general.search.parameter"));
		listBoxClassCode.setLabel(language.getString("document.classcode"));
		listBoxClassCode.changeLanguage(languageEvent.getLanguageCode());
		listBoxHealthcareFacility.setLabel(language.getString("document.healthcare.facility"));
		listBoxHealthcareFacility.changeLanguage(languageEvent.getLanguageCode());
		listBoxAuthor.setLabel(language.getString("document.author"));
		listBoxDateRange.setLabel(language.getString("general.daterange"));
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
        
        int widgets = rootPanel.getWidgetCount();
        for(int i=0; i<widgets;i++) {
        	Widget w = rootPanel.getWidget(i);
        	if(w instanceof CollapsibleDocumentTable) {
        		((CollapsibleDocumentTable)w).onLanguageChange(languageEvent);
        	}
        	if(w instanceof DocumentTable) {
        		((DocumentTable)w).onLanguageChange(languageEvent);
        	}
        }
        documentFilterButton.setTooltip(language.getString("general.filter"));
        refreshButton.setTooltip(language.getString("general.refresh"));
        
        if(resultFilterWindow != null) {
        	resultFilterWindow.onLanguageChange(languageEvent);
        }
        
	}
	

	@Override
	public DocumentSearchBasePresenter getPresenter() {
		return presenter;
	}

	/**
	 * The constructor builds the whole view, so initializing only reports success.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	/**
	 * Selecting a patient and explicit re-search both run the normal search with the current
	 * criteria.
	 */
	@Override
	public void searchOnPatientSelect() {
		search();
	}

	@Override
	public void reSearch() {
		search();
	}

	/**
	 * Each error is appended to rootPanel; reset removes only tables, the error panel and the
	 * no-results label, not these.
	 */
	@Override
	public void setSearchError(ThrowableWrapper throwable) {
		rootPanel.add(new SearchError(throwable));
	}

	/**
	 * The destinations are chosen in the view's own destination list.
	 */
	@Override
	public void selectDestinationContext(String patientContext) {}

	@Override
	public void selectDestinationContext(Set<String> patientContext) {}
}
