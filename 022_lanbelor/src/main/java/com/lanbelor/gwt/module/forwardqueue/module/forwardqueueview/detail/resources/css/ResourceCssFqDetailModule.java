/*
 * Exposes a GWT client bundle whose single stylesheet, FqDetailModule.css, is reached through the
 * shared ACCESS instance that GWT.create builds.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

/**
 * ResourceCssFqDetailModule
 */
public interface ResourceCssFqDetailModule extends ClientBundle
{
  public static final ResourceCssFqDetailModule ACCESS = GWT.create(ResourceCssFqDetailModule.class);
  
  @Source("FqDetailModule.css")
  CssFqDetailModule cssFqDetailModule();

}
