/*
 * Shows one of three states (loading, success or error) as a centered panel with a text label
 * above a state slot. init builds the preloader with its spinner, a check icon and a close icon
 * once. setState then clears the slot and adds the widget that matches the state, so only one is
 * shown at a time and the same widgets are reused on every switch. The constructors run init
 * first, then setState and setIconSize, which both rely on the widgets init creates.
 */
package com.lanbelor.patientportal.registration.client.base.loading;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;

import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialPreLoader;
import gwt.material.design.client.ui.MaterialSpinner;

public class SimpleLoadingIndicatorState extends MaterialPanel {


	protected MaterialLabel   label        = null;
	protected MaterialPreLoader        preloader     = null;
	protected MaterialSpinner         spinner       = null;
	protected MaterialIcon    iconSuccess   = null;
	protected MaterialIcon    iconError     = null;
	protected MaterialPanel   panelState    = null;
	
	public enum IndicatorState {
		LOADING,
		SUCCESS,
		ERROR;
	}

	
	public SimpleLoadingIndicatorState() {
		
		this(SimpleLoadingIndicatorState.IndicatorState.LOADING, IconSize.LARGE);
	}
	
	
	public SimpleLoadingIndicatorState(IndicatorState state) {
		
		this(state, IconSize.LARGE);
	}

	public SimpleLoadingIndicatorState(IndicatorState state, IconSize iconSize) {
		super();

		init();
		
		setState(state);
		setIconSize(iconSize);

	}


	protected void init() {

		getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);

		
		label = new MaterialLabel();
		panelState = new MaterialPanel();
		
		add(label);
		add(panelState);
		
		preloader = new MaterialPreLoader();
		spinner = new MaterialSpinner();
		
		preloader.add(spinner);
		
		iconSuccess = new MaterialIcon(IconType.CHECK);
		iconSuccess.addStyleName("iconLoadingIndicatorSuccess");

		iconError = new MaterialIcon(IconType.CLOSE);
		iconError.addStyleName("iconLoadingIndicatorError");
		
	} 

	public void setText(String text) {

		this.label.setText(text);
	}

	
	/**
	 * A null state leaves the slot empty, so only the label is shown. Calling with the current
	 * state rebuilds the same content.
	 */
	public void setState(IndicatorState state) {
		GWT.log("SimpleLoadingIndicator-setState: " + (state != null ? state.name() : null));
		
		panelState.clear();
		
		if (state != null) {
			
			switch (state) {
				case LOADING:
					panelState.add(preloader);
					break;
				case SUCCESS:
					panelState.add(iconSuccess);
					break;
				case ERROR:
					panelState.add(iconError);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Resizes only the success and error icons; the preloader shown in the loading state keeps its
	 * size.
	 */
	public void setIconSize(IconSize iconSize) {
		iconSuccess.setIconSize(iconSize);
		iconError.setIconSize(iconSize);
	}

}
