/*
 * Shows an error state as a centered panel with a text label above a single icon, by default a
 * small remove-circle icon. The icon carries the style name iconLoadingIndicatorError so it can be
 * styled.
 */
package com.lanbelor.patientportal.registration.client.base.loading;

import com.google.gwt.dom.client.Style;

import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

public class SimpleLoadingIndicatorError extends MaterialPanel {

	protected MaterialLabel  label    = null;
	protected MaterialIcon   icon     = null;
	protected IconType       iconType = null;
	protected IconSize       iconSize = null;


	
	public SimpleLoadingIndicatorError() {
		
		this(IconType.REMOVE_CIRCLE, IconSize.SMALL);
	}
	

	/**
	 * Icon type and size must be stored before init runs, because init builds the icon from these
	 * fields; a null type or size is handed to the icon as it is.
	 */
	public SimpleLoadingIndicatorError(IconType iconType, IconSize iconSize) {
		super();

		this.iconType = iconType;
		this.iconSize = iconSize;

		init();
	}


	protected void init() {

		getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);

		
		label = new MaterialLabel();
		icon = new MaterialIcon(this.iconType);
		icon.setIconSize(this.iconSize);
		icon.addStyleName("iconLoadingIndicatorError");


		add(label);
		add(icon);

	} 

	public void setText(String text) {

		this.label.setText(text);
	}

}
