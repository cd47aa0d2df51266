/*
 * Declares a GWT client bundle with two GSS stylesheets, one for the file gallery and one for the
 * preview window, reached through the generated INSTANCE.
 */
package com.lanbelor.gwt.material.filepreview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface FilePreviewClientBundle extends ClientBundle {

    public static final FilePreviewClientBundle INSTANCE = GWT.create(FilePreviewClientBundle.class);

    @Source("resources/css/filegallery.gss")
    public CssResource fileGalleryGss();

    @Source("resources/css/filepreview.gss")
    public CssResource filePreviewGss();
}
