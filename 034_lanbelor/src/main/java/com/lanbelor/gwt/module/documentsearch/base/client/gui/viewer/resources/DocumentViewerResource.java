/*
 * Bundles the document viewer's GWT resources: its stylesheet, read through a typed CSS interface,
 * and one icon image. INSTANCE holds the implementation built by GWT.create.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources.css.DocumentViewerCssResource;

public interface DocumentViewerResource extends ClientBundle 
{
	static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/base/client/gui/viewer/resources/css/DocumentViewer.gss";
	
	/**
	 * Created once when the interface is initialised, so every caller shares the same generated
	 * bundle and injected stylesheet.
	 */
	static public final DocumentViewerResource INSTANCE = (DocumentViewerResource) GWT.create(DocumentViewerResource.class);
	
	@Source(
	{
		CSS_LOCATION_DEFAULT,
		CSS_LOCATION_DEFAULT
	})
	public DocumentViewerCssResource gss();
	
	@Source("image/soo.png") public ImageResource iconSOO();
}
