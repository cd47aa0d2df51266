package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Defines all Images Resources for Example Widget
 */
public interface ResourceImagesExampleWidget extends ClientBundle
{
  /**
   * The Example Widget Images Instance
   */
  ResourceImagesExampleWidget INSTANCE = GWT.create(ResourceImagesExampleWidget.class);

  /**
   * The path is relative to this interface's package. The image must sit beside it, or the GWT
   * compile fails.
   */
  @ClientBundle.Source("noUserImage.jpg")
  public ImageResource noUser();
}
