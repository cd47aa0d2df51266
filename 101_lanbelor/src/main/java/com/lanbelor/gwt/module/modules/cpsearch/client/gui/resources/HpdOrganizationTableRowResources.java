/*
 * GWT client bundle for organization table rows, pairing the row stylesheet with four icon images.
 * Each accessor loads the file named in its @Source path, which is relative to this package, and
 * callers share the single INSTANCE built by GWT.create.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.css.HpdOrganizationTableRowGss;

public interface HpdOrganizationTableRowResources extends ClientBundle {

    public static HpdOrganizationTableRowResources INSTANCE = GWT.create(HpdOrganizationTableRowResources.class);

	@Source("css/HpdOrganizationTableRow.gss")
	public HpdOrganizationTableRowGss gss();
	
    @Source("image/gallery.png")
	public ImageResource iconGallery();
	
	@Source("image/map.png")
	public ImageResource iconMap();

	@Source("image/address.png")
	public ImageResource iconAddress();
	
	@Source("image/telecom.png")
	public ImageResource iconTelecom();
}
