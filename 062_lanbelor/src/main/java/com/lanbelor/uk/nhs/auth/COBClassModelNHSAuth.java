package com.lanbelor.uk.nhs.auth;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.uk.nhs.auth.configuration.NHSAuthTokenCfgImpl;

/**
 * Provides model for managing NHS auth with com object resolver
 *
 */
public class COBClassModelNHSAuth
{
    /**
     * Runs once when the class is loaded. The SOAP and security models are set up before the
     * NHSAuthToken definition is added.
     */
    static
    {
        // init base model
        COBClassModelSoap.init();
        // init base model
        COBClassModelSecurity.init();
        // add nhs auth
        COBClassModel.instance().addClassDef("NHSAuthToken", NHSAuthTokenCfgImpl.class, "configuration for a requesting a token from NHS");
    }
    
    /**
     * empty method to get in class be loading
     */
    public static void init()
    {
        // just force static instantiation
    }
    
}
