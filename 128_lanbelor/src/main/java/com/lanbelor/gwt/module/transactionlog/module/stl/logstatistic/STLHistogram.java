/*
 * Shows, for one transaction-log segment, how timings are distributed by percentile for each
 * chosen field, as a chart inside a header panel. The constructor builds a navigation bar with a
 * mode toggle, a field list, a chart-type list, from/to percentile boxes and a load button, and
 * fills the field list from the DTO's "PAR" tags. Each control calls queryHisto. queryHisto sends
 * an asynchronous statistics request, trims every returned histogram to the from/to percentile
 * range, and passes the response to one of four draw methods chosen by the chart-type list. Each
 * draw method loads the charts core package, fills a DataTable with one number column per field
 * and swaps in the new chart. lastChart holds the widget now shown, so the next query can remove
 * it.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.gwt.charts.client.ChartLoader;
import com.googlecode.gwt.charts.client.ChartPackage;
import com.googlecode.gwt.charts.client.ColumnType;
import com.googlecode.gwt.charts.client.DataTable;
import com.googlecode.gwt.charts.client.corechart.Histogram;
import com.googlecode.gwt.charts.client.corechart.HistogramOptions;
import com.googlecode.gwt.charts.client.corechart.LineChart;
import com.googlecode.gwt.charts.client.corechart.LineChartOptions;
import com.googlecode.gwt.charts.client.corechart.ScatterChart;
import com.googlecode.gwt.charts.client.corechart.ScatterChartOptions;
import com.googlecode.gwt.charts.client.options.Bar;
import com.googlecode.gwt.charts.client.options.HAxis;
import com.googlecode.gwt.charts.client.options.VAxis;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLHisto;
import com.lanbelor.translog.query.obj.STLHistoItem;
import com.lanbelor.translog.query.obj.STLStatRq;
import com.lanbelor.translog.query.obj.STLStatSegment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.List;
import java.util.Set;

/**
 * The header widget is the navigation bar; the content widget is the latest chart, or a failure
 * label after a failed query.
 */
public class STLHistogram extends HeaderPanel
{

    /**
     * Supplies the CSS class name given to the navigation panel.
     */
    protected ResourceCssTransactionlogModule resources = GWT.create(ResourceCssTransactionlogModule.class);

    /**
     * Shared manager through which queryHisto sends the statistics request.
     */
    private STLDtoManager stlDtoManager = STLDtoManager.get();
    /**
     * Holds "ALL" at index 0 followed by one entry per field name; queryHisto relies on that
     * order.
     */
    private ListBox partsCombo = new ListBox();
    /**
     * onSuccess compares the item texts with fixed strings, so renaming an item here changes which
     * draw method runs; any text other than the first three falls through to drawHistoChart.
     */
    private ListBox chartType = new ListBox();
    /**
     * Null until the first response; afterwards it is the chart or failure label last put in the
     * content area.
     */
    private Widget lastChart = null;
    /**
     * onSuccess overwrites this text with the largest total count found in the response.
     */
    private Label maxTotalCount = new Label(" transactions analyzed =>-1");

    /**
     * The lower and upper percentile bounds are kept as text and parsed with Double.valueOf in
     * onSuccess, when each response arrives.
     */
    private TextBox from = new TextBox();
    private TextBox to = new TextBox();

    /**
     * Only builds the controls; no query is sent until the user acts on one of them.
     */
    public STLHistogram(final STLViewDto stlViewDto)
    {
        super();

        setSize("100%", "100%");
        // Starts in single-select mode, so each change of the field list sends a query right away.
        partsCombo.setMultipleSelect(false);
        FlowPanel navPanel = new FlowPanel();
        navPanel.addStyleName(resources.cssTransactionlogModule().stlHistogramPanelNav());

        setHeaderWidget(navPanel);
        // Re-runs the query with the current field, chart type and bounds; in multi-select mode
        // this is the way to send a query for the picked fields.
        final Button load = new SpiritButton("load", SpiritButton.ButtonType.NAKED);
        load.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent clickEvent)
            {
                queryHisto(stlViewDto);
            }
        });

        chartType.addItem("ScatterChart");
        chartType.addItem("LineChart");
        chartType.addItem("Histogram");
        chartType.addItem("HistogramThin");

        // The button text names the mode that the next click switches to.
        final Button multiSelect = new SpiritButton("multi", SpiritButton.ButtonType.NAKED);
        multiSelect.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent clickEvent)
            {
                partsCombo.setMultipleSelect(!partsCombo.isMultipleSelect());

                // After the toggle the text reads "single" while multi-select is on and "multi"
                // while single-select is on.
                multiSelect.setText(partsCombo.isMultipleSelect() ? "single" : "multi");

                // The text "multi" means the list has just returned to single-select. Its height
                // is cleared and a query runs at once, because change events send no query while
                // in multi mode.
                if (multiSelect.getText().equals("multi"))
                {
                    partsCombo.getElement().getStyle().clearHeight();

                    queryHisto(stlViewDto);
                }
                else
                {
                    // Multi-select mode: the list gets a fixed height of 50 px; it is hidden while
                    // the height is set and then shown again.
                    partsCombo.setVisible(false);
                    partsCombo.getElement().getStyle().setHeight(50, Style.Unit.PX);

                    partsCombo.setVisible(true);
                }
            }
        });

        navPanel.add(multiSelect);
        navPanel.add(partsCombo);

        partsCombo.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent changeEvent)
            {
                // In multi-select mode selection changes are ignored, so the user can pick several
                // fields before pressing load.
                if (partsCombo.isMultipleSelect())
                {
                    return;
                }

                queryHisto(stlViewDto);
            }
        });

        navPanel.add(chartType);
        chartType.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent changeEvent)
            {
                queryHisto(stlViewDto);
            }
        });

        from.setText("0.00");
        from.setWidth("40px");
        to.setWidth("40px");
        to.setText("100.00");
        // The native key code 13 is Enter. Only Enter sends a query, so typing a bound does not
        // query on every keystroke.
        from.addKeyUpHandler(new KeyUpHandler()
        {
            @Override
            public void onKeyUp(KeyUpEvent keyUpEvent)
            {
                if (keyUpEvent.getNativeKeyCode() == 13)
                {
                    queryHisto(stlViewDto);
                }
            }
        });

        // Same Enter-only trigger as the lower-bound box.
        to.addKeyUpHandler(new KeyUpHandler()
        {
            @Override
            public void onKeyUp(KeyUpEvent keyUpEvent)
            {
                if (keyUpEvent.getNativeKeyCode() == 13)
                {
                    queryHisto(stlViewDto);
                }
            }
        });
        navPanel.add(from);
        navPanel.add(to);
        navPanel.add(load);

        // The field names come from the DTO's "PAR" multi-tag. "ALL" is added first only when that
        // array is non-null; otherwise the list stays empty and a notice label is added instead.
        String[] parts = stlViewDto.getStlDto().getMultiTag("PAR");
        if (parts != null)
        {
            partsCombo.addItem("ALL");
            for (String part : parts)
            {
                partsCombo.addItem(part);
            }
        }
        else
        {
            this.add(new Label("NO parts for histogram found"));
        }
    }

    /**
     * Removes the old chart, builds a request for this DTO's segment and the selected fields, and
     * sends it. The chart type and the percentile bounds are read only when the response arrives,
     * not when the request is sent.
     */
    public void queryHisto(final STLViewDto stlViewDto)
    {
        // Clears the previous chart or failure label at once, so the content area is empty while
        // the request is pending.
        if (lastChart != null)
        {
            this.remove(lastChart);
        }

        // An empty string stands for no selection; it takes the non-ALL branch with an empty field
        // array.
        String selectedPart = partsCombo.getSelectedIndex() != -1 ? partsCombo.getItemText(partsCombo.getSelectedIndex()) : "";

        STLStatRq rq = new STLStatRq();
        // Only this DTO's segment is requested, which is why the response handlers read segment
        // index 0.
        rq.getSegments().add(stlViewDto.getStlDto().getSegRef());

        // In multi-select mode, if "ALL" is the first selected item the request covers every
        // field, whatever else is selected.
        if (!selectedPart.equals("ALL"))
        {
            List<String> fields = new ArrayList<String>();

            if (partsCombo.getSelectedIndex() != -1)
            {
                // getSelectedIndex gives the first selected item, so scanning from it collects
                // every selected entry. Example: with items ALL, a, b, c and a and c selected, the
                // scan starts at index 1 and the fields are [a, c].
                for (int i = partsCombo.getSelectedIndex(); i < partsCombo.getItemCount(); i++)
                {
                    if (partsCombo.isItemSelected(i))
                    {
                        // getValue is used here but getItemText in the ALL branch; for entries
                        // added with addItem(text) both return the field name.
                        fields.add(partsCombo.getValue(i));
                    }
                }
            }
            rq.setFields(fields.toArray(new String[fields.size()]));
        }
        else
        {
            // Skips index 0 ("ALL"). Example: with items ALL, a, b the array has size 2 and holds
            // [a, b].
            String[] all = new String[partsCombo.getItemCount() - 1];
            for (int i = 1; i < partsCombo.getItemCount(); i++)
            {
                all[i - 1] = partsCombo.getItemText(i);
            }
            rq.setFields(all);
        }

        // The filter statement is built from the DTO and sent as the query text of the request.
        rq.setQuery(UtilTransactionlog.get().createFilterStatementForHistogramStatistics(stlViewDto.getStlDto()));

        SpiritGwtApplicationAccess.get().log().debug("QueryHistogram-Statement: " + rq.getQuery());

        // The request is asynchronous; exactly one of the two callbacks runs later on the UI
        // thread.
        stlDtoManager.queryStatistics(new TLStatRq(rq), new AsyncCallback<TLStatRsp>()
        {
            @Override
            public void onFailure(Throwable throwable)
            {
                SpiritGwtApplicationAccess.get().log().debug("QueryHistogram failed: " + throwable.getMessage());
                Label failedLabel = new Label("Statistics query failed: " + throwable.getMessage());
                lastChart = failedLabel;
                // The failure label is stored as lastChart, so the next query removes it just as
                // it would remove a chart.
                setContentWidget(failedLabel);
            }

            @Override
            public void onSuccess(TLStatRsp tlStatRsp)
            {
                long maxTotalCountint = 0;

                // The bounds are parsed at response time, so an edit typed while the request is
                // pending applies to this response.
                double fromd = Double.valueOf(from.getText());
                double tod = Double.valueOf(to.getText());

                // Each entry in getFields is one field's histogram; this loop works on those
                // shared objects in place, and the draw methods later read the same objects.
                for (STLHisto histo : ((STLStatSegment)tlStatRsp.getData().getSegments().get(0)).getFields())
                {
                    Set<String> added = new HashSet<String>();

                    long totalCount = 0;

                    if (histo.getItems().size() > 0)
                    {
                        // The count of the last item is taken as the histogram's total and stored
                        // on it. This happens before the percentile filter, so the total still
                        // covers items that the filter then drops.
                        totalCount = histo.getItems().get(histo.getItems().size() - 1).getCount();
                        histo.setTotalCount(totalCount);
                    }

                    // Keeps the largest total across all fields for the label.
                    if (maxTotalCountint < totalCount)
                    {
                        maxTotalCountint = totalCount;
                    }

                    // drop items outside the requested percentile range
                    Iterator<STLHistoItem> it = histo.getItems().iterator();
                    while (it.hasNext())
                    {
                        STLHistoItem item = it.next();
                        // Both bounds are inclusive: an item stays when from <= percentile <= to.
                        // Example: with 50.00 and 99.00, items at 49.9 and 99.9 are removed and an
                        // item at 99.0 stays.
                        if (fromd > item.getPercentile())
                        {
                            it.remove();
                            continue;
                        }

                        if (tod < item.getPercentile())
                        {
                            it.remove();
                            continue;
                        }
                    }
                }

                // Only the label text changes here; the label itself is not placed in the panel in
                // this class.
                maxTotalCount.setText(" transactions analyzed => " + maxTotalCountint);

                // The chart type is read when the response arrives, so a change made while the
                // request is pending decides the chart.
                if (chartType.getItemText(chartType.getSelectedIndex()).equals("LineChart"))
                {
                    drawLineChart(tlStatRsp);
                }

                else if (chartType.getItemText(chartType.getSelectedIndex()).equals("ScatterChart"))
                {
                    drawScatterChart(tlStatRsp);
                }
                else if (chartType.getItemText(chartType.getSelectedIndex()).equals("HistogramThin"))
                {
                    drawHistoChartThin(tlStatRsp);
                }
                else
                {
                    drawHistoChart(tlStatRsp);
                }
            }
        });
    }

    /**
     * Plots each field's value per percentile as lines. Rows are labelled by the percentiles of
     * the histogram with the most items.
     */
    public void drawLineChart(final TLStatRsp result)
    {
        // loadApi runs the Runnable once the core chart package is loaded, so drawing happens
        // later than this call returns.
        ChartLoader chartLoader = new ChartLoader(ChartPackage.CORECHART);
        chartLoader.loadApi(new Runnable()
        {
            @Override
            public void run()
            {
                // Prepare the data
                final LineChart chart = new LineChart();
                // lastChart is set before the table is filled, so a query started after this point
                // removes this chart.
                lastChart = chart;
                final DataTable dataTable = DataTable.create();

                // Column 0 holds the percentile label; columns 1 and onward hold the fields, in
                // the order of getFields.
                dataTable.addColumn(ColumnType.STRING, "count");

                STLStatSegment seg = (STLStatSegment) result.getData().getSegments().get(0);
                for (STLHisto histo : seg.getFields())
                {
                    dataTable.addColumn(ColumnType.NUMBER, histo.getField());
                }

                // The longest histogram sets the row count and the row labels, so every field
                // fits. The first longest one wins ties.
                STLHisto biggestHisto = null;
                for (STLHisto histo : seg.getFields())
                {
                    if (biggestHisto == null || biggestHisto.getItems().size() < histo.getItems().size())
                    {
                        biggestHisto = histo;
                    }
                }

                dataTable.addRows(biggestHisto.getItems().size());

                int rowIndex = 0;
                for (STLHistoItem item : biggestHisto.getItems())
                {
                    dataTable.setValue(rowIndex, 0, toDoubleStr(item.getPercentile()) + "%");
                    rowIndex += 1;
                }

                int columnIndex = 0;
                for (STLHisto histo : seg.getFields())
                {
                    columnIndex += 1;
                    rowIndex = 0;
                    // Each field fills rows from 0 in its own item order, so values line up with
                    // labels by position, not by matching percentile. Rows past a shorter
                    // histogram's end stay empty in its column.
                    for (STLHistoItem item : histo.getItems())
                    {
                        dataTable.setValue(rowIndex, columnIndex, item.getValue());
                        System.out.println("set value :" + item.getValue());
                        // The formatted value shows the item count and value, and replaces the
                        // plain number in what the chart displays for that cell.
                        dataTable.setFormattedValue(rowIndex, columnIndex, item.getCount() + " msg < " + item.getValue() + ".ms ");

                        rowIndex += 1;
                    }
                }

                // The chart is placed in the panel and sized before draw is called.
                setContentWidget(lastChart);
                lastChart.setSize("100%", "100%");
                LineChartOptions options = LineChartOptions.create();
                options.setFontName("Tahoma");
                options.setFontSize(12);

                HAxis hA = HAxis.create("percentile");
                hA.setAllowContainerBoundaryTextCufoff(true);
                // The percentile axis uses a log scale.
                hA.setLogScale(true);
                hA.setMinValue(0);
                options.setHAxis(hA);

                options.setVAxis(VAxis.create("milliseconds"));
                chart.draw(dataTable, options);
            }
        });
    }

    /**
     * Draws each field as a histogram of about 100 rows. Each item's value is repeated in
     * proportion to its count, so the bars show how often each value occurs.
     */
    public void drawHistoChart(final TLStatRsp result)
    {
        long maxTotalCountint = 0;

        STLStatSegment seg = (STLStatSegment) result.getData().getSegments().get(0);

        // Recomputes each total from the last item left after the percentile filter, overwriting
        // the total stored in onSuccess. The bucket counts below are then scaled to the filtered
        // range.
        for (STLHisto histo : seg.getFields())
        {
            Set<String> added = new HashSet<String>();

            long totalCount = 0;

            if (histo.getItems().size() > 0)
            {
                totalCount = histo.getItems().get(histo.getItems().size() - 1).getCount();
                histo.setTotalCount(totalCount);
            }

            if (maxTotalCountint < totalCount)
            {
                maxTotalCountint = totalCount;
            }

            System.out.println("drawHistoChart totalCount - " + totalCount + ", itemCount :" + histo.getItems().size());
        }

        ChartLoader chartLoader = new ChartLoader(ChartPackage.CORECHART);
        chartLoader.loadApi(new Runnable()
        {
            @Override
            public void run()
            {
                // Prepare the data
                final Histogram chart = new Histogram();
                lastChart = chart;
                final DataTable dataTable = DataTable.create();

                dataTable.addColumn(ColumnType.STRING, "count");

                // The table uses the same column layout as the line chart but has no label values;
                // only the number columns are filled.
                STLStatSegment seg = (STLStatSegment) result.getData().getSegments().get(0);
                for (STLHisto histo : seg.getFields())
                {
                    dataTable.addColumn(ColumnType.NUMBER, histo.getField());
                }

                // rowCount is the target number of rows per field. rowsAdded counts the rows
                // already in the table, which all columns share.
                int rowCount = 100;
                int columnIndex = 0;
                int rowIndex;
                int rowsAdded = 0;
                for (STLHisto histo : seg.getFields())
                {
                    columnIndex += 1;
                    rowIndex = 0;
                    for (STLHistoItem item : histo.getItems())
                    {
                        // The item's count is scaled to a row position on the 0..100 scale.
                        // Subtracting rowIndex leaves the rows still missing, so the counts are
                        // read as running totals. Example: with a total of 200 and counts 50, 120
                        // and 200, the targets are 25, 60 and 100, and the items add 25, 35 and 40
                        // rows.
                        long rows2Add = (long) ((double) rowCount / histo.getTotalCount() * item.getCount());
                        System.out.println("drawHistoChart STLHistoItem - value:" + item.getValue() + ", count :" + item.getCount() + " - rows2Add : " + rows2Add  +", rowIndex :" + rowIndex + ", columnIndex :" + columnIndex);

                        rows2Add -= (rowIndex);
                        // Every item gets at least one row, even when its scaled share is already
                        // covered. A field can therefore use more than 100 rows.
                        if (rows2Add <= 0)
                        {
                            rows2Add = 1;
                            System.out.println("drawHistoChart STLHistoItem - reset row 0 to 1");
                        }

                        for (int i = 0; i < rows2Add; i++)
                        {
                            // A new row is added only when this column runs past every row added
                            // so far; shorter columns reuse existing rows.
                            if (rowIndex >= rowsAdded)
                            {
                                dataTable.addRow();
                                rowsAdded += 1;
                            }

                            System.out.println("add row (" + rowIndex + ") for value :" + item.getValue());

                            dataTable.setValue(rowIndex, columnIndex, item.getValue());
                            dataTable.setFormattedValue(rowIndex, columnIndex, item.getPercentile() + "% (" + item.getCount() + ") <= " + item.getValue() + ".ms ");
                            rowIndex += 1;
                        }
                    }
                }

                setContentWidget(lastChart);
                lastChart.setSize("100%", "100%");
                HistogramOptions options = HistogramOptions.create();
                options.setFontName("Tahoma");
                options.setFontSize(12);
                // Cells beyond a shorter column's end stay null, and nulls are not interpolated.
                options.setInterpolateNulls(false);

                options.setHAxis(HAxis.create("milliseconds"));
                options.setVAxis(VAxis.create("~ distribution"));

                chart.draw(dataTable, options);
            }
        });
    }

    /**
     * Same row scaling as drawHistoChart. First, each histogram keeps only one item per distinct
     * value, and the chart uses 1 ms buckets with a fixed bar group width.
     */
    public void drawHistoChartThin(final TLStatRsp result)
    {
        long maxTotalCountint = 0;

        STLStatSegment seg = (STLStatSegment) result.getData().getSegments().get(0);

        for (STLHisto histo : seg.getFields())
        {
            Set<String> added = new HashSet<String>();

            long totalCount = 0;

            if (histo.getItems().size() > 0)
            {
                totalCount = histo.getItems().get(histo.getItems().size() - 1).getCount();
                histo.setTotalCount(totalCount);
            }

            if (maxTotalCountint < totalCount)
            {
                maxTotalCountint = totalCount;
            }

            System.out.println("drawHistoChart totalCount - " + totalCount + ", itemCount :" + histo.getItems().size());

            // keep only the last item for each distinct value
            for (ListIterator<STLHistoItem> it = histo.getItems().listIterator(histo.getItems().size()); it.hasPrevious(); )
            {
                // Walking backwards keeps the last item for each value, which holds the highest
                // running count. Values are compared by their string form. Example: values 3, 3
                // and 5 with counts 10, 20 and 30 leave (3, 20) and (5, 30).
                STLHistoItem item = it.previous();
                if (!added.contains("" + item.getValue()))
                {
                    added.add("" + item.getValue());
                    continue;
                }
                System.out.println("drawHistoChart remove - " + item.getValue());
                it.remove();
            }
            // Because duplicates are removed before scaling, each distinct value adds rows for the
            // whole span of counts it covered.
            System.out.println("drawHistoChart totalCount - " + totalCount + ", unqiue itemCount :" + histo.getItems().size());
        }

        ChartLoader chartLoader = new ChartLoader(ChartPackage.CORECHART);
        chartLoader.loadApi(new Runnable()
        {
            @Override
            public void run()
            {
                // Prepare the data
                final Histogram

                chart = new Histogram();
                lastChart = chart;
                final DataTable dataTable = DataTable.create();

                dataTable.addColumn(ColumnType.STRING, "count");

                STLStatSegment seg = (STLStatSegment) result.getData().getSegments().get(0);
                for (STLHisto histo : seg.getFields())
                {
                    dataTable.addColumn(ColumnType.NUMBER, histo.getField());
                }

                int rowCount = 100;
                int columnIndex = 0;
                int rowIndex;
                int rowsAdded = 0;
                for (STLHisto histo : seg.getFields())
                {
                    columnIndex += 1;
                    rowIndex = 0;
                    for (STLHistoItem item : histo.getItems())
                    {
                        // Same running-total scaling as drawHistoChart, applied to the
                        // deduplicated items.
                        long rows2Add = (long) ((double) rowCount / histo.getTotalCount() * item.getCount());
                        System.out.println("drawHistoChart STLHistoItem - value:" + item.getValue() + ", count :" + item.getCount() + " - rows2Add : " + rows2Add  +", rowIndex :" + rowIndex + ", columnIndex :" + columnIndex);

                        rows2Add -= (rowIndex);
                        if (rows2Add <= 0)
                        {
                            rows2Add = 1;
                            System.out.println("drawHistoChart STLHistoItem - reset row 0 to 1");
                        }

                        for (int i = 0; i < rows2Add; i++)
                        {
                            if (rowIndex >= rowsAdded)
                            {
                                dataTable.addRow();
                                rowsAdded += 1;
                            }

                            System.out.println("add row (" + rowIndex + ") for value :" + item.getValue());

                            dataTable.setValue(rowIndex, columnIndex, item.getValue());
                            dataTable.setFormattedValue(rowIndex, columnIndex, item.getPercentile() + "% (" + item.getCount() + ") <= " + item.getValue() + ".ms ");
                            rowIndex += 1;
                        }
                    }
                }

                setContentWidget(lastChart);
                lastChart.setSize("100%", "100%");
                HistogramOptions options = HistogramOptions.create();

                // Bucket size 1 gives one bar per millisecond value; the group width of 10 sets
                // how wide the bars are drawn.
                options.setBucketSize(1);
                Bar bar = Bar.create();
                bar.setGroupWidth(10);
                options.setBar(bar);

                options.setFontName("Tahoma");
                options.setFontSize(12);
                options.setInterpolateNulls(false);

                options.setHAxis(HAxis.create("milliseconds"));
                options.setVAxis(VAxis.create("~ distribution"));

                chart.draw(dataTable, options);
            }
        });
    }

    /**
     * Same table layout as drawLineChart: percentile labels from the longest histogram and values
     * placed by position. The points are drawn as a scatter chart with a log-scale percentile
     * axis.
     */
    public void drawScatterChart(final TLStatRsp result)
    {
        ChartLoader chartLoader = new ChartLoader(ChartPackage.CORECHART);
        chartLoader.loadApi(new Runnable()
        {
            @Override
            public void run()
            {
                // Prepare the data
                final ScatterChart chart = new ScatterChart();
                lastChart = chart;
                final DataTable dataTable = DataTable.create();

                dataTable.addColumn(ColumnType.STRING, "count");

                STLStatSegment seg = (STLStatSegment) result.getData().getSegments().get(0);
                for (STLHisto histo : seg.getFields())
                {
                    dataTable.addColumn(ColumnType.NUMBER, histo.getField());
                }

                // The row count and the labels come from the histogram with the most items, as in
                // the line chart.
                STLHisto biggestHisto = null;
                for (STLHisto histo : seg.getFields())
                {
                    if (biggestHisto == null || biggestHisto.getItems().size() < histo.getItems().size())
                    {
                        biggestHisto = histo;
                    }
                }

                dataTable.addRows(biggestHisto.getItems().size());

                int rowIndex = 0;
                for (STLHistoItem item : biggestHisto.getItems())
                {
                    dataTable.setValue(rowIndex, 0, toDoubleStr(item.getPercentile()) + "%");
                    rowIndex += 1;
                }

                int columnIndex = 0;
                for (STLHisto histo : seg.getFields())
                {
                    columnIndex += 1;
                    rowIndex = 0;
                    for (STLHistoItem item : histo.getItems())
                    {
                        dataTable.setValue(rowIndex, columnIndex, item.getValue());
                        // The formatted value shows the count and value for each point in place of
                        // the plain number.
                        dataTable.setFormattedValue(rowIndex, columnIndex, item.getCount() + " msg < " + item.getValue() + ".ms ");
                        rowIndex += 1;
                    }
                }
                setContentWidget(lastChart);
                lastChart.setSize("100%", "100%");


                ScatterChartOptions options = ScatterChartOptions.create();
                options.setFontName("Tahoma");
                options.setFontSize(12);

                HAxis hA = HAxis.create("percentile");
                hA.setAllowContainerBoundaryTextCufoff(true);
                hA.setLogScale(true);
                hA.setMinValue(0);
                options.setHAxis(hA);

                options.setVAxis(VAxis.create("milliseconds"));
                chart.draw(dataTable, options);
            }
        });
    }

    // truncates the decimal representation to two fraction digits
    private String toDoubleStr(double d)
    {
        // Truncates and does not round: 12.3456 gives "12.34", and strings with at most two
        // fraction digits, such as "99.9" or "5.0", come back unchanged.
        String v = d + "";
        int index = v.indexOf(".");

        if (index != -1)
        {
            if (index + 3 < v.length())
            {
                v = v.substring(0, index + 3);
            }
        }

        return v;
    }
}
