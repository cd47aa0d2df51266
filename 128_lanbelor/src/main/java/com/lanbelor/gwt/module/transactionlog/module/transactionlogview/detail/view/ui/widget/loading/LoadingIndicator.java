/*
 * Shows one loading image inside a styled flow panel. The constructor sets the panel style, then
 * builds the image, then adds it, so the image field is set before add runs.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.loading;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.resources.css.ResourceCssTransactionlogDetailModule;
import com.lanbelor.gwt.resources.images.loading.ResourceImagesLoading;

public class LoadingIndicator extends FlowPanel
{
	protected Image imageLoadingIndicator;

	public LoadingIndicator()
	{
		this.setStyleName( ResourceCssTransactionlogDetailModule.ACCESS.cssTransactionlogDetailModule().panelLoadingIndicator() );

		this.initImageLogLoading();
		this.add( this.imageLoadingIndicator );
	}

	/**
	 * Creates the image from the loading image resource and gives it its own style class. It then
	 * injects the module stylesheet so both class names resolve to rules.
	 */
	protected void initImageLogLoading()
	{
		this.imageLoadingIndicator = new Image( ResourceImagesLoading.ACCESS.loading1() );
		this.imageLoadingIndicator.setStyleName( ResourceCssTransactionlogDetailModule.ACCESS.cssTransactionlogDetailModule().imageLoadingIndicator() );

		ResourceCssTransactionlogDetailModule.ACCESS.cssTransactionlogDetailModule().ensureInjected();
	}


}
