/*
 * Abstract GWT DataGrid whose rows live in a single ListDataProvider list. The constructor builds
 * the provider, lets the subclass add columns, and then sets a minimum table width from their
 * pixel widths. The data methods change that list, and refreshData re-fires the current sort
 * before pushing the rows to the grid. With row clicks enabled, clicks on cells that do not
 * consume click themselves go to the handler set through setRowClickHandler.
 */
package com.lanbelor.gwt.gui.client.widget.datatable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.ProvidesKey;

import java.util.List;

public abstract class DataTable<T> extends DataGrid<T> {

	protected boolean tableSortable = false;
	protected ListDataProvider<T> listDataProvider;
	protected DataTableRowClickHandler<T> rowClickHandler;
	
	public DataTable(boolean tableSortable, boolean addRowClickHandler) {
		this(tableSortable, addRowClickHandler, null);
	}
	public DataTable(boolean tableSortable, boolean addRowClickHandler, ProvidesKey<T> keyProvider) {
		super(keyProvider);
		this.tableSortable = tableSortable;
		
		//SETTINGS 
		setAutoHeaderRefreshDisabled(true);
		setAutoFooterRefreshDisabled(true);
		
		//MAKE AVAILABLE
		createListDataProvider();
		
		// Runs inside this constructor, so before any subclass field initialisers, but after the
		// provider exists; columns must exist before the width sum below, which reads them.
		createColumns(this.tableSortable);
		
		//ADD HORIZONTAL SCROLL WHEN TABLE IS SMALLER THEN IT'S WIDTH
		addHorizontalScrollSupport();
		
		if (addRowClickHandler == true) {
			addCellPreviewHandler(new CellPreviewEvent.Handler<T>() {
				@Override
				public void onCellPreview(CellPreviewEvent<T> event) {
					if ("click".equals(event.getNativeEvent().getType())) {
						// Ignore if the cell handles click events itself
						boolean clickSupport = false;
						// A cell that lists click among its consumed events handles the click
						// itself, so the row handler is skipped; a null event set counts as no
						// click support.
						Column<T, ?> column = getColumn(event.getColumn());
						Cell<?> cell = column.getCell();
						if (cell.getConsumedEvents() != null) {
							clickSupport = cell.getConsumedEvents().contains("click");
						}
						
						if (clickSupport == false) {
							if (rowClickHandler != null) {
								int rowIndex = event.getIndex();
								int columnIndex = event.getColumn();
								// event.getIndex() is an absolute row index and is used directly
								// as an index into the provider's full list.
								rowClickHandler.onClick(rowIndex, columnIndex, listDataProvider.getList().get(rowIndex));
							}
						}
					}
				}
			});
		}
		
	}
	
	protected abstract void createColumns(boolean tableSortable);
	
	protected void createListDataProvider() {
		//CREATE DATA PROVIDER (JUST ONE FOR THE TABLE!)
		listDataProvider = new ListDataProvider<T>();
		
		//CONNECT DATATABLE AND DATA
		listDataProvider.addDataDisplay(this);
	}
	
	public void addData(T data){
		this.listDataProvider.getList().add(data);
		refreshData();
	}
	
	public void addData(List<T> data){
		this.listDataProvider.getList().addAll(data);
		refreshData();
	}
	
	public void setData(List<T> dataList){
		// Replaces all rows; clear fires no sort itself, and the sort is re-applied by addData.
		clear();
		addData(dataList);
	}
	
	public List<T> getData(){
		return listDataProvider.getList();
	}
	
	public void clear(){
		listDataProvider.getList().clear();
	}
	
	public void refreshData() {
		// Fired first so that sort handlers on the grid reorder the list before refresh pushes it
		// to the display.
		ColumnSortEvent.fire(this, getColumnSortList());
		listDataProvider.refresh();
		
	}

	protected void addHorizontalScrollSupport() {
		// Every column needs a px width set in createColumns, or an IllegalArgumentException is
		// thrown; with no columns the minimum width is 0.
		int numColumns = getColumnCount();
		// Starts at 0, so columns of 150px and 80.5px give 150+80 = 230px; digits after a
		// dot are dropped.
		double minTabelSize = 0;
		for(int i=0; i<numColumns; i++){
			Column<T, ?> c = getColumn(i);
			String width = getColumnWidth(c);
			Double numWidth = 0.0;
			
			if(width != null && width.contains("px")){
				int endIndex = width.length()-2;
				if(width.contains(".")){
					endIndex = width.indexOf(".");
				}
				numWidth = Double.parseDouble(width.substring(0, endIndex));
			}
			else
				throw new IllegalArgumentException("All Columns of the table have to have a Column-Width set in PX! Column-Index: "+i);
			
			minTabelSize = minTabelSize + numWidth;
		}
		setMinimumTableWidth(minTabelSize, Unit.PX);
	}
	
	public void setRowClickHandler(DataTableRowClickHandler<T> rowClickHandler) {
		this.rowClickHandler = rowClickHandler;
	}
	
	protected ScrollPanel getScrollPanel() {
		// Relies on DataGrid wrapping its table in a HeaderPanel whose content widget is a
		// ScrollPanel; any other layout fails the casts.
		HeaderPanel headerPanel = (HeaderPanel) getWidget();
		ScrollPanel scrollPanel = (ScrollPanel) headerPanel.getContentWidget();
		return scrollPanel;
	}
	
	public interface DataTableRowClickHandler<T> {
	
		public void onClick(int rowIndex, int columnIndex, T rowObject);
	}
}
