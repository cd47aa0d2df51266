/*
 * Bundles the overview module's stylesheet so that GWT compiles it. ensureInjected must be called
 * on the returned CssResource before its class names take effect in the page.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssTransactionlogOverviewModule extends ClientBundle {
	public static final ResourceCssTransactionlogOverviewModule ACCESS = (ResourceCssTransactionlogOverviewModule) GWT.create(ResourceCssTransactionlogOverviewModule.class);
	
	@Source("TransactionlogOverviewModule.css")
	CssTransactionlogOverviewModule cssTransactionlogOverviewModule();
}
