/*
 * A div container that pairs an upload header with an upload collection and links the header back
 * to itself so the header's icons can act on it. Show forces block display and by default also
 * expands the collection; hide drops that inline display.
 */
package com.lanbelor.gwt.material.fileuploader;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.handler.ActionHandlerSimple;

import gwt.material.design.client.base.MaterialWidget;

public class SpiritMaterialUploadPreview extends MaterialWidget {
	private SpiritMaterialUploadCollection uploadCollection = new SpiritMaterialUploadCollection();
	private SpiritMaterialUploadHeader uploadHeader = new SpiritMaterialUploadHeader();
	
	/**
	 * Must be set through setHandlerOnClear before clearItems runs, since clearItems calls it
	 * directly.
	 */
	protected ActionHandlerSimple handlerOnClear;	
	
	public SpiritMaterialUploadPreview() {
		super(Document.get().createDivElement(), "s-preview-container");
		
		// Set preview
		uploadHeader.setPreview(this);	
		
		// Add upload header and collection
		this.add(uploadHeader);
		this.add(uploadCollection);
	}

	public SpiritMaterialUploadCollection getUploadCollection() {
		return uploadCollection;
	}
	
	public SpiritMaterialUploadHeader getUploadHeader() {
		return uploadHeader;
	}

	public void show() {
		show(true);
	}
	
	public void show(boolean expandCollection) {
		getElement().getStyle().setDisplay(Style.Display.BLOCK);
		
		if (expandCollection) {
			uploadHeader.expandCollection();
		}
	}

	public void hide() {
		getElement().getStyle().clearDisplay();
	}

	public void clearItems() {
		// The handler runs before the collection is emptied, so it can still see the items.
		handlerOnClear.onAction();
		uploadCollection.clear();
	}

	public void setHandlerOnClear(ActionHandlerSimple handler) {
		handlerOnClear = handler;
	}
}
