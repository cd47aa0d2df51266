package com.lanbelor.gwt.material.resources;

/**
 * Hands out the resource bundles of the company widgets. Created with GWT.create, so an
 * application can replace it (replace-with) to give the widgets its own styles.
 */
public class ResourcesFactoryGwtMaterialBase {

	private static final ResourcesGwtMaterialBase RESOURCES_GWT_MATERIAL_BASE = new ResourcesGwtMaterialBase();

	public ResourcesGwtMaterialBase getResourcesGwtMaterialBase() {
		return RESOURCES_GWT_MATERIAL_BASE;
	}
}
