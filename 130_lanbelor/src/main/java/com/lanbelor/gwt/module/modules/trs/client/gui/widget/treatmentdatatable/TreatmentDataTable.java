/*
 * Shows treatment data rows in a single-column Material data table in which each row object is
 * itself the widget drawn in its cell. The constructor builds a view keyed by each row's treatment
 * data ID, runs init to set the element id and the column, then runs initPager to attach a pager
 * whose data source is built from the same list. refresh reads the list's current size, so rows
 * added to the list returned by getTreatmentDataList appear once it is called. Language changes go
 * to every row returned by getRows and to the pager, and on first attach the table's header
 * elements are removed from the DOM.
 */
package com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatatable;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.view.client.ProvidesKey;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow.TreatmentDataTableRow;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.StandardDataView;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.List;

public class TreatmentDataTable extends MaterialDataTable<TreatmentDataTableRow> implements LanguageListener
{
	/**
	 * Used both as the element id in init and as the jQuery selector in removeTableHeader, so both
	 * uses depend on this one value.
	 */
	protected final String ID_TREATMENT_DATA_TABLE = "tableTreatmentDataTableId";
	
	protected List<TreatmentDataTableRow> treatmentDataList = null;
	protected ListDataSource<TreatmentDataTableRow> dataSource = null;
	protected SpiritMaterialDataPager<TreatmentDataTableRow> pager = null;
	
	protected boolean tableHeaderRemoved = false;
	
	public TreatmentDataTable()
	{
		this(new ArrayList<TreatmentDataTableRow>());
	}
	
	public TreatmentDataTable(List<TreatmentDataTableRow> treatmentDataList)
	{
		super(new StandardDataView<TreatmentDataTableRow>(new ProvidesKey<TreatmentDataTableRow>()
		{
			@Override
			public Object getKey(TreatmentDataTableRow treatmentDataTableRow)
			{
				// Rows with equal treatment data IDs count as the same item to the view, and a row
				// whose getTreatmentData returns null fails here.
				return treatmentDataTableRow.getTreatmentData().getID();
			}
		}));
		
		// Assigned before initPager runs, because initPager builds the data source from this
		// field.
		this.treatmentDataList = treatmentDataList;
		
		init();
		initPager();
	}
	
	protected void init()
	{
		setId(ID_TREATMENT_DATA_TABLE);
		
		Column<TreatmentDataTableRow, ?> columnToAdd = new WidgetColumn<TreatmentDataTableRow, Composite>()
		{
			@Override
			public Composite getValue(TreatmentDataTableRow treatmentDataTableRow)
			{
				// Returning the row itself means each row draws its own content.
				return treatmentDataTableRow;
			}
		};
		addColumn(columnToAdd);
		
		setHeight("100%");
	}
	
	protected void initPager()
	{
		dataSource = new ListDataSource<TreatmentDataTableRow>(treatmentDataList);
		pager = new SpiritMaterialDataPager<TreatmentDataTableRow>(this, dataSource);
		pager.setLimitOptions(5, 10, 20, 30);
		add(pager);
	}
	
	public List<TreatmentDataTableRow> getTreatmentDataList()
	{
		return treatmentDataList;
	}
	
	public ListDataSource<TreatmentDataTableRow> getTreatmentDataSource()
	{
		return dataSource;
	}
	
	public SpiritMaterialDataPager<TreatmentDataTableRow> getPager()
	{
		return pager;
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		for (RowComponent<TreatmentDataTableRow> currentRow : getRows())
		{
			currentRow.getData().onLanguageChange(languageEvent);
		}
		
		if (pager != null)
		{
			pager.onLanguageChange(languageEvent);
		}
	}

	public void refresh()
	{
		if (pager != null)
		{
			pager.refresh(treatmentDataList.size());
		}
		else
		{
			setVisibleRange(0, treatmentDataList.size());
			setRowData(0, treatmentDataList);
		}
	}
	
	@Override
	protected void onLoad()
	{
		super.onLoad();
		// Runs after super.onLoad, so the base class's load handling comes first.
		removeTableHeader();
	}
	
	protected void removeTableHeader()
	{
		// onLoad runs on every attach, and this flag limits header removal to the first one.
		if (!tableHeaderRemoved)
		{
			// Relies on the fixed id set in init to find this table's own elements.
			JQuery.$("#" + ID_TREATMENT_DATA_TABLE).find(".top-panel").remove();
			JQuery.$("#" + ID_TREATMENT_DATA_TABLE).find(".tableFloatingHeaderOriginal").remove();
			// Removes the thead of the table inside a direct div child of this table, leaving the
			// body rows in place.
			JQuery.$("#" + ID_TREATMENT_DATA_TABLE).children("div").children("table").children("thead").remove();
			
			tableHeaderRemoved = true;
		}
	}
}
