/*
 * Material link that represents one module in the side navigation and is the base for
 * NavigationItemLink and NavigationItemFolder. The constructor copies the module's icon SVG into
 * an HTML child, then sets the display name and a teal waves effect. Subclasses then add their
 * navigation targets.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.lanbelor.gwt.module.Module;

import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialLink;

import org.vectomatic.dom.svg.OMSVGSVGElement;

public class NavigationItemMaterial extends MaterialLink implements MenuItem {

	protected Module<?> module;

	protected boolean isSelected = false;

	public NavigationItemMaterial(Module<?> module) {
		this.module = module;
		setStyleName("navigationItemLayout");
		addStyleName("navigationItemCellLayout");

		addHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
			}
		}, MouseOverEvent.getType());

		addHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
			}
		}, MouseOutEvent.getType());

		// The module must provide an icon SVG; the class name is set before the markup is read, so
		// it appears in the copied HTML.
		OMSVGSVGElement svgElement = module.getIconSvg().getSvg();
		svgElement.setClassNameBaseVal("moduleIconSvg");

		SafeHtml safeHtml = SafeHtmlUtils.fromTrustedString(svgElement.getMarkup());

		HTML svgImage = new HTML(safeHtml);
		add(svgImage);
		// Runs after the icon is added; NavigationItemFolder may overwrite this text with a
		// submodule name.
		setText(this.module.getDisplayName());
		setWaves(WavesType.TEAL);
	}

	/**
	 * Leaves the flag untouched, so isSelected returns false for these items whatever
	 * NavigationPanelBase passes.
	 */
	@Override
	public void setSelected(boolean isSelected) {
	}

	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	@Override
	public void setModule(Module<?> module) {
		this.module = module;
	}

	@Override
	public Module<?> getModule() {
		return this.module;
	}
}
