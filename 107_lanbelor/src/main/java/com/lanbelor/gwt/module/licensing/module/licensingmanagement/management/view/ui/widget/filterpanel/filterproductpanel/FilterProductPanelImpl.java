/*
 * Builds the product filter widget, a multi-select list inside a toggle panel. setProductsListBox
 * rebuilds the list from a LicenseFilterContainer with an All entry first. Selection is set by
 * value or by index and read back as a list of product names.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterproductpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;

import java.util.ArrayList;
import java.util.List;

public class FilterProductPanelImpl extends Composite implements FilterProductPanel {
	private static final FilterProductPanelImplUiBinder uiBinder = GWT.create(FilterProductPanelImplUiBinder.class);

	@UiField protected TogglePanel togglePanel;
	/**
	 * Marked provided, so UiBinder binds this instance instead of creating one. Field
	 * initialization runs before the constructor body, so the list exists and can take its title
	 * before createAndBindUi.
	 */
	@UiField(provided = true) protected SpiritListBox slbProduct = new SpiritListBox(
		"product", true/* isMultiselect*/, new ArrayList<SpiritListBoxItem>()
	);

	interface FilterProductPanelImplUiBinder extends UiBinder<IsWidget, FilterProductPanelImpl> {
	}

	public FilterProductPanelImpl() {
		slbProduct.setTitle("Choose products, multiselect available");
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	@Override
	public void addChangeHandlerSListBox(ChangeHandler changeHandler) {
		slbProduct.addChangeHandler(changeHandler);		
	}

	@Override
	public void setProductsListBox(LicenseFilterContainer lfc) {
		List<SpiritListBoxItem> slbItemList = new ArrayList<SpiritListBoxItem>();
		// Only All has a label that differs from its value, while each product uses its name for
		// both; the value "all" is what getSelectedProductList checks for.
		slbItemList.add(new SpiritListBoxItem("All", "all" , null));
		for (String p : lfc.getProductListOfExistingLicensesAsString()) {
			slbItemList.add(new SpiritListBoxItem(p, p, null));
		}
		slbProduct.updateListBox(slbItemList);
	}

	@Override
	public List<String> getSelectedProductList() {
		// Yields null both when nothing is selected (index -1) and when the selected value is
		// "all"; otherwise it returns a new list copied from the selected values.
		return slbProduct.getSelectedIndex() > -1 && ! slbProduct.getSelectedValue().equals("all") ?
			new ArrayList<String>(slbProduct.getSelectedValues()) : null;
	}

	@Override
	public void setSelectedProducts(List<String> products) {
		this.slbProduct.setSelectedValues(products);
	}

	@Override
	public void setProductSelection(int pos) {
		this.slbProduct.setSelectedIndex(pos);
	}

}
