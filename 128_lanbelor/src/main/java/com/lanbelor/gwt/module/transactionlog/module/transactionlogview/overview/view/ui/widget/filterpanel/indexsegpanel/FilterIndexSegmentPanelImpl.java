/*
 * Builds the index segment filter panel from its UiBinder template and exposes its widgets through
 * the FilterIndexSegmentPanel methods. Data comes in through setters for the endpoint list and the
 * index split tree. It goes out through getters for the selected endpoint, the selected segment
 * infos and the split logic text. The two buttons forward their clicks to handlers kept in fields,
 * so a caller supplies the behaviour after construction. The constructor sets the order: first the
 * provided endpoint list box, then binding, then the button wiring.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.CellTreeIndexSegments;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.TreeViewModelIndexSegment;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.treeindexsegments.IndexSegmentsTree;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterIndexSegmentPanelImpl extends Composite implements FilterIndexSegmentPanel {

    // Index segment tree view
    protected CellTreeIndexSegments cellTreeIndexSegments = new CellTreeIndexSegments(new TreeViewModelIndexSegment(), null);
    /**
     * Created by UiBinder from the template. Segment info selection and the tree input both go
     * through this widget, while getSelectedIndexSplits reads the model of cellTreeIndexSegments
     * instead.
     */
    @UiField protected IndexSegmentsTree treeIndexSegments;

    // Logic to combine splits to index segments
    @UiField protected TextBox textBoxIndexSplitLogic;

    // ListBox for the endpoints
    @UiField(provided = true) protected ObjectListBox<WSE> listBoxEndpoint;

    // Handlers
    protected ClickHandler clickHandlerButtonRefreshIndexSegments;
    /**
     * Both buttons are bound by UiBinder and stay null until createAndBindUi runs in the
     * constructor.
     */
    @UiField protected Button buttonRefreshIndexSegments;
    @UiField protected Button buttonQueryIndexSegements;
    /**
     * The handler fields stay null until their setters are called. The button listeners read them
     * at click time, so a handler that is set later still takes effect.
     */
    protected ClickHandler clickHandlerButtonQueryIndexSegements;

    // GWT stuff
    private static FilterIndexSegmentPanelImplUiBinder uiBinder = GWT.create(FilterIndexSegmentPanelImplUiBinder.class);

    interface FilterIndexSegmentPanelImplUiBinder extends UiBinder<IsWidget, FilterIndexSegmentPanelImpl> {
    }

    /**
     * The order matters here. listBoxEndpoint is a provided field, so it must be built before
     * createAndBindUi, which uses the field as it stands. The buttons only exist after
     * createAndBindUi, so adding click handlers before it would hit null fields.
     */
    public FilterIndexSegmentPanelImpl() {

        // Create the provided UI fields
        initListBoxEndpoints();

        // Create the component
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        // Init some other click handlers
        initButtonRefreshIndexSegments();
        initButtonQueryIndexSegements();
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
        // Reads the selection model of the cellTreeIndexSegments tree model, not
        // treeIndexSegments. The result is a new list copied from the selected set, so changing it
        // leaves the selection alone.
        return cellTreeIndexSegments.getTreeViewModelIndexSegment().getSelectedIndexSplits();
    }

    @Override
    public String getIndexSplitLogic() {
        // Returns the raw text box content, with no parsing or trimming.
        return textBoxIndexSplitLogic.getText();
    }

    @Override
    public void setIndexSegmentTreeInput(List<STLIndexSplit> stlIndexSplits) {
        treeIndexSegments.updateIndexTree(stlIndexSplits);
    }

    @Override
    public void setClickHandlerButtonRefreshIndexSegments(ClickHandler clickHandler) {
        // Only stores the handler; the listener added in initButtonRefreshIndexSegments looks it
        // up on each click.
        this.clickHandlerButtonRefreshIndexSegments = clickHandler;
    }

    protected void initListBoxEndpoints() {
        // The renderer shows each endpoint by its cfgKey. A null entry renders as null in the
        // one-argument form and appends nothing in the Appendable form.
        listBoxEndpoint = new ObjectListBox<WSE>(new Renderer<WSE>() {

            @Override
            public String render(WSE object) {
                if (object != null)
                    return object.cfgKey();
                return null;
            }

            @Override
            public void render(WSE object, Appendable appendable) throws IOException {
                if (object != null)
                    appendable.append(object.cfgKey());
            }
        });
    }

    protected void initButtonRefreshIndexSegments() {
        buttonRefreshIndexSegments.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // A click that comes before a handler is set is ignored rather than causing a
                // NullPointerException.
                if (clickHandlerButtonRefreshIndexSegments != null) {
                    clickHandlerButtonRefreshIndexSegments.onClick(event);
                }

            }

        });
    }

    protected void initButtonQueryIndexSegements() {
        buttonQueryIndexSegements.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Same null guard as the refresh button.
                if (clickHandlerButtonQueryIndexSegements != null) {
                    clickHandlerButtonQueryIndexSegements.onClick(event);
                }
            }

        });
    }

    @Override
    public void addIndexSegmentsSelectionChangeHandler(SelectionChangeEvent.Handler selectionChangeHandler) {
        treeIndexSegments.addIndexSegmentsSelectionChangeHandler(selectionChangeHandler);
    }

    @Override
    public void addEndpointSelectionChangeHandler(ChangeHandler selectionChangeHandler) {
        listBoxEndpoint.addChangeHandler(selectionChangeHandler);
    }

    @Override
    public void setEndpointUrls(List<WSE> endpointUrls) {
        // Replaces the list box entries, each shown through the cfgKey renderer.
        listBoxEndpoint.setItems(endpointUrls);
    }

    @Override
    public WSE getSelectedEndpointUrl() {
        // Returns the WSE object behind the chosen entry, not its cfgKey text.
        return listBoxEndpoint.getSelectedValue();
    }

    @Override
    public void setClickHandlerButtonQueryIndexSegments(ClickHandler clickHandler) {
        this.clickHandlerButtonQueryIndexSegements = clickHandler;
    }

    @Override
    public void setIndexSplitLogics(List<String> indexSplitLogics) {
        // TODO: Implement
        
    }

    @Override
    public void showIndexSegmentDataStatusEmpty() {
        // TODO: Implement
        
    }

    @Override
    public void showIndexSegmentDataStatusNoResult() {
        // TODO: Implement
        
    }

    @Override
    public void showIndexSegmentDataStatusFailed() {
        // TODO: Implement
        
    }

    @Override
    public void showIndexSegmentLoadingState() {
        // TODO: Implement
    }
}
