/*
 * Declares the localized strings of the transaction log detail module, its tooltip and
 * description. GWT generates the implementation behind ACCESS at compile time, with English as the
 * default locale.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Contains all constant string for this module.
 *
 *
 */
@LocalizableResource.DefaultLocale("en")
public interface ConstantsTransactionlogDetailModule extends Constants {

    public static final ConstantsTransactionlogDetailModule ACCESS = GWT.create(ConstantsTransactionlogDetailModule.class);

    String moduleToolTip();

    String moduleDescription();

}
