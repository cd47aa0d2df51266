package com.lanbelor.gwt.material.user;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;
import com.lanbelor.gwt.material.user.resources.css.ResourceGssSpiritMaterialUser;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

/**
 * Menu of a person: a link with the person's icon and name that opens a drop-down, whose header
 * repeats the name. Subclasses get the person's name and fill the drop-down.
 */
public abstract class SpiritMaterialPersonDropDown extends MaterialLink {

	/**
	 * How the link shows the person.
	 */
	public enum SpiritMaterialUserDropDownType {
		/** Icon, name and drop-down arrow. */
		TYPE3
	}

	protected static ResourcesFactoryGwtMaterialBase RESOURCES_FACTORY_GWT_MATERIAL_BASE = GWT.create(ResourcesFactoryGwtMaterialBase.class);

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected ResourceGssSpiritMaterialUser gssResource = RESOURCES_FACTORY_GWT_MATERIAL_BASE.getResourcesGwtMaterialBase().resourcesSpiritMaterialUser().gss();

	protected MaterialPanel panelContainer = new MaterialPanel();

	protected MaterialPanel panelIcon = new MaterialPanel();

	protected Label labelName = new Label();

	protected MaterialPanel panelArrow = new MaterialPanel();

	protected SpiritMaterialDropDownWithTextHeader dropDown = new SpiritMaterialDropDownWithTextHeader();

	public SpiritMaterialPersonDropDown() {
		gssResource.ensureInjected();

		panelContainer.addStyleName(gssResource.userDropDownContainer());
		panelIcon.addStyleName(gssResource.userDropDownContainerIcon());
		panelIcon.add(new MaterialIcon(IconType.ACCOUNT_CIRCLE));
		labelName.addStyleName(gssResource.userDropDownContainerName());
		panelArrow.add(new MaterialIcon(IconType.ARROW_DROP_DOWN));

		panelContainer.add(panelIcon);
		panelContainer.add(labelName);
		panelContainer.add(panelArrow);
		add(panelContainer);

		dropDown.setConstrainWidth(false);
		dropDown.setBelowOrigin(true);
		add(dropDown);
	}

	/**
	 * Gets the name of the person and shows it with {@link #setPersonName(String)}.
	 */
	public abstract void getAndSetPersonName();

	public void setPersonName(String personName) {
		labelName.setText(personName);
		dropDown.setHeaderText(personName);
	}

	public void addToDropDown(Widget widget) {
		dropDown.add(widget);
	}

	/**
	 * Shows the parts of the link that the type names.
	 */
	public void setUserDropDownType(SpiritMaterialUserDropDownType type) {
		switch (type) {
			case TYPE3:
				panelIcon.setVisible(true);
				labelName.setVisible(true);
				panelArrow.setVisible(true);
				break;
		}
	}
}
