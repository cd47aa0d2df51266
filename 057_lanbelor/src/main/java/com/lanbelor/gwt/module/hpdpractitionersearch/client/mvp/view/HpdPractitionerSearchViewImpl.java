package com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.ActiveDirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSortValue;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.table.SpiritMaterialFhirPager;
import com.lanbelor.gwt.material.table.SpiritMaterialFhirPagingListener;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdPractitionerSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrdering;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrderingParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchStandardParameter;
import com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.presenter.HpdPractitionerSearchPresenter;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerCreateEvent;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerCreateEventHandler;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerDeleteEvent;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerDeleteEventHandler;
import com.lanbelor.hpdadministrator.common.client.events.practitioner.PractitionerSelectionEvent;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.search.ConfigurableResourceTableItem;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTable;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTableItem;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchTextParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchValueListParameter;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Basisviewimplementierung
 * 
 */
public class HpdPractitionerSearchViewImpl extends Composite implements HpdPractitionerSearchView, SpiritMaterialFhirPagingListener {

	/*
	 *  Presenter
	 */
	protected HpdPractitionerSearchPresenter presenter = null;

	/*
	 *  Root Panel
	 */
	@UiField public MaterialPanel rootPanel = null;
	/**
	 * This holds the search parameter widgets built from configuration. Enable, clear, language
	 * change and request building all walk its children and skip anything that is not a
	 * SearchParameter.
	 */
	@UiField public MaterialRow standardParameter = null;
	@UiField MaterialButton clearFiltersButton = null;
	@UiField MaterialButton searchButton = null;

	/*
	 * Table
	 */
	private ResourceTable table = null;
    /**
     * The pager is created anew for each search result and stays null until the first non-empty
     * result. Several methods test it to tell a first search from a refresh.
     */
    private SpiritMaterialFhirPager<ResourceTableItem> pager = null;
    private MaterialLabel noResultsLabel;

	/*
	 *  Bundle
	 */
    private FhirObjectWrapper bundleObject = null;

    /*
     * Models
     */
	private CodeItem practitionerBundleModel = null;
	private CodeItem practitionerModel = null;

	/*
	 * Configuration
	 */
	private boolean isActiveDirectory = true;
	/**
	 * When true and a response holds exactly one entry, the detail view opens at once instead of
	 * showing the list.
	 */
	private boolean isUniqueResultSelected = false;
	private HpdSearchResultTable tableConfig = null;
	private HpdSearchOrdering orderingConfig = null; 	
	
	/*
	 * Suchparameter
	 */
	private List<String> sortValues = null;
	/**
	 * This sort value is sent with every request. It stays null when no ordering is configured or
	 * the default label matches nothing, and then no sort is set.
	 */
	private HpdSortValue selectedSortValue = null;
	private String selectedSortLabel = null;

	/*
	 * Paging
	 */
	private int defaultPageSize = 5;
	/**
	 * These are the fallback page-size choices, replaced when the table configuration supplies a
	 * list.
	 */
	private int[] pageSizes = { 5, 10, 20, 50, 100 };
	
	/*
	 * Last used language
	 */
	private LanguageEvent languageEvent  = null;
	
	/**
	 *  The interface used by GWT's code generator.
	 */
	interface HpdPractitionerSearchViewImplUiBinder extends UiBinder<IsWidget, HpdPractitionerSearchViewImpl> {
	}

	private static HpdPractitionerSearchViewImplUiBinder uiBinder = GWT.create(HpdPractitionerSearchViewImplUiBinder.class);

	/**
	 * Konstrukor
	 */
	public HpdPractitionerSearchViewImpl() {
		// Binding must come first. rootPanel and the other UiField members are null until
		// createAndBindUi fills them, and the key handler below uses rootPanel.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		/**
		 * Label, wenn keine Ergebnisse gefunden wurden
		 */
		noResultsLabel  = new MaterialLabel();
		noResultsLabel.setTextAlign(TextAlign.CENTER);
		noResultsLabel.setMarginTop(50.0);
		noResultsLabel.setFontSize("20px");
    	noResultsLabel.setFontWeight(Style.FontWeight.BOLD);
    	
    	/**
    	 * Table
    	 */
		table = new ResourceTable();

		/**
		 * Reagiere auf Enter
		 */
	    rootPanel.addKeyUpHandler(new KeyUpHandler() {		      
	      @Override
	      public void onKeyUp(KeyUpEvent event) {
	        // Enter anywhere inside the root panel starts a search, the same as the search button.
	        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
	          search();
	        }
	      }
		});
	}

	/**
	 * Initialisiere die Suchparameter
	 * @throws Exception 
	 */
	@Override
	public void setPresenter(HpdPractitionerSearchPresenter presenter) {
		try {
			initPresenter(presenter);
		} catch (Exception e) {
			GWT.log("HpdPractitionerSearchViewImpl.setPresenter", e);
		}
	}

	@Override
	public HpdPractitionerSearchPresenter getPresenter() {
		return presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	private void initPresenter(HpdPractitionerSearchPresenter presenter) throws Exception {
		this.presenter = presenter;

		/*
		 * Konfiguration initialisieren
		 */
		SpiritGwtApplicationModuleConfig config = (SpiritGwtApplicationModuleConfig) presenter.getModule().getModuleClientConfig();
		// Without a HpdPractitionerSearchModuleConfig the field defaults stay: Active Directory
		// fallback on, no auto-select, no models, no sorting and no search parameter widgets.
		if (config != null && config instanceof HpdPractitionerSearchModuleConfig) {
			isActiveDirectory = ((HpdPractitionerSearchModuleConfig)config).isActiveDirectory();
			isUniqueResultSelected = ((HpdPractitionerSearchModuleConfig)config).isUniqueResultSelected();
			tableConfig = ((HpdPractitionerSearchModuleConfig)config).getHpdSearchResultTable();

			/*
			 * Paging initialisierung
			 */
			try {
				/*
				 * Default Paging Size
				 */
				if (tableConfig != null && tableConfig.getDefaultPageSize() != 0)
					defaultPageSize = tableConfig.getDefaultPageSize();
				// Page sizes come as a semicolon list, so "10;25;50" becomes {10, 25, 50}. A
				// non-numeric entry throws and is only logged, and the previous page sizes are kept.
				if (tableConfig != null && tableConfig.getPageSizes() != null) {
					String[] sizes = tableConfig.getPageSizes().split(";");
					int[] parsedSizes = new int[sizes.length];
					for(int i = 0; i< sizes.length; i++)
						parsedSizes[i] = new Integer(sizes[i].trim());
					pageSizes = parsedSizes;
				}
			} catch (Exception e) {
				GWT.log("", e);
			}

			/*
			 * Modelle aus den Module Resourcen umwandeln
			 */
			practitionerBundleModel = config.getCI("PractitionerBundle");
			practitionerModel = config.getCI("Practitioner");
			
				
			/*
			 * Suchparameter
			 */
			initPractitionerSearchStandardParameter(((HpdPractitionerSearchModuleConfig)config).getHpdSearchStandardParameter());

			/*
			 *  Create sort config 
			 */
			orderingConfig = ((HpdPractitionerSearchModuleConfig)config).getHpdSearchOrdering();
			// The sort dropdown lists labels in configuration order. The label equal to the
			// default becomes the initial sort, and with duplicate labels the last match wins.
			if (orderingConfig != null) {
				sortValues = new ArrayList<String>();
				String defaultOrdering = orderingConfig.getDefault();
				List<HpdSearchOrderingParameter> orderingParameters = orderingConfig.getHpdSearchOrderingParameter();
				for (HpdSearchOrderingParameter orderingParameter : orderingParameters) {
					sortValues.add(orderingParameter.getLabel());
					if (defaultOrdering != null && orderingParameter.getLabel().equals(defaultOrdering)) {
						selectedSortValue = new HpdSortValue(orderingParameter.getParameter(), orderingParameter.isAscending());
						selectedSortLabel = orderingParameter.getLabel();
					}
				}
			}
		}
		
		
		/*
		 * EventBus
		 */	
		EventBus  eventBus = ((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();
		
		/*
		 *  Antwort wenn man ein Practitioner erzeugt und dann wieder zurückkommt
		 *  Dann wird neu gesucht. 
		 */
		eventBus.addHandler(PractitionerCreateEvent.TYPE, 
			new PractitionerCreateEventHandler() {
        	
				/**
				 * Ein neuen Practitioner wurde erstellt neu Suchen 
				 */
				public void onPractitionerCreate(PractitionerCreateEvent event) {
					// A refresh keeps the pager's current limit, so the page size the user chose
					// survives the re-query after a create.
					search(true);
				}
			});
		
		/* Antwort wenn man ein Practitioner löscht
		*  Dann wird neu gesucht. 
		*/
		eventBus.addHandler(PractitionerDeleteEvent.TYPE, 
			new PractitionerDeleteEventHandler() {
        	
				/**
				 * Ein Practitioner wurde gelöscht, neu suchen
				 */
				public void onPractitionerDelete(PractitionerDeleteEvent event) {
					search(true);
				}
			});
	}
		
	
	/**
	 * Initialisiere die Standardparameter für die Practitioner Suche
	 * @param practitionerSearchStandardParameer
	 * @throws CodeSystemException
	 */
    private void initPractitionerSearchStandardParameter(HpdSearchStandardParameter practitionerSearchStandardParameer) throws CodeSystemException {

    	// One layout is passed to every parameter widget. Types other than TEXT and VALUELIST
    	// create no widget.
    	String layout = practitionerSearchStandardParameer.getLayout();
    	List<HpdSearchParameter> searchParameters = practitionerSearchStandardParameer.getHpdSearchParameters();
    	if (searchParameters != null) {
    		for(HpdSearchParameter searchParameter : searchParameters) {
            	String type = searchParameter.getParameterType();  

            	if (type.equals("TEXT"))
            		standardParameter.add(new SearchTextParameter(layout, searchParameter));
            	if (type.equals("VALUELIST"))
            		standardParameter.add(new SearchValueListParameter(layout, searchParameter));
    		}
    	}
	}
	
	
    /**
     * Setze den ersten Suchresultatwert und initialisiere die Table
     */
	@Override
	public void setSearchResult(String xmlData) {
		// A null response counts as no result: only the message label is added, and the table and
		// pager are not touched.
		if (xmlData == null) {
			rootPanel.add(noResultsLabel);
			return;
		}
		try {
			bundleObject = new FhirObjectWrapper(xmlData, practitionerBundleModel);
			int limit = -1;
			
			/*
			 * Es ist schon eine table vorhanden
			 */
			if (pager != null) {
				// The old pager is detached before a new one is built, so exactly one pager sits
				// at table index 0.
				limit = pager.getLimit();				
				table.remove(pager);
			}
			
			/* 
			 * Feststellen wieviel zeilen muss man angeboten
			 */				
			int totalRows = new Integer(bundleObject.getValue("total"));
			// The bundle total is the full hit count across all pages, not the entries in this
			// response. Zero hits fall back to an Active Directory lookup when it is enabled and
			// an id was entered; otherwise only the message label is shown.
			if (totalRows == 0) {
				
				/*
				 * Keine Daten im Pracititondern eventuell noch AD suchen
				 */
				ActiveDirectoryRequest adRequest = getActiveDirectoryRequest();				
				// A null request means the fallback is disabled. A null id means no matching
				// parameter exists.
				if (adRequest != null && adRequest.getActiveDirectoryId() != null && !adRequest.getActiveDirectoryId().isEmpty())
					presenter.searchActiveDirectory(adRequest);
				else 
					// Es gibt keine Daten
					rootPanel.add(noResultsLabel);
				return;
			}
			// Fewer hits than the page size give a single page whose only size choice is the hit
			// count. For example, 3 hits with page size 5 give one page of 3 and size choices {3}.
			if (totalRows < defaultPageSize) {
				pager = new SpiritMaterialFhirPager<ResourceTableItem>(table, this, totalRows, totalRows, new int[] { totalRows }, sortValues,
						(selectedSortLabel != null ? selectedSortLabel : null));					
			} else {
				pager = new SpiritMaterialFhirPager<ResourceTableItem>(table, this, totalRows, defaultPageSize, pageSizes, sortValues,
						(selectedSortLabel != null ? selectedSortLabel : null));					
			}
			// This replays the last language so the new pager's texts match the view.
			// languageEvent stays null until onLanguageChange has run once.
			pager.onLanguageChange(languageEvent);			
			// Index 0 puts the pager above the rows.
			table.insert(pager, 0);
			pager.setStyle("border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; padding: 3px; margin-top: 10px;");				
			initTable(bundleObject);
				

		} catch (Exception e) {
			GWT.log("HpdPractitionerSearchViewImpl.setSearchResult", e);
		}
	}	

	/**
	 * Wenn Active Directory für Search aktiv ist, einen Active Directory Request aus den Suchparametern erstellen
	 * @return ActiveDirectoryRequest
	 */
	private ActiveDirectoryRequest getActiveDirectoryRequest() {
		// Only TEXT parameters with this system contribute. Asterisks are stripped, so "abc*"
		// becomes "abc". If several parameters match, the last one wins.
		if (isActiveDirectory) {		
			ActiveDirectoryRequest request = new ActiveDirectoryRequest();
			int standardParameterCount = standardParameter.getWidgetCount();
			for (int i = 0; i < standardParameterCount; i++) {
				Widget w = standardParameter.getWidget(i);
	        	if (w instanceof SearchTextParameter) {
	        		String system = ((SearchTextParameter)w).getSystem();
	        		if (system != null && system.equals("urn:noe:lkh:activedirectory:id")) {
	    				request.setActiveDirectoryId(((SearchTextParameter)w).getTextBox().getText().replace("*", ""));
	        		}
	            }			
	    	}
			return request;
		}
		return null;
		
	}
	
    /**
    * Setze einen weiteren Suchresultatwert neu in die Tabelle
    */
	@Override
	public void setPageResult(String xmlData) {
		// Paging responses only replace the rows; the pager and its total from the first result
		// stay as they are. A null response is ignored.
		if (xmlData == null)
			return;
		try {
			bundleObject = new FhirObjectWrapper(xmlData, practitionerBundleModel);
			initTable(bundleObject);
		} catch (Exception e) {
			GWT.log("HpdPractitionerSearchViewImpl.setPageResult", e);
		}
	}		

	/**
	 * Entferne das Keine-Ergebnisse-Label und die Tabelle
	 */
	@Override
	public void reset() {
		// This removes what setSearchResult and initTable added. The pager stays inside the table
		// until the next result replaces it.
		noResultsLabel.removeFromParent();
		rootPanel.remove(table);
	}	
	

	/**
	 * Setzt die Komponente als enabled oder disabled
	 * 
	 * @param isEnabled
	 */
	@Override
	public void setEnabled(boolean isEnabled) {

		int standardParameterCount = standardParameter.getWidgetCount();
		Widget w = null;
		for (int i = 0; i < standardParameterCount; i++) {
			w = standardParameter.getWidget(i);
        	if (w instanceof SearchParameter)
        		((SearchParameter)w).setEnabled(isEnabled);
    	}

		clearFiltersButton.setEnabled(isEnabled);
		searchButton.setEnabled(isEnabled);
	}	
	
	/**
	 * Suche starten
	 * @param callback Automatic injected input from GWT
	 */
	@UiHandler("searchButton") 
	void onButtonSearch(ClickEvent callback) {
		search();
	}
	
	
	/**
	 * Setze alle Filterwerte zurück
	 * @param callback Automatic injected input from GWT
	 */
	@UiHandler("clearFiltersButton") 
	void onButtonClearFilter(ClickEvent callback) {
		
		int standardParameterCount = standardParameter.getWidgetCount();
		Widget w = null;
		for (int i = 0; i < standardParameterCount; i++) {
			w = standardParameter.getWidget(i);
        	if (w instanceof SearchParameter)
        		((SearchParameter)w).clearValue();
    	}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view.HpdPractitionerSearchView#search()
	 */
	@Override
	public void search() {
		// The button, Enter and outside callers start from the default page size. Create, delete
		// and sort refreshes keep the pager limit instead.
		search(false);
	}
	
	/**
	 * Suche starten, bei einer Refresh-Suche mit dem aktuellen Limit des Pagers
	 * @param isRefreshSearch True wenn eine Refresh-Suche ausgeführt wird
	 */
	private void search(boolean isRefreshSearch) {
		
		/*
		 * Refresh search before table update or trigger
		 */
		if (isRefreshSearch && pager != null) {				
			// A refresh without an existing pager falls through to a normal search with the
			// default page size.
			onQuery(pager.getLimit(), isRefreshSearch);
			return;
		}

		// This keeps the pager's shown limit in line with the page size being requested.
		if (pager != null)
			pager.setLimit(defaultPageSize);		
		onQuery(defaultPageSize, isRefreshSearch);
	}

	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.material.table.SpiritMaterialFhirPagingListener#onQuery(int)
	 */
	@Override
	public void onQuery(int count) {
		onQuery(count, false);
	}

	/**
	 * Suche ausführen
	 * @param count Anzahl Einträge Datenrückgaben
	 * @param isRefreshSearch True wenn refresh Search benötigt wird für Paging, sonst false
	 */
	private void onQuery(int count, boolean isRefreshSearch) {
		
		// A requested count that is not a refresh becomes the new default. A page size picked in the
		// pager therefore also applies to later searches and to the single-page threshold in setSearchResult.
		if (!isRefreshSearch)
			defaultPageSize = count;
		
		// The request carries the resource type and page size; each parameter widget then adds its
		// own criteria.
		HpdSearchRequest request = new HpdSearchRequest("Practitioner", count);
		try {

			request = getSearchParameter(request);
			// A null request means a parameter rejected its input, so nothing is sent.
			if (request == null)
				return;
			
			
		} catch (Exception e) {
			GWT.log("HpdPractitionerSearchViewImpl.onQuery", e);
			e.printStackTrace();
			return;
		}

		presenter.searchPractitioner(request, isRefreshSearch);
	}
	

	/**
	 * Setze Search Parameter
	 * @param request
	 * @return der Request oder null, wenn ein Parameter ungültig ist
	 * @throws Exception
	 */
	private HpdSearchRequest getSearchParameter(HpdSearchRequest request) throws Exception {		
		boolean isValid = true; 
		
		int standardParameterCount = standardParameter.getWidgetCount();
		Widget w = null;
		for (int i = 0; i < standardParameterCount; i++) {
			w = standardParameter.getWidget(i);
        	// Because of the short-circuit, once one parameter reports invalid input, the later
        	// parameters are no longer asked to write into the request.
        	if (w instanceof SearchParameter) {
        		isValid = isValid && ((SearchParameter)w).setValue(request);
        	}
    	}

		if (!isValid)
			return null;
		
		if (selectedSortValue != null) {
			request.setSortValue(selectedSortValue);
		}
		return request;
	}

	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.material.table.SpiritMaterialFhirPagingListener#onNext()
	 */
	@Override
	public void onNext() {
		// The presenter receives the current bundle as text to fetch the neighbouring page. A
		// result must have arrived first, because bundleObject is null before that.
		presenter.nextPage(bundleObject.toString());		
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.material.table.SpiritMaterialFhirPagingListener#onPrevious()
	 */
	@Override
	public void onPrevious() {
		presenter.previousPage(bundleObject.toString());		
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.material.table.SpiritMaterialFhirPagingListener#onSort(String)
	 */
	@Override
	public void onSort(String sortLabel) {
		try {
			if (orderingConfig != null) {
				List<HpdSearchOrderingParameter> orderingParameters = orderingConfig.getHpdSearchOrderingParameter();
				for (HpdSearchOrderingParameter orderingParameter : orderingParameters) {
					// An unknown label leaves the previous sort in place but still triggers a
					// refresh. Without an ordering configuration, sorting does nothing.
					if (orderingParameter.getLabel().equals(sortLabel)) {
						selectedSortValue = new HpdSortValue(orderingParameter.getParameter(), orderingParameter.isAscending());
						selectedSortLabel = orderingParameter.getLabel();
					}
				}
				search(true);
			}
		} catch (Exception e) {
			GWT.log("HpdPractitionerSearchViewImpl.onSort", e);
			e.printStackTrace();
		}
	}
	
    /**
     * Initialisiere Table
     * @param xmlBundle
     * @throws Exception
     */
	private void initTable(FhirObjectWrapper xmlBundle) throws Exception {
		if (xmlBundle == null)
			return;

		// Rows always load at offset 0, because each response holds exactly one page.
		table.loaded(0, createTableItems(tableConfig, xmlBundle));		
		rootPanel.add(table);
	}
	
	/**
	 * Erstelle die Tabelleneinträge aus dem Bundle und gib diese als Liste zurück
	 * @param tableConfig
	 * @param xmlBundle
	 * @return List<ResourceTableItem>
	 * @throws Exception
	 */
	private List<ResourceTableItem> createTableItems(HpdSearchResultTable tableConfig, FhirObjectWrapper xmlBundle) throws Exception {
		List<ResourceTableItem> orgDataList = new ArrayList<ResourceTableItem>();
				
		/*
		 * Erstelle die Daten für die Table
		 */
		List<FhirObjectWrapper> entryObjects = xmlBundle.get("entry");
		// Every entry becomes a row. Selecting a row switches the history to the edit module and
		// then publishes the resource on the event bus.
		for (FhirObjectWrapper entryObject: entryObjects) {
			orgDataList.add(new ConfigurableResourceTableItem(tableConfig, entryObject, practitionerModel) {
				@Override
				public void onResourceSelect(FhirObjectWrapper resource) {
					History.newItem(ModuleResource.MODULE_HPD_PRACTITIONER_EDIT.getName(), true);	
					/**
					 * Send the current selected resource identifier to change the view.
					 */
					EventBus eventBus = ((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();
					eventBus.fireEvent(new PractitionerSelectionEvent(resource));
				}
			});
			
			/*
			 * Wenn nur ein Suchergebnis sofort auf Detail schalten
			 */
			if (isUniqueResultSelected && entryObjects.size() == 1 && new Integer(xmlBundle.getValue("total")) == 1) {
				FhirObjectWrapper resource = (FhirObjectWrapper) entryObject.get(tableConfig.getResource()).get(0);
				resource.setDataModel(practitionerModel);
				
				History.newItem(ModuleResource.MODULE_HPD_PRACTITIONER_EDIT.getName(), true);	
				/**
				 * Send the current selected resource identifier to change the view.
				 */
				EventBus eventBus = ((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();
				eventBus.fireEvent(new PractitionerSelectionEvent(resource));	
			}
		}
		return orgDataList;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view.HpdPractitionerSearchView#updatePractitioner
	 * (com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper)
	 */
	@Override
	public void updatePractitioner(FhirObjectWrapper practitioner) {
		try {		
			// This updates the matching row in place after an edit; failures are only logged.
			table.updateResource(practitioner);
		} catch (Exception e) {
			GWT.log("HpdPractitionerSearchViewImpl.updatePractitioner", e);
			e.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanbelor.gwt.mvp.view.View#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent languageEvent) {
		
		/**
		 * Set last used language
		 */
		this.languageEvent = languageEvent;
		
		// The event is stored before use so that pagers created later in setSearchResult get the
		// same language.
		LanguageProperties language = languageEvent.getLanguageProperties();
		int standardParameterCount = standardParameter.getWidgetCount();
		Widget w = null;
		for (int i = 0; i < standardParameterCount; i++) {
			w = standardParameter.getWidget(i);
        	if (w instanceof SearchParameter)
        		((SearchParameter)w).onLanguageChange(languageEvent);
    	}
		
		noResultsLabel.setText(language.getString("practitioner.search.nothing.found"));
		clearFiltersButton.setText(language.getString("general.clear.filter"));
		searchButton.setText(language.getString("general.search"));
		if (pager != null)
			pager.onLanguageChange(languageEvent);
	}	
}
