package com.lanbelor.gwt.material.collapsible;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCollapsibleHeader;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.html.Div;
import gwt.material.design.client.ui.html.Span;

/**
 * Header of a {@link SpiritMaterialCollapsibleItem} with a container on its right for buttons.
 */
public class SpiritMaterialCollapsibleHeader extends MaterialCollapsibleHeader {

	protected Div container = new Div();

	protected Span text = null;

	protected MaterialIcon icon = null;

	public SpiritMaterialCollapsibleHeader() {
		container.setFloat(Style.Float.RIGHT);
		add(container);
	}

	public void addToContainer(Widget widget) {
		container.add(widget);
	}

	/**
	 * Inserts the widget before the container's widget at the index.
	 */
	public void addToContainer(Widget widget, int index) {
		container.insert(widget, Math.min(index, container.getWidgetCount()));
	}

	/**
	 * Shows the text at the left of the header.
	 */
	public void setText(String text) {
		if (this.text == null) {
			this.text = new Span();
			insert(this.text, 0);
		}
		this.text.setText(text);
	}

	/**
	 * Shows the icon at the left of the header, before the text.
	 */
	public void setIconType(IconType iconType) {
		if (icon == null) {
			icon = new MaterialIcon();
			insert(icon, 0);
		}
		icon.setIconType(iconType);
	}
}
