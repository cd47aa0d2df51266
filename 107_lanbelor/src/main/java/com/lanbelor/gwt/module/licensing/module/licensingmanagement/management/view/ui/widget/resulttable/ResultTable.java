package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.resulttable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.ListDataProvider;
import com.lanbelor.gwt.gui.client.widget.datatable.resources.ResourcesDataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link CellTable} to display passed {@link List} of {@code T}.
 */
public abstract class ResultTable<T> extends CellTable<T> {

    /**
     * Lists and {@link ListDataProvider} to save data displayed at the Table
     */
    protected ListDataProvider<T> listDataProvider = null;
    protected List<T> inputList = null;

    protected List<ResultTableRowClickHandler<T>> rowClickHandlerList = new ArrayList<>();

    /**
     * Constructor
     */
    public ResultTable() {

        // Page size Integer.MAX_VALUE shows every row on a single page.
        super(Integer.MAX_VALUE, ResourcesDataTable.INSTANCE);
        createDataProvider();
        // Runs inside this constructor, before subclass field initializers have run.
        createColumns();
        addCellPreviewHandler(new CellPreviewEvent.Handler<T>() {

            @Override
            public void onCellPreview(CellPreviewEvent<T> event) {

                // Row handlers fire only when the clicked cell does not consume clicks, so an
                // action cell click is not also a row click.
                if ("click".equals(event.getNativeEvent().getType())) {

                    boolean clickSupport = false;
                    Cell<?> cell = getColumn(event.getColumn()).getCell();
                    if (cell.getConsumedEvents() != null)
                        clickSupport = cell.getConsumedEvents().contains("click");

                    if (!clickSupport && rowClickHandlerList != null)
                        for (ResultTableRowClickHandler<T> handler : rowClickHandlerList)
                            handler.onClick(event.getValue());

                }

            }
        });
    }

    /**
     * Each subclass have to create a Column to determine the kind of Information to display.
     */
    protected abstract void createColumns();

    /**
     * Created the ListDataProvider for the Table
     */
    protected void createDataProvider() {
        this.listDataProvider = new ListDataProvider<>();
        // inputList is the provider's own list, so changing it changes the displayed rows.
        inputList = listDataProvider.getList();
        this.listDataProvider.addDataDisplay(this);
    }

    /**
     * List Input setter
     */
    public void setInput(List<T> resultList) {

        if (listDataProvider == null)
            throw new IllegalArgumentException("There is no ListDataProvider initialized to set the given InputList for!");
        // A null list leaves the table empty.
        clearInput();
        if (resultList != null)
            inputList.addAll(resultList);
        // Reapplies the current sort to the new rows before the refresh.
        ColumnSortEvent.fire(this, getColumnSortList());
        listDataProvider.refresh();
    }

    public void setInput(T singleInput) {
        if (singleInput != null) {
            // A null single input is ignored and the table keeps its rows, unlike setInput with a
            // null list, which clears it.
            List<T> inputList = new ArrayList<>();
            inputList.add(singleInput);
            setInput(inputList);
        }
    }

    /**
     * List Input getters
     */
    public List<T> getInput() {
        // Returns the live list, not a copy.
        return inputList;
    }

    public T getInput(int index) {
        if (inputList == null)
            throw new IllegalArgumentException("There is no InputList initialized to get given Index from!");
        // An index out of range throws IndexOutOfBoundsException.
        return inputList.get(index);
    }

    /**
     * List Input size getter
     */
    public int getInputSize() {
        if (inputList != null)
            return inputList.size();
        else
            return 0;
    }

    /**
     * List Input cleaner
     */
    public void clearInput() {
        if (inputList != null)
            inputList.clear();
    }

    /**
     * Adds an RowClickHandler to the ResultTable. It will be called when a row was clicked, but not when the
     * clicked cell handles click events itself.
     */
    public void addRowClickHandler(final ResultTableRowClickHandler<T> resultTableRowClickHandler) {

        // Null is ignored; adding the same handler twice makes it run twice per click.
        if (resultTableRowClickHandler != null)
            rowClickHandlerList.add(resultTableRowClickHandler);
    }

    public void removeRowClickHandler(final ResultTableRowClickHandler<T> resultTableRowClickHandler) {

        // Removes only the first occurrence of the handler.
        if (resultTableRowClickHandler != null)
            rowClickHandlerList.remove(resultTableRowClickHandler);
    }

    /**
     * A Handler to handle single Rows (entire {@code T}) clicked from the CellTable
     */
    public interface ResultTableRowClickHandler<T> {

        void onClick(T object);
    }
}
