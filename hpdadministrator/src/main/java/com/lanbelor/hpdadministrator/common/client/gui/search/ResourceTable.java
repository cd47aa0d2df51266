package com.lanbelor.hpdadministrator.common.client.gui.search;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The result table of an HPD search: one {@link ResourceTableItem} a resource, below the widgets
 * (such as a pager) put in before them.
 */
public class ResourceTable extends MaterialPanel {

	private List<ResourceTableItem> items = new ArrayList<ResourceTableItem>();

	/**
	 * Replaces the rows by the items of a loaded page.
	 *
	 * @param offset The index of the first item in the whole result.
	 */
	public void loaded(int offset, List<ResourceTableItem> items) {
		for (ResourceTableItem item : this.items) {
			item.removeFromParent();
		}
		this.items = new ArrayList<ResourceTableItem>(items);
		for (Widget item : items) {
			add(item);
		}
	}

	/**
	 * Shows the changed resource in the rows of the resource with the same id.
	 */
	public void updateResource(FhirObjectWrapper resource) throws Exception {
		String id = resource.getValue("id");
		for (ResourceTableItem item : items) {
			if (item.getResource() != null && id != null && id.equals(item.getResource().getValue("id"))) {
				item.updateResource(resource);
			}
		}
	}
}
