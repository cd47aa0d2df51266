package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

/**
 * Image resources.
 *
 */
public interface ResourceImagesLogDurationStatisticsPanel extends ClientBundle {

    /** Singleton-based access  to instance of this ClientBundle instance. */
    public static final ResourceImagesLogDurationStatisticsPanel INSTANCE = GWT.create(ResourceImagesLogDurationStatisticsPanel.class);

}
