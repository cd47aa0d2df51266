package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Widget;

import gwt.material.design.addins.client.popupmenu.MaterialPopupMenu;

/**
 * The view answers a document row (the event's source) with the panel to open its context menu in
 * (at the given position); the widget is that panel.
 */
public class DocumentContextMenuParentProvideEvent extends GwtEvent<DocumentContextMenuParentProvideEventHandler> {

	public static final GwtEvent.Type<DocumentContextMenuParentProvideEventHandler> TYPE = new GwtEvent.Type<DocumentContextMenuParentProvideEventHandler>();

	private final Widget widget;
	private final MaterialPopupMenu popupMenu;
	private final int x;
	private final int y;

	public DocumentContextMenuParentProvideEvent(Widget widget, MaterialPopupMenu popupMenu, int x, int y) {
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
	public GwtEvent.Type<DocumentContextMenuParentProvideEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentContextMenuParentProvideEventHandler handler) {
		handler.onDocumentContextMenuParentProvide(this);
	}
}
