/*
 * Exposes the CSS class names that the user profile windows use, read from a GSS stylesheet
 * through GWT's CssResource mechanism.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssUserProfileWindow extends CssResource
{
   /**
    * Default-gss-path and -name for resource.
    */
   String DEFAULT_GSS_PATH="com/lanbelor/gwt/module/modules/userprofile/client/gui/widget/window/resources/css/UserProfileWindow.gss";

   /**
    * Each ClassName annotation ties its method to the selector of that name in the stylesheet, and
    * the method returns the class name as GWT emits it, which may differ from the source name.
    */
   @CssResource.ClassName("windowChangeUserProperty")
   String windowChangeUserProperty();

   @CssResource.ClassName("windowChangeUserPropertyBody")
   String windowChangeUserPropertyBody();

   @CssResource.ClassName("windowChangeUserPropertyPanelTextBoxWithButton")
   String windowChangeUserPropertyPanelTextBoxWithButton();

   @CssResource.ClassName("windowPasswordInfo")
   String windowPasswordInfo();
   @CssResource.ClassName("windowPasswordInfoPanelHtml")
   String windowPasswordInfoPanelHtml();
}
