package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.resources.css.ResourceCssLogDurationStatisticsPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.resources.images.ResourceImagesLogDurationStatisticsPanel;

/**
 *  GWT ClientBundle resources (CSS, Image) for LogStatistic-Panel class UI extensions.
 */
public interface ResourcesLogDurationStatisticsPanel extends ClientBundle {

    /** Singleton-based access  to instance of this ClientBundle instance. */
    public static final ResourcesLogDurationStatisticsPanel INSTANCE = GWT.create(ResourcesLogDurationStatisticsPanel.class);

    /** Retrieve access to CSS resources. */
    @Source(value = {
        "com/lanbelor/gwt/resources/css/Definitions.css",
        "com/lanbelor/gwt/module/transactionlog/module/transactionlogview/overview/view/ui/widget/logstats/resources/css/LogDurationStatisticsPanel.css"
      })
    public ResourceCssLogDurationStatisticsPanel css();

    /** Retrieve access to image resources. */
    public ResourceImagesLogDurationStatisticsPanel images();

}
