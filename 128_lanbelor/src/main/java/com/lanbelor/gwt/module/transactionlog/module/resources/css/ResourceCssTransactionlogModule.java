/*
 * Bundle exposing TransactionlogModule.css through a shared ACCESS instance, which GWT.create
 * builds once when the interface initialises.
 */
package com.lanbelor.gwt.module.transactionlog.module.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssTransactionlogModule extends ClientBundle {
	
	public ResourceCssTransactionlogModule ACCESS = GWT.create(ResourceCssTransactionlogModule.class);
	
	@Source("TransactionlogModule.css")
	CssTransactionlogModule cssTransactionlogModule();
	
}
