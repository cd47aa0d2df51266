/*
 * Builds a window whose top panel shows a centered green 24px label with fixed text, all set up in
 * the constructor.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget;

import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrame;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

public class MyAwesomeWindow extends SpiritMaterialWindowIFrame {

    protected MaterialLabel labelName;
    /**
     * Initialized with the field, so it already exists when the constructor body styles it.
     * labelName, by contrast, is created only in the constructor.
     */
    protected MaterialPanel panelHcpInformation = new MaterialPanel();

    public MyAwesomeWindow() {
        super();

        panelHcpInformation.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);
        panelHcpInformation.setMarginTop(10d);
        panelHcpInformation.setMarginBottom(10d);
        labelName = new MaterialLabel("Northfield Medical Center");
        labelName.setFontSize("24px");
        labelName.setTextColor(Color.GREEN);
        panelHcpInformation.add(labelName);
        // Added last, after the label is styled and placed, so the finished block goes into the
        // inherited top panel.
        getPanelTop().add(panelHcpInformation);
    }
}
