/*
 * ClientBundle gathering the example widget's CSS and GSS stylesheets and its images, with each
 * stylesheet located by the path constant on its own interface.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.css.ResourceCssExampleWidget;
import com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.css.ResourceGssExampleWidget;
import com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.images.ResourceImagesExampleWidget;

public interface ResourcesExampleWidget extends ClientBundle {

    /**
     * Shared instance, although ExampleWidgetViewImpl's no-argument constructor creates its own
     * bundle instead of using this one.
     */
    ResourcesExampleWidget INSTANCE = GWT.create(ResourcesExampleWidget.class);

    /**
     * Both stylesheet interfaces declare the same class names; ExampleWidgetViewImpl injects only
     * the GSS variant.
     */
    @Source(ResourceCssExampleWidget.DEFAULT_CSS_PATH)
    ResourceCssExampleWidget css();

    @Source(ResourceGssExampleWidget.DEFAULT_GSS_PATH)
    ResourceGssExampleWidget gss();

    ResourceImagesExampleWidget images();

}
