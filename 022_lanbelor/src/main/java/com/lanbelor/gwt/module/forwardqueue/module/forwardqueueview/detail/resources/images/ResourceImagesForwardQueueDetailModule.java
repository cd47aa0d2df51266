/*
 * Bundles the detail module's SVG icon as a GWT client resource; callers reach it through the
 * static ACCESS instance, which GWT.create builds once when the interface is initialised.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * ResourceImagesForwardQueueDetailModule
 */
public interface ResourceImagesForwardQueueDetailModule extends ClientBundle
{
  public static final ResourceImagesForwardQueueDetailModule ACCESS = GWT.create(ResourceImagesForwardQueueDetailModule.class);
  
  // Images
  @Source("moduleIconQueueDetail.svg")
  SVGResource moduleIcon();
  
}
