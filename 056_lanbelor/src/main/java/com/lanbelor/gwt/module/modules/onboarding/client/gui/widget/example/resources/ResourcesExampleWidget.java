/*
 * Gathers the example widget's style sheets and images into a GWT client bundle, so they are built
 * in at compile time and reached through typed methods. The view injects the GSS styles before
 * binding its template, and a shared INSTANCE is created for callers that need no bundle of their
 * own.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.css.ResourceCssExampleWidget;
import com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.css.ResourceGssExampleWidget;
import com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.images.ResourceImagesExampleWidget;

/*-----------------------------------------------------------------------*/
public interface ResourcesExampleWidget extends ClientBundle {
    /***********************************************************************/
    /** DATA **/
    /** RESOURCES **/
    ResourcesExampleWidget INSTANCE = GWT.create(ResourcesExampleWidget.class);

    /**
     * The path is read from the classpath, so moving the CSS file requires updating this
     * annotation.
     */
    @Source("com/lanbelor/gwt/module/modules/onboarding/client/gui/widget/example/resources/css/ExampleWidget.css")
    public ResourceCssExampleWidget css();

    /**
     * The GSS version of the styles; ExampleWidgetViewImpl injects this one, not css().
     */
    @Source("com/lanbelor/gwt/module/modules/onboarding/client/gui/widget/example/resources/css/ExampleWidget.gss")
    public ResourceGssExampleWidget gss();

    /**
     * No source path is given here, so the image bundle's own interface defines where its images
     * come from.
     */
    ResourceImagesExampleWidget images();
    /***********************************************************************/
}
/*-----------------------------------------------------------------------*/
