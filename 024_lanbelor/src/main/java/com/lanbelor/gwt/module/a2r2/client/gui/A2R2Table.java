/*
 * Shows A2R2TableRow widgets in a one-column paged table. setSearchResult stores the rows and
 * calls onSort, which sorts them in place by the parsed sort key and passes them to initTable.
 * initTable builds the pager on the first non-empty result and later only swaps its data source.
 * The last language event is replayed to the pager after each rebuild, and a view event on the
 * event bus moves the selection highlight.
 */
package com.lanbelor.gwt.module.a2r2.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPagerSortListener;
import com.lanbelor.gwt.module.a2r2.client.event.A2R2ViewEvent;
import com.lanbelor.gwt.module.a2r2.client.event.A2R2ViewEventHandler;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultSortItem;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultTable;
import com.melvitro.cldto.base.DtoSorter;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class A2R2Table extends MaterialDataTable<Composite> implements SpiritMaterialDataPagerSortListener, LanguageListener {

	private A2R2SearchResultTable tableConfig = null;
	private A2R2TableRow selectedRow = null;
	/**
	 * This is the caller's list itself, so sorting reorders it in place.
	 */
	private List<A2R2TableRow> documentTableRows = null;
	/**
	 * Sort key to label map handed to the pager; it stays null when no sorting config is given.
	 */
	private HashMap<String,String> sortItemMap = null;
	private String selectedSortKey = null;
	private SpiritMaterialDataPager<Composite> pager = null;
	private LanguageEvent languageEvent = null;
	/**
	 * True while the page size is fitted to a result of under five rows; the two fields below then
	 * hold the sizes to restore.
	 */
	private boolean limitFromRowCount = false;
	private int configuredPageSize = 10;
	private int[] configuredPageSizes = null;
	
	
	
	public A2R2Table(A2R2SearchResultTable tableConfig, A2R2SearchResultSorting searchElement, boolean isPagerOnTop) {
		
		long id = System.currentTimeMillis();
		
		setId(id+"") ;
		
		this.tableConfig = tableConfig;
		// The fallback key "-|19|" splits to two parts, so it sorts on field 19 alone with the "-"
		// flag set.
		this.selectedSortKey =  "-|19|" ;
		
		try {
			
			if (searchElement != null) {
				
				// A null default sort makes onSort return early, so no rows are shown until a sort
				// key arrives.
				selectedSortKey = searchElement.getDefaultSort();
				
				sortItemMap = new HashMap<String,String>();
				
				for (A2R2SearchResultSortItem item : searchElement.getA2R2SearchResultSortItems()) {
					
					sortItemMap.put(item.getKey(), item.getLabel());
				}
			}
		}catch (Exception exception) {
			
			GWT.log("",exception);
		}
		
		
		addAttachHandler(new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach(AttachEvent event) {
	
				
	            // This runs on both attach and detach. The selectors act only inside this table.
	            JQuery.$("#"+id).find(".top-panel").remove();


				JQuery.$("#"+id).find(".tableFloatingHeaderOriginal").remove();
				
				JQuery.$("#"+id).children("div").children("table").children("thead").remove();
				
				JQuery.$("#"+id).children("div").asElement().setAttribute("style","height: 100%; margin-left: 3px;"
						+ "overflow-y: inherit; overflow-x: inherit" ) ;

				// moves the pager above the table
				if (pager  != null && isPagerOnTop) {
					
					// The pager is detached first so that insert at index 0 places it above the
					// table; this repeats on every attach.
					pager.removeFromParent();
					
					pager.getElement().setAttribute("style", "border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; margin-left: 3px;padding: 0px" ) ;
					
					insert(pager, 0);
				}
			}
		});
		
		
		
		addColumn(new WidgetColumn<Composite, Composite>() {

			@Override
			public Composite getValue(Composite object) {

				return  object;
			}
		});

		
		setHeight("100%");
		
		EventBus eventBus = ((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();
		
		eventBus.addHandler(A2R2ViewEvent.TYPE, new A2R2ViewEventHandler() {
			
			@Override
			public void onA2R2View(A2R2ViewEvent event) {
				setRowSelected(event.getA2R2TableRow());
				
			}
		});
		
		
	}

	
	
	
	
	
	/**
	 * Expects a non-null row; clears the highlight of the previously selected row before marking
	 * the new one.
	 */
	public void setRowSelected(A2R2TableRow documentTableRow) {
		
		if (selectedRow != null)
			selectedRow.setRowSelected(false);
		
		selectedRow = documentTableRow;
		selectedRow.setRowSelected(true);
	}
	
	
	
	
	public void setSearchResult( List<A2R2TableRow> documentTableRows) {
		
		this.documentTableRows = documentTableRows;
		
		onSort(selectedSortKey);
		
	}
	
	
	@Override
	public void onSort(String sortKey) {
		
		selectedSortKey = sortKey;
		// A null key is stored, but nothing is sorted or redrawn.
		if (selectedSortKey == null)
			return;

		createA2R2SortedList(documentTableRows, sortKey);
		List<Composite> cellData = new ArrayList<Composite>();
		
		if (documentTableRows != null) {
			
			for (A2R2TableRow documentTableRow : documentTableRows) {
				
				cellData.add(documentTableRow);
			}
		}
		
		initTable(cellData);
		// Replays the stored language event so a freshly created pager gets localized texts.
		onLanguageChange(languageEvent);
	}
	
	
	// sort key format: "<direction>|<first field>|<optional second field>"
	private void  createA2R2SortedList (List<A2R2TableRow> documents, String sortKey ) {
		
		if (documents == null || sortKey == null)
			return;
		
		// For example, "x|4|9" gives a two-field sorter on 4 then 9 with the flag false. A
		// non-numeric field throws NumberFormatException out of onSort.
		String sortParts[] = sortKey.split("\\|");
		
		if (sortParts.length < 3 || sortParts[2] == null || sortParts[2].isEmpty()) {
		
			DtoSorter documentSorter = new DtoSorter(new Integer(sortParts[1]).intValue()
					, sortParts[0].equals("-"));
			Collections.sort(documents, documentSorter);
		}else {
			
			DtoSorter documentSorter = new DtoSorter(new Integer(sortParts[1]).intValue()
					, new Integer(sortParts[2]).intValue(), sortParts[0].equals("-"));
			Collections.sort(documents, documentSorter);
		}
		
		
	}
	
	
	
	private void initTable(List<Composite> cellData ) {
		
		// With an empty result before any pager exists, no pager is built.
		if ((cellData == null || cellData.size() == 0) && pager == null)
			return ;
		
		ListDataSource<Composite> dataSource = new ListDataSource<Composite>(cellData);

		
		if (pager == null) {

			pager = new SpiritMaterialDataPager<Composite>(
					this, dataSource, sortItemMap, selectedSortKey, this);
		
		
			// These built-in defaults are used when tableConfig is null or gives 0 or no page
			// sizes.
			int defaultPageSize = 10;
			int[] pageSizes = {5, 10, 20, 50, 100};
		
			try {
		
				if(tableConfig != null &&  tableConfig.getDefaultPageSize() != 0) {
			
					defaultPageSize = tableConfig.getDefaultPageSize();
				}
				
				if(tableConfig != null && tableConfig.getPageSizes() != null ) {
			
					// The list is semicolon-separated, e.g. "10;25;50" gives {10, 25, 50}.
					// pageSizes is replaced only after every entry parses, so a bad entry keeps
					// the defaults.
					String sizes[] = tableConfig.getPageSizes().split(";");
			
					int[] parsedSizes = new int[sizes.length];
			
					for (int i = 0; i < sizes.length; i++){
			
						parsedSizes[i] =  new Integer(sizes[i]);
					}
					pageSizes = parsedSizes;
				}
			
			} catch (Exception e) {
				
				GWT.log("", e);
			}
		
		
			// cellData is non-empty here. With 1 to 4 rows the only page size is the row count,
			// e.g. 3 rows give limit 3 and options {3}, and the configured sizes are saved.
			if (cellData.size() < 5) {
		
				pager.setLimit(cellData.size());
				pager.setLimitOptions(new int[]{cellData.size()});
				limitFromRowCount = true;
				configuredPageSize = defaultPageSize;
				configuredPageSizes = pageSizes;
			}
			else {

				pager.setLimit(defaultPageSize);
				pager.setLimitOptions(pageSizes);
			}
		
			add(pager);
		}
		else {

			// While results stay under five rows the pager is refitted. The first result of five
			// or more restores the saved sizes and ends fitting for good, e.g. 3 rows then 12.
			if (limitFromRowCount && cellData.size() > 0) {

				if (cellData.size() < 5) {

					pager.setLimit(cellData.size());
					pager.setLimitOptions(new int[]{cellData.size()});
				}
				else {

					pager.setLimit(configuredPageSize);
					pager.setLimitOptions(configuredPageSizes);
					limitFromRowCount = false;
				}
			}

			pager.setDataSource(dataSource);
			pager.gotoPage(1);
			
		}
	}
	
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		
		// Kept so onSort can replay it; before the pager exists it is only stored.
		this.languageEvent = languageEvent;
		if (pager != null)
			pager.onLanguageChange(languageEvent);
	}
	
	
	/**
	 * Null until the first non-empty result builds the pager.
	 */
	public SpiritMaterialDataPager<Composite> getPager() {
		
		return pager;
	}

}
