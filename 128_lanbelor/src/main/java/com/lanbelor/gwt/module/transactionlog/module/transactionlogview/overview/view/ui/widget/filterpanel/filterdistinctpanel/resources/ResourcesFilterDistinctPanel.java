/*
 * GWT client bundle that gives the distinct-value filter panel its stylesheet through one shared
 * instance.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.resources.css.ResourceCssFilterDistinctPanel;

public interface ResourcesFilterDistinctPanel extends ClientBundle
{
  /**
   * GWT.create picks the generated bundle implementation at compile time. Sharing one instance
   * lets callers reach the same css() resource.
   */
  ResourcesFilterDistinctPanel INSTANCE = (ResourcesFilterDistinctPanel)GWT.create(ResourcesFilterDistinctPanel.class);
  
  /**
   * The path is relative to this interface's package.
   */
  @Source ("css/FilterDistinctPanel.css")
  public ResourceCssFilterDistinctPanel css();
}
