/*
 * Pairs a Highcharts chart supplied by the caller with a header, a text line, an image, a
 * show-more button and a Day/Week/Month/Year dropdown. Callers store high, avg and low strings and
 * then call an updateTileTextHighLow overload, which renders them as one colored line. The color
 * given to an overload is remembered and reused by the no-argument overload. Changing the dropdown
 * passes the trimmed item text to the TimeRangeChangeHandler and records it as
 * selectedAggregation. clearData resets the text to "n/a", the dropdown to Month, and removes
 * every chart series.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.TimeRangeChangeHandler;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.client.ui.html.Div;

import org.moxieapps.gwt.highcharts.client.Chart;

public class QuickChartTile extends Div implements HasClickHandlers {

	private static MyBinder uiBinder = GWT.create(MyBinder.class);
	protected static final String TEXT_NOT_AVAILABLE = "n/a";
	
	interface MyBinder extends UiBinder<Widget, QuickChartTile> {}
	
	/**
	 * With provided = true, UiBinder uses the field's current value instead of creating a Chart,
	 * so the constructor must assign it before binding.
	 */
	@UiField(provided = true) Chart chart;
	@UiField HTML tileHeader;
	@UiField HTML tileText;
	@UiField MaterialImage tileImage;
	@UiField MaterialButton showMoreButton;
	@UiField MaterialListBox timeRangeDD;
	
	public QuickChartTile(Chart chart) {
		this.chart = chart;
		add(uiBinder.createAndBindUi(this));
		// the aggregations to choose from (a list box takes its items in code, not in the template)
		for (String aggregation : new String[] {"Day", "Week", "Month", "Year"}) {
			timeRangeDD.addItem(aggregation);
		}
		// Field initializers run before the constructor body, so selectedAggregation is already
		// "Month" here.
		timeRangeDD.setSelectedValue(selectedAggregation);
		
		Document.get().createUniqueId();
		
	}
	
	public Chart getChart() {
		return chart;
	}

	public void setChart(Chart chart) {
		this.chart = chart;
	}

	public MaterialButton getShowMorebutton() {
		return showMoreButton;
	}

	public void setTileHeader(String count, String color) {
		tileHeader.getElement().getStyle().setProperty("color", color);
		tileHeader.setHTML("<b>" + count + "</b>");
	}
	
	public void setTileHeader(String count) {
		tileHeader.setHTML("<b>" + count + "</b>");
	}
	
	public HTML getTileText() {
		return tileText;
	}
	
	public void setTileText(String text) {
		tileText.setHTML("<span>" + text + "</span>");
	}

	public MaterialImage getTileImage() {
		return tileImage;
	}
	
	public void setTileImage(MaterialImage image) {
		this.tileImage = image;
	}
	
	public void setTileImageURL(String url) {
		tileImage.setUrl(url);
	}
	
	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		
		// Unlike the overview tiles, clicks are taken only from the show-more button, not from the
		// whole tile.
		return this.showMoreButton.addClickHandler(handler);
	}
	
	public <H> void addEventBusHandler(GwtEvent.Type<H> type, H handler) {
		Util.eventBus.addHandler(type, handler);
	}
	
	/**
	 * Starts as "Month", the same value clearData puts back in the dropdown. The dropdown
	 * handler and clearData change it.
	 */
	private String selectedAggregation = "Month";
	private int callbackCounter = 3; // Only wait for three async calls
	
	public int getCallbackCounter() {
		return callbackCounter;
	}

	public void decreaseCallbackCounter() {
		callbackCounter--;
	}

	public void setCallbackCounter(int callbackCounter) {
		this.callbackCounter = callbackCounter;
	}

	/**
	 * These stay null until set, and string concatenation then renders them as "null".
	 */
	private String high;
	private String avg;
	private String low;
	/**
	 * The color stays null until a colored overload runs, so an earlier no-argument call writes
	 * "color:null".
	 */
	private String color;
	private String appendix;
	

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}
	
	public void updateTileTextHighLow() {
		
		// For high "120", avg "95", low "70" and color "#f00", this builds <b
		// style="color:#f00">High:120&nbsp;&nbsp;Avg:95&nbsp;&nbsp;Low:70 </b>, which setTileText
		// then wraps in a span.
		String text = "<b style=\"color:" + color + "\">High:" + this.high + "&nbsp;&nbsp;Avg:" + this.avg + "&nbsp;&nbsp;Low:" + this.low + " </b>";
		this.setTileText(text);
	}
	
	public void updateTileTextHighLow(String color) {
		
		this.color = color;
		
		String text = "<b style=\"color:" + color + "\">High:" + this.high + "&nbsp;&nbsp;Avg:" + this.avg + "&nbsp;&nbsp;Low:" + this.low + " </b>";
		this.setTileText(text);
	}
	
	public void updateTileTextHighLow(String color, String appendix) {
		
		this.color = color;
		this.appendix = appendix;
		
		String text = "<b style=\"color:" + color + "\">High:" + this.high + "&nbsp;&nbsp;Avg:" + this.avg + "&nbsp;&nbsp;Low:" + this.low + " </b>";
		// The appendix follows the bold block only when it is non-null and non-empty.
		if(appendix != null && !appendix.isEmpty()) {
			text = text + appendix;
		}
		this.setTileText(text);
	}
	
	public void updateTotalTileText(String text) {
		// This replaces the whole line, including any high/avg/low text.
		this.setTileText(text);
	}
	
	private TimeRangeChangeHandler timeRangeChangeHandler;
	
	public void setTimeRangeChangeHandler(TimeRangeChangeHandler timeRangeChangeHandler) {
		this.timeRangeChangeHandler = timeRangeChangeHandler;
	}

	public TimeRangeChangeHandler getTimeRangeChangeHandler() {
		return timeRangeChangeHandler;
	}
	
	@UiHandler("timeRangeDD")
	void onChangeListBox(ValueChangeEvent<String> e) {
		// The handler is called before the field is updated, so getSelectedAggregation still
		// returns the old range inside the callback. If no handler has been set, this line throws
		// a NullPointerException.
		this.timeRangeChangeHandler.onTimeRangeChange(timeRangeDD.getSelectedItemText().trim());
		this.selectedAggregation = timeRangeDD.getSelectedItemText().trim();
	}
		
	public String getSelectedAggregation() {
		return selectedAggregation;
	}
	
	public void clearData(boolean redraw) {
		
		// This plain "n/a" is overwritten at once by updateTileTextHighLow, which shows "n/a" for
		// all three values in the last color used.
		setTileText(TEXT_NOT_AVAILABLE);
		setLow(TEXT_NOT_AVAILABLE);
		setAvg(TEXT_NOT_AVAILABLE);
		setHigh(TEXT_NOT_AVAILABLE);
	
		updateTileTextHighLow();
		// Resets the dropdown and selectedAggregation to the same range.
		timeRangeDD.setSelectedValue("Month");
		this.selectedAggregation = "Month";
		// The redraw flag is passed straight to the chart.
		getChart().removeAllSeries(redraw);
	}
	
}
