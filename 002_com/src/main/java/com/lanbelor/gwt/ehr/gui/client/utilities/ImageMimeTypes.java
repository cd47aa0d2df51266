package com.lanbelor.gwt.ehr.gui.client.utilities;

import java.util.ArrayList;

/**
 * The MIME types of the documents that are images (shown as pictures rather than documents).
 */
public class ImageMimeTypes extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public ImageMimeTypes() {
		add("image/jpeg");
		add("image/png");
		add("image/gif");
		add("image/bmp");
		add("image/tiff");
	}
}
