/*
 * Maps each hyphenated class name in the stylesheet at DEFAULT_CSS_PATH to a Java accessor, so
 * widget code can ask GWT's CssResource for the class name it assigns instead of hard-coding
 * selector strings.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Defines all CSS Classes within Example Widget CSS File
 */
public interface ResourceCssExampleWidget extends CssResource
{
  /**
   * Default CSS Path
   */
  String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/patientmerge/client/gui/widget/example/resources/css/ExampleWidget.css";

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

  @ClassName("containerHeader-layout")
  String containerHeaderLayout();

  @ClassName("containerContent-layout")
  String containerContentLayout();

  @ClassName("containerImage-layout")
  String containerImageLayout();

  @ClassName("containerDescriptionText-design")
  String containerDescriptionTextDesign();
}
