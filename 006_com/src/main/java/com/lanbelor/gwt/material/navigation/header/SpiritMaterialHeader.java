package com.lanbelor.gwt.material.navigation.header;

import com.lanbelor.gwt.material.navigation.header.resources.ResourcesSpiritMaterialHeader;
import com.lanbelor.gwt.material.navigation.header.resources.css.ResourceGssSpiritMaterialHeader;

import gwt.material.design.client.ui.MaterialHeader;

/**
 * The page header of a material application (navigation bar, bread crumbs), in its default or its small form.
 */
public class SpiritMaterialHeader extends MaterialHeader {

	/**
	 * DEFAULT: the full header; SMALL: the header of an application shown inside another (remote).
	 */
	public enum HeaderType {
		DEFAULT, SMALL
	}

	protected ResourceGssSpiritMaterialHeader gss = ResourcesSpiritMaterialHeader.INSTANCE.gss();

	protected HeaderType headerType = HeaderType.DEFAULT;

	public SpiritMaterialHeader() {
		super();
		gss.ensureInjected();
		addStyleName(gss.spiritMaterialHeader());
	}

	public void setHeaderType(HeaderType headerType) {
		this.headerType = headerType;
		setStyleName(gss.headerSmall(), headerType == HeaderType.SMALL);
	}

	public HeaderType getHeaderType() {
		return headerType;
	}
}
