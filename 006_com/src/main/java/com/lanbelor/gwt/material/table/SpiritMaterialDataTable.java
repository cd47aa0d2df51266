package com.lanbelor.gwt.material.table;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.ui.Panel;

import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.jquery.client.api.JQuery;

/**
 * The MaterialDataTable the Spirit tables build on. A collapsable table hides and shows its rows when
 * its title is clicked.
 */
public class SpiritMaterialDataTable<T> extends MaterialDataTable<T> {

	protected boolean collapsable = false;
	protected boolean collapsed = false;

	public SpiritMaterialDataTable() {
		getTableTitle().addDomHandler(event -> {
			if (collapsable) {
				if (collapsed) {
					expand(true);
				} else {
					collapse(true);
				}
			}
		}, ClickEvent.getType());
	}

	public void setCollapsable(boolean collapsable) {
		this.collapsable = collapsable;
		if (!collapsable && collapsed) {
			expand(false);
		}
	}

	/**
	 * Hides the rows; the title stays.
	 *
	 * @param animated slides the rows up instead of hiding them at once
	 */
	public void collapse(boolean animated) {
		collapsed = true;
		Panel rows = getScaffolding().getXScrollPanel();
		if (animated) {
			JQuery.$(rows.getElement()).slideUp();
		} else {
			rows.setVisible(false);
		}
	}

	/**
	 * Shows the rows again.
	 *
	 * @param animated slides the rows down instead of showing them at once
	 */
	public void expand(boolean animated) {
		collapsed = false;
		Panel rows = getScaffolding().getXScrollPanel();
		if (animated) {
			JQuery.$(rows.getElement()).slideDown();
		} else {
			rows.setVisible(true);
		}
	}
}
