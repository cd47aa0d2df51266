package com.lanbelor.gwt.material.fileuploader;

import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.javascript.client.api.File;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCollectionItem;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialProgress;

/**
 * One file in the upload list: its name, size, upload progress and error message, with an icon
 * that removes it from the list.
 */
public class SpiritMaterialUploadCollectionItem extends MaterialCollectionItem {

	private MaterialLabel name = new MaterialLabel();
	private MaterialLabel size = new MaterialLabel();
	private MaterialProgress progress = new MaterialProgress();
	private MaterialLabel errorMessage = new MaterialLabel();
	private MaterialIcon iconRemove = new MaterialIcon(IconType.CLOSE);

	protected ActionHandler<File> handlerOnRemove;

	public SpiritMaterialUploadCollectionItem() {
		addStyleName("s-upload-item");
		errorMessage.addStyleName("red-text");

		// The item does not know its file: the handler set by the uploader holds it
		iconRemove.addClickHandler(event -> {
			removeFromParent();
			if (handlerOnRemove != null) {
				handlerOnRemove.onAction(null);
			}
		});

		add(iconRemove);
		add(name);
		add(size);
		add(progress);
		add(errorMessage);
	}

	public MaterialLabel getName() {
		return name;
	}

	public MaterialLabel getSize() {
		return size;
	}

	public MaterialProgress getProgress() {
		return progress;
	}

	public MaterialLabel getErrorMessage() {
		return errorMessage;
	}

	public void setHandlerOnRemove(ActionHandler<File> handler) {
		handlerOnRemove = handler;
	}
}
