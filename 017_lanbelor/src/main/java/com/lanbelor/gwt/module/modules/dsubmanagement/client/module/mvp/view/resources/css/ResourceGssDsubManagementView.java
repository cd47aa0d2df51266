/*
 * Gives typed access to the module view's style class names through GWT's CssResource, backed by
 * the GSS sources of the bundle's gss() method. It declares the same accessor names in the same
 * order as the CSS interface, so views can switch between the two flavours without other changes.
 * Adding or renaming a class should be done in both interfaces and both stylesheets.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssDsubManagementView extends CssResource {


    public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/dsubmanagement/client/module/mvp/view/resources/css/DsubManagement.gss";

    @ClassName("panelRoot")
    String panelRoot();

    @ClassName("panelOverview")
    String panelOverview();

    @ClassName("panelSubscriptions")
    String panelSubscriptions();

    @ClassName("panelNotifications")
    String panelNotifications();

    @ClassName("panelTableInteraction")
    String panelTableInteraction();

    @ClassName("panelActions")
    String panelActions();

    @ClassName("spacer")
    String spacer();

    @ClassName("panelTable")
    String panelTable();

    @ClassName("wrapperTable")
    String wrapperTable();

    @ClassName("wrapperPager")
    String wrapperPager();

    @ClassName("dsubTable")
    String dsubTable();

    @ClassName("actionInProgress")
    String actionInProgress();

    @ClassName("panelActionInProgress")
    String panelActionInProgress();

    @ClassName("tableNotification")
    String tableNotification();

    /**
     * These three status classes must exist in the GSS file as well as the CSS file, because each
     * accessor is checked against its own stylesheet at build time.
     */
    @ClassName("tableNotificationStatusOpen")
    String tableNotificationStatusOpen();

    @ClassName("tableNotificationStatusRetrying")
    String tableNotificationStatusRetrying();

    @ClassName("tableNotificationStatusFailed")
    String tableNotificationStatusFailed();

    @ClassName("emptyTableWidget")
    String emptyTableWidget();

    @ClassName("loadingIndicator")
    String loadingIndicator();

    @ClassName("panelFilters")
    String panelFilters();

    @ClassName("panelFilter")
    String panelFilter();

    @ClassName("labelFilter")
    String labelFilter();

    @ClassName("panelImageFilter")
    String panelImageFilter();

    @ClassName("imageFilter")
    String imageFilter();

    @ClassName("longText")
    String longText();

    @ClassName("dsubWindow")
    String dsubWindow();
    
    @ClassName("dsubWindowHeader")
    String dsubWindowHeader();

    @ClassName("dsubWindowBody")
    String dsubWindowBody();

}
