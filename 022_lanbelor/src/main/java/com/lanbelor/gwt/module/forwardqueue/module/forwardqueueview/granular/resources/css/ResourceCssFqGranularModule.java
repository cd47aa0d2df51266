/*
 * Bundles FqGranularModule.css as a CSS resource and exposes one shared bundle instance, ACCESS,
 * which GWT deferred binding creates.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

/**
 * css resources of the module
 * 
 */
public interface ResourceCssFqGranularModule extends ClientBundle{
	ResourceCssFqGranularModule ACCESS = GWT.create(ResourceCssFqGranularModule.class);
	/**
	 * Callers must call ensureInjected on the returned resource before its class names have any
	 * visible effect in the page.
	 */
	@Source("FqGranularModule.css")
	CssFqGranularModule cssFqGranularModule();
}
