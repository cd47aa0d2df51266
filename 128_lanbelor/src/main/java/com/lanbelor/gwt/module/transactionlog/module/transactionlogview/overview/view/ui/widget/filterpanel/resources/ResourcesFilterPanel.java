/*
 * Declares a GWT client bundle whose one CSS resource is read from css/FilterPanel.css relative to
 * this package, with INSTANCE as the shared generated implementation.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.resources.css.ResourceCssFilterPanel;

public interface ResourcesFilterPanel extends ClientBundle {

    final ResourcesFilterPanel INSTANCE = GWT.create(ResourcesFilterPanel.class);

    @Source("css/FilterPanel.css")
    ResourceCssFilterPanel css();
}
