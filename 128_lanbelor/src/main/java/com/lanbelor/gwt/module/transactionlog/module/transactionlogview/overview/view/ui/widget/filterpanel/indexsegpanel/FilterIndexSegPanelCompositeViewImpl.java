/*
 * Builds the index segment filter UI from a UiBinder template: an endpoint list, a split logic
 * list, refresh and query buttons, and a result panel that shows either the segment tree, a status
 * text or a loading indicator. The caller supplies endpoints, split logics and tree data and
 * registers handlers. The buttons delegate clicks to handlers stored in fields, so those handlers
 * can be set or swapped at any time after construction. Reads go straight to the widgets: the tree
 * for selected segments, and the list boxes for split logic and endpoint.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.resources.ResourcesFilterIndexSegmentPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.treeindexsegments.IndexSegmentsTree;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterIndexSegPanelCompositeViewImpl extends SpiritWidgetCompositeView<FilterIndexSegPanelComposite> implements FilterIndexSegPanelComposite.FilterIndexSegmentPanelCompositeView {

	interface FilterIndexSegmentPanelCompositeViewImplUiBinder extends UiBinder<IsWidget, FilterIndexSegPanelCompositeViewImpl> {
	}

	/**
	 * Delegate for refresh clicks; it is null until set, and clicks are ignored while it is null.
	 */
	protected ClickHandler clickHandlerButtonRefreshIndexSegments;

	protected ClickHandler clickHandlerButtonQueryIndexSegements;

	private static FilterIndexSegmentPanelCompositeViewImplUiBinder uiBinder = GWT.create(FilterIndexSegmentPanelCompositeViewImplUiBinder.class);

	@UiField
	protected ResourcesFilterIndexSegmentPanel resources = GWT.create(ResourcesFilterIndexSegmentPanel.class);

	@UiField
	protected IndexSegmentsTree treeIndexSegments;

	@UiField
	protected FlowPanel resultPanel;

	/**
	 * Created once and reused: showIndexSegmentLoadingState puts this same instance into the
	 * result panel.
	 */
	protected LoadingIndicator loadingIndicator = new LoadingIndicator();

	/**
	 * Shared by the three status methods, which only change its text; it starts as Empty.
	 */
	protected HTML statusText = new HTML("Empty");

	@UiField
	protected ListBox listBoxIndexSplitLogic;

	/**
	 * provided=true makes UiBinder use the instance built in initListBoxEndpoints instead of
	 * creating one.
	 */
	@UiField(provided=true)
	protected ObjectListBox<WSE> listBoxEndpoint;

	@UiField
	protected Button buttonRefreshIndexSegments;

	@UiField
	protected Button buttonQueryIndexSegements;

	public FilterIndexSegPanelCompositeViewImpl() {

		resources.css().ensureInjected();
		
		statusText.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);
		
		// the endpoint list box is provided to the UiBinder, so it must exist before binding
		initListBoxEndpoints();
		
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// Button and split logic setup touch bound fields, so they must follow createAndBindUi,
		// which fills those fields.
		initButtonRefreshIndexSegments();

		initButtonQueryIndexSegements();
		
		initListBoxSplitLogic();

	}

	@Override
	public List<STLSegmentInfo> getSelectedSegmentInfos() {
		return treeIndexSegments.getSelected();
	}

	@Override
	public void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> segmentInfosToSelect, boolean fireChangeEvent, boolean keepOldSelected) {
		treeIndexSegments.setSelected(segmentInfosToSelect, fireChangeEvent, keepOldSelected);
	}

	@Override
	public List<STLIndexSplit> getSelectedIndexSplits() {
		return new ArrayList<STLIndexSplit>();
	}

	@Override
	public String getIndexSplitLogic() {

		String selectedIndexSplitLogic = null;

		// getSelectedIndex returns -1 when nothing is selected, which gives null. Otherwise the
		// result is the item's value, which for items added by addItem(String) equals their text,
		// for example date,url,dir.
		final int selectedIndex = listBoxIndexSplitLogic.getSelectedIndex();
		if( selectedIndex != -1 ){
			selectedIndexSplitLogic = listBoxIndexSplitLogic.getValue(selectedIndex);
		}

		return selectedIndexSplitLogic;
	}

	@Override
	public void setIndexSegmentTreeInput(List<STLIndexSplit> stlIndexSplits) {

		treeIndexSegments.updateIndexTree(stlIndexSplits);

		setWidgetToResultPanel(treeIndexSegments);

	}

	@Override
	public void setClickHandlerButtonRefreshIndexSegments(ClickHandler clickHandler) {
		clickHandlerButtonRefreshIndexSegments = clickHandler;
	}

	protected void initButtonRefreshIndexSegments(){
		// Registers one permanent handler that forwards to the current field value, so
		// setClickHandlerButtonRefreshIndexSegments can replace the target without piling up
		// registrations.
		buttonRefreshIndexSegments.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event) {
				if( clickHandlerButtonRefreshIndexSegments != null ){
					clickHandlerButtonRefreshIndexSegments.onClick(event);
				}
			}

		});
	}

	protected void initButtonQueryIndexSegements(){
		// Same forwarding pattern for the query button, reading
		// clickHandlerButtonQueryIndexSegements at click time.
		buttonQueryIndexSegements.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event) {
				if( clickHandlerButtonQueryIndexSegements != null ){
					clickHandlerButtonQueryIndexSegements.onClick(event);
				}
			}

		});
	}

	protected void initListBoxEndpoints(){
		// Labels each endpoint with its CodeObject key when UtilTransactionlog can convert it, and
		// otherwise with cfgKey(). A null endpoint renders as null or appends nothing.
		listBoxEndpoint = new ObjectListBox<WSE>(new Renderer<WSE>() {

			@Override
			public String render(WSE object) {
				if( object != null ){
					CodeObject casted = UtilTransactionlog.get().castWseToCodeObject(object);

					if( casted != null ){
						return casted.getKey();
					}else {
						return object.cfgKey();
					}
				}

				return null;
			}

			@Override
			public void render(WSE object, Appendable appendable) throws IOException {
				if( object != null ){
					CodeObject casted = UtilTransactionlog.get().castWseToCodeObject(object);

					if( casted != null ){
						appendable.append(casted.getKey());
					}else {
						appendable.append(object.cfgKey());
					}
				}
			}
		});

		// The tooltip shows the endpoint's url(), so the label and the address can differ.
		listBoxEndpoint.setRendererToolTip(new Renderer<WSE>() {

			@Override
			public String render(WSE object) {
				if( object != null ){
					return object.url();
				}

				return null;
			}

			@Override
			public void render(WSE object, Appendable appendable) throws IOException {
				if( object != null ){
					appendable.append(object.url());
				}
			}
		});

		listBoxEndpoint.setToolTipEnabled(true);
	}

	protected void initListBoxSplitLogic(){
		// Default entry until setIndexSplitLogics replaces the list.
		listBoxIndexSplitLogic.addItem("date,url,dir");
	}

	@Override
	public void addIndexSegmentsSelectionChangeHandler(SelectionChangeEvent.Handler selectionChangeHandler) {
		treeIndexSegments.addIndexSegmentsSelectionChangeHandler(selectionChangeHandler);
	}

	@Override
	public void addEndpointSelectionChangeHandler(ChangeHandler selectionChangeHandler) {
		// Adds a handler on each call; handlers accumulate rather than replace one another.
		listBoxEndpoint.addChangeHandler(selectionChangeHandler);

	}

	@Override
	public void setEndpointUrls(List<WSE> endpointUrls) {
		listBoxEndpoint.setItems(endpointUrls);

	}

	@Override
	public WSE getSelectedEndpointUrl() {
		return listBoxEndpoint.getSelectedValue();
	}

	@Override
	public void setClickHandlerButtonQueryIndexSegments(ClickHandler clickHandler) {

		clickHandlerButtonQueryIndexSegements = clickHandler;

	}

	@Override
	public void setIndexSplitLogics(List<String> indexSplitLogics) {

		// Clearing first drops the default entry and any earlier list. An empty argument leaves
		// the box empty, so getIndexSplitLogic then returns null.
		listBoxIndexSplitLogic.clear();

		for( String currentIndexSplitLogic : indexSplitLogics ){

			listBoxIndexSplitLogic.addItem(currentIndexSplitLogic);

		}

	}

	@Override
	public void showIndexSegmentDataStatusEmpty() {
		statusText.setText("Empty");
		setWidgetToResultPanel(statusText);

	}

	@Override
	public void showIndexSegmentDataStatusNoResult() {
		statusText.setText("No result");
		setWidgetToResultPanel(statusText);

	}

	@Override
	public void showIndexSegmentDataStatusFailed() {
		statusText.setText("Query failed!");
		setWidgetToResultPanel(statusText);

	}

	@Override
	public void showIndexSegmentLoadingState() {
		// Only the panel content changes; statusText keeps its last text for the next status call.
		setWidgetToResultPanel(loadingIndicator);

	}

	protected void clearResultPanel(){
		resultPanel.clear();
	}

	/**
	 * Swaps content only when the panel already holds a widget and its first one differs from the
	 * given widget. For example, showing the tree while the loading indicator is there clears the
	 * panel and adds the tree, while showing the same widget again does nothing. An empty panel is
	 * left as it is.
	 */
	protected void setWidgetToResultPanel(Widget widget){

		if( resultPanel.getWidgetCount() > 0 && resultPanel.getWidget(0) != widget){
			clearResultPanel();
			resultPanel.add(widget);
		}
	}

}
