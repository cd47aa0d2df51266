/*
 * Builds the header bar of an upload preview: a label, clear, collapse and close icons, and a
 * determinate progress bar. Its click handlers all act on the preview given through setPreview, so
 * that must be set before any icon is clicked. The collapse icon switches between collapsing and
 * expanding the preview's collection, tracked by a boolean flag.
 */
package com.lanbelor.gwt.material.fileuploader;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.ProgressType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialProgress;
import gwt.material.design.client.ui.html.Span;

public class SpiritMaterialUploadHeader extends MaterialWidget {
	/**
	 * True while the collection is expanded; the collapse icon reads it to choose its next action,
	 * and only expandCollection and collapseCollection change it.
	 */
	private boolean toggle = true;
	private Span label = new Span();
	private MaterialIcon iconClose = new MaterialIcon(IconType.CLOSE);
	private MaterialIcon iconCollapse = new MaterialIcon(IconType.KEYBOARD_ARROW_DOWN);
	private MaterialIcon iconClear = new MaterialIcon(IconType.CLEAR_ALL);
	private SpiritMaterialUploadPreview preview;
	private MaterialProgress progress = new MaterialProgress(ProgressType.DETERMINATE);

	public SpiritMaterialUploadHeader() {
		super(Document.get().createDivElement(), "header");
		
		//Setup Close Icon
		iconClose.addStyleName("upload-close");
		iconClose.setTitle("Close");
		iconClose.setCircle(true);
		
		//Setup Collapse Icon
		iconCollapse.addStyleName("upload-collapse");
		iconCollapse.setTitle("Collapse/Expand");
		iconCollapse.setCircle(true);
		
		//Setup Clear Icon
		iconClear.setCircle(true);
		iconClear.setTitle("Clear All");
			
		//Add labels and icon
		label.addStyleName("label");
		// Children are added in this order, so the header div shows label, clear, collapse, close,
		// then the progress bar.
		this.add(label);
		this.add(iconClear);
		this.add(iconCollapse);
		this.add(iconClose);
		this.add(progress);
		
		//Setup Handlers
		iconClear.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Delegates to the preview, which runs its clear handler before emptying the
				// collection.
				getPreview().clearItems();
				
			}
		});
		
		iconCollapse.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				if (toggle) {
					collapseCollection();
				}
				else {
					expandCollection();
				}
			}
		});
		
		iconClose.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// The preview's hide removes the inline block display that show set, leaving its
				// look to the stylesheet.
				getPreview().hide();
			}
		});
	}


	@Override
	protected void onLoad() {
		super.onLoad();
	}

	public SpiritMaterialUploadPreview getPreview() {
		return preview;
	}

	public void setPreview(SpiritMaterialUploadPreview preview) {
		this.preview = preview;
	}

	public Span getLabel() {
		return label;
	}
	
	public MaterialIcon getIconClose() {
		return iconClose;
	}

	public MaterialIcon getIconCollapse() {
		return iconCollapse;
	}
	
	public MaterialIcon getIconClear() {
		return iconClear;
	}
  
	public MaterialProgress getProgress(){
		return progress;
	}

	/**
	 * Points the arrow down and sets the flag to true, so the next click on the collapse icon
	 * collapses again; collapseCollection does the reverse.
	 */
	public void expandCollection() {
		getPreview().getUploadCollection().expand();
		iconCollapse.setIconType(IconType.KEYBOARD_ARROW_DOWN);
		toggle = true;
	}

	public void collapseCollection() {
		getPreview().getUploadCollection().collapse();
		iconCollapse.setIconType(IconType.KEYBOARD_ARROW_UP);
		toggle = false;
	}
}
