/*
 * Shows high, average and low values in a dashboard tile built from a UiBinder template, with a
 * header, a subheader, an image and three text lines. Each setter inserts its text as raw HTML, in
 * <b> for the header and in <span> for the other lines. The two-argument overloads also set an
 * inline color, which stays in effect through later one-argument calls. Clicks anywhere on the
 * tile reach handlers registered through addClickHandler.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.html.Div;

public class OverviewHighAvgLowTile extends Div implements HasClickHandlers {

	private static MyBinder uiBinder = GWT.create(MyBinder.class);
	
	interface MyBinder extends UiBinder<Widget, OverviewHighAvgLowTile> {}
	
	@UiField HTML tileHeader;
	@UiField HTML tileSubHeader;
	@UiField HTML tileTextAvg;
	@UiField HTML tileTextMax;
	@UiField HTML tileTextMin;
	@UiField MaterialImage tileImage;
	
	public OverviewHighAvgLowTile() {
		// Binding fills the @UiField fields, so every setter depends on this line having run
		// first.
		add(uiBinder.createAndBindUi(this));
	}
	
	public void setTileHeader(String count, String color) {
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
	
	public void setTileTextAvg(String text, String color) {
		tileTextAvg.getElement().getStyle().setProperty("color", color);
		tileTextAvg.setHTML("<span>" + text + "</span>");
	}
	
	public void setTileTextAvg(String text) {
		tileTextAvg.setHTML("<span>" + text + "</span>");
	}
	
	public void setTileTextMax(String text, String color) {
		tileTextMax.getElement().getStyle().setProperty("color", color);
		tileTextMax.setHTML("<span>" + text + "</span>");
	}
	
	public HTML getTileTextMin() {
		return tileTextMin;
	}

	public HTML getTileTextAvg() {
		return tileTextAvg;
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
	
	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {		
		// The handler is attached to the tile's own element, so any click inside the tile fires
		// it.
		return this.addDomHandler(handler, ClickEvent.getType());
	}
}
