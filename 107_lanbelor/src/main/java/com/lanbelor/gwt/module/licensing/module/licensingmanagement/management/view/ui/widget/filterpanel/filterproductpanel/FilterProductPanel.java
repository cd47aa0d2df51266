/*
 * Declares the product filter: fill a multi-select list from the products of existing licenses,
 * set or read the selection, and get notified when it changes.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterproductpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;

import java.util.List;

public interface FilterProductPanel {
	void addChangeHandlerSListBox(ChangeHandler changeHandler);
	void setProductsListBox(LicenseFilterContainer lfc);
	void setSelectedProducts(List<String> products);
	void setProductSelection(int pos);
	List<String> getSelectedProductList();
}
