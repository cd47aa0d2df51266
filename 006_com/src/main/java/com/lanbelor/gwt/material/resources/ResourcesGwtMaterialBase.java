/*
 * Gathers the widgets' resource bundles behind one object: the progress, user and header bundles
 * and the base page stylesheet. Each is taken from its interface's shared INSTANCE, so every call
 * returns the same bundle.
 */
package com.lanbelor.gwt.material.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.material.navigation.header.resources.ResourcesSpiritMaterialHeader;
import com.lanbelor.gwt.material.progress.resources.ResourcesSpiritMaterialProgress;
import com.lanbelor.gwt.material.user.resources.ResourcesSpiritMaterialUser;

/**
 * The resource bundles of the company widgets.
 */
public class ResourcesGwtMaterialBase {

	/**
	 * The base styles of the material applications' pages.
	 */
	public interface ResourcesCssGwtMaterialBase extends ClientBundle {

		ResourcesCssGwtMaterialBase INSTANCE = GWT.create(ResourcesCssGwtMaterialBase.class);

		/**
		 * The path is relative to this interface's package, so the file lies in a css folder
		 * beside it.
		 */
		@ClientBundle.Source("css/GwtMaterialBase.gss")
		CssResource css();
	}

	public ResourcesSpiritMaterialProgress resourcesSpiritMaterialProgress() {
		return ResourcesSpiritMaterialProgress.INSTANCE;
	}

	public ResourcesSpiritMaterialUser resourcesSpiritMaterialUser() {
		return ResourcesSpiritMaterialUser.INSTANCE;
	}

	public ResourcesSpiritMaterialHeader resourcesSpiritMaterialHeader() {
		return ResourcesSpiritMaterialHeader.INSTANCE;
	}

	/**
	 * Returns the stylesheet without injecting it, and its rules apply only after ensureInjected
	 * is called.
	 */
	public CssResource cssGwtMaterialBase() {
		return ResourcesCssGwtMaterialBase.INSTANCE.css();
	}
}
