/*
 * CSS resource type for the module stylesheet; it declares no class-name accessors.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CssLicenseCreationModule extends CssResource{

}
