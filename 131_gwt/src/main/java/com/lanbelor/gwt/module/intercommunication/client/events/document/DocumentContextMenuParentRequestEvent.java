package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Widget;

import gwt.material.design.addins.client.popupmenu.MaterialPopupMenu;

/**
 * A document row asks the view that holds it for the panel to open its context menu in (at the
 * given position); the widget is the row.
 */
public class DocumentContextMenuParentRequestEvent extends GwtEvent<DocumentContextMenuParentRequestEventHandler> {

	public static final GwtEvent.Type<DocumentContextMenuParentRequestEventHandler> TYPE = new GwtEvent.Type<DocumentContextMenuParentRequestEventHandler>();

	private final Widget widget;
	private final MaterialPopupMenu popupMenu;
	private final int x;
	private final int y;

	public DocumentContextMenuParentRequestEvent(Widget widget, MaterialPopupMenu popupMenu, int x, int y) {
		this.widget = widget;
		this.popupMenu = popupMenu;
		this.x = x;
		this.y = y;
	}

	public Widget getWidget() {
		return widget;
	}

	public MaterialPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public GwtEvent.Type<DocumentContextMenuParentRequestEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentContextMenuParentRequestEventHandler handler) {
		handler.onDocumentContextMenuParentRequest(this);
	}
}
