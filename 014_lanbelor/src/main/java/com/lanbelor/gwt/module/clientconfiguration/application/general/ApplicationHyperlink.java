/*
 * Adds three string attributes to a footer entry. Loading the class registers its definition under
 * "ApplicationHyperlink". afterInitCS then copies href, target and icon from the configuration
 * into fields that the getters return, after ApplicationEntry has set enabled.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.general;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A hyperlink in the ApplicationFooter: its display text (attribute "display"), address, target
 * and icon.
 */
public class ApplicationHyperlink extends ApplicationEntry
{
    private static final long serialVersionUID = 1L;

    public ApplicationHyperlink()
    {
    }

    /**
     * Has no body; invoking it makes the JVM initialise the class, which runs the registering
     * static block once.
     */
    public static void init()
    {
        // load class definition
    }

    static
    {
        COBClassModel.instance().addClassDef( "ApplicationHyperlink", ApplicationHyperlink.class, "ApplicationHyperlink" );
    }

    @GwtIncompatible
    private static final AttrCfgStr hrefCfg
            = new AttrCfgStr( "href", ApplicationHyperlink.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The address of the hyperlink." );

    @GwtIncompatible
    private static final AttrCfgStr targetCfg
            = new AttrCfgStr( "target", ApplicationHyperlink.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The target of the hyperlink, e.g. _blank." );

    @GwtIncompatible
    private static final AttrCfgStr iconCfg
            = new AttrCfgStr( "icon", ApplicationHyperlink.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The name of the icon of the hyperlink." );

    /**
     * Each stays null until afterInitCS assigns it.
     */
    protected String href = null;
    protected String target = null;
    protected String icon = null;

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        // Runs first so the inherited enabled flag is set along with this class's values; leaving
        // it out would keep enabled at false.
        super.afterInitCS();

        this.href = (String) hrefCfg.value( this );
        this.target = (String) targetCfg.value( this );
        this.icon = (String) iconCfg.value( this );
    }

    public String getHref()
    {
        return href;
    }

    public String getTarget()
    {
        return target;
    }

    public String getIcon()
    {
        return icon;
    }
}
