package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter;

import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DsubNotificationStatus;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.DsubManagementView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

import java.util.List;

public interface DsubManagementPresenter extends Presenter<DsubManagementPresenter, DsubManagementView>
{
   /**
    * A QueryType is passed as Parameter on requery, e.g. on first/default/manual query.
    *
    * When a QueryType of ALL, OPEN, RETRYING, or FAILED is given, a query for all
    * Notifications matching that status is executed.
    *
    * When a QueryType of any value different to these values is given, it is interpreted as
    * SubscriptionId and a query for all notifications of that Subscription is executed.
    */

   public static final String REQUERY_TYPE_ALL = "ALL";
   public static final String REQUERY_TYPE_OPEN = "OPEN";
   public static final String REQUERY_TYPE_RETRYING = "RETRYING";
   public static final String REQUERY_TYPE_FAILED = "FAILED";

   /**
    * Refreshes the dashboard overview.
    */
   public void queryOverview();

   public void querySubscriptions();

   /**
    * A null subscriptionId sends the same request as queryNotificationsAll.
    */
   public void queryNotifications(String subscriptionId);

   public void queryNotificationsAll();

   /**
    * Does nothing when the list is null or empty; afterwards only the overview is refreshed.
    */
   public void retryNotifications(List<IhesubsorderDto> dtos);

   /**
    * subscriptionIdForRequery is handed to requeryNotifications, so it may also be one of the
    * REQUERY_TYPE values.
    */
   public void retryNotifications(List<IhesubsorderDto> dtos, String subscriptionIdForRequery);

   /**
    * Does nothing when the list is null or empty; afterwards only the overview is refreshed.
    */
   public void deleteNotifications(List<IhesubsorderDto> dtos);

   /**
    * subscriptionIdForRequery follows the same rules as in retryNotifications.
    */
   public void deleteNotifications(List<IhesubsorderDto> dtos, String subscriptionIdForRequery);

   /**
    * Queries all notifications with the given DsubNotificationStatus in a single RPC call.
    */
   public void queryNotificationsForStatus(DsubNotificationStatus status);

   /**
    * This method is used by views to initiate a requery, e.g. on first/default/manual query.
    *
    * When a QueryType of ALL, OPEN, RETRYING, or FAILED is given, a query for all Notifications matching that status is executed.
    *
    * When a QueryType of any value different to these values is given, it is interpreted as SubscriptionId and a query for all
    * notifications of that Subscription is executed.
    */
   public void requeryNotifications(String queryType);

}
