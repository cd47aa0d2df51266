/*
 * Builds the transaction log detail screen from its UiBinder template and acts as the presenter's
 * display. The presenter pushes rendered logs, hierarchy and history rows, duration charts,
 * histograms, jump targets and the endpoint label in through the view methods. Clicks on table
 * rows, the icons, the filter and reset buttons, Enter in the filter text box and the jump panel
 * call back into the presenter. The two render filters are created once and overwritten on each
 * filter run. initializeInternal fixes the order: provided widgets first, then binding, then
 * handlers on the bound fields.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTable;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textarea.SpiritDialogBoxInfoTextArea;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilter;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilterLogLevel;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilterText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLHistogram;
import com.lanbelor.gwt.module.transactionlog.module.stl.logstatistic.STLLogDurationStatistic;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.resources.images.ResourceImagesTransactionlogDetailModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.contextjump.ElementJumpPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.datatable.ResultTableTransactionlogDetail;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.datatable.ResultTableTransactionlogDetailRemoveable;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.loading.LoadingIndicator;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.logfilterpanel.loglevel.FilterPanelLogLevel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.logfilterpanel.logtext.FilterPanelLogText;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.TransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.SpiritDataTableTransactionlog;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.List;

import org.vectomatic.dom.svg.OMSVGSVGElement;
import org.vectomatic.dom.svg.ui.SVGResource;

public class TransactionlogDetailViewImpl
	extends ViewResizeBase<TransactionlogDetailPresenter, ClientBundle>
	implements TransactionlogDetailView
{

	interface TransactionlogDetailViewImplUiBinder
		extends UiBinder<Widget, TransactionlogDetailViewImpl>
	{}
	
	private static TransactionlogDetailViewImplUiBinder uiBinder = GWT.create(TransactionlogDetailViewImplUiBinder.class);
	
	@UiField 
	protected SplitLayoutPanel layoutPanel;
	
	@UiField
	protected TabLayoutPanel tabLayoutPanelLog;
	
	@UiField
	protected FlowPanel tabLogRender;
	
	/**
	 * Provided fields are created by initDataTables before binding, and the binder puts these
	 * instances into the template instead of creating its own.
	 */
	@UiField(provided = true)
	protected SpiritDataTableTransactionlog dataTableLogHistory;
	
	@UiField(provided = true)
	protected SpiritDataTableTransactionlog dataTableLogHierarchy;
	
	@UiField
	protected FilterPanelLogLevel filterPanelLogLevel;
	/**
	 * Filter objects that live as long as the view. filter() overwrites their settings from the
	 * panels on each run, and the same instances go to the presenter every time.
	 */
	protected STLRenderFilterLogLevel stlRenderFilterLogLevel;
	
	@UiField
	protected FilterPanelLogText filterPanelLogText;
	protected STLRenderFilterText stlRenderFilterText;
	
	/**
	 * Holds the log-level filter, then the text filter. It is filled by initFilterPanel, which
	 * runs once from initializeInternal, and is passed whole to presenter.filterActiveLog.
	 */
	protected ArrayList<STLRenderFilter> stlRenderFilters;
	
	@UiField
	protected Button buttonFilter;
	
	@UiField
	protected Button buttonReset;
	
	@UiField
	protected SimpleLayoutPanel panelDurationStatistic;
	
	@UiField
	protected SimpleLayoutPanel panelLogHistogram;
	
	/**
	 * The four icon widgets are provided fields: wrapSvgResource turns each SVG into an HTML
	 * widget before the template is bound.
	 */
	@UiField(provided = true)
	protected HTML imageBack;
	
	@UiField(provided = true)
	protected HTML imageLogToText;
	
	@UiField(provided = true)
	protected HTML imageLogCollapse;
	
	@UiField(provided = true)
	protected HTML imageLogExpand;
	
	@UiField
	protected ElementJumpPanel panelElementJump;
	
	/**
	 * Shared by both tables, so a click on any row of the hierarchy or the history makes that
	 * row's log the active one through the presenter. Row and column are ignored.
	 */
	protected ResultTable.DataTableRowClickHandler<STLDto> dataTableRowClickHander = new ResultTable.DataTableRowClickHandler<STLDto>()
	{
		
		@Override
		public void onClick(
			int row, 
			int column, 
			STLDto rowValue)
		{
			presenter.setActiveLog(rowValue);
		}
		
	};
	
	protected TransactionlogConfig moduleConfig;
	
	/**
	 * Created once and reused. The two loading-indicator methods put them into their panels, and
	 * the next displayLog or displayDurationStatistic clears them out again.
	 */
	protected LoadingIndicator loadingIndicatorLog;
	protected LoadingIndicator loadingIndicatorDurationStatistics;
	
	@UiField
	protected FlowPanel panelStlEndpoint;
	
	@UiField
	protected Label labelStlEndpoint;
	
	@UiField
	protected DockLayoutPanel panelNorth;
	
	
	/**
	 * Transactionlog-Detail-Module View.
	 * 
	 * @param moduleContext The context of the module, which belong to this view. $NotNull$
	 * @param moduleConfig The transactionlog configuration of the module.
	 */
	public TransactionlogDetailViewImpl(
		ModuleContext<TransactionlogDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, 
		TransactionlogConfig moduleConfig)
	{
		// Only plain objects are created here; the template's widgets do not exist until
		// initializeInternal binds it.
		super(null, moduleContext);
		
		this.loadingIndicatorLog = new LoadingIndicator();
		this.loadingIndicatorDurationStatistics = new LoadingIndicator();
		
		this.stlRenderFilterLogLevel = new STLRenderFilterLogLevel();
		this.stlRenderFilterText = new STLRenderFilterText();
		this.stlRenderFilters = new ArrayList<STLRenderFilter>();
		
		this.moduleConfig = moduleConfig;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @wbp.parser.entryPoint
	 */
	@Override	
	protected void initializeInternal(
		AsyncCallback<Boolean> callback)
	{
		this.resources = super.resources;
		
		// The binder takes the provided tables and icons from their fields, so these must be set
		// before createAndBindUi runs.
		initDataTables();
		
		imageBack = wrapSvgResource(ResourceImagesTransactionlogDetailModule.ACCESS.backIconSvgResource());
		imageLogToText = wrapSvgResource(ResourceImagesTransactionlogDetailModule.ACCESS.logToTextSvgResource());
		imageLogCollapse = wrapSvgResource(ResourceImagesTransactionlogDetailModule.ACCESS.treeCollapseSvgResource());
		imageLogExpand = wrapSvgResource(ResourceImagesTransactionlogDetailModule.ACCESS.treeExpandSvgResource());
		
		this.initWidget(uiBinder.createAndBindUi(this));
		
		// Handlers are attached only after binding, because the buttons, panels and filter widgets
		// used below are assigned by createAndBindUi.
		initLayoutPanel();
		initFilterPanel();
		
		initButtonBack();
		initButtonLogToText();
		initButtonCollapseLog();
		
		initPanelContextJump();
		
		// Reports completion synchronously; nothing in this setup waits on an asynchronous result.
		callback.onSuccess(true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addLogToHistory(
		STLViewDto stlViewDto)
	{
		// Relies on STLDto equality: opening the same log twice keeps one history row, but that
		// row is still highlighted on each call.
		if(!this.dataTableLogHistory.getData().contains(stlViewDto.getStlDto()))
		{
			this.dataTableLogHistory.addData(stlViewDto.getStlDto());
		}
		
		this.dataTableLogHistory.setRowVisualSelected(stlViewDto.getStlDto());
	}
	
	protected void initButtonBack()
	{
		this.imageBack.addClickHandler(
			new ClickHandler(){

				@Override
				public void onClick(
					ClickEvent event)
				{
					// Switches the application to the overview module, identified by
					// TransactionlogOverviewModule.ID.
					SpiritGwtApplicationAccess.get().displayModule(TransactionlogOverviewModule.ID);
				}

			});
		
		this.imageBack.setTitle("Return to the log overview");
	}
	
	protected void initButtonLogToText()
	{
		// Asks the presenter to turn the active log into text, always passing false.
		this.imageLogToText.addClickHandler(
			new ClickHandler(){

				public void onClick(
					ClickEvent event)
				{
					((TransactionlogDetailPresenter)presenter).activeLogToText(false);
				}

			});
		
		this.imageLogToText.setTitle("Convert current visible log to text");
	}
	
	protected void initButtonCollapseLog()
	{
		// Both icons call presenter.openLog: the collapse icon passes false and the expand icon
		// passes true.
		this.imageLogCollapse.addClickHandler(
			new ClickHandler(){

				public void onClick(
					ClickEvent event)
				{
					((TransactionlogDetailPresenter)presenter).openLog(false);
				}

			});
		
		this.imageLogCollapse.setTitle("Collapse the current log");
		
		this.imageLogExpand.addClickHandler(
			new ClickHandler(){

				public void onClick(
					ClickEvent event)
				{
					((TransactionlogDetailPresenter)presenter).openLog(true);
				}

			});
		
		this.imageLogExpand.setTitle("Expand the current log");
	}
	
	protected void initPanelContextJump()
	{
		// The jump button and a change of list selection both run jumpToContext. Choosing an entry
		// jumps at once, and the button repeats the jump to the current selection.
		this.panelElementJump.setClickHandlerButtonJump(
			new ClickHandler(){

				public void onClick(
					ClickEvent event)
				{
					jumpToContext();
				}

			});

		this.panelElementJump.setChangeHandlerListBoxJump(
			new ChangeHandler(){

				@Override
				public void onChange(
					ChangeEvent event)
				{
					jumpToContext();
				}
				
			});
	}
	
	protected void jumpToContext()
	{
		// Requires the presenter to have an active log with a renderer, since getActiveLog() is
		// used directly. The selected element may be null per the view contract and is passed to
		// jumpToNode as it is.
		presenter.getActiveLog().getStlLogRenderer()
			.jumpToNode(this.panelElementJump.getSelectedJumpElement());
	}
	
	protected void initDataTables()
	{
		// The hierarchy uses the plain result table and the history the removable variant. Both
		// report row clicks through the one shared handler.
		this.dataTableLogHierarchy = new SpiritDataTableTransactionlog(new ResultTableTransactionlogDetail());
		this.dataTableLogHierarchy.setRowClickHandler(this.dataTableRowClickHander);
		
		this.dataTableLogHistory = new SpiritDataTableTransactionlog(new ResultTableTransactionlogDetailRemoveable());
		this.dataTableLogHistory.setRowClickHandler(this.dataTableRowClickHander);
	}
	
	protected void initFilterPanel()
	{
		this.stlRenderFilters.add(this.stlRenderFilterLogLevel);
		this.stlRenderFilters.add(this.stlRenderFilterText);
		
		this.buttonFilter.addClickHandler(
			new ClickHandler(){
				
				public void onClick(
					ClickEvent event)
				{
					filter();
				}

			});
		
		this.buttonReset.addClickHandler(
			new ClickHandler(){
				
				public void onClick(
					ClickEvent event)
				{
					// The filter panels are cleared before the presenter resets the active log's
					// filter, so the controls are already empty when the presenter acts.
					resetLogFilters();
					presenter.resetFilterActiveLog();
				}

			});
		
		this.filterPanelLogText.setKeyUpHandlerTextBoxFilterText(
			new KeyUpHandler(){

				public void onKeyUp(
					KeyUpEvent event)
				{
					// Only Enter starts filtering, with the same effect as the filter button;
					// other keys just edit the text box.
					if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
					{
						filter();
					}
				}

			});
	}
	
	protected void initLayoutPanel()
	{
		// Lets the user hide and show the north panel by double-clicking its splitter.
		this.layoutPanel.setWidgetToggleDisplayAllowed(panelNorth, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayLog(
		STLLogRenderer logRenderer)
	{
		// Clears the filter controls so a newly shown log does not appear with filter settings
		// that were never applied to it. The filter objects keep their last values until filter()
		// runs again.
		this.resetLogFilters();
		
		// Clearing first removes the loading indicator or the previous log, leaving the renderer's
		// widget as the tab's only child.
		this.tabLogRender.clear();
		
		this.tabLogRender.add(logRenderer.getLog());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayHierarchy(
		STLViewDto currentActiveStlViewDto, 
		ArrayList<STLDto> stlDtos)
	{		
		// setData replaces the rows with the passed hierarchy, and the active log's row is then
		// highlighted among them.
		this.dataTableLogHierarchy.setData(stlDtos);
		this.dataTableLogHierarchy.setRowVisualSelected(currentActiveStlViewDto.getStlDto());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActiveLog(
		STLViewDto stlViewDto)
	{
		
	}
		
	@UiHandler("tabLayoutPanelLog")
	void onSelection(
		SelectionEvent<Integer> event)
	{
		// When a tab is selected, its content is told to recompute its layout if it implements
		// RequiresResize.
		Widget widget = this.tabLayoutPanelLog.getWidget(event.getSelectedItem());

		if(widget instanceof RequiresResize)
		{
			((RequiresResize)widget).onResize();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void displayDurationStatistic(
		STLLogDurationStatistic stlLogDurationStatistic)
	{
		// Replaces the loading indicator or the previous chart with the new chart widget.
		this.panelDurationStatistic.clear();
		this.panelDurationStatistic.add(stlLogDurationStatistic.getChartWidget());
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void displaHistogram(
		STLHistogram histoPanel)
	{
		// The histogram panel is cleared and refilled in the same way as the duration panel.
		this.panelLogHistogram.clear();
		this.panelLogHistogram.add(histoPanel);
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public STLParserNodeText getSelectedJumpElement()
	{
		// Returns whatever the jump panel has selected, which may be null.
		return this.panelElementJump.getSelectedJumpElement();
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void setJumpElements(
		List<STLParserNodeText> jumpElements)
	{
		this.panelElementJump.setJumpElements(jumpElements);
	}
	
	protected void resetLogFilters()
	{
		this.filterPanelLogLevel.reset();
		this.filterPanelLogText.reset();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayLoadingIndicatorLog()
	{
		// The indicator takes the render tab's place until displayLog clears it.
		this.tabLogRender.clear();
		this.tabLogRender.add(this.loadingIndicatorLog);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayLogToTextDialogBox(
		String logText)
	{
		// Each call creates a new dialog titled "Log to text" and centers it.
		new SpiritDialogBoxInfoTextArea(
			"Log to text", 
			logText).center();
	}
	
	/**
	 * Copies the current panel state into the shared filter objects and logs the filter text and
	 * the size of the log-level map's values at debug level. It then asks the presenter to apply
	 * the whole filter list to the active log.
	 */
	protected void filter()
	{
		// Log level:
		this.stlRenderFilterLogLevel.setFilterLogLevel(
			this.filterPanelLogLevel.getFilteredLogLevels());
		
		// Text:
		this.stlRenderFilterText.setFilterText(
			this.filterPanelLogText.getFilteredLogText());
		
		// Text is matched literally: useRegEx is set to false on every run, whatever it held
		// before.
		this.stlRenderFilterText.setUseRegEx(false);
		
		SpiritGwtApplicationAccess.get().log().debug("FILTERVIEW-Selected-Text: " + this.filterPanelLogText.getFilteredLogText());
		SpiritGwtApplicationAccess.get().log().debug("FILTERVIEW-Selected-LogLevels: " + this.filterPanelLogLevel.getFilteredLogLevels().values().size());
		
		presenter.filterActiveLog(this.stlRenderFilters);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayLoadingIndicatorDurationStatistics()
	{
		this.panelDurationStatistic.clear();
		this.panelDurationStatistic.add(this.loadingIndicatorDurationStatistics);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayStlEndpoint(
		String text, 
		String color)
	{
		// labelStlEndpoint is a template field, so a call made before binding does nothing.
		if(this.labelStlEndpoint != null)
		{
			// Label text and color are reset first, so a null or empty argument clears the
			// previous endpoint instead of keeping it. Example: after ("B", "red"), a call with
			// ("A", null) shows "A" in the stylesheet color.
			this.labelStlEndpoint.setText("");
			if(text != null && !text.isEmpty())
			{
				this.labelStlEndpoint.setText(text);
			}
			
			this.panelStlEndpoint.getElement().getStyle().clearColor();
			
			if(color != null && !color.isEmpty())
			{
				this.panelStlEndpoint.getElement().getStyle().setColor(color);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetLogData()
	{
		// An empty list removes all jump targets from the panel.
		this.panelElementJump.setJumpElements(new ArrayList<STLParserNodeText>(0));
	}
	
	protected HTML wrapSvgResource(
		SVGResource svgResource)
	{
		OMSVGSVGElement svgElement = svgResource.getSvg();  
		// Setting focusable to false keeps the icon itself from taking keyboard focus.
		svgElement.setAttribute("focusable", "false");
		
		// The SVG markup is wrapped without escaping so it renders as an inline SVG element. The
		// HTML widget around it can take the click handlers and titles set in the init methods.
		SafeHtml safeHtml = SafeHtmlUtils.fromTrustedString(svgElement.getMarkup());
		
		return new HTML(safeHtml);
	}
	
}
