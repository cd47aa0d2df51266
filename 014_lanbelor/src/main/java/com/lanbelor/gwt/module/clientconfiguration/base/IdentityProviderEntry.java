/*
 * Holds the settings for one identity provider: an alias, login, logout and consumer-service URLs,
 * an issuer, audience restrictions, a purpose of use, a provider name and an enabled flag. The
 * values come either from the arguments of the full constructor or from the COB_ONLY attribute
 * descriptors, which afterInitCS resolves and copies into the fields. If afterInitCS runs after
 * construction, it overwrites the values set through the constructor. getLoginPageTarget maps the
 * "_blank" target to the EXTERNAL_IDP constant, and the other getters return the fields unchanged.
 */
package com.lanbelor.gwt.module.clientconfiguration.base;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrArray;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class IdentityProviderEntry extends CI
{
    private static final long serialVersionUID = 3850217379536435975L;

    public IdentityProviderEntry()
    {
    }

    /**
     * Sets the values through the setters without touching the code system. The enabled flag and
     * providerName have no constructor parameter, so they keep false and null, and isEnabled()
     * returns false for an entry built this way.
     */
    public IdentityProviderEntry( String alias, String loginUrl, String loginPageTarget, String logoutUrl,
            String consumerServiceUrl, String authenticationIssuer, String[] audienceRestrictions,
            String purposeOfUse )
    {
        setAlias( alias );
        setLoginUrl( loginUrl );
        setLoginPageTarget( loginPageTarget );
        setLogoutUrl( logoutUrl );
        setConsumerServiceUrl( consumerServiceUrl );
        setAuthenticationIssuer( authenticationIssuer );
        setAudienceRestrictions( audienceRestrictions );
        setPurposeOfUse( purposeOfUse );
    }

    public static void init()
    {
        // load class definition
    }

    static
    {
        COBClassModel.instance().addClassDef( "IdentityProviderEntry", IdentityProviderEntry.class, "IdentityProviderEntry" );
    }

    @GwtIncompatible
    private static final AttrCfgBool enabledCfg
            = new AttrCfgBool( "enabled", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "" );

    protected boolean enabled = false;

    @GwtIncompatible
    private static final AttrCfgStr aliasCfg
            = new AttrCfgStr( "alias", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The alias of the Identity Provider" );

    protected String alias = null;

    @GwtIncompatible
    private static final AttrCfgStr loginUrlCfg
            = new AttrCfgStr( "loginUrl", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "" );

    protected String loginUrl = null;

    /**
     * Unlike the other string descriptors, this one passes "_self" where they pass null.
     */
    @GwtIncompatible
    private static final AttrCfgStr loginPageTargetCfg
            = new AttrCfgStr( "loginPageTarget", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "_self", false, "" );

    /**
     * Starts as null, not "_self"; the configured value is copied in only by afterInitCS or by
     * setLoginPageTarget.
     */
    protected String loginPageTarget = null;

    @GwtIncompatible
    private static final AttrCfgStr logoutUrlCfg
            = new AttrCfgStr( "logoutUrl", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "" );

    protected String logoutUrl = null;

    @GwtIncompatible
    private static final AttrCfgStr consumerServiceUrlCfg
            = new AttrCfgStr( "consumerServiceUrl", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "" );

    protected String consumerServiceUrl = null;

    @GwtIncompatible
    private static final AttrCfgStr authenticationIssuerCfg
            = new AttrCfgStr( "authenticationIssuer", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "" );

    protected String authenticationIssuer = null;

    @GwtIncompatible
    private static final AttrCfgStrArray audienceRestrictionsCfg
            = new AttrCfgStrArray( "audienceRestrictions", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "", "" );

    protected String[] audienceRestrictions = null;

    @GwtIncompatible
    private static final AttrCfgStr purposeOfUseCfg
            = new AttrCfgStr( "purposeOfUse", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "" );

    protected String purposeOfUse = null;

    /**
     * providerName has no setter, so afterInitCS is the only code here that assigns it.
     */
    @GwtIncompatible
    private static final AttrCfgStr providerNameCfg
            = new AttrCfgStr( "providerName", IdentityProviderEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "" );

    protected String providerName = null;

    /**
     * Reads every descriptor after the inherited initialisation, and casts each result to the
     * field's type. Values set earlier by the constructor or the setters are replaced.
     */
    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();

        this.enabled               = (Boolean) enabledCfg.value( this );
        this.alias                 = (String) aliasCfg.value( this );
        this.loginUrl              = (String) loginUrlCfg.value( this );
        this.loginPageTarget       = (String) loginPageTargetCfg.value( this );
        this.logoutUrl             = (String) logoutUrlCfg.value( this );
        this.consumerServiceUrl    = (String) consumerServiceUrlCfg.value( this );
        this.authenticationIssuer  = (String) authenticationIssuerCfg.value( this );
        // The array descriptor's value is cast to String[] and stored as the object it returns.
        this.audienceRestrictions  = (String[]) audienceRestrictionsCfg.value( this );
        this.purposeOfUse          = (String) purposeOfUseCfg.value( this );
        this.providerName          = (String) providerNameCfg.value( this );
    }

    public void setAlias( String alias )
    {
        this.alias = alias;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public void setLoginUrl( String loginUrl )
    {
        this.loginUrl = loginUrl;
    }

    public String getLoginUrl()
    {
        return this.loginUrl;
    }

    public void setLoginPageTarget( String loginPageTarget )
    {
        this.loginPageTarget = loginPageTarget;
    }

    /**
     * Replaces "_blank" with EXTERNAL_IDP and returns any other value unchanged; for example
     * "_blank" gives "IdentityProvider", "_self" gives "_self", and null gives null. The null
     * check comes first, so that equals is never called on a null field.
     */
    public String getLoginPageTarget()
    {
        if( this.loginPageTarget != null && this.loginPageTarget.equals( "_blank" ) )
        {
            return EXTERNAL_IDP;
        }
        else
        {
            return this.loginPageTarget;
        }
    }

    public void setLogoutUrl( String logoutUrl )
    {
        this.logoutUrl = logoutUrl;
    }

    public String getLogoutUrl()
    {
        return this.logoutUrl;
    }

    public void setConsumerServiceUrl( String consumerServiceUrl )
    {
        this.consumerServiceUrl = consumerServiceUrl;
    }

    public String getConsumerServiceUrl()
    {
        return this.consumerServiceUrl;
    }

    public void setAuthenticationIssuer( String authenticationIssuer )
    {
        this.authenticationIssuer = authenticationIssuer;
    }

    public String getAuthenticationIssuer()
    {
        return this.authenticationIssuer;
    }

    /**
     * Stores the caller's array reference, so later changes to that array are seen through the
     * getter.
     */
    public void setAudienceRestrictions( String[] audienceRestrictions )
    {
        this.audienceRestrictions = audienceRestrictions;
    }

    /**
     * Returns the stored reference itself, so changes a caller makes to the array also change this
     * entry.
     */
    public String[] getAudienceRestrictions()
    {
        return this.audienceRestrictions;
    }

    public void setPurposeOfUse( String purposeOfUse )
    {
        this.purposeOfUse = purposeOfUse;
    }

    public String getPurposeOfUse()
    {
        return this.purposeOfUse;
    }

    /**
     * The flag is false unless afterInitCS has read the enabled attribute.
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    public String getProviderName()
    {
        return providerName;
    }

    /**
     * Returned by getLoginPageTarget in place of "_blank".
     */
    public static final String EXTERNAL_IDP = "IdentityProvider";
}
