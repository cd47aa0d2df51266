package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * <p> This is the css resource for module view, this is accessible using object like:
 * <pre>ResourcesGPDataView.ACCESS.gss()</pre>
 */
public interface ResourceGssGPDataView extends CssResource {



   /**
    * Binds this accessor to the gpFullscreen class in the stylesheet. Put the returned string on
    * elements, not the literal.
    */
   @ClassName("gpFullscreen")
   String   gpFullscreen();
   
   
}
