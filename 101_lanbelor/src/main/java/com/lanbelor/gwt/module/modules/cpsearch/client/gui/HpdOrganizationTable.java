/*
 * Shows search result row widgets in a single-column Material data table, with a custom pager that
 * offers the configured sort orders and page sizes. The constructor reads the ordering
 * configuration into the sort labels and the default selection. setSearchResult stores the rows
 * and calls onSort, which sorts them in place, wraps them in a list data source and passes it to
 * initTable. initTable creates the pager on first use, later only swaps its data source, and then
 * sets the page limits. The last language event is kept so it can be replayed to the pager after
 * every rebuild.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSortValue;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPagerSortListener;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrdering;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchOrderingParameter;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.HpdOrganizationTableResources;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTableItem;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own pager sort listener, so choosing a sort label in the pager comes back through
 * onSort.
 */
public class HpdOrganizationTable extends MaterialDataTable<Composite> implements SpiritMaterialDataPagerSortListener, LanguageListener
{
	protected static HpdOrganizationTableResources resources = (HpdOrganizationTableResources) GWT.create(HpdOrganizationTableResources.class);
	
	/**
	 * When null, no sort labels are collected and no default sort is selected.
	 */
	private HpdSearchOrdering orderingConfig = null;
	/**
	 * Rows of the current search result; each onSort sorts this list in place.
	 */
	private List<ResourceTableItem> hpdOrganizationTableRows = null;
    private List<String> sortValues = null;
    private HpdSortValue selectedSortValue = null;
    private String selectedSortLabel = null;
	
	private SpiritMaterialDataPager<Composite> pager=null;
	/**
	 * Last language event seen, replayed to the pager after each rebuild; null until the first
	 * change arrives.
	 */
	private LanguageEvent languageEvent=null;
	
	public HpdOrganizationTable(HpdSearchOrdering searchElement, boolean isPagerOnTop) 
	{
		resources.gss().ensureInjected();
		addStyleName(resources.gss().hpdOrganizationTable());

	    // The timestamp becomes the element id, so the jQuery selectors in the attach handler and
	    // in resize reach only this table's DOM.
	    final long id = System.currentTimeMillis();
	    setId(id + "");
		
		orderingConfig = searchElement;
		try
		{
			//Load default order configuration and possible orders
			if (orderingConfig!=null)
			{
				sortValues = new ArrayList<String>();
				String defaultOrdering = orderingConfig.getDefault();
				
				for (HpdSearchOrderingParameter orderingParameter : orderingConfig.getHpdSearchOrderingParameter())
				{
					sortValues.add( orderingParameter.getLabel() );
					// Only a label equal to the configured default selects the initial sort; with
					// no match the label stays null and the first result is shown in its given
					// order.
					if (defaultOrdering != null && orderingParameter.getLabel().equals(defaultOrdering) )
					{
						selectedSortValue = new HpdSortValue(orderingParameter.getParameter(), orderingParameter.isAscending());
						selectedSortLabel =orderingParameter.getLabel();
					}
				}
			}
		}
		catch (Exception e)
		{
    		GWT.log("",e);
		}
		
	    addAttachHandler(new AttachEvent.Handler() 
	    {
	        public void onAttachOrDetach(AttachEvent event) 
	        {
	            // This runs on detach as well as attach. The selectors act only inside this table.
	            JQuery.$("#" + id).find(".top-panel").remove();
	            JQuery.$("#" + id).find(".tableFloatingHeaderOriginal").remove();
	            // Strips the table's own header, so only the pager and the row widgets remain
	            // visible.
	            JQuery.$("#" + id).children("div").children("table").children("thead").remove();
	            
	            //Try to insert paging top if specified
                if (pager!=null && isPagerOnTop)
                {
                    // Detaching first lets insert place the pager at index 0, above the table,
                    // instead of where initTable added it.
                    pager.removeFromParent();
                    pager.getElement().setAttribute("style", "border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; padding: 3px");
                    HpdOrganizationTable.this.insert(pager,0);
                }
	        }
	    } );

	    // The single column returns each row widget unchanged, so every row is one Composite
	    // rendered as a whole.
	    this.addColumn(new WidgetColumn<Composite, Composite>() 
	    {
				@Override
				public Composite getValue(Composite object)
				{
					return object;
				}
		});
	    
	    this.setHeight("100%");
	    
		((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();    
	}
	
	public void resize(int height)
	{
		String id = null;
		try
		{
	        id = this.getElement().getId();
	        
	        // For example, a height of 200 gives the body calc(100vh - 200px); failures such as a
	        // missing element are printed and ignored.
	        JQuery.$("#" + id).children(".table-body").asElement().setAttribute("style","height: calc(100vh - "+height+"px)");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setSearchResult(List<ResourceTableItem> hpdOrgTableRows)
	{
		hpdOrganizationTableRows = hpdOrgTableRows;
		
		// Reapplies the current sort label to the new rows; while that label is null the rows keep
		// their given order.
		onSort(selectedSortLabel);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onSort(String sortKey)
	{
        // Sorting happens before the widget list is built, so the table shows the new order.
        createHpdOrganizationSortedList( hpdOrganizationTableRows, sortKey );
		
        List<Composite> cellData = new ArrayList<Composite>();
        
        if (hpdOrganizationTableRows!=null)
        {
        	for (ResourceTableItem hpdOrgTableRow : hpdOrganizationTableRows)
	        {
        		// Result items are the row widgets themselves
        		((List) cellData).add(hpdOrgTableRow);
	        }
        }
        
        initTable(cellData);
        
        // A new or refreshed pager gets the stored language again, so its texts match the current
        // language.
        onLanguageChange(languageEvent);
	}
	
	private void createHpdOrganizationSortedList(List<ResourceTableItem> hpdOrganizationList, String sortKey)
	{
		// A null list or a null key leaves the list untouched and keeps the previous selection.
		if ( hpdOrganizationList==null || sortKey==null )
			return;
		
        try
        {
            if ( orderingConfig!=null )
            {
            	List<HpdSearchOrderingParameter> orderingParameters = orderingConfig.getHpdSearchOrderingParameter();

            	for (HpdSearchOrderingParameter orderingParameter : orderingParameters)
            	{
            		// A matching label updates both the selected value and the label, so a later
            		// setSearchResult reuses this choice.
            		if ( orderingParameter.getLabel().equals(sortKey) )
            		{
        				selectedSortValue = new HpdSortValue(orderingParameter.getParameter(),orderingParameter.isAscending());            				
        				selectedSortLabel =orderingParameter.getLabel();
            		}
            	}
            }
        }
        catch (Exception e)
        {
            GWT.log("HpdOrganizationTable.createDocumentSortedList",e);
            e.printStackTrace();
        }	

        
        // Only the ascending flag of the selection is used, because the comparator always orders
        // by name; Collections.sort reorders the passed list in place.
        CareProviderItemSorter itemSort = new CareProviderItemSorter(selectedSortValue.isAscending());
        Collections.sort(hpdOrganizationList, itemSort);
	}
	
	private void initTable(List<Composite> cellData)
	{
		if (cellData==null)
			return;
		
        ListDataSource<Composite> dataSource = new ListDataSource<Composite>(cellData);
        
        // The pager is created once with the sort labels and the current label; later results only
        // replace its data source and return to page one.
        if (pager==null)
        {
        	//Init table pager with search result
            pager = new SpiritMaterialDataPager<Composite>(this,dataSource,sortValues,selectedSortLabel,this);
        	this.add(pager);
        }
        else
        {
        	//Update table
            pager.setDataSource(dataSource);
            pager.gotoPage(1);
        }
        
        int defaultPageSize = 10;
        int[] pageSizes = {5,10,20,50,100};
        
        // Fewer than ten rows shrink the limit to the row count: 7 rows give limit 7 with the
        // single option 7, while 25 rows give limit 10 with options 5 to 100.
        if (cellData.size()<defaultPageSize)
        {
        	pager.setLimit(cellData.size());
        	pager.setLimitOptions(new int[]{cellData.size()});
        }
        else
        {
        	pager.setLimit(defaultPageSize);
        	pager.setLimitOptions(pageSizes);
        }
        
        pager.removeNumPagePanel();
        pager.setSortingPanelGrid(null,"s12 m4 l6");
        pager.setLimitOptionsPanelGrid(null,"s12 m4 l3");
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		this.languageEvent = languageEvent;
		
		if (pager!=null)
			pager.onLanguageChange(languageEvent);
	}

	public SpiritMaterialDataPager<Composite> getPager()
	{
		return pager;
	}
	
	/**
	 * Orders CareProviderResourceItem entries by name, reversed when isAscending is false; any
	 * pair that includes another item type compares as 1.
	 */
	public class CareProviderItemSorter implements Comparator<ResourceTableItem>
	{
		private boolean isAscending = true;
		
		public CareProviderItemSorter(boolean isAscending)
		{
			this.isAscending = isAscending;
		}
		
		@Override
		public int compare(ResourceTableItem o1, ResourceTableItem o2)
		{
			if ( o1 instanceof CareProviderResourceItem && o2 instanceof CareProviderResourceItem )
			{
				CareProviderResourceItem doc1 = (CareProviderResourceItem)o1;
				CareProviderResourceItem doc2 = (CareProviderResourceItem)o2;
				
				// Multiplying by -1 flips the order: 'Alpha' against 'Beta' gives a negative value
				// when ascending and a positive one when descending, so 'Beta' comes first.
				return doc1.getName().compareTo(doc2.getName())*(isAscending?1:(-1));
			}
			else
				return 1;
				
		}
	}
}
