package com.lanbelor.gwt.material.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;
import com.lanbelor.gwt.material.user.resources.css.ResourceGssSpiritMaterialUser;

import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down with a text header above its items. The header is no item: getItems() only holds the
 * entries added with add().
 */
public class SpiritMaterialDropDownWithTextHeader extends MaterialDropDown<Object> {

	protected static ResourcesFactoryGwtMaterialBase RESOURCES_FACTORY_GWT_MATERIAL_BASE = GWT.create(ResourcesFactoryGwtMaterialBase.class);

	protected ResourceGssSpiritMaterialUser gssResource = RESOURCES_FACTORY_GWT_MATERIAL_BASE.getResourcesGwtMaterialBase().resourcesSpiritMaterialUser().gss();

	protected Div header = new Div();

	protected Div textPanel = new Div();

	protected Label labelHeader = new Label();

	public SpiritMaterialDropDownWithTextHeader() {
		gssResource.ensureInjected();

		header.addStyleName(gssResource.dropDownHeader());
		textPanel.addStyleName(gssResource.dropDownHeaderTextPanel());
		textPanel.add(labelHeader);
		header.add(textPanel);
		insert(header, 0);
	}

	public void setHeaderText(String text) {
		labelHeader.setText(text);
	}

	/**
	 * @return The panel of the header text, for further lines below it.
	 */
	public Div getTextPanel() {
		return textPanel;
	}

	@Override
	public List<Widget> getItems() {
		List<Widget> items = new ArrayList<>(super.getItems());
		items.remove(header);
		return items;
	}
}
