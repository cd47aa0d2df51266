/*
 * Shows a blood-pressure reading in a dashboard tile built from a UiBinder template, with a
 * header, a subheader, a minimum line, a maximum line and an image. Callers store the four
 * systolic and diastolic bounds through the setters and then call updateTileText. That runs a 500
 * ms animation which scales every value up from zero, then writes the exact values, with "n/A" for
 * zeros, and puts the current date in the subheader. The tile only stores a callback counter that
 * starts at 2 and never reads it itself. Clicks anywhere on the tile reach handlers added through
 * addClickHandler.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.util.Util;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.html.Div;

import java.util.Date;

public class OverviewBloodPressureTile extends Div implements HasClickHandlers {

	/**
	 * A single binder is created by deferred binding and shared by every instance of the tile.
	 */
	private static MyBinder uiBinder = GWT.create(MyBinder.class);
	
	interface MyBinder extends UiBinder<Widget, OverviewBloodPressureTile> {}
	
	@UiField HTML tileHeader;
	@UiField HTML tileSubHeader;
	@UiField HTML tileTextMax;
	@UiField HTML tileTextMin;
	@UiField MaterialImage tileImage;
	
	/**
	 * All four bounds default to 0.0 until set, and onComplete treats 0 as a missing value.
	 */
	private double systolic_min;
	private double systolic_max;
	private double diastolic_min;
	private double diastolic_max;
	
	public OverviewBloodPressureTile() {
		// createAndBindUi fills the @UiField fields, so no setter can be used before this line.
		// The resulting widget becomes the only child of this Div.
		add(uiBinder.createAndBindUi(this));
	}
	
	public void setTileHeader(String count, String color) {
		// The color is an inline style that stays in place, so later one-argument calls keep it.
		// The text is inserted as raw HTML.
		tileHeader.getElement().getStyle().setProperty("color", color);
		tileHeader.setHTML("<b>" + count + "</b>");
	}
	
	public void setTileHeader(String count) {
		tileHeader.setHTML("<b>" + count + "</b>");
	}
	
	public void setTileSubHeader(String text) {
		tileSubHeader.setHTML("<span>" + text + "</span>");
	}
	
	public void setTileTextMin(String text, String color) {
		tileTextMin.getElement().getStyle().setProperty("color", color);
		tileTextMin.setHTML("<span>" + text + "</span>");
	}
	
	public void setTileTextMin(String text) {
		tileTextMin.setHTML("<span>" + text + "</span>");
	}
	
	public void setTileTextMax(String text, String color) {
		tileTextMax.getElement().getStyle().setProperty("color", color);
		tileTextMax.setHTML("<span>" + text + "</span>");
	}
	
	public HTML getTileTextMin() {
		return tileTextMin;
	}
	
	public void setTileTextMax(String text) {
		tileTextMax.setHTML("<span>" + text + "</span>");
	}
	
	public HTML getTileTextMax() {
		return tileTextMax;
	}

	public MaterialImage getTileImage() {
		return tileImage;
	}
	
	public void setTileImage(MaterialImage image) {
		// Only the field is replaced. Later setTileImageURL calls act on the given image, not on
		// the one bound from the template.
		this.tileImage = image;
	}
	
	public void setTileImageURL(String url) {
		tileImage.setUrl(url);
	}

	public double getSystolicMin() {
		return systolic_min;
	}

	public void setSystolicMin(double systolic_min) {
		this.systolic_min = systolic_min;
	}
	
	public double getSystolicMax() {
		return systolic_max;
	}

	public void setSystolicMax(double systolic_max) {
		this.systolic_max = systolic_max;
	}

	public double getDiastolicMin() {
		return diastolic_min;
	}

	public void setDiastolicMin(double diastolic_min) {
		this.diastolic_min = diastolic_min;
	}
	
	public double getDiastolicMax() {
		return diastolic_max;
	}

	public void setDiastolicMax(double diastolic_max) {
		this.diastolic_max = diastolic_max;
	}
	
	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {		
		// The handler is attached to this Div's own element, so a click on any part of the tile
		// fires it.
		return this.addDomHandler(handler, ClickEvent.getType());
	}
	
	public <H> void addEventBusHandler(GwtEvent.Type<H> type, H handler) {
		// The handler goes on the shared Util.eventBus, not on the tile, and the bus's
		// registration is not returned.
		Util.eventBus.addHandler(type, handler);
	}
	
	private int callbackCounter = 2; // Only wait for two async calls
	

	public int getCallbackCounter() {
		return callbackCounter;
	}

	public void decreaseCallbackCounter() {
		// Nothing stops the counter from dropping below zero.
		callbackCounter--;
	}

	public void setCallbackCounter(int callbackCounter) {
		this.callbackCounter = callbackCounter;
	}

	public void updateTileText() {
		// A new animation is created on every call. It reads the bound fields on each frame, so
		// they must be set before this call.
		CountAnimation countAnimation = new CountAnimation();
		countAnimation.run(500);
	}
	
	// Counts the values up from zero, then shows the final values ("n/A" for missing ones)
	private class CountAnimation extends Animation {

		public CountAnimation() {
			super();
		}
		
		@Override
		protected void onUpdate(double progress) {
			
			// progress runs from 0 to 1. With systolic_min 120 and progress 0.5, the "###" format
			// gives "60" (no decimals).
			String unit = FitnessConstants.INSTANCE.bloodPressureUnit();
			String s_min = NumberFormat.getFormat("###").format(systolic_min*progress);
			String s_max = NumberFormat.getFormat("###").format(systolic_max*progress);
			String d_min = NumberFormat.getFormat("###").format(diastolic_min*progress);
			String d_max = NumberFormat.getFormat("###").format(diastolic_max*progress);
			// All animation goes here
			setTileTextMin("<b>" + d_max + "-" + d_min + "</b>" + unit);
			setTileTextMax("<b>" + s_max + "-" + s_min + "</b>" + unit);
			setTileHeader("<b>" + s_min + "/" + d_max + "</b><span class=\"blood-pressure-unit-text\">" + unit + "</span>");
		}
		
		@Override
		protected void onComplete() {
			// This runs after the last frame and overwrites the scaled values with the exact ones.
			super.onComplete();
			
			String unit = FitnessConstants.INSTANCE.bloodPressureUnit();
			String s_min = NumberFormat.getFormat("###").format(systolic_min);
			String s_max = NumberFormat.getFormat("###").format(systolic_max);
			String d_min = NumberFormat.getFormat("###").format(diastolic_min);
			String d_max = NumberFormat.getFormat("###").format(diastolic_max);
			
			// Each zero is replaced on its own. With diastolic_max 80 and diastolic_min 0, the min
			// line reads "80-n/A".
			if (diastolic_min == 0) { d_min = "n/A"; }
			if (diastolic_max == 0) { d_max = "n/A"; }
			if (systolic_min == 0) { s_min = "n/A"; }
			if (systolic_max == 0) { s_max = "n/A"; }
			
			// When both bounds of a range are zero, a single "n/A" is shown instead of "n/A-n/A".
			if (diastolic_min == 0 && diastolic_max == 0) {
				setTileTextMin("<b>n/A</b>" + unit);
			} else {
				setTileTextMin("<b>" + d_max + "-" + d_min + "</b>" + unit);
			}
			if (systolic_min == 0 && systolic_max == 0) {
				setTileTextMax("<b>n/A</b>" + unit);
			} else {
				setTileTextMax("<b>" + s_max + "-" + s_min + "</b>" + unit);
			}
			// The header shows "n/A" only when both of the values it displays, systolic_min and
			// diastolic_max, are zero.
			if (systolic_min == 0 && diastolic_max == 0) {
				setTileHeader("<b>n/A</b><span class=\"blood-pressure-header-unit\">" + unit + "</span>");
			} else {		
				setTileHeader("<b>" + s_min + "/" + d_max + "</b><span class=\"blood-pressure-header-unit\">" + unit + "</span>");	
			}
			
			// The date is taken when the animation finishes, not from the stored values.
			setTileSubHeader(Util.formatTileDate(new Date()));
		}
		
	}
	
}
