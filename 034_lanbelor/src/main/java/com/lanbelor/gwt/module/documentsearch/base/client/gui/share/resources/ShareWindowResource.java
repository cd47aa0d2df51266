/*
 * GWT client bundle exposing the share window's stylesheet and a person icon, reached through the
 * shared INSTANCE field.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.share.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.share.resources.css.ShareWindowCssResource;

public interface ShareWindowResource extends ClientBundle
{
	final static String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/base/client/gui/share/resources/css/ShareWindow.gss";

	/**
	 * GWT.create generates the implementation, and every caller shares this one bundle.
	 */
	public static final ShareWindowResource INSTANCE = GWT.create(ShareWindowResource.class);

	@Source(ShareWindowResource.CSS_LOCATION_DEFAULT)
	public ShareWindowCssResource gss();

	@Source("image/person.png")
	ImageResource iconPerson();
}
