/*
 * Maps the class names in the GPData view stylesheet to methods. GWT may rename CSS classes, so
 * widgets must take class names from these methods rather than from string literals, and the
 * resource must be injected before its rules apply.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView
extends CssResource
{
    @ClassName("rootPanel")
    String rootPanel();

    @ClassName("gpFullscreen")
    String gpFullscreen();

    @ClassName("controlPanel")
    String controlPanel();
    
    @ClassName("hasSearchParameters")
    String hasSearchParameters();
    
    @ClassName("searchParameterColumn")
    String searchParameterColumn();
    
    @ClassName("sectionPanel")
    String sectionPanel();
    
    @ClassName("sectionFrame")
    String sectionFrame();
    
    @ClassName("searchStatusPanel")
    String searchStatusPanel();

}
