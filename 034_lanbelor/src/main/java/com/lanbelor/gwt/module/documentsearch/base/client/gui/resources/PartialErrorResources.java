/*
 * Groups the stylesheet and two icons for showing a partial error, one for a general error and one
 * for denied access, behind a single GWT-generated INSTANCE.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css.PartialErrorGss;

public interface PartialErrorResources extends ClientBundle {

    public final static PartialErrorResources INSTANCE =  GWT.create(PartialErrorResources.class); 

    /**
     * The stylesheet takes effect only after ensureInjected() is called on the returned object.
     */
    @Source("css/PartialError.gss")
    public PartialErrorGss gss();

    @Source("image/error.png")
    public ImageResource iconPartialError();

    @Source("image/noAccess.png")
    public ImageResource iconPartialErrorAccess();

}
