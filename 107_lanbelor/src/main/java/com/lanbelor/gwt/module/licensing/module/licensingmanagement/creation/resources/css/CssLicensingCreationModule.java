package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CssResource renames the classes, so use example() at runtime instead of the literal "example"
 * class name.
 */
public interface CssLicensingCreationModule extends CssResource
{
	/**
	 * @return example an example of the css.
	 */
	@ClassName("example")
	String example();
}
