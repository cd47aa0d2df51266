package com.lanbelor.gwt.module.dashboard.module.dashboardview.overview.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

/**
 * Defines all constants used by this module.
 */
@LocalizableResource.DefaultLocale(value = "en")
public interface ConstantsDashboardOverviewModule extends Constants {

    /**
     * The single instance of translation for internal usage.
     **/
    public static final ConstantsDashboardOverviewModule ACCESS = GWT.create(ConstantsDashboardOverviewModule.class);

    /**
     * Tool tip of this module.
     * 
     * key = dashboardOverviewModuleToolTip
     * 
     * @return the translated value.
     */
    String dashboardOverviewModuleToolTip();

    /**
     * Description of this module.
     * 
     * key = dashboardOverviewModuleDescription
     * 
     * @return the translated value.
     */
    String dashboardOverviewModuleDescription();

}
