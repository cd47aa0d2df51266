/*
 * Declares a GWT client bundle that compiles the example widget's image into the client code,
 * reached through one shared INSTANCE.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ResourceImagesExampleWidget extends
        ClientBundle {

    public static final ResourceImagesExampleWidget INSTANCE = GWT.create(ResourceImagesExampleWidget.class);

    /**
     * The file name is resolved relative to this interface's package.
     */
    @Source( "noUserImage.jpg" )
    public ImageResource noUser();

}
