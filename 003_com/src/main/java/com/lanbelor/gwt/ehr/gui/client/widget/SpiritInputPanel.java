/*
 * Lays out a form as a table with one field per row: a styled label cell, an input cell and a
 * blank spacer cell. A component without a label takes the first two columns merged instead, and
 * an empty line spans all three. Each add call appends at the current row count, so fields appear
 * in call order.
 */
package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class SpiritInputPanel
    extends FlexTable
{

    public SpiritInputPanel()
    {
        setStyleName("inputPanel");
    }

    public SpiritInputPanel(String strStyle)
    {
        setStyleName(strStyle);
    }

    /**
     * A positive row span stretches the input cell down over that many rows; zero or a negative
     * value keeps one row.
     */
    public void add(Widget lblDescription, Widget objInputField, int intRowSpan)
        throws Exception
    {
        int intRow = getRowCount();

        setWidget(intRow, 0, lblDescription);
        getCellFormatter().addStyleName(intRow, 0, "header6");

        setWidget(intRow, 1, objInputField);
        getCellFormatter().addStyleName(intRow, 1, "input");

        if(intRowSpan > 0){
            getFlexCellFormatter().setRowSpan(intRow, 1, intRowSpan);
        }

        // Fills the third column with an empty panel styled "blank" to keep the row three columns
        // wide.
        setWidget(intRow, 2, new FlowPanel());
        getCellFormatter().addStyleName(intRow, 2, "blank");
    }


    public void add(Widget lblDescription, Widget objInputField)
        throws Exception
    {
        add(lblDescription, objInputField, -1);
    }

    /**
     * The component's cell spans two columns, so the spacer goes in cell index 1, which sits in
     * the third column.
     */
    public void add(Widget objComponent, int intRowSpan)
        throws Exception
    {
        int intRow = getRowCount();

        setWidget(intRow, 0, objComponent);
        getFlexCellFormatter().setColSpan(intRow, 0, 2);
        getCellFormatter().addStyleName(intRow, 0, "merged-input");

        if(intRowSpan > 0){
            getFlexCellFormatter().setRowSpan(intRow, 0, intRowSpan);
        }

        setWidget(intRow, 1, new FlowPanel());
        getCellFormatter().addStyleName(intRow, 1, "blank");
    }

    public void addCenter(Widget objComponent)
        throws Exception
    {
        this.add(objComponent, -1);
    }

    public void addEmptyLine()
        throws Exception
    {
        int intRow = getRowCount();

        setWidget(intRow, 0, new FlowPanel());
        this.getCellFormatter().addStyleName(intRow, 0, "emptyLine");
        // A single cell spanning all three columns.
        this.getFlexCellFormatter().setColSpan(intRow, 0, 3);
    }

}
