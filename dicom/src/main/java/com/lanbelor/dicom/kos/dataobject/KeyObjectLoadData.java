package com.lanbelor.dicom.kos.dataobject;

/**
 * What a parsed key object selection references: its instances.
 */
public class KeyObjectLoadData {

	private final LoadableImage[] loadableImage;

	public KeyObjectLoadData(LoadableImage[] loadableImage) {
		this.loadableImage = loadableImage;
	}

	public LoadableImage[] getLoadableImage() {
		return loadableImage;
	}
}
