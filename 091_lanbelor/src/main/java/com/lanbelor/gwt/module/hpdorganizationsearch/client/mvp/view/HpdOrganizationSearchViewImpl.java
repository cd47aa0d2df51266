/*
 * Builds an organization search screen from the module's client configuration: search parameter
 * widgets, a result table and a pager. A search starts from the button, the Enter key or the
 * pager. The current parameter values and sort go into an HpdSearchRequest, which is handed to the
 * presenter. The presenter answers with XML bundles, through setSearchResult for a new result or
 * setPageResult for another page. setPresenter must run before any search, because it reads the
 * configuration that fills the code items, table settings, page sizes and sort order. The last
 * bundle, default page size and selected sort are kept in fields shared by these paths.
 */
package com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.view;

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
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrdering;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrderingParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchParameter;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchStandardParameter;
import com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.presenter.HpdOrganizationSearchPresenter;
import com.lanbelor.hpdadministrator.common.client.events.organization.OrganizationSelectionEvent;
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

public class HpdOrganizationSearchViewImpl extends Composite implements HpdOrganizationSearchView, SpiritMaterialFhirPagingListener
{
    /**
     * Set by setPresenter; onQuery calls it directly, so a search before that point throws a
     * NullPointerException.
     */
    protected HpdOrganizationSearchPresenter presenter = null;

    @UiField
    public MaterialPanel rootPanel = null;

    @UiField
    public MaterialRow standardParameter = null;

    @UiField
    MaterialButton clearFiltersButton = null;
    @UiField
    MaterialButton searchButton = null;

    /**
     * Created once in the constructor and reused for every result; the pager lives inside it at
     * index 0.
     */
    private ResourceTable table = null;
    /**
     * Stays null until the first non-empty result, and search uses its presence to decide whether
     * a current page size exists.
     */
    private SpiritMaterialFhirPager<ResourceTableItem> pager = null;
    private MaterialLabel noResultsLabel;

    /**
     * Last bundle loaded by setSearchResult or setPageResult; onNext and onPrevious send its text
     * form to the presenter, so they depend on a result having been loaded.
     */
    private FhirObjectWrapper bundleObject = null;
    private CodeItem organizationBundleModel = null; // will be initialized by the module config
    private CodeItem organizationModel = null; // will be initialized by the module config
    private HpdSearchResultTable tableConfig = null; // will be initialized by the module config
    private HpdSearchOrdering orderingConfig = null; // will be initialized by the module config
    private List<String> sortValues = null; // will be initialized by the module config, the UI will display these values in the pager
    private HpdSortValue selectedSortValue = null; // will be initialized by the module config
    private String selectedSortLabel = null;
    /**
     * Replaced by the configured value and again by every non-refresh query, so it tracks the last
     * page size the user asked for.
     */
    private int defaultPageSize = 5;
    private int[] pageSizes = {5, 10, 20, 50, 100};

    /**
     * Kept so that a pager built after the last language change can still be translated.
     */
    private LanguageEvent languageEvent = null;

    interface HpdOrganizationSearchViewImplUiBinder extends UiBinder<IsWidget, HpdOrganizationSearchViewImpl>
    {}

    private static HpdOrganizationSearchViewImplUiBinder uiBinder = GWT.create(HpdOrganizationSearchViewImplUiBinder.class);

    public HpdOrganizationSearchViewImpl()
    {
        // The UiFields such as rootPanel exist only after binding, so the label, table and key
        // handler are set up after this line.
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        noResultsLabel = new MaterialLabel();
        noResultsLabel.setTextAlign(TextAlign.CENTER);
        noResultsLabel.setMarginTop(50);
        noResultsLabel.setFontSize("20px");
        noResultsLabel.setFontWeight(Style.FontWeight.BOLD);

        table = new ResourceTable();


        // Key-up events from the inputs inside the panel bubble up to it, so pressing Enter in any
        // parameter field starts a new search.
        rootPanel.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp( KeyUpEvent event )
            {
                if ( event.getNativeKeyCode() == KeyCodes.KEY_ENTER )
                {
                    search(false);
                }
            }
        });

    }

    @Override
    public void setPresenter( HpdOrganizationSearchPresenter presenter )
    {
        // Any error while reading the configuration is only logged, and fields not yet reached
        // keep their defaults.
        try
        {
            initPresenter(presenter);
        }
        catch (Exception e)
        {
            GWT.log("HpdOrganizationSearchViewImpl.setPresenter", e);
        }
    }

    @Override
    public HpdOrganizationSearchPresenter getPresenter()
    {
        return presenter;
    }

    /**
     * The widget is built in the constructor, so there is nothing left to build here.
     */
    @Override
    public void initialize( AsyncCallback<Boolean> callback )
    {
        callback.onSuccess(true);
    }

    private void initPresenter( HpdOrganizationSearchPresenter presenter ) throws Exception
    {
        this.presenter = presenter;

        SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();

        // With any other configuration type, nothing below runs: there are no parameter widgets,
        // the code items stay null and no sort is set.
        if ( config != null && config instanceof HpdOrganizationSearchModuleConfig )
        {
            //TABLE CONFIG
            tableConfig = ((HpdOrganizationSearchModuleConfig) config).getHpdSearchResultTable();

            // A non-numeric entry stops the parse early, and the previous page sizes are kept.
            try
            {
                // A default page size of zero counts as unset and keeps the built-in 5.
                if (tableConfig != null && tableConfig.getDefaultPageSize() != 0)
                {
                    defaultPageSize = tableConfig.getDefaultPageSize();
                }

                if (tableConfig != null && tableConfig.getPageSizes() != null)
                {
                    // Page sizes come as one semicolon-separated string, for example "10; 25;50"
                    // becomes {10, 25, 50}.
                    String[] sizes = tableConfig.getPageSizes().split(";");
                    int[] parsedSizes = new int[sizes.length];
                    for (int i=0; i<sizes.length; i++)
                    {
                        parsedSizes[i] = new Integer(sizes[i].trim());
                    }
                    // Assigned only after every entry has parsed, so a partly filled array is
                    // never used.
                    pageSizes = parsedSizes;
                }
            }
            catch (Exception e)
            {
                GWT.log("", e);
            }


            //CODE INTERFACES
            organizationBundleModel = config.getCI("OrganizationBundle");
            // Both code items are used later to wrap XML: the bundle item for whole results, and
            // the organization item for each table row.
            organizationModel = config.getCI("Organization");

            //SEARCH STANDARD PARAMETER
            initOrganizationSearchStandardParameter(((HpdOrganizationSearchModuleConfig) config).getHpdSearchStandardParameter());

            //ORDERING
            orderingConfig = ((HpdOrganizationSearchModuleConfig) config).getHpdSearchOrdering();
            // Without an ordering configuration, the pager gets no sort labels and requests carry
            // no sort.
            if (orderingConfig != null)
            {
                sortValues = new ArrayList<String>();
                String defaultOrdering = orderingConfig.getDefault();
                List<HpdSearchOrderingParameter> orderingParameters = orderingConfig.getHpdSearchOrderingParameter();

                for (HpdSearchOrderingParameter orderingParameter : orderingParameters)
                {
                    sortValues.add(orderingParameter.getLabel());
                    // The default is matched exactly by label; if several parameters share it the
                    // last wins, and if none match, no initial sort is sent.
                    if (defaultOrdering != null && orderingParameter.getLabel().equals(defaultOrdering))
                    {
                        selectedSortValue = new HpdSortValue(orderingParameter.getParameter(), orderingParameter.isAscending());
                        selectedSortLabel = orderingParameter.getLabel();
                    }
                }
            }
        }
    }

    private void initOrganizationSearchStandardParameter( HpdSearchStandardParameter organizationSearchStandardParameer ) throws CodeSystemException
    {
        // The same layout value is passed to every parameter widget.
        String layout = organizationSearchStandardParameer.getLayout();

        List<HpdSearchParameter> searchParameters = organizationSearchStandardParameer.getHpdSearchParameters();

        if ( searchParameters != null )
        {
            for ( HpdSearchParameter searchParameter : searchParameters )
            {
                // Only the exact, case-sensitive types "TEXT" and "VALUELIST" produce widgets; any
                // other type is skipped without a widget.
                String type = searchParameter.getParameterType();

                if ( type.equals("TEXT"))
                {
                    standardParameter.add( new SearchTextParameter(layout, searchParameter) );
                }

                if ( type.equals("VALUELIST"))
                {
                    standardParameter.add( new SearchValueListParameter(layout, searchParameter) );
                }
            }
        }
    }

    @Override
    public void setSearchResult( String xmlData )
    {
        // A null result only shows the no-results label and leaves the pager and table as they
        // are.
        if ( xmlData == null )
        {
            rootPanel.add(noResultsLabel);
            return;
        }

        try
        {
            bundleObject = new FhirObjectWrapper(xmlData, organizationBundleModel);

            int limit = -1;
            if ( pager != null )
            {
                limit = pager.getLimit();
                // The old pager is taken out before a new one is built for the new total, so the
                // table never holds two pagers.
                table.remove(pager);
            }

            // The row count comes from the bundle's "total" value; a non-numeric value throws and
            // is only logged.
            int totalRows = new Integer(bundleObject.getValue("total"));

            // With zero rows, the old pager is already gone and the table is not reloaded; only
            // the label is added.
            if (totalRows == 0)
            {
                rootPanel.add(noResultsLabel);
                return;
            }

            // When the results fit on one default page, the pager offers only that count: with a
            // total of 3 and a default of 5, it gets page size 3 and the choices {3}. With a total
            // of 42 and a default of 10, it gets page size 10 and the configured choices.
            if (totalRows < defaultPageSize)
            {
                pager = new SpiritMaterialFhirPager<ResourceTableItem>(table, this, totalRows, totalRows, new int[] { totalRows }, sortValues, selectedSortLabel != null ? selectedSortLabel : null);
            }
            else
            {
                pager = new SpiritMaterialFhirPager<ResourceTableItem>(table, this, totalRows, defaultPageSize, pageSizes, sortValues, selectedSortLabel != null ? selectedSortLabel : null);
            }

            // Applies the stored language, since this pager did not exist when the language event
            // arrived.
            pager.onLanguageChange(languageEvent);

            table.insert(pager, 0);
            pager.setStyle("border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; padding: 3px; margin-top: 10px;");

            // Rows are loaded only after the pager has been placed at the top of the table.
            initTable(bundleObject);
        }
        catch (Exception e)
        {
            GWT.log("HpdOrganizationSearchViewImpl.setSearchResult", e);
        }
    }

    @Override
    public void setPageResult( String xmlData )
    {
        // A null page is ignored, and the rows already shown remain.
        if ( xmlData == null ) return;

        try
        {
            // Replacing bundleObject makes the next onNext or onPrevious move on from this page.
            bundleObject = new FhirObjectWrapper(xmlData, organizationBundleModel);

            initTable(bundleObject);
        }
        catch (Exception e)
        {
            GWT.log("HpdOrganizationSearchViewImpl.setPageResult", e);
        }
    }

    @Override
    public void reset()
    {
        // The pager is inside the table, so it leaves the screen with it and is replaced on the
        // next setSearchResult.
        noResultsLabel.removeFromParent();
        rootPanel.remove(table);
    }

    @Override
    public void setEnabled( boolean isEnabled )
    {
        //SET ENABLED ALL CUSTOM SEARCH PARAMETER
        int standardParameterCount = standardParameter.getWidgetCount();
        for ( int i=0; i<standardParameterCount; i++ )
        {
            Widget w = standardParameter.getWidget(i);
            if ( w instanceof SearchParameter )
            {
                ((SearchParameter) w).setEnabled(isEnabled);
            }
        }

        clearFiltersButton.setEnabled(isEnabled);
        searchButton.setEnabled(isEnabled);
    }

    @UiHandler("searchButton")
    void onButtonSearch(ClickEvent event)
    {
        search(false);
    }

    @UiHandler("clearFiltersButton")
    void onButtonClearFilter(ClickEvent event)
    {
        // Clearing only empties the parameter values; it does not start a new search.
        int standardParameterCount = standardParameter.getWidgetCount();
        for ( int i=0; i<standardParameterCount; i++ )
        {
            Widget w = standardParameter.getWidget(i);
            if ( w instanceof SearchParameter )
            {
                ((SearchParameter) w).clearValue();
            }
        }
    }


    @Override
    public void search( boolean isRefresh )
    {
        // A refresh with a pager keeps the page size the user has chosen in the pager and leaves
        // defaultPageSize unchanged.
        if (isRefresh && pager != null)
        {
            onQuery(pager.getLimit(), isRefresh);
            return;
        }

        if (pager != null)
        {
            // A new search puts the pager back to the default size before querying with that same
            // size.
            pager.setLimit(defaultPageSize);
        }
        onQuery(defaultPageSize, isRefresh);
    }

    public void onQuery(int count)
    {
        onQuery(count, false);
    }

    private void onQuery(int count, boolean isRefresh)
    {
        // A requested count that is not a refresh becomes the new default. It is then used by
        // later searches and by the one-page check in setSearchResult.
        if (!isRefresh)
        {
            defaultPageSize = count;
        }
        // Asks for the "Organization" resource type, with count as the number of results per page.
        HpdSearchRequest request = new HpdSearchRequest("Organization", count);

        try
        {
            //INIT SEARCH PARAMETER
            request = getSearchParameter(request);
            // A null request means a parameter rejected its input, and in that case nothing is
            // sent to the presenter.
            if (request == null) return;
        }
        catch (Exception e)
        {
            GWT.log("HpdOrganizationSearchViewImpl.onQuery", e);
            e.printStackTrace();
            return;
        }

        // The refresh flag is passed on, so the presenter receives it along with the request.
        presenter.searchOrganization(request, isRefresh);
    }

    private HpdSearchRequest getSearchParameter( HpdSearchRequest request ) throws Exception
    {
        //ADD CUSTOM PARAMETER
        int standardParameterCount = standardParameter.getWidgetCount();
        boolean isValid = true;
        for ( int i=0; i<standardParameterCount; i++ )
        {
            Widget w = standardParameter.getWidget(i);
            if ( w instanceof SearchParameter )
            {
                // Because of the short-circuit, once one parameter fails, setValue is no longer
                // called on the later ones, so their values never reach the request.
                isValid = isValid && ((SearchParameter) w).setValue(request);
            }
        }

        if (!isValid)
        {
            return null;
        }

        // add sort
        if (selectedSortValue != null)
        {
            // The sort is added only after every parameter has written its value.
            request.setSortValue(selectedSortValue);
        }

        return request;
    }

    @Override
    public void onNext()
    {
        // The presenter receives the current bundle as a string and works out the next page from
        // it; the answer comes back through setPageResult.
        presenter.nextPage(bundleObject.toString());
    }

    @Override
    public void onPrevious()
    {
        presenter.previousPage(bundleObject.toString());
    }

    /**
     * Called with a label the pager shows: it selects the matching ordering parameter, then runs a
     * refresh search. An unknown label keeps the previous sort but still searches again, and
     * without an ordering configuration nothing happens.
     */
    public void onSort(String sortLabel)
    {
        try
        {
            if (orderingConfig != null)
            {
                List<HpdSearchOrderingParameter> orderingParameters = orderingConfig.getHpdSearchOrderingParameter();

                for (HpdSearchOrderingParameter orderingParameter : orderingParameters)
                {
                    if (orderingParameter.getLabel().equals(sortLabel))
                    {
                        selectedSortValue = new HpdSortValue(orderingParameter.getParameter(), orderingParameter.isAscending());
                        selectedSortLabel = orderingParameter.getLabel();
                    }
                }

                // A refresh search keeps the pager's current page size and the default page size.
                search(true);
            }
        }
        catch(Exception e)
        {
            GWT.log("HpdOrganizationSearchViewImpl.onSort", e);
            e.printStackTrace();
        }
    }

    private void initTable( FhirObjectWrapper xmlBundle ) throws Exception
    {
        // A null bundle leaves the table untouched.
        if ( xmlBundle == null ) return;

        // Each call passes a new list of items built from this bundle, starting at index 0.
        table.loaded(0, createTableItems(tableConfig, xmlBundle));

        // Puts the table back into rootPanel, which a previous reset removed it from.
        rootPanel.add(table);
    }

    private List<ResourceTableItem> createTableItems( HpdSearchResultTable tableConfig, FhirObjectWrapper xmlBundle ) throws Exception
    {
        List<ResourceTableItem> orgDataList = new ArrayList<ResourceTableItem>();

        // Every "entry" element of the bundle becomes one table row.
        List<FhirObjectWrapper> entryObjects = xmlBundle.get("entry");

        for ( final FhirObjectWrapper entryObject : entryObjects )
        {
            // Each row renders its entry using the table configuration and the organization code
            // item, and a selection opens the edit module.
            orgDataList.add(new ConfigurableResourceTableItem(tableConfig, entryObject, organizationModel)
            {
                @Override
                public void onResourceSelect( FhirObjectWrapper resource )
                {
                    // The history token is changed first, with events fired, so the edit module is
                    // opened before it receives the selection event.
                    History.newItem(ModuleResource.MODULE_HPD_ORGANIZATION_EDIT.getName(), true);

                    EventBus eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
                    // The selected resource travels to the edit module in an
                    // OrganizationSelectionEvent on the client factory's event bus.
                    eventBus.fireEvent(new OrganizationSelectionEvent(resource));
                }
            });
        }

        return orgDataList;
    }

    @Override
    public void updateOrganization( FhirObjectWrapper organization )
    {
        try
        {
            // Refreshes the row of the changed organization in place; any failure is only logged.
            table.updateResource(organization);
        }
        catch ( Exception e )
        {
            GWT.log("HpdOrganizationSearchViewImpl.updateOrganization", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onLanguageChange( LanguageEvent languageEvent )
    {
        // Stored before anything else so that setSearchResult can translate pagers created later.
        this.languageEvent = languageEvent;
        LanguageProperties language = languageEvent.getLanguageProperties();

        //CHANGE LANGUAGE OF ALL CUSTOM SEARCH PARAMETER
        int standardParameterCount = standardParameter.getWidgetCount();
        for ( int i=0; i<standardParameterCount; i++ )
        {
            Widget w = standardParameter.getWidget(i);
            if ( w instanceof SearchParameter )
            {
                ((SearchParameter) w).onLanguageChange(languageEvent);
            }
        }

        // The texts come from language keys, so they follow the language carried by each event.
        noResultsLabel.setText(language.getString("organization.search.nothing.found"));

        clearFiltersButton.setText(language.getString("general.clear.filter"));
        searchButton.setText(language.getString("general.search"));

        // Before the first result there is no pager; the next one created picks up the stored
        // event instead.
        if (pager != null)
        {
            pager.onLanguageChange(languageEvent);
        }
    }
}
