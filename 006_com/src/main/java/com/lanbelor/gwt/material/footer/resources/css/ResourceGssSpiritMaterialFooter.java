package com.lanbelor.gwt.material.footer.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the footer; views import it so that their GSS may refer to its classes.
 */
public interface ResourceGssSpiritMaterialFooter extends CssResource {
}
