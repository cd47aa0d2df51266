/*
 * Bundles one GSS stylesheet for client widgets, reached through a shared instance that GWT.create
 * builds from this interface.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources.css.TemplateMetadataGss;

public interface TemplateMetadataResources extends ClientBundle {

	public final static TemplateMetadataResources INSTANCE = GWT.create(TemplateMetadataResources.class);
	
	/**
	 * Call ensureInjected on the result before its classes apply.
	 */
	@Source("css/TemplateMetadata.gss")
	public TemplateMetadataGss gss();
}
