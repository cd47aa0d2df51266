/*
 * Configuration for the referrals GP data module; it adds no settings of its own and only passes
 * MODULE_GPDATA_REFERRALS and this class to addClassDef.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.gpdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * Client configuration of the {@link ModuleResource#MODULE_GPDATA_REFERRALS} module.
 */
public class GPDataReferralsModuleConfig extends GPDataModuleConfig {

    private static final long serialVersionUID = -5776534430308239039L;

    static {
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_GPDATA_REFERRALS.getName(),
                                             GPDataReferralsModuleConfig.class, "");
    }

    /**
     * The call has no body to run but initializes the class, so the superclass static block runs
     * first and then this class's static block.
     */
    public static void init() {}

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

}
