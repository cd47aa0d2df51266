package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 *  GWT CSS resource bundle for Transactionlog-Overview module LogStatisticPanel UI extensions.
 *
 */
public interface ResourceCssLogDurationStatisticsPanel extends CssResource {

    /** Constant - String representation of default CSS definition file location. */
    public static final String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/transactionlog/module/transactionlogview/overview/view/ui/widget/logstats/resources/css/LogDurationStatisticsPanel.css";

    /** CSS class name accessors. */
    @ClassName("logDurationStatisticsPanel-layout")
    public String logDurationStatisticsPanelLayout();

    /**
     * Binds this accessor to the CSS class logDurationStatisticsPanel-design; a selector with that
     * name must exist in the bundled CSS sources, or the bundle fails to compile.
     */
    @ClassName("logDurationStatisticsPanel-design")
    public String logDurationStatisticsPanelDesign();

}
