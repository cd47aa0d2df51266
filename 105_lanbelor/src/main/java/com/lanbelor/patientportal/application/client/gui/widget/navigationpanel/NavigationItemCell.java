/*
 * Cell that renders a module through a UiBinder renderer as its icon SVG, display name and
 * tooltip. The constructor subscribes the cell to browser click events so that the hosting
 * CellWidget receives them.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiRenderer;
import com.lanbelor.gwt.module.Module;

import org.vectomatic.dom.svg.OMSVGElement;

public class NavigationItemCell extends AbstractCell<Module<?>> {

	interface NavigationItemCellUiRenderer extends UiRenderer {

		void render(SafeHtmlBuilder sb, SafeHtml svgHtml, String displayName, String toolTip);

	}

	private static NavigationItemCellUiRenderer renderer = GWT
			.create(NavigationItemCellUiRenderer.class);

	public NavigationItemCell() {
		super("click");
	}

	@Override
	public void render(Cell.Context context, Module<?> value, SafeHtmlBuilder sb) {

		// The module must provide an icon; the class name is set on the element before its markup
		// is read, so it appears in the rendered HTML.
		OMSVGElement svgElement = value.getIconSvg().getSvg();
		svgElement.setClassNameBaseVal("moduleIconSvg");

		// The SVG markup is inserted as already-formed HTML, while the name and tooltip are passed
		// as strings for the renderer to place.
		renderer.render(sb, SafeHtmlUtils.fromTrustedString(svgElement.getMarkup()), value.getDisplayName(),
				value.getToolTip());
	}
}
