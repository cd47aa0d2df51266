/*
 * Localized strings for the overview module's tooltip and description. GWT generates the
 * implementation per locale and falls back to English. ACCESS holds the shared instance.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

@LocalizableResource.DefaultLocale("en")
public interface ConstantsTransactionlogOverviewModule extends Constants {
		
	ConstantsTransactionlogOverviewModule ACCESS = GWT.create(ConstantsTransactionlogOverviewModule.class);
	
	String moduleToolTip();	
	String moduleDescription();
	
}
