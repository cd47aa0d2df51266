/*
 * Declares a GWT client bundle whose generated implementation serves the user profile view's GSS
 * stylesheet as a typed CSS resource.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.resources.css.ResourceGssUserProfileView;

public interface ResourcesUserProfileView extends ClientBundle
{
    /**
     * GWT.create produces the bundle implementation, and every caller shares this one static
     * instance.
     */
    ResourcesUserProfileView INSTANCE = GWT.create(ResourcesUserProfileView.class);
    
    @Source("com/lanbelor/gwt/module/modules/userprofile/client/module/mvp/view/resources/css/UserProfile.gss")
    ResourceGssUserProfileView gss();

}
