/*
 * Builds the transaction-log result table on ResultTableImpl with rows keyed and single-selected
 * by the "ID" string tag. createColumns adds the columns in order and ends with an info column.
 * The tag, date and index columns get a comparator and a ListHandler through addColumnStl; the
 * log-level, content and info columns are never sortable. columnContent and columnInfo are kept so
 * the two click-callback setters of ResultTableTransactionlog can reach them. Those setters
 * therefore need createColumns to have run first.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SingleSelectionModel;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTableImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLColumn;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLTagColumn;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.STLTagColumnContent;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.datecolumn.STLTagColumnDate;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.infocolumn.STLColumnInfo;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.loglevelcolumn.STLTagColumnLogLevel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLColumnIndexName;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLTagColumnText;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLTagColumnTextMulti;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.Comparator;

public class ResultTableTransactionlogImpl extends ResultTableImpl<STLDto> implements ResultTableTransactionlog {

    protected STLTagColumnContent columnContent;
    protected STLColumnInfo columnInfo;


    /**
     * Equal "ID" tags mark the same row for the table and the selection model. A null row gives a
     * null key.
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

    public ResultTableTransactionlogImpl(boolean sortable){
        super(sortable,true,KEY_PROVIDER);
        // GWT.log writes only in development mode, so this line has no effect in a compiled
        // client.
        GWT.log("ResultTableTransactionlog - start");
        // Sharing KEY_PROVIDER lets the selection follow a row by its "ID" key rather than by
        // object identity.
        setSelectionModel(new SingleSelectionModel<STLDto>(KEY_PROVIDER));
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
        addColumnInfo();
    }

    /**
     * Width and header are always set. The sort setup runs only for a sortable column with a
     * comparator. Each such column gets its own ListHandler over the provider's current list, and
     * that handler acts only on sort events for the column it has a comparator for.
     */
    protected void addColumnStl(STLColumn<?> column, boolean sortable, Comparator<STLDto> comparator){
        addColumn(column,column.getName());
        if(sortable && comparator != null){
            ColumnSortEvent.ListHandler<STLDto> newColumnSortHandler = new ColumnSortEvent.ListHandler<>(listDataProvider.getList());
            column.setSortable(true);
            newColumnSortHandler.setComparator(column, comparator);
            addColumnSortHandler(newColumnSortHandler);
        }
        setColumnWidth(column,column.getWidth(), Unit.PX);
    }

    protected void addColumnTag(final STLTagColumn<?> column, boolean sortable){
        addColumnStl(column, sortable, new Comparator<STLDto>() {
            // Orders rows by the column's string tag. Null rows and missing tags compare equal to
            // each other and rank lower than a present tag.
            @Override
            public int compare(STLDto o1, STLDto o2) {
                if (o1 == null || o1.getStringTag(column.getTag()) == null) {
                    return (o2 == null || o2.getStringTag(column.getTag()) == null) ? 0 : -1;
                }
                // From here the first row has the tag, so a null second row ranks below it.
                if (o2 == null) {
                    return 1;
                }
                if((o1.getStringTag(column.getTag()) != null)){
                    if (o2.getStringTag(column.getTag()) != null) {
                        // Text comparison: "ACT" against "ACI" is positive because 'T' follows
                        // 'I', and "10" sorts before "9".
                        return o1.getStringTag(column.getTag()).compareTo(o2.getStringTag(column.getTag()));
                    }else{
                        return 1;
                    }
                }else{
                    return 0;
                }
            }
        });
    }

    protected void addColumnTag(String name, String stlStringTag, boolean sortable){
        STLTagColumn<?> column = new STLTagColumnText(name, stlStringTag);
        addColumnTag(column, sortable);
    }

    protected void addColumnTagMulti(String name, String stlStringTag, boolean sortable){
        STLTagColumn<?> column = new STLTagColumnTextMulti(name, stlStringTag);
        addColumnTag(column, sortable);
    }

    /**
     * Dates compare as tag text through addColumnTag. The default direction is set to descending
     * before push, because push takes the column's default direction, which makes the first sort
     * entry descending.
     */
    protected void addColumnDate(boolean sortable){
        STLTagColumnDate column = new STLTagColumnDate();
        addColumnTag(column, sortable);
        column.setDefaultSortAscending(false);
        getColumnSortList().push(column);

    }

    /**
     * Log level gets no comparator, so its header does not sort.
     */
    protected void addColumnLogLevel(){
        STLTagColumnLogLevel column = new STLTagColumnLogLevel();
        addColumn(column,column.getName());
        setColumnWidth(column,column.getWidth(), Unit.PX);
    }

    /**
     * The only assignment of columnContent, which setClickCallbackContentCell depends on.
     */
    protected void addColumnContent(){
        columnContent = new STLTagColumnContent();
        addColumn(columnContent,columnContent.getName());
        setColumnWidth(columnContent,columnContent.getWidth(), Unit.PX);
    }

    /**
     * The only assignment of columnInfo, which setClickCallbackInfoCell depends on. This column
     * has no sort handler.
     */
    protected void addColumnInfo(){
        columnInfo = new STLColumnInfo();
        addColumn(columnInfo,columnInfo.getName());
        setColumnWidth(columnInfo,columnInfo.getWidth(), Unit.PX);
    }

    protected void addColumnIndexName(String name, boolean sortable){
        STLColumnIndexName column = new STLColumnIndexName(name);
        addColumnStl(column, sortable, new Comparator<STLDto>() {
            @Override
            public int compare(STLDto o1, STLDto o2) {
                // A null first row or segment reference gives 0 whatever the second row holds, and
                // a missing second one gives 1. With both index names present, String.compareTo
                // decides. For example "a" against "b" is negative, "a" against no name is 1, and
                // no name against "a" is 0.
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
     * Calls made before createColumns find columnContent null.
     */
    @Override
    public void setClickCallbackContentCell(Callback<STLDtoBufferGroup, Throwable> clickCallback){
        columnContent.setClickCellCallback(clickCallback);
    }

    /**
     * Calls made before createColumns find columnInfo null.
     */
    @Override
    public void setClickCallbackInfoCell(Callback<STLDto, Throwable> clickCallback) {
        columnInfo.setClickCellCallback(clickCallback);
    }
}
