/*
 * Renders an "Info" label with a tooltip for each non-null row and, when a click lands inside that
 * label, hands the row to the callback set through setClickCallback. The constructor registers the
 * cell for click events and injects the shared stylesheet, so the CSS class names used in render
 * resolve to real rules. onBrowserEvent reacts only to clicks and only when a callback has been
 * set.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.infocolumn;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiRenderer;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.gwt.resources.ResourcesGwtModuleBase;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * This cell displays a clickable info text
 * 
 *
 */
public class STLInfoCell extends AbstractCell<STLDto> {
	
	/**
	 * Static, so every cell shares one resource bundle and the same CSS class names.
	 */
	protected static ResourcesGwtModuleBase RESOURCES_GWT_MODULE_BASE = ((ResourcesFactoryGwtModuleBase)GWT.create(ResourcesFactoryGwtModuleBase.class)).getResourcesGwtModuleBase();

	/**
	 * Renders the info text with a tool tip
	 */
	interface STLContentCellUiRenderer extends UiRenderer {

		void render(SafeHtmlBuilder sb, SafeHtml label, String tooltip, String styleNames, SafeStyles styles);

	}
	
	private static STLContentCellUiRenderer renderer = GWT.create(STLContentCellUiRenderer.class);
	
	/**
	 * The callback for the click event 
	 */
	protected Callback<STLDto, Throwable> callbackClick;

	/**
	 * Constructor
	 */
	public STLInfoCell() {
		// Without the "click" event name the cell widget would never route clicks to
		// onBrowserEvent.
		super("click");
		RESOURCES_GWT_MODULE_BASE.css().ensureInjected();
	}

	@Override
	public void render(Context context, STLDto value, SafeHtmlBuilder sb) {
		// A null row renders nothing, so the cell stays empty.
		if(value != null){
			// The layout and design class names are joined with a space so the label element
			// carries both.
			renderer.render(sb, SafeHtmlUtils.fromString("Info"), "Show the metadata of this log", RESOURCES_GWT_MODULE_BASE.css().clickableTextLayout() + " " + RESOURCES_GWT_MODULE_BASE.css().clickableTextDesign(), SafeStylesUtils.fromTrustedString(""));
		}
	}
	
	@Override
	public void onBrowserEvent(Context context, Element parent, STLDto value, NativeEvent event,
			ValueUpdater<STLDto> valueUpdater) {
		
		if ("click".equals(event.getType())) {
			
	        EventTarget eventTarget = event.getEventTarget();
		      // Targets that are not elements cannot be checked with isOrHasChild, so they are
		      // ignored.
		      if (!Element.is(eventTarget)) {
		        return;
		      }
		      
		    // Only clicks on the rendered label or its descendants count; clicks elsewhere in the
		    // cell's parent are dropped.
		    if (parent.getFirstChildElement().isOrHasChild(Element.as(eventTarget))) {
		    	// With no callback set, the click is ignored.
		    	if(callbackClick != null){
		    		callbackClick.onSuccess(value);
		    	}
		    }
		}
	}

	
	public void setClickCallback(Callback<STLDto, Throwable> clickCallback){
		this.callbackClick = clickCallback;
	}
}
