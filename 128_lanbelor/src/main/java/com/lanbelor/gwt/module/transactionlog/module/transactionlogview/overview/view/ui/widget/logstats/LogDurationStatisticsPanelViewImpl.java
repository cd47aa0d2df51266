/*
 * Renders the duration statistics view from a UiBinder template. The constructor injects the
 * bundle's CSS and binds the template, which fills the panel and ten span fields.
 * setDurationStatistics then copies each preformatted string into its span. The panel supplies
 * every value, so the view does no formatting or calculation of its own.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.resources.ResourcesLogDurationStatisticsPanel;

public class LogDurationStatisticsPanelViewImpl extends
		SpiritWidgetCompositeView<LogDurationStatisticsPanel> implements
		LogDurationStatisticsPanel.LogDurationStatisticsPanelView {

	/**
	 * Interface used by UiBinder.
	 */
	interface LogDurationStatisticsPanelViewImplUiBinder extends
			UiBinder<IsWidget, LogDurationStatisticsPanelViewImpl> {
	}

	/**
	 * Generated once through deferred binding and shared by every instance of this view.
	 */
	private static LogDurationStatisticsPanelViewImplUiBinder uiBinder = GWT
			.create(LogDurationStatisticsPanelViewImplUiBinder.class);

	public LogDurationStatisticsPanelViewImpl() {
		// Creates a fresh resource bundle when the caller supplies none.
		this(GWT.<ResourcesLogDurationStatisticsPanel>create(ResourcesLogDurationStatisticsPanel.class));
	}

	public LogDurationStatisticsPanelViewImpl(
			ResourcesLogDurationStatisticsPanel resources) {
		super();
		// Must be assigned before createAndBindUi, because the binder reads provided fields rather
		// than creating them.
		this.resources = resources;
		// Injects the stylesheet into the page so the template's class names take effect. Later
		// calls on the same bundle do not inject it again.
		this.resources.css().ensureInjected();
		// Binding fills mainPanel and every span from the template by field name. The null
		// initializers below run before this constructor body, so they do not undo the binding.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	// Resources
	@UiField(provided = true)
	ResourcesLogDurationStatisticsPanel resources = null;

	// UI-Elements:
	@UiField
	HTMLPanel mainPanel = null;

	// Text-Label:
	@UiField
	SpanElement spanElementAnalyzedLogs = null;

	@UiField
	SpanElement spanElementTotalDuration = null;

	@UiField
	SpanElement spanElementMessagesPerSecond = null;

	@UiField
	SpanElement spanElementMinimum = null;

	@UiField
	SpanElement spanElementMaximum = null;

	@UiField
	SpanElement spanElementAverage = null;

	@UiField
	SpanElement spanElementPercentage25 = null;

	@UiField
	SpanElement spanElementPercentage50 = null;

	@UiField
	SpanElement spanElementPercentage75 = null;

	@UiField
	SpanElement spanElementPercentage90 = null;

	@Override
	public void setDurationStatistics(String analyzedLogs,
			String totalDuration, String messagesPerSecond, String minimum,
			String maximum, String average, String p25, String p50, String p75,
			String p90) {
		// setInnerText writes plain text, so the strings are not parsed as HTML.
		this.spanElementAnalyzedLogs.setInnerText(analyzedLogs);
		this.spanElementTotalDuration.setInnerText(totalDuration);
		this.spanElementMessagesPerSecond.setInnerText(messagesPerSecond);
		this.spanElementMinimum.setInnerText(minimum);
		this.spanElementMaximum.setInnerText(maximum);
		this.spanElementAverage.setInnerText(average);
		this.spanElementPercentage25.setInnerText(p25);
		this.spanElementPercentage50.setInnerText(p50);
		this.spanElementPercentage75.setInnerText(p75);
		this.spanElementPercentage90.setInnerText(p90);
	}
}
