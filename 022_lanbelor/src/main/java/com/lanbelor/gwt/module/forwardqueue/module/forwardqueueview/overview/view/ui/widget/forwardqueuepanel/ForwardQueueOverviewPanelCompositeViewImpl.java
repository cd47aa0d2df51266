/*
 * Default view for the overview presenter: a UiBinder FlowPanel that holds either group widgets, a
 * single status message or a loading indicator. One HTML label is reused for every status text. It
 * starts as "Empty" so the panel is not blank before data arrives.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel.ForwardQueueOverviewPanelComposite.ForwardQueueOverviewPanelCompositeView;

/**
 * class <b>ForwardQueueOverviewPanelCompositeViewImpl</b>.<br>
 * <br>
 * 
 */
public class ForwardQueueOverviewPanelCompositeViewImpl extends SpiritWidgetCompositeView<ForwardQueueOverviewPanelComposite> implements ForwardQueueOverviewPanelCompositeView{

	interface ForwardQueueOverviewPanelCompositeViewImplUiBinder extends UiBinder<IsWidget, ForwardQueueOverviewPanelCompositeViewImpl> {
    }

    private static ForwardQueueOverviewPanelCompositeViewImplUiBinder uiBinder = GWT.create(ForwardQueueOverviewPanelCompositeViewImplUiBinder.class);

    @UiField protected FlowPanel layoutPanel;

    
    /**
     * Shared label; clear detaches it and showResultText adds it back, so at most one instance is
     * on the panel.
     */
    protected HTML noResultText = null;
    
    /**
     * Constructor.
     */
    public ForwardQueueOverviewPanelCompositeViewImpl(){
        // initWidget must run first because layoutPanel is only bound by createAndBindUi.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        noResultText = new HTML("Empty");
        noResultText.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);
        layoutPanel.add(noResultText);
    }

	@Override
	public void addForwardQueueOverviewGroup(ForwardQueueOverviewGroupImpl forwardQueueGroup) {
		SpiritGwtApplicationAccess.get().log().trace("AddForwardQueueOverviewGroup");
		// Groups are appended, so the panel must be cleared before a new batch; the presenter does
		// this.
		layoutPanel.add(forwardQueueGroup);		
	}
	
	@Override
	public void clearPanel() {
		SpiritGwtApplicationAccess.get().log().trace("ClearPanel");
        layoutPanel.clear();
	}
	
	@Override
	public void showDataStatusEmpty() {
		showResultText("Empty");		
	}

	@Override
	public void showDataStatusNoResult() {
		showResultText("No results found");			
	}

	@Override
	public void showDataStatusFailed() {
		showResultText("Query failed");	
	}
	
	@Override
	public void showLoadingIndicator() {
		// Each call clears the panel before creating a new indicator, so at most one is shown.
		clearPanel();
		layoutPanel.add(new LoadingIndicator());
	}

	protected void showResultText(String text) {
		clearPanel();
		// setText treats the message as plain text, not HTML.
		noResultText.setText(text);
        layoutPanel.add(noResultText);
	}
}
