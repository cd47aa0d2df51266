/*
 * Charts how time in a parsed transaction log is split across its parts, using the log element of
 * the given STLViewDtoParser. create() builds a header with a title label and a bar of chart-type
 * buttons, then shows an org-chart tree of the parts as the default view. Each button clears list,
 * removes the widget on show and redraws, either through drawChart and drawChartInt or through
 * drawOrgChart, once the Google Charts package has loaded. The core charts plot durations that
 * handleParts sums per part display text into list. The tree lays parts out in pre-order with
 * listPart kept alongside. In both views a selected row index looks up the part, and the log
 * renderer jumps to it. create() must run before any drawing, since it creates label and sets up
 * headerPanel.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.gwt.charts.client.ChartLoader;
import com.googlecode.gwt.charts.client.ChartPackage;
import com.googlecode.gwt.charts.client.ColumnType;
import com.googlecode.gwt.charts.client.DataTable;
import com.googlecode.gwt.charts.client.corechart.BarChart;
import com.googlecode.gwt.charts.client.corechart.ColumnChart;
import com.googlecode.gwt.charts.client.corechart.CoreChartWidget;
import com.googlecode.gwt.charts.client.corechart.LineChart;
import com.googlecode.gwt.charts.client.corechart.PieChart;
import com.googlecode.gwt.charts.client.event.SelectEvent;
import com.googlecode.gwt.charts.client.event.SelectHandler;
import com.googlecode.gwt.charts.client.format.PatternFormat;
import com.googlecode.gwt.charts.client.orgchart.OrgChart;
import com.googlecode.gwt.charts.client.orgchart.OrgChartOptions;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodePart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STLLogDurationStatistic {
	protected ResourceCssTransactionlogModule resources = (ResourceCssTransactionlogModule) GWT.create(ResourceCssTransactionlogModule.class);
	/**
	 * Rows of the core charts in first-seen order; a selected chart row index is used directly as
	 * an index into this list, so it must be rebuilt (cleared first) for every redraw.
	 */
	protected List<PartObject> list = new ArrayList<STLLogDurationStatistic.PartObject>();
	protected STLViewDtoParser parser;
	protected CoreChartWidget<?> chart;
	protected OrgChart orgChart;
	/**
	 * Guards create() so the header and buttons are built only while this is false.
	 */
	protected boolean isFinished = false;
	protected FlowPanel panelButtons;
	protected VerticalPanel panel = new VerticalPanel();
	protected HeaderPanel headerPanel = new HeaderPanel();
	protected Label label;
	protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();
	/**
	 * Size handed to every core chart by drawChart, in CSS units.
	 */
	protected String chartHeight = "100%";
	protected String chartWidth = "100%";
	/**
	 * Wraps the org chart so a wide or deep tree can scroll inside the header panel's content
	 * area.
	 */
	protected ScrollPanel scrollPanel = new ScrollPanel();
	
	
	
	public STLLogDurationStatistic(STLViewDtoParser parser) {
		this.parser = parser;
	}
	
	public STLViewDtoParser getStlViewDtoParser() {
		return this.parser;
	}
	
	

	public Widget getChartWidget() {
		return headerPanel;
	}
	
	/**
	 * Builds the header widget and the button bar, then loads the org chart package and draws the
	 * tree as the first view; any exception is printed and rethrown wrapped in a RuntimeException.
	 */
	public void create() {
		try {
			if (isFinished == false) {
				headerPanel.setHeaderWidget(panel);
				label = new Label("Time Chart");
				panel.add(label);
				panelButtons = new FlowPanel();
				panelButtons.addStyleName(resources.cssTransactionlogModule().stlLogDurationStatisticPanelButtons());
				panel.add(panelButtons);
				{
					Button pie = new SpiritButton("PieChart", SpiritButton.ButtonType.NAKED);
					pie.setEnabled(false);
					pie.addStyleName("SAdminButton");
					pie.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// Clearing list here is needed because handleParts only appends;
							// without it rows from the previous chart would stay and selection
							// indexes would point at stale parts.
							list.clear();
							if (STLLogDurationStatistic.this.chart != null) {
								removeChart(STLLogDurationStatistic.this.chart);
							}
							if (orgChart != null) {
								removeChart(orgChart);
							}
							orgChart = null;
							STLLogDurationStatistic.this.chart = new PieChart();
							drawChart(chartWidth, chartHeight);
						}
					});
					panelButtons.add(pie);
				}
				{
					Button column = new SpiritButton("ColumnChart", SpiritButton.ButtonType.NAKED);
					column.setEnabled(false);
					column.addStyleName("SAdminButton");
					column.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							list.clear();
							if (STLLogDurationStatistic.this.chart != null) {
								removeChart(STLLogDurationStatistic.this.chart);
							}
							if (orgChart != null) {
								removeChart(orgChart);
							}
							orgChart = null;
							STLLogDurationStatistic.this.chart = new ColumnChart();
							drawChart(chartWidth, chartHeight);
						}
					});
					panelButtons.add(column);
				}
				{
					Button bar = new SpiritButton("BarChart", SpiritButton.ButtonType.NAKED);
					bar.setEnabled(false);
					bar.addStyleName("SAdminButton");
					bar.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							list.clear();
							if (STLLogDurationStatistic.this.chart != null) {
								removeChart(STLLogDurationStatistic.this.chart);
							}
							if (orgChart != null) {
								removeChart(orgChart);
							}
							orgChart = null;
							STLLogDurationStatistic.this.chart = new BarChart();
							drawChart(chartWidth, chartHeight);
						}
					});
					panelButtons.add(bar);
				}
				{
					Button scattter = new SpiritButton("ScatterChart", SpiritButton.ButtonType.NAKED);
					scattter.setEnabled(false);
					scattter.addStyleName("SAdminButton");
					scattter.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							list.clear();
							if (STLLogDurationStatistic.this.chart != null) {
								removeChart(STLLogDurationStatistic.this.chart);
							}
							if (orgChart != null) {
								removeChart(orgChart);
							}
							orgChart = null;
							STLLogDurationStatistic.this.chart = new LineChart();
							drawChart(chartWidth, chartHeight);
						}
					});
					panelButtons.add(scattter);
				}
				{
					Button treeView = new SpiritButton("TreeView", SpiritButton.ButtonType.NAKED);
					treeView.addStyleName("SAdminButton");
					treeView.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							list.clear();
							if (STLLogDurationStatistic.this.chart != null) {
								removeChart(STLLogDurationStatistic.this.chart);
							}
							if (orgChart != null) {
								removeChart(orgChart);
							}
							orgChart = null;
							// Dropping the core chart here means a later core-chart button starts
							// from a freshly created widget.
							STLLogDurationStatistic.this.chart = null;
							// The org chart lives in its own package, so it is loaded before
							// drawOrgChart runs in the callback.
							ChartLoader chartLoader = new ChartLoader(ChartPackage.ORGCHART);
							chartLoader.loadApi(new Runnable() {
								public void run() {
									drawOrgChart();
								}
							});
						}
					});
					panelButtons.add(treeView);
				}

				SpiritGwtApplicationAccess.get().log().debug("SelectedDurationStatistic - init default OrgChart for :"+this.parser.getStlViewDto().getId());			
				ChartLoader chartLoader = new ChartLoader(ChartPackage.ORGCHART);
				chartLoader.loadApi(new Runnable() {
					public void run() {
						drawOrgChart();
					}
				});
			} else {
				SpiritGwtApplicationAccess.get().log().debug("SelectedDurationStatistic - chart data already created - do not create again");				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Loads the core chart package asynchronously; the drawing happens in the callback, falling
	 * back to a PieChart when no chart type has been chosen.
	 */
	protected void drawChart(String w, String h) {
		//Load only the CoreChart package
	    ChartLoader chartLoader = new ChartLoader(ChartPackage.CORECHART);
	    chartLoader.loadApi(new Runnable() {
	      public void run() {
	        // Load the data for the chart
	    	if (chart == null) {
	    		chart = new PieChart();
	    	}
	        drawChartInt(chartWidth, chartHeight);
	      }
	    });		
	}
	
	
	/**
	 * Collects the part durations into list, titles the label with the log's total DUR tag, and
	 * draws one row per list entry; the row order matches list, which the select handler relies
	 * on.
	 */
	protected void drawChartInt(String w, String h) {
		Map<String,PartObject> durations = new HashMap<String, PartObject>();
		List<STLParserNodePart> parts = parser.getLogElement().getChildrenNodePartRecursive();
		SpiritGwtApplicationAccess.get().log().debug("SelectedDurationStatistic size :"+parts.size());
		label.setText("Timer Chart - total duation :"+this.parser.getStlViewDto().getStlDto().getStringTag("DUR")+".ms");
		handleParts(parts, durations);
		chart.setSize(w, h);
        final DataTable pieNewData = DataTable.create();
		chart.addSelectHandler(new SelectHandler() {
			public void onSelect(SelectEvent event) {
				// Selection can be empty when a slice is deselected, so the row is read only if
				// something is selected.
				if (chart.getSelection().length()>0) {
					int row = chart.getSelection().get(0).getRow();
					SpiritGwtApplicationAccess.get().log().debug("selected row is :"+row);
					PartObject partObj = list.get(row);
					SpiritGwtApplicationAccess.get().log().debug(partObj.part.getText());
					parser.getStlViewDto().getStlLogRenderer().jumpToNode(partObj.part);
				}
			}
		});
		
		// The chart is placed in the header panel before draw is called.
		addChart(chart);
		
		if (list.size()>1) {
			//PUT OTHER ITEM into OTHER
		}
		pieNewData.addColumn(ColumnType.STRING, "transactionPart");
		pieNewData.addColumn(ColumnType.NUMBER, "milliseconds");
		for (PartObject partObj : list) {
			SpiritGwtApplicationAccess.get().log().debug("SelectedDurationStatistic :"+partObj.part.getPartStartDisplay()+", is :"+partObj.duration);
			// Each label shows the part text and its summed milliseconds; the value is the same
			// sum as an int.
			pieNewData.addRow(partObj.part.getPartStartDisplay()+" ["+partObj.duration+".ms]", partObj.duration.intValue());

		}
		SpiritGwtApplicationAccess.get().log().debug("SelectedDurationStatistic visible :"+chart.isVisible()+", attached :"+chart.isAttached());
		chart.draw(pieNewData);
		// Clears the left margin on the chart's element so the chart lines up with the header.
		chart.getElement().getStyle().setMarginLeft(0, Style.Unit.PX);
	}
	
	/**
	 * Walks the flattened parts and sums their durations keyed by display text, so repeated parts
	 * form one row. The part's own duration is used, or its total duration when the part duration
	 * is Integer.MIN_VALUE; zero or negative results are skipped. For example A(10), B(0), A(5)
	 * gives a single entry A with 15, and B is left out.
	 */
	protected void handleParts(List<STLParserNodePart> parts, Map<String,PartObject> durations) {
		for (STLParserNodePart part : parts) {
			int duration = part.getPartDuration();
			
			SpiritGwtApplicationAccess.get().log().debug("SelectedDurationStatistic handle :"+part.getPartStartDisplay()+", partDuration :"+part.getPartDuration()+", duration :"+part.getDuration());
			if (duration == Integer.MIN_VALUE) 
				duration = part.getDuration();
			
			if (duration > 0) {
				//take the duration
				PartObject po = durations.get(part.getPartStartDisplay());
				if (po == null) {
					po = new PartObject(part, duration);
					durations.put(part.getPartStartDisplay(),po);
					// The map finds an existing entry by text, while list keeps the order for the
					// chart rows; both hold the same PartObject, so the sum at the else branch
					// shows up in list too.
					list.add(po);
				} else {
					po.duration = po.duration + duration;
				}
			} else {
				//ignore
			}
		}
	}

	/**
	 * Builds a three-column table (name, parent name, timing text) from the top-level parts and
	 * their descendants, then shows it as a collapsible org chart inside scrollPanel.
	 */
	protected void drawOrgChart() {
		DataTable dataTable = DataTable.create();
	    dataTable.addColumn(ColumnType.STRING, "Name");
	    dataTable.addColumn(ColumnType.STRING, "Manager");
	    dataTable.addColumn(ColumnType.STRING, "ToolTip");
		List<STLParserNodePart> parts = parser.getLogElement().getChildrenNodePart();
		int rows = 0;
		for (STLParserNodePart part : parts) {
			// getMaxDepth adds each subtree's node count to the running total.
			rows = getMaxDepth(part,rows);
		}
		
		
		SpiritGwtApplicationAccess.get().log().debug("setRows :"+rows);
		// rows is the total part count, so this allocates exactly the rows handlePartsForOrgChart
		// fills.
		dataTable.addRows(rows);
		final List<STLParserNodePart> listPart = new ArrayList<STLParserNodePart>();
		int index=0;
		// Each call fills rows from index onward and returns the next free row, so the top-level
		// subtrees go into the table one after another; top-level parts get an empty parent.
		for (STLParserNodePart part : parts) {
			index = handlePartsForOrgChart(part, dataTable,"",index,listPart);
		}
		
	     // With allowHtml set below, this shows the name with the timing text in an italic line
	     // under it.
	     PatternFormat format = PatternFormat.create("{0}<div style=\"color:DarkSlateGray; font-style:italic\">{1}</div>");
	     format.format(dataTable, new int[] {0, 2});  // Apply formatter to first and third columns.
		
		orgChart = new OrgChart();
		this.scrollPanel.clear();
		this.scrollPanel.setSize("100%","100%");
		this.scrollPanel.add(orgChart);
		addChart(scrollPanel);
		orgChart.addSelectHandler(new SelectHandler() {
			public void onSelect(SelectEvent event) {
				if (orgChart.getSelection().length()>0) {
					int row = orgChart.getSelection().get(0).getRow();
					SpiritGwtApplicationAccess.get().log().debug("selected row is :"+row+", listSize :"+listPart.size());
					// Row numbers match positions in listPart because both are filled in the same
					// pre-order pass.
					STLParserNodePart partObj = listPart.get(row);
					SpiritGwtApplicationAccess.get().log().debug(partObj.getText());
					parser.getStlViewDto().getStlLogRenderer().jumpToNode(partObj);
				}
			}
		});
		OrgChartOptions options = OrgChartOptions.create();
		options.setAllowHtml(true);
		options.setAllowCollapse(true);
		orgChart.draw(dataTable, options);
	}
	
	/**
	 * Despite its name this counts nodes: it returns row plus the number of nodes in the subtree.
	 * For a part with two children, one of which has a child, a starting row of 0 yields 4.
	 */
	protected int getMaxDepth(STLParserNodePart part, int row) {
		row++;
		List<STLParserNodePart> childs = part.getChildrenNodePart();
		for (STLParserNodePart child : childs) {
			row = getMaxDepth(child,row);
		}
		return row;
	}
	
	
	/**
	 * Writes one part at the given row and then its children depth-first, returning the next free
	 * row. The escaped name is passed down as the parent value of each child, which links the
	 * child to this node in the org chart.
	 */
	protected int handlePartsForOrgChart(STLParserNodePart part,DataTable dataTable,String parent,int row,List<STLParserNodePart> listPart) {
		SpiritGwtApplicationAccess.get().log().debug("handlePartsForOrgChart "+row+", "+part.getPartStartDisplay()+", parent :"+parent);
		String name = SafeHtmlUtils.htmlEscape(part.getPartStartDisplay());
		dataTable.setValue(row, 0, name);
		dataTable.setValue(row, 1, parent);
		// A positive part duration adds a second bracket with the part's own time and share;
		// otherwise only the total duration and percentage are shown.
		if (part.getPartDuration()>0) {
			dataTable.setValue(row, 2, "["+part.getDuration()+".ms "+part.getPercentage()+"%]"+" [" +part.getPartDuration()+".ms "+part.getPartPercentage()+"%]");
		} else {
			dataTable.setValue(row, 2, "["+part.getDuration()+".ms "+part.getPercentage()+"%]");
		}
		
		// Only log levels 0 to 5 get a row colour from the level manager; levels 0 to 2 also get
		// silver text. Other levels leave the row unstyled.
		if (part.getLogLevel() >= 0 && part.getLogLevel() <= 5) {
			String color = logLevelManager.getLogLevel(part.getLogLevel()).getColor();
			SpiritGwtApplicationAccess.get().log().debug("set color for level :"+color);
			if (part.getLogLevel()<=2) {
				dataTable.setRowProperty(row, "style", "background-image: "+"-webkit-gradient(linear, 0% 0%, 0% 100%, from("+color+"), to("+color+"));"	+ "background-position-x: initial;" + 
						"background-position-y: initial;" + 
						"background-size: initial;" + 
						"background-repeat-x: initial;" + 
						"background-repeat-y: initial;" + 
						"background-attachment: initial;" + 
						"background-origin: initial;" + 
						"background-clip: initial;" + 
						"background-color: "+color+";" + 
						"color: silver;");			
			} else {
				dataTable.setRowProperty(row, "style", "background-image: "+"-webkit-gradient(linear, 0% 0%, 0% 100%, from("+color+"), to("+color+"));"	+ "background-position-x: initial;" + 
						"background-position-y: initial;" + 
						"background-size: initial;" + 
						"background-repeat-x: initial;" + 
						"background-repeat-y: initial;" + 
						"background-attachment: initial;" + 
						"background-origin: initial;" + 
						"background-clip: initial;" + 
						"background-color: "+color+";");				
			}
		}
		row++;
		// The part is added in the same order the rows are written, keeping listPart aligned with
		// row indexes.
		listPart.add(part);
		List<STLParserNodePart> childs = part.getChildrenNodePart();
		for (STLParserNodePart child : childs) {
			row = handlePartsForOrgChart(child, dataTable,name,row, listPart);
		}
		return row;
	}
	
	
	/**
	 * One core-chart row: the first part seen with a given display text, plus the sum of durations
	 * over all parts sharing that text; the part is what the select handler jumps to.
	 */
	public class PartObject {
		protected STLParserNodePart part;
		protected Integer duration = null;
		public PartObject(STLParserNodePart part, Integer duration) {
			super();
			this.part = part;
			this.duration = duration;
		}
	}

	/**
	 * Replaces whatever widget is in the header panel's content area.
	 */
	protected void addChart(Widget chart) {
		this.headerPanel.setContentWidget(chart);
	}
	
	/**
	 * The org chart is shown wrapped in scrollPanel, so the scroll panel is removed as well as the
	 * given widget.
	 */
	protected void removeChart(Widget chart) {
		this.headerPanel.remove(this.scrollPanel);
		this.headerPanel.remove(chart);
	}
}
