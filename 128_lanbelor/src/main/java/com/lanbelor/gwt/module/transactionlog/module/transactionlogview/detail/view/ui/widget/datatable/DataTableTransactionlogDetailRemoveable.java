/*
 * Detail table with an extra leftmost column showing a remove icon in each row. Clicking the icon
 * deletes that row's object from the inherited listDataProvider list. The shared columns follow
 * it.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.datatable;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.IdentityColumn;
import com.google.gwt.user.client.ui.ImageResourceRenderer;
import com.lanbelor.gwt.module.transactionlog.module.resources.images.ResourceImagesTransactionlogModule;
import com.lanbelor.translog.query.obj.STLDto;

public class DataTableTransactionlogDetailRemoveable extends DataTableTransactionlogDetail {

    @Override
    protected void createColumns(boolean sortable) {
        // IdentityColumn hands each row's STLDto itself to the cell. Declaring "click" as a
        // consumed event makes onBrowserEvent receive clicks.
        Column<STLDto, STLDto> column = new IdentityColumn<STLDto>(new AbstractCell<STLDto>("click") {
            protected ImageResourceRenderer renderer = new ImageResourceRenderer();

            @Override
            public void render(com.google.gwt.cell.client.Cell.Context context, STLDto value, SafeHtmlBuilder sb) {
                // Rows with a null value render nothing, so they show no icon.
                if(value != null) {
                    sb.append(renderer.render(ResourceImagesTransactionlogModule.ACCESS.remove()));
                }
            }

            @Override
            public void onBrowserEvent(com.google.gwt.cell.client.Cell.Context context, Element parent, STLDto value, NativeEvent event, ValueUpdater<STLDto> valueUpdater) {
                super.onBrowserEvent(context, parent, value, event, valueUpdater);
                if ("click".equals(event.getType())) {
                    // List.remove(Object) drops only the first element equal to value, so with
                    // duplicates a click removes one entry.
                    listDataProvider.getList().remove(value);
                }
            }
        });

        // Adding this column before calling super.createColumns places it ahead of the columns the
        // parent adds.
        addColumn(column, "Remove");
        setColumnWidth(column, 20, Unit.PX);

        super.createColumns(sortable);
    }
}
