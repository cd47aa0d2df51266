/*
 * Declares the display contract for the module view. Three setters hand in data: an overview
 * object, a subscription list and a notification list. Five boolean setters switch loading states
 * for those three areas and in-progress states for notification retry and delete.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view;

import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter.DsubManagementPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.xds.dsub.dto.DsubOverviewDto;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

import java.util.List;

public interface DsubManagementView extends View<DsubManagementPresenter> {


    public void setOverview(DsubOverviewDto dsubOverview);

    public void setSubscriptions(List<IhesubsDto> subscriptionList);

    public void setNotifications(List<IhesubsorderDto> notificationList);

    public void setOverviewLoading(boolean loadingStatus);

    public void setSubscriptionsLoading(boolean loadingStatus);

    public void setNotificationsLoading(boolean loadingStatus);

    /**
     * Retry and delete action states exist only for notifications; subscriptions have no matching
     * setter here.
     */
    public void setNotificationRetryInProgress(boolean inProgress);

    public void setNotificationDeleteInProgress(boolean inProgress);

}
