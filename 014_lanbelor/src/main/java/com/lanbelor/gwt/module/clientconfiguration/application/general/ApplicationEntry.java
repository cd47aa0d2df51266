/*
 * Base of the footer entries: it reads the configured flag "enabled" once, in afterInitCS, into a
 * plain field that isEnabled returns, and subclasses extend afterInitCS the same way, calling this
 * one first.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.general;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * An entry of the ApplicationFooter; only enabled entries are shown.
 */
public class ApplicationEntry extends CI
{
    private static final long serialVersionUID = 1L;

    public ApplicationEntry()
    {
    }

    @GwtIncompatible
    private static final AttrCfgBool enabledCfg
            = new AttrCfgBool( "enabled", ApplicationEntry.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If the application entry is enabled." );

    protected boolean enabled = false;

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();

        // The cast unboxes, so the configured value must be a non-null Boolean or this line throws
        // NullPointerException.
        this.enabled = (Boolean) enabledCfg.value( this );
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }
}
