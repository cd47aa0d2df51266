/*
 * Composite widget built from a UiBinder template with a header area and a content area; templates
 * that use this widget fill the two areas through the @UiChild adders.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtervaluepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;

public class FilterValuePanelImpl extends Composite implements FilterValuePanel {

	private static FilterValuePanelImplUiBinder uiBinder = GWT.create(FilterValuePanelImplUiBinder.class);
	
	@UiField
	protected FlowPanel filterValuePanelHeader;
	
	@UiField
	protected FlowPanel filterValuePanelContent;

	public FilterValuePanelImpl() {

		// The module stylesheet is injected before binding, so the template's styles are present
		// when the widget is built.
		ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();

		initWidget(uiBinder.createAndBindUi(this).asWidget());

	}

	/**
	 * Appends rather than replaces, so several header children keep their template order.
	 */
	@UiChild
	public void addHeader(Widget widget){
		filterValuePanelHeader.add(widget);
	}
	
	@UiChild
	public void addContent(Widget widget){
		filterValuePanelContent.add(widget);
	}
	
	interface FilterValuePanelImplUiBinder extends UiBinder<IsWidget, FilterValuePanelImpl> {}

}
