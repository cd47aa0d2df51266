/*
 * Declares the uploader's stylesheets as text resources, with INSTANCE created through GWT
 * deferred binding; the minified one is injected by the uploader base class.
 */
package com.lanbelor.gwt.material.fileuploader;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

/**
 * The static resource declarations of the file uploader.
 */
public interface SpiritMaterialFileUploaderClientBundle extends ClientBundle {

    SpiritMaterialFileUploaderClientBundle INSTANCE = GWT.create(SpiritMaterialFileUploaderClientBundle.class);

    @Source("resources/css/sFileUploader.min.css")
    TextResource fileUploaderCss();

    @Source("resources/css/sFileUploader.css")
    TextResource fileUploaderCssDebug();
}
