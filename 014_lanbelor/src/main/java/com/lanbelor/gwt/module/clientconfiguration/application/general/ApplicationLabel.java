/*
 * Adds one string attribute, the text under "label", to a footer entry. Loading the class
 * registers its definition under "ApplicationLabel", and afterInitCS reads the text after the
 * inherited enabled flag.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.general;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * A text label in the ApplicationFooter.
 */
public class ApplicationLabel extends ApplicationEntry
{
    private static final long serialVersionUID = 1L;

    public ApplicationLabel()
    {
    }

    /**
     * Calling this empty method is what triggers class initialisation and so the registration
     * below.
     */
    public static void init()
    {
        // load class definition
    }

    static
    {
        COBClassModel.instance().addClassDef( "ApplicationLabel", ApplicationLabel.class, "ApplicationLabel" );
    }

    @GwtIncompatible
    private static final AttrCfgStr labelCfg
            = new AttrCfgStr( "label", ApplicationLabel.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The text of the label." );

    /**
     * Null until afterInitCS assigns it.
     */
    protected String label = null;

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();

        this.label = (String) labelCfg.value( this );
    }

    public String getLabel()
    {
        return label;
    }
}
