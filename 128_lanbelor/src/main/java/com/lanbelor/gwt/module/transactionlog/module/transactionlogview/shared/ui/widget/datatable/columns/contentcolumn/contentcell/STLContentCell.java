package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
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
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.resources.css.ResourceCssTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGrouper;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * The Class STLContentCell. A cell that renders the content of a STLDto. Each buffer group is displayed in the cell with a
 * border colored by its log level.
 */
public class STLContentCell extends AbstractCell<STLDto> {

    /** The buffer group renderer. */
    private static STLContentCellUiRenderer renderer = GWT.create(STLContentCellUiRenderer.class);

    /** The html attribute to contain the STL CONTENT NAME of the clicked element. */
    protected final String ATTRIBUTE_CONTENT_NAME = "contentName";

    /** The log level manager. */
    protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

    /**
     * The STL DTO buffer grouper helps to add STL DTOs and create an internal grouped representation of the buffers contained in
     * the DTO.
     */
    protected STLDtoBufferGrouper stlDtoBufferGrouper = new STLDtoBufferGrouper();

    /** The callback triggered when a buffer was clicked in the row of this cell. */
    protected Callback<STLDtoBufferGroup, Throwable> callbackClick;

    /**
     * Instantiates a new STL content cell.
     */
    public STLContentCell() {
	// Only these three event types reach onBrowserEvent. Of them, only click leads to any action
	// there.
	super("click", "mouseover", "mouseout");

	// Injects the module stylesheet so the stlContentCell style name passed to the renderer has
	// rules behind it.
	ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().ensureInjected();
    }

    @Override
    public void render(Cell.Context context, STLDto value, SafeHtmlBuilder sb) {
	if (value != null) {
	    // Regrouping on every render replaces the stored groups for this DTO's ID, so clicks
	    // resolve against the most recent render. A null value renders nothing and stores nothing.
	    stlDtoBufferGrouper.addStlDto(value);

	    // Groups come out in the order their first buffer appears in the DTO, because the grouper
	    // keeps them in a LinkedHashMap.
	    for (STLDtoBufferGroup currentGroup : stlDtoBufferGrouper.getGroups(value).values()) {
		LogLevel logLevel = logLevelManager.getLogLevel(currentGroup.getLogLevel());

		// The border color follows the group's lowest log level across all its buffers.
		String style = "border-color:" + logLevel.getColor() + ";";
		// The group name passed here is the key that getGroup expects back from the clicked
		// element's contentName attribute. The display text is HTML-escaped and cut at 256
		// characters by toString.
		renderer.render(sb,
			currentGroup.getName(),
			SafeHtmlUtils.fromString(currentGroup.toString()),
			currentGroup.getFullDisplayString(),
			ResourceCssTransactionlogModule.ACCESS.cssTransactionlogModule().stlContentCell(),
			SafeStylesUtils.fromTrustedString(style));
	    }
	}
    }

    @Override
    public void onBrowserEvent(Cell.Context context, Element parent, STLDto value, NativeEvent event,
	    ValueUpdater<STLDto> valueUpdater) {
	EventTarget eventTarget = event.getEventTarget();
	Element elementTarget = Element.as(eventTarget);

	String contentName = elementTarget.getAttribute(ATTRIBUTE_CONTENT_NAME);
	// An absent or empty contentName means the event did not hit a buffer element, and it is
	// ignored.
	if ((contentName != null) && (contentName.length() > 0)) {
	    if ("click".equals(event.getType())) {
		// Returns null if this DTO's ID has no stored groups or no group with that name, for
		// example if another DTO with the same ID was rendered later.
		STLDtoBufferGroup group = stlDtoBufferGrouper.getGroup(value, contentName);
		if ((group != null) && (callbackClick != null)) {
		    // Only onSuccess is ever invoked. Nothing here calls onFailure.
		    callbackClick.onSuccess(group);
		}
	    }
	}
    }

    /**
     * Sets the click callback to trigger when a buffer in this cell is clicked.
     *
     * @param clickCallback
     *            the click callback. Parameter will be the {@link STLDtoBufferGroup} that was clicked on.
     */
    public void setClickCallback(Callback<STLDtoBufferGroup, Throwable> clickCallback) {
	// Passing null turns off click notification.
	this.callbackClick = clickCallback;
    }

    /**
     * The UI template renderer for the contents of a {@link STLContentCell}.
     */
    interface STLContentCellUiRenderer extends UiRenderer {
	void render(SafeHtmlBuilder sb, String name, SafeHtml content, String tooltip, String styleName, SafeStyles borderStyle);
    }

}
