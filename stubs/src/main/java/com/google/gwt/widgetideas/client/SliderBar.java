/*
 * Stand-in for the GWT incubator's SliderBar (com.google.gwt.widgetideas.client.SliderBar), which no
 * reachable registry serves for GWT 2.12. Written from its callers on the browser's range input: a
 * slider between a minimum and a maximum in steps, tick marks, and labels formatted by the caller;
 * each change of the value is told to the change listeners.
 */
package com.google.gwt.widgetideas.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class SliderBar extends Composite {

	/**
	 * Gives the text of a label at a value.
	 */
	public interface LabelFormatter {
		String formatLabel(SliderBar slider, double value);
	}

	private final double min;
	private final double max;
	private final InputElement input = Document.get().createElement("input").cast();
	private final HTMLPanel range = new HTMLPanel("");
	private final HorizontalPanel labels = new HorizontalPanel();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private int numLabels = 0;
	private LabelFormatter formatter = null;

	public SliderBar(double min, double max) {
		this.min = min;
		this.max = max;
		input.setAttribute("type", "range");
		input.setAttribute("min", "" + min);
		input.setAttribute("max", "" + max);
		input.getStyle().setProperty("width", "100%");
		range.getElement().appendChild(input);
		range.addDomHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
					listener.onChange(SliderBar.this);
				}
			}
		}, ChangeEvent.getType());
		labels.setWidth("100%");
		FlowPanel panel = new FlowPanel();
		panel.add(range);
		panel.add(labels);
		initWidget(panel);
		setStyleName("gwt-SliderBar-shell");
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public double getCurrentValue() {
		return Double.parseDouble(input.getValue());
	}

	/**
	 * Sets the value (kept between the minimum and the maximum) without telling the listeners.
	 */
	public void setCurrentValue(double value) {
		input.setValue("" + Math.max(min, Math.min(max, value)));
	}

	public void setStepSize(double stepSize) {
		input.setAttribute("step", "" + stepSize);
	}

	/**
	 * Marks the range with this many ticks (a list of values the browser shows along the slider).
	 */
	public void setNumTicks(int numTicks) {
		String id = Document.get().createUniqueId();
		StringBuilder options = new StringBuilder();
		for (int i = 0; i <= numTicks && numTicks > 0; i++) {
			options.append("<option value=\"").append(min + (max - min) * i / numTicks).append("\"></option>");
		}
		com.google.gwt.dom.client.Element list = Document.get().createElement("datalist");
		list.setId(id);
		list.setInnerHTML(options.toString());
		range.getElement().appendChild(list);
		input.setAttribute("list", id);
	}

	public void setNumLabels(int numLabels) {
		this.numLabels = numLabels;
		drawLabels();
	}

	public void setLabelFormatter(LabelFormatter formatter) {
		this.formatter = formatter;
		drawLabels();
	}

	/**
	 * numLabels labels spread evenly from the minimum to the maximum.
	 */
	private void drawLabels() {
		labels.clear();
		for (int i = 0; i < numLabels; i++) {
			double value = numLabels == 1 ? min : min + (max - min) * i / (numLabels - 1);
			Label label = new Label(formatter != null ? formatter.formatLabel(this, value) : "" + value);
			labels.add(label);
			labels.setCellHorizontalAlignment(label, i == 0 ? HorizontalPanel.ALIGN_LEFT
					: i == numLabels - 1 ? HorizontalPanel.ALIGN_RIGHT : HorizontalPanel.ALIGN_CENTER);
		}
	}

	public void setEnabled(boolean enabled) {
		input.setDisabled(!enabled);
	}
}
