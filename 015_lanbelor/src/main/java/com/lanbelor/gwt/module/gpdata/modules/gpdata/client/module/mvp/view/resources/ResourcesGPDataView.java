/*
 * Declares a GWT client bundle that serves the GPData view stylesheet as a typed CSS resource;
 * ACCESS holds the one generated instance. The stylesheet imports the material header and footer
 * styles so that its rules can refer to their classes.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.material.footer.resources.css.ResourceGssSpiritMaterialFooter;
import com.lanbelor.gwt.material.navigation.header.resources.css.ResourceGssSpiritMaterialHeader;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView
extends ClientBundle
{
    ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);
    
    /**
     * Full classpath location of the same stylesheet that gss loads through its package-relative
     * source path.
     */
    String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdata/client/module/mvp/view/resources/css/GPDataView.gss";
    
    @Source("css/GPDataView.gss")
    @CssResource.Import(value = {
        ResourceGssSpiritMaterialHeader.class,
        ResourceGssSpiritMaterialFooter.class,
    })
    ResourceGssGPDataView gss();
}
