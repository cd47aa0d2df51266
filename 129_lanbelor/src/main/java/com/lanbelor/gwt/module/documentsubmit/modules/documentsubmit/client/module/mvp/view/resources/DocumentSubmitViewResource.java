/*
 * Declares the document submit view's GWT client bundle. The GWT.create call builds the
 * implementation when the code is compiled. It adds the view's own stylesheet, a JPEG image and an
 * SVG file read as text to the resources inherited from the base view bundle.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.TextResource;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.resources.ResourcesDocumentSubmitBaseView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.resources.css.DocumentSubmitViewCssResource;

public interface DocumentSubmitViewResource extends ResourcesDocumentSubmitBaseView {

    /**
     * Shared generated instance, so callers use this one rather than calling GWT.create again.
     */
    static final DocumentSubmitViewResource INSTANCE = GWT.create(DocumentSubmitViewResource.class);
    static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsubmit/modules/documentsubmit/client/module/mvp/view/resources/css/DocumentSubmit.gss";

    /**
     * Overrides the base gss() so that this bundle compiles the view's own stylesheet and returns
     * the narrower view-specific CSS type.
     */
    @Override
    @Source(CSS_LOCATION_DEFAULT)
    DocumentSubmitViewCssResource gss();

    @Source("image/cloudUpload.jpg")
    ImageResource cloudUpload();

    /**
     * Gives the SVG markup as a string rather than as an image URL.
     */
    @Source("image/iconDocumentUpload.svg")
    @DataResource.MimeType("image/svg+xml")
    TextResource iconDocumentUploadAsText();
}
