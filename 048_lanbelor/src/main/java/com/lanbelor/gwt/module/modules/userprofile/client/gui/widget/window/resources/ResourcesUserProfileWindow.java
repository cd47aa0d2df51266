package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window.resources.css.ResourceGssUserProfileWindow;

/**
 * GWT.create generates this bundle at compile time. INSTANCE is shared, so gss() must be injected
 * once before its class names style anything.
 */
public interface ResourcesUserProfileWindow extends ClientBundle
{
   // Singleton-Instance.
   ResourcesUserProfileWindow INSTANCE=GWT.create(ResourcesUserProfileWindow.class); // Interface must be public!

   // The @Source annotation is used to point to the asset to return
   // in the GSS method. This method will return a ResourceGssUserProfileWindow.
   @Source("com/lanbelor/gwt/module/modules/userprofile/client/gui/widget/window/resources/css/UserProfileWindow.gss")
   ResourceGssUserProfileWindow gss();
}
