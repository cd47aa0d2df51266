package com.lanbelor.gwt.module.clientconfiguration.application.covidstayfreeportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * This class contains the client-side configuration of the SpiritGwtApplication.
 */
public class SpiritCovidStayFreePortalConfig extends SpiritGwtApplicationConfig
{
    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = -5881517039438120085L;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    static
    {
        // Static initializers run in source order, so this registration happens before
        // checkAgreementCfg below is created. Moving either declaration changes that order. The
        // key is the enum constant's name.
        COBClassModel.instance().addClassDef ( SpiritGwtApplicationConfigNames.SpiritCovidStayFreePortalUiCfg.name(),
            SpiritCovidStayFreePortalConfig.class,
            "The client-side configuration of the SpiritGwtApplication" );
    }

    /**
     * Creates a new instance of this class.
     */
    public SpiritCovidStayFreePortalConfig()
    {
        super();
    }

    /**
     * Forces loading of this class so that its static class definition is registered.
     */
    public static void init() {}

    // -----------------------------------------------------------------------------------------------------------------
    // Class Specific
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        // Runs after the base initialization. The configured value is cast to Boolean and then
        // unboxed, so a null result would throw NullPointerException here.
        checkAgreement = (Boolean) checkAgreementCfg.value ( this );
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Getter and Setter
    // -----------------------------------------------------------------------------------------------------------------

    private static final AttrCfgBool checkAgreementCfg = new AttrCfgBool ( "checkAgreement",
        SpiritCovidStayFreePortalConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
        "Indicates if the agreement should be checked during the login process." );
    /**
     * Stays false until afterInitCS assigns the configured value.
     */
    protected boolean checkAgreement = false;

    /**
     * Reports false on an instance whose afterInitCS has not run.
     */
    public boolean isCheckAgreement() { return checkAgreement; }
}
