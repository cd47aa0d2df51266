package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * Defines all messages used by this module.
 */
@LocalizableResource.DefaultLocale(value = "en")
public interface MessagesDashboardOverviewModule extends Messages {

    /**
     * The single instance of translation for internal usage.
     **/
    public static final MessagesDashboardOverviewModule ACCESS = GWT.create(MessagesDashboardOverviewModule.class);

}
