package com.lanbelor.gwt.gui.client.widget.clickabletext;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.gwt.resources.ResourcesGwtModuleBase;

/**
 * A text that is clicked like a button (shown as a link, with the base css of the modules).
 */
public class ClickableText extends Label {

	public ClickableText(String text) {
		super(text);
		ResourcesGwtModuleBase resources = GWT.<ResourcesFactoryGwtModuleBase>create(ResourcesFactoryGwtModuleBase.class).getResourcesGwtModuleBase();
		resources.css().ensureInjected();
		setStyleName(resources.css().clickableTextLayout());
		addStyleName(resources.css().clickableTextDesign());
	}
}
