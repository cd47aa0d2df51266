/*
 * A footer configuration object that reads an enabled flag and a filtered list of application
 * entries from the code system once initialisation finishes. The static descriptors define how
 * each value is resolved, and afterInitCS copies the resolved values into the instance fields that
 * the getters return. The getters give defaults until afterInitCS has run.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.general;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.List;

public class ApplicationFooter extends CI
{
    private static final long serialVersionUID = 7223090148111961989L;

    public ApplicationFooter()
    {
    }

    public static void init()
    {
        // load class definition
    }

    static
    {
        COBClassModel.instance().addClassDef( "ApplicationFooter", ApplicationFooter.class, "ApplicationFooter" );

        // Loading the hyperlink and label classes here registers their class definitions at the
        // time the footer's own definition is registered.
        ApplicationHyperlink.init();
        ApplicationLabel.init();
    }

    @GwtIncompatible
    private static final AttrCfgBool enabledCfg
            = new AttrCfgBool( "enabled", ApplicationFooter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If the application hyperlink is enabled." );

    protected boolean enabled = false;

    /**
     * Builds the entry list from child objects: the filter accepts only ApplicationEntry instances
     * whose isEnabled() is true, so disabled entries and objects of any other type are left out.
     */
    @GwtIncompatible
    private static final CobCfgIterator<ApplicationEntry> applicationEntryCfg = new CobCfgIterator<>(
            new COBIteratorFilter()
            {
                @Override
                public boolean matches( CodeObject c )
                {
                    if( c instanceof ApplicationEntry applicationEntry )
                    {
                        return applicationEntry.isEnabled();
                    }

                    return false;
                }
            }, CI.class, ApplicationEntry.class, false, "ApplicationEntries" );

    /**
     * Stays null until afterInitCS replaces it with the filtered list.
     */
    protected List<ApplicationEntry> applicationEntries = null;

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        // The inherited initialisation runs before the configured values are read.
        super.afterInitCS();

        this.enabled = (Boolean) enabledCfg.value( this );
        // The descriptor's value is cast to IteratorCOB, and its list of matching entries is kept.
        this.applicationEntries = ( (IteratorCOB) applicationEntryCfg.value( this ) ).getList();
    }

    /**
     * Returns null if afterInitCS has not run.
     */
    public List<ApplicationEntry> getApplicationEntries()
    {
        return applicationEntries;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }
}
