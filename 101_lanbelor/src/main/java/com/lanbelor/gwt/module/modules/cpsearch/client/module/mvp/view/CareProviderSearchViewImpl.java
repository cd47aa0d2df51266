/*
 * Builds the care provider search screen from a UiBinder template, fills its filter row from the
 * module configuration once a presenter is set, and turns the filter values into an
 * HpdSearchRequest for HealthcareService resources. A search starts from the search button or from
 * Enter in the root panel. onQuery collects the value of every SearchParameter widget, adds the
 * configured sort and hands the request to the presenter. The presenter answers through
 * setSearchResult or setPageResult with bundle XML, which is wrapped, turned into rows and shown
 * in the HPD organization table. The bundle shown last is kept so that next and previous paging
 * can pass it back, and setPresenter must run before any search because the models, table and sort
 * all come from the configuration it reads.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view;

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
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSortValue;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.table.SpiritMaterialFhirPager;
import com.lanbelor.gwt.material.table.SpiritMaterialFhirPagingListener;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.cpsearch.CareProviderSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrdering;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrderingParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchStandardParameter;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.CareProviderResourceItem;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.HpdOrganizationTable;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderHPDContainer;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenter;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.resources.ResourcesCareProviderSearchView;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTable;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTableItem;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchHpdValueListParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchTextParameter;
import com.lanbelor.hpdadministrator.common.client.gui.search.SearchValueListWithResource;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the view contract together with the pager callbacks onNext, onPrevious and onSort.
 */
public class CareProviderSearchViewImpl extends Composite implements CareProviderSearchView, SpiritMaterialFhirPagingListener
{

  //
  // def
  //
  protected CareProviderSearchPresenter presenter = null;
  interface CareProviderSearchViewImplUiBinder extends UiBinder<IsWidget, CareProviderSearchViewImpl>
  {
  }

  private static CareProviderSearchViewImplUiBinder uiBinder = GWT.create(CareProviderSearchViewImplUiBinder.class);
  /**
   * Supplied to the template rather than created by it, so it must be assigned before
   * createAndBindUi runs, which the constructor does.
   */
  @UiField(provided = true) protected ResourcesCareProviderSearchView resources = null;

  //
  // UI
  //
  @UiField public MaterialPanel rootPanel = null;

  @UiField public MaterialLabel header = null;
  @UiField public MaterialLabel headerDescription = null;
  @UiField public MaterialLabel headerDescription2 = null;

  /**
   * Holds the filter widgets; every loop over it acts only on children that implement
   * SearchParameter.
   */
  @UiField public MaterialRow standardParameter = null;

  @UiField MaterialButton clearFiltersButton = null;
  @UiField MaterialButton searchButton = null;
  @UiField MaterialCollapsible searchCollapsible = null;
  @UiField MaterialCollapsibleItem searchCollapsibleItem = null;
  @UiField MaterialLink searchParameter = null;

  //
  // Table & Pager
  //
  private ResourceTable table = null;
  private SpiritMaterialFhirPager<ResourceTableItem> pager = null;

  // Using the HPD FHIR module table
  HpdOrganizationTable altTable = null;

  private MaterialLabel noResultsLabel;

  //
  // HPD FHIR
  //
  private FhirObjectWrapper bundleObject = null;

  /**
   * These models are read from the module configuration by resource type and are passed on for
   * reading results. They stay null unless the configuration is a CareProviderSearchModuleConfig.
   */
  private CodeItem healthcareServiceBundleModel = null;
  private CodeItem healthcareServiceModel = null;
  private CodeItem organizationModel = null;
  private CodeItem locationModel = null;
  private CodeItem endpointModel = null;
  
  /**
   * When present, this supplies the default sort and is also handed to the results table.
   */
  private HpdSearchOrdering orderingConfig = null;

  //
  // Custom model attributes
  //
  private List<String> sortValues = null;
  /**
   * Applied to every request. It is set only when a configured ordering label equals the default
   * label; otherwise requests carry no sort.
   */
  private HpdSortValue selectedSortValue = null;
  private String selectedSortLabel = null;
  /**
   * onQuery overwrites this with the count it receives, so later searches keep the last page size
   * requested.
   */
  private int defaultPageSize = 5;
  private int[] pageSizes = {5, 10, 20, 50, 100};
  private String hTitle = "Zur richtigen Zeit den passenden Kontakt - Meine Schwangerschaft+";
  private String hDescription =
      "Informieren Sie sich über teilnehmende Kliniken und nutzen Sie bequem die Möglichkeit der Online-Terminbuchung zur Geburtsanmeldung.";

  /**
   * Passed to HpdSearchRequest together with the resource type. It stays 0 when custCount is
   * missing or is not an integer.
   */
  private int customCount = 0;
  /**
   * Read from the productiveOnly entry and exposed only through productiveOnly(); this class does
   * not put it into the request itself.
   */
  private boolean queryProductiveOnly = false;
  /**
   * Passed to the presenter's result filter. It is true only when the entry equals "true" ignoring
   * case, so a value such as "yes" leaves it false.
   */
  private boolean ignoreRootOrg = false;
  /**
   * Handed to each result row; it stays null when not configured.
   */
  private String linkTarget = null;

  //
  // Eventbus
  //
  private EventBus eventBus = null;

  //
  // Ctor
  //
  /////////////////////////////////////////////////////////////////////////////
  public CareProviderSearchViewImpl()
  {
    // Takes the resource bundle from deferred binding; the other constructor accepts a bundle from
    // the caller.
    this((ResourcesCareProviderSearchView) GWT.create(ResourcesCareProviderSearchView.class));
  }

  public CareProviderSearchViewImpl(ResourcesCareProviderSearchView resources)
  {
    this.resources = resources;
    // Injects the bundle's style sheet before the template is built, so its classes exist when the
    // widgets render.
    this.resources.gss().ensureInjected();

    // Init No results Label
    noResultsLabel = new MaterialLabel();
    noResultsLabel.setTextAlign(TextAlign.CENTER);
    noResultsLabel.setMarginTop(50);
    noResultsLabel.setFontSize("20px");
    noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

    // The @UiField members, including rootPanel used just below, are non-null only after this
    // binding.
    initWidget(uiBinder.createAndBindUi(this).asWidget());

    table = new ResourceTable();

    // Add key event handler
    rootPanel.addKeyUpHandler(new KeyUpHandler()
    {
      @Override
      public void onKeyUp(KeyUpEvent event)
      {
        // Enter pressed in the root panel starts a new, non-refresh search, the same as the search
        // button.
        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
        {
          search(false);
        }
      }
    });

    eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
  }

  //
  // Presenter
  //
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void setPresenter(CareProviderSearchPresenter presenter)
  {
    // Must be stored first, because initConfig reads the module configuration through the
    // presenter.
    this.presenter = presenter;

    try
    {
      initConfig();
    }
    catch (Exception e)
    {
      // Rethrows configuration errors as unchecked, because this override cannot declare checked
      // exceptions.
      throw new RuntimeException(e);
    }
  }

  @Override
  public CareProviderSearchPresenter getPresenter()
  {
    return presenter;
  }

  /**
   * The widget is built in the constructor, so there is nothing left to build here.
   */
  @Override
  public void initialize(AsyncCallback<Boolean> callback)
  {
    callback.onSuccess(true);
  }

  private void initConfig() throws Exception
  {
    SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
    // Everything below, including the results table, is set up only for this configuration type;
    // for any other type the models and altTable stay null.
    if (config != null && config instanceof CareProviderSearchModuleConfig)
    {
      GWT.log("Found config and is CareProviderSearchModuleConfig");
      healthcareServiceBundleModel = config.getCI("HealthcareServiceBundle");
      healthcareServiceModel = config.getCI("HealthcareService");
      organizationModel = config.getCI("Organization");
      locationModel = config.getCI("Location");
      endpointModel = config.getCI("Endpoint");

      // Both flags are optional, and a missing entry keeps the default false.
      if (config.ciExists("ignoreRootOrg")) ignoreRootOrg = config.getCI("ignoreRootOrg").getValue().equalsIgnoreCase("true");
      if (config.ciExists("productiveOnly")) queryProductiveOnly = config.getCI("productiveOnly").getValue().equalsIgnoreCase("true");

      try
      {
        // A non-numeric custCount is only logged and leaves customCount at 0, so the search still
        // runs.
        if (config.ciExists("custCount")) customCount = Integer.parseInt(config.getCI("custCount").getValue());
      }
      catch (NumberFormatException e)
      {
        GWT.log("CareProviderSearchViewImpl.setPresenter : Unable to parse custCount to int!", e);
      }


      if (config.ciExists("linkTarget"))
      {
        linkTarget = config.getCI("linkTarget").getValue();
      }

      GWT.log("Finished configPart");

      // Casts the same configuration to HpdOrganizationSearchModuleConfig; if that cast fails,
      // setPresenter rethrows the error.
      initOrganizationSearchStandardParameter(((HpdOrganizationSearchModuleConfig) config).getHpdSearchStandardParameter());
      orderingConfig = ((HpdOrganizationSearchModuleConfig) config).getHpdSearchOrdering();
      if (orderingConfig != null)
      {
        sortValues = new ArrayList<String>();
        String defaultOrdering = orderingConfig.getDefault();
        List<HpdSearchOrderingParameter> orderingParameters = orderingConfig.getHpdSearchOrderingParameter();
        // Every label goes into sortValues. If several labels match the default, the last match
        // wins.
        for (HpdSearchOrderingParameter orderingParameter : orderingParameters)
        {
          sortValues.add(orderingParameter.getLabel());
          // For example, with labels Name and City and the default City, the sort becomes City's
          // parameter and direction. With no default, no sort is chosen.
          if (defaultOrdering != null && orderingParameter.getLabel().equals(defaultOrdering))
          {
            selectedSortValue = new HpdSortValue(orderingParameter.getParameter(), orderingParameter.isAscending());
            selectedSortLabel = orderingParameter.getLabel();
          }
        }
      }

      // Built after the ordering is read, because the table receives it, possibly null.
      altTable = new HpdOrganizationTable(orderingConfig, true);
    }
  }

  /**
   * Adds one filter widget per configured parameter, choosing the widget by the parameter's type
   * string, and hides the filter area when no parameter is visible.
   */
  private void initOrganizationSearchStandardParameter(HpdSearchStandardParameter organizationSearchStandardParameer) throws Exception
  {
    String layout = organizationSearchStandardParameer.getLayout();
    List<HpdSearchParameter> searchParameters = organizationSearchStandardParameer.getHpdSearchParameters();

    boolean hasVisibleSearchParamters = false;

    if (searchParameters != null)
    {

      for (HpdSearchParameter searchParameter : searchParameters)
      {
        // Becomes true at the first visible parameter and then stays true.
        if (hasVisibleSearchParamters == false)
          hasVisibleSearchParamters = searchParameter.isVisible();

        String type = searchParameter.getParameterType();

        // Types other than TEXT, VALUELIST and VALUEHPDLIST add no widget. Invisible parameters
        // still get a widget, so their values still go into the request.
        if (type.equals("TEXT"))
        {
          SearchTextParameter widget = new SearchTextParameter(layout, searchParameter);
          widget.setVisible(searchParameter.isVisible());
          standardParameter.add(widget);
        }

        if (type.equals("VALUELIST"))
        {
          SearchValueListWithResource widget = new SearchValueListWithResource(layout, searchParameter);
          widget.setVisible(searchParameter.isVisible());
          standardParameter.add(widget);
        }

        if (type.equals("VALUEHPDLIST"))
        {
          SearchHpdValueListParameter widget = new SearchHpdValueListParameter(layout, searchParameter);
          widget.setVisible(searchParameter.isVisible());
          standardParameter.add(widget);
        }
      }
    }


    // Hide search filters
    if (hasVisibleSearchParamters == false)
    {
      // Hides the filter panel and both buttons; an empty or missing parameter list counts as
      // having nothing visible.
      searchCollapsible.setVisible(false);
      clearFiltersButton.setVisible(false);
      searchButton.setVisible(false);
    }
  }

  //
  // Public Interface
  //
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void setSearchResult(String xmlData, HashMap<String, String> includedResource)
  {
    // A null result shows the no-results label instead of a table; reset removes the label again.
    if (xmlData == null)
    {
      rootPanel.add(noResultsLabel);
      return;
    }

    //
    // Add search table or not found?
    //
    try
    {
      // The presenter filters the raw bundle using the configured models and the included
      // resources, optionally dropping the root organization. A null return means nothing is left
      // to show.
      bundleObject = presenter.filterCareProviders(xmlData, ignoreRootOrg, includedResource, healthcareServiceBundleModel, healthcareServiceModel, organizationModel, locationModel, endpointModel);
      if (bundleObject == null)
      {
        rootPanel.add(noResultsLabel);
        return;
      }

      GWT.log("CareProviderSearchViewImpl.setSearchResult : initTable...");
      initTable(bundleObject);
    }
    catch (Exception e)
    {
      // Failures are logged to the console and to the application log but not rethrown, so the
      // screen keeps its current state.
      GWT.log("CareProviderSearchViewImpl.setSearchResult", e);
      SpiritGwtApplicationAccess.get().log().error("CareProviderSearchViewImpl.setSearchResult", e);
    }
  }

  @Override
  public boolean productiveOnly()
  {
    return queryProductiveOnly;
  }

  @Override
  public void setPageResult(String xmlData)
  {
    // Do nothing
    if (xmlData == null) return;

    //
    // Add search table
    //
    try
    {
      // Page results are wrapped directly, without the presenter filter that setSearchResult
      // applies.
      bundleObject = new FhirObjectWrapper(xmlData, healthcareServiceBundleModel);
      initTable(bundleObject);
    }
    catch (Exception e)
    {
      GWT.log("CareProviderSearchViewImpl.setPageResult", e);
      SpiritGwtApplicationAccess.get().log().error("CareProviderSearchViewImpl.setPageResult", e);
    }
  }

  @Override
  public void reset()
  {
    // Removes the label and both tables from the root panel, so the next result is not added on
    // top of the previous one.
    noResultsLabel.removeFromParent();
    rootPanel.remove(table);
    rootPanel.remove(altTable);
  }

  @Override
  public void setEnabled(boolean isEnabled)
  {
    // Switches every filter widget, both buttons and, if it exists, the pager.
    int standardParameterCount = standardParameter.getWidgetCount();
    for (int i = 0; i < standardParameterCount; i++)
    {
      Widget w = standardParameter.getWidget(i);
      if (w instanceof SearchParameter) ((SearchParameter) w).setEnabled(isEnabled);
    }

    clearFiltersButton.setEnabled(isEnabled);
    searchButton.setEnabled(isEnabled);

    if (pager != null) pager.setEnabled(isEnabled);
  }

  //
  // UiHandler
  //
  /////////////////////////////////////////////////////////////////////////////
  @UiHandler("searchButton")
  void onButtonSearch(ClickEvent event)
  {
    search(false);
  }

  @UiHandler("clearFiltersButton")
  void onButtonClearFilter(ClickEvent event)
  {
    // Clears only the filter values; results already on screen stay until the next search.
    int standardParameterCount = standardParameter.getWidgetCount();

    GWT.log("clearFiltersButton " + standardParameterCount);

    for (int i = 0; i < standardParameterCount; i++)
    {
      Widget w = standardParameter.getWidget(i);
      if (w instanceof SearchParameter) ((SearchParameter) w).clearValue();
    }
  }

  //
  // Logic
  //
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void search(boolean isRefresh)
  {
    // Collapses the filter panel, then queries with the current page size.
    searchCollapsibleItem.collapse();

    onQuery(defaultPageSize, isRefresh);
  }

  /**
   * Public entry that takes a page size; it stores that size as the new default and never counts
   * as a refresh.
   */
  public void onQuery(int count)
  {
    onQuery(count, false);
  }

  private void onQuery(int count, boolean isRefresh)
  {
    // Storing the count makes later searches and refreshes reuse it.
    defaultPageSize = count;
    // Maps each reference name to the resource type to be included with the HealthcareService
    // results.
    HashMap<String, String> includeResourceMap = new HashMap<>();
    includeResourceMap.put("organization", "Organization");
    includeResourceMap.put("location", "Location");
    includeResourceMap.put("endpoint", "Endpoint");
    HpdSearchRequest request = new HpdSearchRequest("HealthcareService", customCount);
    request.setIncludeResourceMap(includeResourceMap);
    try
    {
      request = getSearchParameter(request);
      // A null request means a filter rejected its value, so no search is sent.
      if (request == null) return;
    }
    catch (Exception e)
    {
      GWT.log("CareProviderSearchViewImpl.onQuery", e);
      e.printStackTrace();
      return;
    }

    presenter.searchHealthcareService(request, isRefresh);
  }

  /**
   * Lets each filter widget write its value into the request, and returns null if any widget
   * reports an invalid value.
   */
  private HpdSearchRequest getSearchParameter(HpdSearchRequest request) throws Exception
  {
    int standardParameterCount = standardParameter.getWidgetCount();
    boolean isValid = true;
    for (int i = 0; i < standardParameterCount; i++)
    {
      Widget w = standardParameter.getWidget(i);
      // The && short-circuits: once one widget fails, later widgets are no longer asked to write
      // their values.
      if (w instanceof SearchParameter) isValid = isValid && ((SearchParameter) w).setValue(request);
    }

    if (!isValid) return null;

    // Without a configured default, the request keeps whatever sort it had on creation.
    if (selectedSortValue != null) request.setSortValue(selectedSortValue);

    return request;
  }

  @Override
  public void onNext()
  {
    // Hands the bundle shown last back as text; bundleObject is null before any result arrives.
    presenter.nextPage(bundleObject.toString());
  }

  @Override
  public void onPrevious()
  {
    presenter.previousPage(bundleObject.toString());
  }

  @Override
  public void onSort(String sortLabel)
  {
  }

  private void initTable(FhirObjectWrapper xmlBundle) throws Exception
  {
    // A null bundle leaves the screen unchanged.
    if (xmlBundle == null) return; // do nothing

    List<ResourceTableItem> tableRows = createTableItems(xmlBundle);

    GWT.log("VareProviderSearchViewImpl.initTable : created '" + tableRows.size() + "' Rows...");

    altTable.setSearchResult(tableRows);
    // Adds the table to the root panel after it is filled; reset removes it before the next
    // result.
    rootPanel.add(altTable);
  }

  /**
   * Builds one row for each bundle entry whose first HealthcareService maps to a container the
   * presenter knows. Entries without a HealthcareService or without a matching container are
   * skipped.
   */
  private List<ResourceTableItem> createTableItems(FhirObjectWrapper xmlBundle) throws Exception
  {
    // Create cpModels
    List<ResourceTableItem> orgDataList = new ArrayList<ResourceTableItem>();
    // Add cpModels to table
    for (FhirObjectWrapper entry : bundleObject.get("entry"))
    {
      CareProviderHPDContainer container = null;
      List<FhirObjectWrapper> healthcareServices = entry.get("HealthcareService", false);
      if (healthcareServices != null)
      {
        // Use the first HealthcareService of the entry
        FhirObjectWrapper healthcareService = healthcareServices.get(0);
        // Sets the model on the resource before its id is used to look up the prepared container.
        healthcareService.setDataModel(healthcareServiceModel);

        container = presenter.getCareProviderContainer(healthcareService.getId());
        if (container != null)
        {
          SpiritGwtApplicationAccess.get().log().debug(
              "CareProviderSearchViewImpl.createTableItems : adding CareProviderResourceItem : \n" + container.toString());
          orgDataList.add(new CareProviderResourceItem(container, linkTarget)
          {
            // Rows are display-only: update and select do nothing.
            public void updateResource(FhirObjectWrapper resource) throws Exception {}

            public void onResourceSelect(FhirObjectWrapper resource) {}
          });
        }
      }
    }

    return orgDataList;
  }

  //
  // Localization
  //
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void onLanguageChange(LanguageEvent languageEvent)
  {
    LanguageProperties language = languageEvent.getLanguageProperties();

    // Relabels every filter widget, the table if present, and all fixed texts.
    int standardParameterCount = standardParameter.getWidgetCount();
    for (int i = 0; i < standardParameterCount; i++)
    {
      Widget w = standardParameter.getWidget(i);
      if (w instanceof SearchParameter) ((SearchParameter) w).onLanguageChange(languageEvent);
    }

    // The no-results label gets its text only here, so it stays empty until the first language
    // event.
    noResultsLabel.setText(language.getString("general.search.nothing.found"));

    // altTable is null before setPresenter, or when the configuration was not a
    // CareProviderSearchModuleConfig.
    if (altTable != null)
    {
      altTable.onLanguageChange(languageEvent);
    }

    clearFiltersButton.setText(language.getString("general.clear.filter"));
    searchButton.setText(language.getString("general.search"));
    searchParameter.setText(language.getString("general.search.parameter"));
    header.setText(language.getString("ModuleCareProviderSearch.module.title"));
    headerDescription.setText(language.getString("ModuleCareProviderSearch.module.description"));
    headerDescription2.setText(language.getString("ModuleCareProviderSearch.header_description.2"));
  }
}
