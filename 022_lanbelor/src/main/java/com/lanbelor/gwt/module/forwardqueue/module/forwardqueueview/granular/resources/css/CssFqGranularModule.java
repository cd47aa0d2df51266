/*
 * Maps the CSS class name fqGranularPanelButtons to a Java accessor so that widgets can apply it
 * by name.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Css definitions.
 * 
 */
public interface CssFqGranularModule extends CssResource {
	@ClassName("fqGranularPanelButtons")
	public String fqGranularPanelButtons();
}
