/*
 * @ClassName maps hyphenated CSS class names, which are not valid Java identifiers, to accessor
 * methods.
 */
package com.lanbelor.patientportal.application.client.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssPatientPortal extends CssResource
{
    @ClassName("westPanel-design")
    String westPanelDesign();
    
    @ClassName("navigationPanelHeader-design")
    String navigationPanelHeaderDesign();
    
    @ClassName("navigationMenuItem-layout")
    String navigationMenuItemLayout();
}
