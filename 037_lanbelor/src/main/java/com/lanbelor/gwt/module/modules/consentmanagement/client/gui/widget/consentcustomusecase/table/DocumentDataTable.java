/*
 * Shows document search results as a paged, selectable GWT Material table whose every row is a
 * whole DocumentDataTableRow widget. The constructor first picks a selection model, then hands it
 * to the renderer, applies styles, builds the single column and the pager, and pushes the current
 * language to rows and pager. setDataList sorts incoming documents, wraps each in a row, replaces
 * the contents of the shared dataList in place and refreshes through the pager. The selection
 * state lives in two places, the table's own row selection and selectionModel, and the select,
 * deselect and clear methods keep both in step. The table header is stripped each time the widget
 * is attached.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.table;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.table.SpiritBaseRenderer;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableColumn;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources.ConsentTableResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.row.DocumentDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.table.resources.DocumentDataTableResources;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentDataTable extends MaterialDataTable<DocumentDataTableRow> implements LanguageListener
{

	/**
	 * Created once in the static block and shared by every instance; styles are injected in each
	 * constructor.
	 */
	protected static ConsentTableResources resourcesConsentTable;

	protected static DocumentDataTableResources resourcesDocumentDataTable;

	protected LanguageEvent language = null;

	/**
	 * The same list instance is wrapped by dataSource, so it is only ever cleared and refilled,
	 * never reassigned after construction.
	 */
	protected List<DocumentDataTableRow> dataList = null;

	protected ListDataSource<DocumentDataTableRow> dataSource = null;

	protected SpiritMaterialDataPager<DocumentDataTableRow> pager = null;

	protected boolean tableHeaderRemoved = false;

	protected ActionHandler<DocumentDataTableRow> handlerOnAdd = null;

	/**
	 * Null when the selection type is NONE, so every use checks it first.
	 */
	protected SelectionModel<DocumentDataTableRow> selectionModel = null;

	/**
	 * May be null, in which case rows are built with a null column list.
	 */
	protected DocumentSearchResultTable configDocumentDataTable = null;

	static
	{
		resourcesConsentTable = GWT.create(ConsentTableResources.class);
		resourcesDocumentDataTable = GWT.create(DocumentDataTableResources.class);
	}

	public DocumentDataTable()
	{
		// Defaults to an empty list and multiple selection.
		this(new ArrayList<DocumentDataTableRow>());
	}

	public DocumentDataTable(List<DocumentDataTableRow> dataList)
	{
		this(dataList, SelectionType.MULTIPLE);
	}

	public DocumentDataTable(List<DocumentDataTableRow> dataList, SelectionType selectionType)
	{
		this(dataList, selectionType, null);
	}

	public DocumentDataTable(List<DocumentDataTableRow> dataList, DocumentSearchResultTable configDocumentDataTable)
	{
		this(dataList, SelectionType.MULTIPLE, configDocumentDataTable);
	}

	public DocumentDataTable(DocumentSearchResultTable configDocumentDataTable)
	{
		this(new ArrayList<DocumentDataTableRow>(), SelectionType.MULTIPLE, configDocumentDataTable);
	}

	public DocumentDataTable(List<DocumentDataTableRow> dataList, SelectionType selectionType, DocumentSearchResultTable configDocumentDataTable)
	{

		// Must run before setRenderer, because the renderer receives the model built here.
		setSelectionTypeModel(selectionType);

		setRenderer(new SpiritBaseRenderer<DocumentDataTableRow>(this.selectionModel));

		// Set default language
		this.language = SpiritGwtApplicationAccess.get().getLanguage();

		// Assigned before initPager, which wraps this list in the data source.
		this.dataList = dataList;

		// Init Styles
		DocumentDataTable.resourcesConsentTable.gss().ensureInjected();

		DocumentDataTable.resourcesDocumentDataTable.gss().ensureInjected();

		addStyleName(DocumentDataTable.resourcesConsentTable.gss().consentTable());

		addStyleName(DocumentDataTable.resourcesDocumentDataTable.gss().documentDataTable());

		this.configDocumentDataTable = configDocumentDataTable;

		// Init table with light column
		initTable();

		// Init pager
		initPager();

		// Fill language properties
		onLanguageChange(this.language);

	}

	protected void initTable()
	{
		// Define one column for table to allow fixed Header
		Column<DocumentDataTableRow, ?> columnToAdd = new WidgetColumn<DocumentDataTableRow, Composite>()
		{
			@Override
			public Composite getValue(DocumentDataTableRow consentDataTableRow)
			{
				return consentDataTableRow;
			}
		};

		// Add one big consentDataTableRow
		addColumn(columnToAdd);

		// Set table height
		setHeight("100%");

		// Add handler on row selection
		addRowSelectHandler(new RowSelectHandler<DocumentDataTableRow>()
		{

			@Override
			public void onRowSelect(RowSelectEvent<DocumentDataTableRow> event)
			{
				// Logs the document name of the row that changed.
				GWT.log("DocumentDataTable: " + event.getModel().getData().getName() + " ;isSelected: " + event.isSelected());
				// Handle select row
				if (selectionModel != null)
				{
					// Mirrors the table's click selection into the model, which
					// getSelectedDocumentDataTableRows reads.
					selectionModel.setSelected(event.getModel(), event.isSelected());
				}
			}
		});
	}

	protected void initPager()
	{
		// Create list data source used by the pager
		this.dataSource = new ListDataSource<DocumentDataTableRow>(this.dataList);

		// Create pager
		this.pager = new SpiritMaterialDataPager<DocumentDataTableRow>(this, this.dataSource);

		// Set pager 'Rows per page' options
		this.pager.setLimitOptions(5, 10, 20, 30);

		this.pager.removeNumPagePanel();

		// Set pager style
		this.pager.setActionPanelGrid("s12 m6 l6");

		// Set pager style
		this.pager.setRowsPerPagePanelGrid("s12 m6 l6");

		// Add style to pager panels
		if (this.pager.getActionPagePanel() != null)
		{
			this.pager.getActionPagePanel().getElement().getStyle().setProperty("justifyContent", "center");
		}

		if (this.pager.getRowsPerPagePanel() != null)
		{
			this.pager.getRowsPerPagePanel().getElement().getStyle().setProperty("justifyContent", "center");
		}

		// Add pager to data table in first position
		this.insert(pager, 0);

	}

	public List<DocumentDataTableRow> getDocumentDataTableRow()
	{
		return this.dataList;
	}

	public ListDataSource<DocumentDataTableRow> getConsentDataSource()
	{
		return this.dataSource;
	}

	public SpiritMaterialDataPager<DocumentDataTableRow> getPager()
	{
		return this.pager;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{

		// Kept so rows created later by setDataList receive the latest language.
		this.language = languageEvent;

		// For each row, apply language changes
		for (RowComponent<DocumentDataTableRow> currentRow : this.getRows())
		{
			currentRow.getData().onLanguageChange(languageEvent);
		}

		// set pager language
		if (this.pager != null)
		{
			pager.onLanguageChange(languageEvent);
		}
	}

	public void refresh()
	{
		// Refresh data table with list data saved
		if (this.pager != null)
		{
			// Refresh pager to refresh data
			this.pager.refresh(this.dataList.size());
		}
		else
		{
			// If no pager, manual refresh
			this.setVisibleRange(0, dataList.size());
			this.setRowData(0, this.dataList);
		}

	}

	public void setDataList(List<DocumentClientDto> documents)
	{
		// Clear selection
		clearSelection();

		GWT.log("DocumentDataTable-setDataList");

		// Convert each DocumentData into DocumentDataTableRow
		List<DocumentDataTableRow> listConsentDataRow = new ArrayList<DocumentDataTableRow>(0);

		// Sort data
		GWT.log("DocumentDataTable-setDataList-Sort");
		// Sorts the caller's list in place, so rows are created in sorted order and the caller
		// sees its list reordered.
		sortDocuments(documents);

		// Defined all columns to apply to each data rows
		List<DocumentSearchResultTableColumn> configDocumentDataTableRowColumns = null;
		if (this.configDocumentDataTable != null)
		{
			configDocumentDataTableRowColumns = configDocumentDataTable.getDocumentSearchResultTableColumns();
		}

		GWT.log("DocumentDataTable-setDataList-Add rows");

		for (DocumentClientDto currentDocument : documents)
		{
			// Create row element to show in table
			DocumentDataTableRow consentDataTableRow = new DocumentDataTableRow(currentDocument, configDocumentDataTableRowColumns, this.language);
			// Every new row gets the current add handler; rows built before a later
			// setHandlerOnAdd call keep the old one.
			consentDataTableRow.setHandlerOnAdd(this.handlerOnAdd);
			// Add row to final list
			listConsentDataRow.add(consentDataTableRow);
		}

		// Clear previous rows
		GWT.log("DocumentDataTable-setDataList-ClearRowAndCategories");

		// Clear data
		clearRowsAndCategories(true);

		// Clearing and refilling keeps the list instance that dataSource wraps.
		dataList.clear();
		dataList.addAll(listConsentDataRow);

		refresh();

		GWT.log("DocumentDataTable-setDataList-Number of rows: " + getRows().size());

	}

	@Override
	protected void onLoad()
	{

		// Header removal runs after the parent's onLoad so the elements it searches for already
		// exist.
		super.onLoad();

		// Auto-Remove table header
		removeTableHeader();
	}

	protected void removeTableHeader()
	{

		// Remove all element related with gwt table header, only within this table's own element
		JQuery.$(this.getElement()).find(".top-panel").remove();
		JQuery.$(this.getElement()).find(".tableFloatingHeaderOriginal").remove();
		JQuery.$(this.getElement()).children("div").children("table").children("thead").remove();

	}

	/**
	 * Takes effect only for rows built by the next setDataList call.
	 */
	public void setHandlerOnAdd(ActionHandler<DocumentDataTableRow> handlerOnAdd)
	{
		this.handlerOnAdd = handlerOnAdd;
	}

	protected void sortDocuments(List<DocumentClientDto> documentsToSort)
	{

		GWT.log("DocumentDataTable-sortDocuments()");

		DtoSorter documentSorter = new DtoSorter(19, true);
		Collections.sort(documentsToSort, documentSorter);

	}

	/**
	 * Rebuilds selectionModel from the type; the default branch leaves the previous model
	 * untouched, and the table's own selection type is set in every case.
	 */
	public void setSelectionTypeModel(SelectionType selectionType)
	{
		switch (selectionType)
		{
			case MULTIPLE:
				this.selectionModel = new MultiSelectionModel<DocumentDataTableRow>();
				break;
			case SINGLE:
				this.selectionModel = new SingleSelectionModel<DocumentDataTableRow>();
				break;
			case NONE:
				this.selectionModel = null;
				break;
			default:
				// Do nothing
		}

		setSelectionType(selectionType);
	}

	/**
	 * Walks dataList in table order, so the result follows row order, not the order of selection;
	 * returns an empty list when there is no model or list.
	 */
	public List<DocumentDataTableRow> getSelectedDocumentDataTableRows()
	{
		List<DocumentDataTableRow> listSelectedDocumentRows = new ArrayList<>(0);
		if (this.selectionModel != null && this.dataList != null)
		{
			for (DocumentDataTableRow currentRow : this.dataList)
			{
				if (this.selectionModel.isSelected(currentRow))
				{
					listSelectedDocumentRows.add(currentRow);
				}
			}
		}
		return listSelectedDocumentRows;
	}

	public void clearSelection()
	{
		// Clear selection
		if (this.selectionModel != null)
		{

			// Both model types expose clear only on their concrete class, hence the casts.
			if (this.selectionModel instanceof SingleSelectionModel)
			{
				((SingleSelectionModel<DocumentDataTableRow>) this.selectionModel).clear();
			}
			else if (this.selectionModel instanceof MultiSelectionModel)
			{
				((MultiSelectionModel<DocumentDataTableRow>) this.selectionModel).clear();
			}

		}

		// The table-wide deselect runs only when the table holds rows.
		if (getRowCount() > 0)
		{
			// Raw method to unselect all at one time
			selectAllRows(false);
		}

	}

	/**
	 * Does nothing, not even visual selection, when the selection type is NONE or the list is null
	 * or empty.
	 */
	public void selectRows(List<DocumentDataTableRow> rowsToSelect)
	{

		// Select rows
		if (this.selectionModel != null && rowsToSelect != null && !rowsToSelect.isEmpty())
		{

			for (DocumentDataTableRow currentRow : rowsToSelect)
			{
				// Select row
				selectRow(currentRow);
			}

		}

	}

	public void selectRow(DocumentDataTableRow row)
	{
		selectRow(row, true);
	}

	public void deselectRow(DocumentDataTableRow row)
	{
		selectRow(row, false);
	}

	/**
	 * Updates the visible row first and then the model; when no row component matches, only the
	 * model is changed.
	 */
	public void selectRow(DocumentDataTableRow row, boolean setSelected)
	{

		// Select row
		if (row != null)
		{
			// Logs the name of the row's document.
			GWT.log("DocumentDataTable-selectRow: " + row.getData().getName());

			// First select row with model
			RowComponent<DocumentDataTableRow> rowComponent = getRowByModel(row);

			if (rowComponent != null)
			{
				if (setSelected)
				{
					// Set row as selected
					selectRow(rowComponent.getWidget().getElement(), true);
				}
				else
				{
					// Set row as unselected
					deselectRow(rowComponent.getWidget().getElement(), true);
				}
			}

			if (this.selectionModel != null)
			{
				this.selectionModel.setSelected(row, setSelected);
			}
		}

	}

	/**
	 * Moves to the first page without reloading the data.
	 */
	public void resetPager()
	{
		// Go back to the first page
		if (this.pager != null)
		{
			pager.firstPage();
		}
	}

}
