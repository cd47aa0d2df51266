/*
 * Bundles the overview module's SVG icon as a vectomatic SVGResource. ACCESS gives the single
 * generated instance, and the file is resolved relative to this interface's package.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesTransactionlogOverviewModule extends ClientBundle {
	public static final ResourceImagesTransactionlogOverviewModule ACCESS = (ResourceImagesTransactionlogOverviewModule) GWT.create(ResourceImagesTransactionlogOverviewModule.class);
	
	@Source("moduleIconStl.svg")
	SVGResource moduleIcon();
	
}
