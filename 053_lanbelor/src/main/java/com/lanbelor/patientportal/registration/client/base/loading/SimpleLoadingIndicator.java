/*
 * Shows a loading state as a centered panel holding a text label above a Material preloader that
 * wraps a spinner. The constructor builds the children once through init, so setText only works
 * after construction.
 */
package com.lanbelor.patientportal.registration.client.base.loading;

import com.google.gwt.dom.client.Style;

import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialPreLoader;
import gwt.material.design.client.ui.MaterialSpinner;

public class SimpleLoadingIndicator extends MaterialPanel {


	protected MaterialLabel  label     = null;
	protected MaterialPreLoader     preloader  = null;
	protected MaterialSpinner  spinner   = null;

	public SimpleLoadingIndicator() {
		super();

		init();
	}


	protected void init() {

		getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);


		
		label = new MaterialLabel();

		preloader = new MaterialPreLoader();
		spinner = new MaterialSpinner();

		add(label);
		add(preloader);
		preloader.add(spinner);

	} 

	/**
	 * Changes only the label text; the spinner stays visible beneath it.
	 */
	public void setText(String text) {

		this.label.setText(text);
	}

}
