/*
 * Bundles the stylesheet of the detail screen behind one generated instance, ACCESS. The shared
 * definitions file is listed before the module stylesheet, so the module stylesheet can use what
 * it defines.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssTransactionlogDetailModule
	extends ClientBundle
{

	public static final ResourceCssTransactionlogDetailModule ACCESS = GWT.create(ResourceCssTransactionlogDetailModule.class);

	@Source({"com/lanbelor/gwt/resources/css/Definitions.css" ,"TransactionlogDetailModule.css"})
	CssTransactionlogDetailModule cssTransactionlogDetailModule();
	
}
