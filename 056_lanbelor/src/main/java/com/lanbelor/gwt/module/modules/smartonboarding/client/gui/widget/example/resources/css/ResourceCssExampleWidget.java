/*
 * Maps the class names in ExampleWidget.css to accessor methods, offering the same seven accessors
 * as ResourceGssExampleWidget. Only names declared here can be looked up through this interface.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssExampleWidget extends CssResource {

    public static final String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/smartonboarding/client/gui/widget/example/resources/css/ExampleWidget.css";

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
