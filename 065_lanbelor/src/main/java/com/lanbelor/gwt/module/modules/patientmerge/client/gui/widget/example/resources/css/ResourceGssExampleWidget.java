package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * The Global Style Sheet Resource of the Example Widget.
 * <br/>
 * Note: The Class names here are examples, please replace/edit all with ones that suit
 * the scope/needs of this widget
 */
public interface ResourceGssExampleWidget extends CssResource
{
  /**
   * Default GSS Path
   */
  String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/patientmerge/client/gui/widget/example/resources/css/ExampleWidget.gss";

  //////////////////////
  // INJECTED DESIGNS //
  //////////////////////

  @ClassName("textColor-design")
  String textColorDesign();

  //////////
  // MAIN //
  //////////

  @ClassName("wrapper-layout")
  public String wrapperLayout();

  ///////////////
  // CONTAINER //
  ///////////////

  @ClassName("container-layout")
  String containerLayout();

  /**
   * These names repeat those in the CSS interface. This is the interface that
   * ExampleWidgetViewImpl injects, and each name must exist in the .gss file at DEFAULT_GSS_PATH.
   */
  @ClassName("containerHeader-layout")
  String containerHeaderLayout();

  @ClassName("containerContent-layout")
  String containerContentLayout();

  @ClassName("containerImage-layout")
  String containerImageLayout();

  /**
   * This is a separate CssResource, so its generated names can differ from css(). Do not mix
   * values from gss() and css() for the same element.
   */
  @ClassName("containerDescriptionText-design")
  String containerDescriptionTextDesign();
}
