/*
 * Builds the cell table of transaction-log rows (STLDto), keyed and single-selected by each row's
 * "ID" string tag. createColumns adds the columns through small helpers. The tag, date and index
 * columns pass a comparator to addColumnStl, which attaches a list sort handler, while the
 * log-level and content columns get none. The date column is pushed onto the sort list as the
 * first, descending entry. The content column is kept in a field so a click callback can be set on
 * it later, which needs createColumns to have run first.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable;

import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SingleSelectionModel;
import com.lanbelor.gwt.gui.client.widget.datatable.DataTable;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLColumn;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLTagColumn;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.STLTagColumnContent;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.datecolumn.STLTagColumnDate;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.loglevelcolumn.STLTagColumnLogLevel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLColumnIndexName;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLTagColumnText;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLTagColumnTextMulti;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.Comparator;

public class DataTableTransactionlog extends DataTable<STLDto> {

    protected STLTagColumnContent columnContent;

    /**
     * Rows whose "ID" tags are equal count as the same row for the table and its selection. A null
     * row gives a null key.
     */
    protected static final ProvidesKey<STLDto> KEY_PROVIDER = new ProvidesKey<STLDto>() {

        @Override
        public Object getKey(STLDto item) {
            if(item != null){
                return item.getStringTag("ID");
            }else{
                return null;
            }

        }
    };

    public DataTableTransactionlog(boolean sortable){
        super(sortable,true,KEY_PROVIDER);
        // The selection model uses the same key provider, so it matches a selected row to a new
        // row object with an equal "ID" key.
        setSelectionModel(new SingleSelectionModel<>(KEY_PROVIDER));
    }

    @Override
    protected void createColumns(boolean sortable){
        addColumnDate(tableSortable);
        addColumnLogLevel();
        addColumnIndexName("Index",tableSortable);
        addColumnTag("Type", "TYP", tableSortable);
        addColumnTag("Device","DEV", tableSortable);
        addColumnTag("Actor","ACT", tableSortable);
        addColumnTag("Instance","ACI", tableSortable);
        addColumnTag("Action","ACTI", tableSortable);
        addColumnTag("Duration", "DUR", tableSortable);
        addColumnContent();
        addColumnTag("InitHost", "IHO", tableSortable);
        addColumnTag("RspHost", "RHO", tableSortable);
        addColumnTag("Organisation", "ORG", tableSortable);
        addColumnTag("User", "USR", tableSortable);
        addColumnTag("Thread", "TID", tableSortable);
        addColumnTagMulti("AppSpecInfo", "ASINFO", tableSortable);
    }

    /**
     * The column is always added under its own name and set to its pixel width. Only when sortable
     * is true and a comparator is given is it marked sortable and given its own ListHandler. A
     * ListHandler ignores sort events for columns it holds no comparator for.
     */
    protected void addColumnStl(STLColumn<?> column, boolean sortable, Comparator<STLDto> comparator){
        addColumn(column,column.getName());
        if(sortable && comparator != null){
            // The handler keeps this list instance and sorts it in place, so it must be the list
            // the provider shows.
            ColumnSortEvent.ListHandler<STLDto> newColumnSortHandler = new ColumnSortEvent.ListHandler<>(listDataProvider.getList());
            column.setSortable(true);
            newColumnSortHandler.setComparator(column, comparator);
            addColumnSortHandler(newColumnSortHandler);
        }
        setColumnWidth(column,column.getWidth(), Unit.PX);
    }

    protected void addColumnTag(final STLTagColumn<?> column, boolean sortable){
        addColumnStl(column, sortable, new Comparator<STLDto>() {
            // Compares the rows by the string tag that this column names. If both rows are null
            // or both lack the tag, the result is 0. A present tag ranks above a null second row or a
            // missing tag, so "b" against a missing tag gives 1.
            @Override
            public int compare(STLDto o1, STLDto o2) {
                // A null first row ranks below every non-null row, even one that lacks the tag.
                // Present tags compare with String.compareTo, so text order applies: "10" sorts
                // before "9" and "B" before "a".
                if (o1 == null) {
                    return o2 == null ? 0 : -1;
                }
                if (o2 == null) {
                    return 1;
                }
                if((o1.getStringTag(column.getTag()) != null)){
                    if (o2.getStringTag(column.getTag()) != null) {
                        return o1.getStringTag(column.getTag()).compareTo(o2.getStringTag(column.getTag()));
                    }else{
                        return 1;
                    }
                }else{
                    // The first row lacks the tag. The result is 0 if the second row lacks it too,
                    // else -1.
                    return o2.getStringTag(column.getTag()) == null ? 0 : -1;
                }
            }
        });
    }

    protected void addColumnTag(String name, String stlStringTag, boolean sortable){
        STLTagColumn<?> column = new STLTagColumnText(name, stlStringTag);
        addColumnTag(column, sortable);
    }

    /**
     * Sorting still compares the single string tag read through column.getTag(), as for the plain
     * text column.
     */
    protected void addColumnTagMulti(String name, String stlStringTag, boolean sortable){
        STLTagColumn<?> column = new STLTagColumnTextMulti(name, stlStringTag);
        addColumnTag(column, sortable);
    }

    /**
     * Dates sort through addColumnTag, so they compare as tag text. push records the column with
     * its default direction, so setDefaultSortAscending(false) must come first for the initial
     * sort entry to be descending.
     */
    protected void addColumnDate(boolean sortable){
        STLTagColumnDate column = new STLTagColumnDate();
        addColumnTag(column, sortable);
        column.setDefaultSortAscending(false);
        getColumnSortList().push(column);

    }

    /**
     * No comparator is set here, so this column is never marked sortable.
     */
    protected void addColumnLogLevel(){
        STLTagColumnLogLevel column = new STLTagColumnLogLevel();
        addColumn(column,column.getName());
        setColumnWidth(column,column.getWidth(), Unit.PX);
    }

    /**
     * columnContent is set only here, and setClickCallbackContentCell reads it. Calling that
     * method before this one would hit a null field.
     */
    protected void addColumnContent(){
        columnContent = new STLTagColumnContent();
        addColumn(columnContent,columnContent.getName());
        setColumnWidth(columnContent,columnContent.getWidth(), Unit.PX);
    }

    protected void addColumnIndexName(String name, boolean sortable){
        STLColumnIndexName column = new STLColumnIndexName(name);
        addColumnStl(column, sortable, new Comparator<STLDto>() {
            @Override
            public int compare(STLDto o1, STLDto o2) {
                // Compares the index names of the rows' segment references. A null first row or
                // segment reference gives 0 against anything. Otherwise a null second row or
                // segment reference gives 1. Two present names use String.compareTo, a name
                // against a missing one gives 1, and a missing first name gives 0. So "b" against
                // no name is 1, and no name against "b" is 0.
                if ((o1 == null) || (o1.getSegRef() == null)) {
                    return 0;
                }else  if ((o2 == null) || (o2.getSegRef() == null)) {
                    return 1;
                }
                if((o1.getSegRef().getIndexName() != null)){
                    if (o2.getSegRef().getIndexName() != null) {
                        return o1.getSegRef().getIndexName().compareTo(o2.getSegRef().getIndexName());
                    }else{
                        return 1;
                    }
                }else{
                    return 0;
                }

            }
        });
    }

    /**
     * Passes the callback to the content column made in addColumnContent.
     */
    public void setClickCallbackContentCell(Callback<STLDtoBufferGroup, Throwable> clickCallback){
        columnContent.setClickCellCallback(clickCallback);
    }
}
