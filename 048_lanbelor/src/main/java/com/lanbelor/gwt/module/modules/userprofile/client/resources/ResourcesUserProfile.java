/*
 * Top-level client bundle for the user profile module. It nests the image bundle, so icons are
 * reached through INSTANCE.images().
 */
package com.lanbelor.gwt.module.modules.userprofile.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.userprofile.client.resources.images.ResourceImagesUserProfile;

public interface ResourcesUserProfile extends ClientBundle
{
    ResourcesUserProfile INSTANCE = GWT.create(ResourcesUserProfile.class);

    ResourceImagesUserProfile images();

}
