/*
 * Client bundle that serves the header's GSS resource from the path its resource interface
 * declares. INSTANCE is the generated bundle that every caller shares.
 */
package com.lanbelor.gwt.material.navigation.header.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.navigation.header.resources.css.ResourceGssSpiritMaterialHeader;

public interface ResourcesSpiritMaterialHeader extends ClientBundle {

	ResourcesSpiritMaterialHeader INSTANCE = GWT.create(ResourcesSpiritMaterialHeader.class);

	@ClientBundle.Source(ResourceGssSpiritMaterialHeader.DEFAULT_PATH_CSS)
	ResourceGssSpiritMaterialHeader gss();
}
