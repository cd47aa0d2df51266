/*
 * Shows a single total in a dashboard tile built from a UiBinder template, with a bold header, a
 * subheader and an image. The header color set by the two-argument setter stays in effect through
 * later one-argument calls. Clicks anywhere on the tile go to handlers added through
 * addClickHandler.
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

public class OverviewTotalTile extends Div implements HasClickHandlers {

	private static MyBinder uiBinder = GWT.create(MyBinder.class);
	
	interface MyBinder extends UiBinder<Widget, OverviewTotalTile> {}
	
	@UiField HTML tileHeader;
	@UiField HTML tileSubHeader;
	@UiField MaterialImage tileImage;
	
	public OverviewTotalTile() {
		// The @UiField fields are null until this binding runs.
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
	
	public HTML getTileHeader() {
		return tileHeader;
	}

	public HTML getTileSubHeader() {
		return tileSubHeader;
	}
	
	public MaterialImage getTileImage() {
		return tileImage;
	}
	
	public void setTileImage(MaterialImage image) {
		// Only the field is swapped. setTileImageURL then targets the given image rather than the
		// one bound from the template.
		this.tileImage = image;
	}
	
	public void setTileImageURL(String url) {
		tileImage.setUrl(url);
	}
	
	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		return this.addDomHandler(handler, ClickEvent.getType());
	}
	
}
