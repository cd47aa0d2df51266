/*
 * Typed CSS resource that exposes a single class name from the plain CSS stylesheet.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssUserProfileView extends CssResource
{
    String DEFAULT_CSS_PATH  = "com/lanbelor/gwt/module/modules/userprofile/client/module/mvp/view/resources/css/UserProfile.css";
    
    /**
     * Binds the accessor to the hyphenated selector, which cannot be a Java method name.
     */
    @ClassName("test-layout")
    String testLayout();

}
