package com.lanbelor.gwt.material.navigation.header.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the navigation header; views import it so that their GSS may refer to
 * its classes.
 */
public interface ResourceGssSpiritMaterialHeader extends CssResource {
}
