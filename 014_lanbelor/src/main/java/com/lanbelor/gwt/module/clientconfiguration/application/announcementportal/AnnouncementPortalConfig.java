/*
 * Registers the announcement-portal configuration class with COBClassModel under the
 * AnnouncementPortalUiCfg name when the class loads. Its post-init hook adds nothing beyond the
 * inherited behaviour.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.announcementportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

public class AnnouncementPortalConfig extends SpiritGwtApplicationConfig
{
    private static final long serialVersionUID = -9055568421298837034L;

    public AnnouncementPortalConfig()
    {
    }

    /**
     * Calling this empty method forces class loading, which runs the static block and its
     * registration.
     */
    public static void init()
    {
        // load class definition
    }

    static
    {
        COBClassModel.instance().addClassDef( SpiritGwtApplicationConfigNames.AnnouncementPortalUiCfg.name(), AnnouncementPortalConfig.class, "The client-side configuration of the SpiritGwtApplication" );
    }

    /**
     * Marked GwtIncompatible, so it is left out of GWT client compilation; it only delegates to
     * the inherited post-init step.
     */
    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();

    }
}
