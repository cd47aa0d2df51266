package com.lanbelor.gwt.material.window;

import com.google.gwt.user.client.ui.Frame;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * Window with a panel on top and an iframe below it that shows a page.
 */
public class SpiritMaterialWindowIFrame extends SpiritMaterialWindowWithFooter {

	protected MaterialPanel panelTop = new MaterialPanel();

	protected Frame iframe = new Frame();

	public SpiritMaterialWindowIFrame() {
		super();
		iframe.setWidth("100%");
		iframe.getElement().getStyle().setProperty("border", "none");
		getBody().add(panelTop);
		getBody().add(iframe);
	}

	/**
	 * The panel above the frame.
	 */
	public MaterialPanel getPanelTop() {
		return panelTop;
	}

	/**
	 * Loads the page into the iframe.
	 */
	public void setUrl(String url) {
		iframe.setUrl(url);
	}
}
