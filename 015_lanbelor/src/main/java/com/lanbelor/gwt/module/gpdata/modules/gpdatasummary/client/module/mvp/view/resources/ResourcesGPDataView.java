package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.view.resources.css.ResourceGssGPDataView;

/**
 * <p> This is a bundle containing all view resources, this is accessible using implementing class via:
 * <pre>ResourcesGPDataView.ACCESS</pre>
 * Don't make any direct subclass of resource bundle!! </p>
 */
public interface ResourcesGPDataView extends ClientBundle {



   public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdatasummary/client/module/mvp/view/resources/css/GPDataView.gss";
   
   
   /**
    * GWT.create generates the bundle implementation when the module is compiled. Use this shared
    * instance rather than creating another one.
    */
   public static final ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);
   
   
   /**
    * The path is relative to this interface's package, so the stylesheet must sit in the css
    * subfolder beside it.
    */
   @Source("css/GPDataView.gss")
   ResourceGssGPDataView gss();
   
   
}
