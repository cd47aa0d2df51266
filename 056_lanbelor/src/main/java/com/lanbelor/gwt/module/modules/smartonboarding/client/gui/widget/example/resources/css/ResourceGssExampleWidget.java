/*
 * Maps the class names in ExampleWidget.gss to accessor methods, matching ResourceCssExampleWidget
 * name for name. This is the sheet whose styles ExampleWidgetViewImpl actually injects.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssExampleWidget extends CssResource {

    public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/smartonboarding/client/gui/widget/example/resources/css/ExampleWidget.gss";

    @ClassName("textColor-design")
    public String textColorDesign();

    // general layout
    @ClassName("wrapper-layout")
    public String wrapperLayout();

    @ClassName("container-layout")
    public String containerLayout();

    @ClassName("containerHeader-layout")
    public String containerHeaderLayout();

    @ClassName("containerContent-layout")
    public String containerContentLayout();

    @ClassName("containerImage-layout")
    public String containerImageLayout();

    @ClassName("containerDescriptionText-design")
    public String containerDescriptionTextDesign();
}
