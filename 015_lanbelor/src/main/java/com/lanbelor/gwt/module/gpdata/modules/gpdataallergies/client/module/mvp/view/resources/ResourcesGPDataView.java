/*
 * Declares a GWT client bundle that exposes one GSS stylesheet as a typed CSS resource, with a
 * shared generated instance in ACCESS.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView extends ClientBundle {
    
    public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdataallergies/client/module/mvp/view/resources/css/GPDataView.gss";

    /**
     * GWT.create generates the bundle implementation, and callers share this one instance.
     */
    ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);

    /**
     * The path is relative to this interface's package, so it names the same file as
     * CSS_LOCATION_DEFAULT.
     */
    @Source("css/GPDataView.gss")
    ResourceGssGPDataView gss();  
    
}
