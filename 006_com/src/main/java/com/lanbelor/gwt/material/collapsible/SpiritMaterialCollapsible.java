package com.lanbelor.gwt.material.collapsible;

import com.google.gwt.user.client.ui.Widget;

import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Collapsible of the company widgets; UiBinder templates use it like gwt-material's collapsible.
 */
public class SpiritMaterialCollapsible extends MaterialCollapsible {

	/**
	 * The items of the collapsible, in their order.
	 */
	public List<MaterialCollapsibleItem> getItems() {
		List<MaterialCollapsibleItem> items = new ArrayList<MaterialCollapsibleItem>();
		for (Widget child : getChildrenList()) {
			if (child instanceof MaterialCollapsibleItem) {
				items.add((MaterialCollapsibleItem) child);
			}
		}
		return items;
	}
}
