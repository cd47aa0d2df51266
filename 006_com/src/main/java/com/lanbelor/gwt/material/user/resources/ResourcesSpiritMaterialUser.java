/*
 * Client bundle giving the GSS styles of the user drop-downs, read from the path the style
 * resource declares.
 */
package com.lanbelor.gwt.material.user.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.user.resources.css.ResourceGssSpiritMaterialUser;

public interface ResourcesSpiritMaterialUser extends ClientBundle {

	/**
	 * One shared bundle, created through GWT deferred binding.
	 */
	ResourcesSpiritMaterialUser INSTANCE = GWT.create(ResourcesSpiritMaterialUser.class);

	@ClientBundle.Source(ResourceGssSpiritMaterialUser.DEFAULT_PATH_CSS)
	ResourceGssSpiritMaterialUser gss();
}
