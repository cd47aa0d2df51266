package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.css.ResourceCssExampleWidget;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.css.ResourceGssExampleWidget;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.images.ResourceImagesExampleWidget;

/**
 * All resources needed for the Example Widget
 */
public interface ResourcesExampleWidget extends ClientBundle
{
  /* Create All your resources within ResourcesXXX.java */

  /**
   * The Example Widget Instance
   */
  ResourcesExampleWidget INSTANCE = GWT.create(ResourcesExampleWidget.class);

  /**
   * All Example Widget Images Resource
   *
   * @return All the Example Widget Images defined within this ClientBundle
   */
  ResourceImagesExampleWidget images();

  /**
   * All Style Sheet Resources - CSS Resource
   *
   * Note: As you create Style Sheets, add a Method to access that CSS to the Resources Class.
   * This is used in select classes to give rules, while setting styles.
   *
   *  Note: Again, it is recommended to put ALL CSS rules in .gss for more absolute layout across
   *  the entire site.
   *
   * @return All the Example Widget Style Sheet Resources
   */
  @ClientBundle.Source(ResourceCssExampleWidget.DEFAULT_CSS_PATH)
  ResourceCssExampleWidget css();

  /**
   * Returns the Example Widget Global Style Sheet Definitions.
   * <br/>
   * Note: As you create Style Sheets, add a Method to access that CSS to the Resources Class.
   * This is used in select classes to give rules, while setting styles.
   *
   * @return All the Example Widget Global Style Sheets - GSS
   */
  @ClientBundle.Source(ResourceGssExampleWidget.DEFAULT_GSS_PATH)
  ResourceGssExampleWidget gss();
}
