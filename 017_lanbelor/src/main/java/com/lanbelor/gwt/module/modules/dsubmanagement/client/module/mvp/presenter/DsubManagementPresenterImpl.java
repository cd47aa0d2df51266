/*
 * Drives the DsubManagement screen. Each remote operation builds a request, marks the matching
 * view area as loading or busy, and calls the EhrRS_DsubManagementGwtModule service
 * asynchronously; the reply fills the view and clears the flag. Overview, subscriptions and
 * notifications are separate view areas with their own flags, so their calls run independently.
 * After a successful retry or delete, the notification list is reloaded through
 * requeryNotifications when a query key is given, and the overview is reloaded as well.
 * requeryNotifications is the one switch that turns a key into a status query, the query for all
 * notifications, or a per-subscription query.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DeleteNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DeleteNotificationsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DsubNotificationStatus;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsForStatusRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsForStatusRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.RetryNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.RetryNotificationsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client.EhrRS_DsubManagementGwtModule;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.dsubmanagement.DsubManagementModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.DsubManagementView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

import java.util.ArrayList;
import java.util.List;

public class DsubManagementPresenterImpl extends PresenterBase<DsubManagementPresenter, DsubManagementView> implements DsubManagementPresenter
{

   /**
    * Action names are passed to AsyncCallbackNotification together with each callback;
    * queryNotifications and queryNotificationsAll both use RPC_ACTION_QUERY_NOTIFICATIONS.
    */
   public final static String RPC_ACTION_QUERY_OVERVIEW = "queryOverview";
   public final static String RPC_ACTION_QUERY_SUBSCRIPTIONS = "querySubscriptions";
   public final static String RPC_ACTION_QUERY_NOTIFICATIONS = "queryNotifications";
   public final static String RPC_ACTION_RETRY_NOTIFICATIONS = "retryNotifications";
   public final static String RPC_ACTION_DELETE_NOTIFICATIONS = "deleteNotifications";
   public final static String RPC_ACTION_CREATE_TEST_NOTIFICATIONS = "createTestNotifications";
   public final static String RPC_ACTION_QUERY_NOTIFICATIONS_FOR_STATUS = "queryNotificationsForStatus";

   /**
    * Passes the context and view straight to PresenterBase; this class keeps no state of its own.
    */
   public DsubManagementPresenterImpl(ModuleContext<DsubManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext, DsubManagementView view)
         throws Exception
   {
      super(moduleContext, view);
   }

   /**
    * Registers this presenter with the view and reports success at once, so this step never waits
    * on a remote call.
    */
   @Override
   protected void initializeInternal(AsyncCallback<Boolean> asyncInitializingCallback)
   {
      view.setPresenter(this);
      asyncInitializingCallback.onSuccess(true);
   }

   /**
    * Calls bind, which repeats the setPresenter step of initializeInternal, then the init hook,
    * and reports success synchronously.
    */
   @Override
   public void afterInitialized(AsyncCallback<Boolean> asyncInitializingCallback)
   {
      bind();
      init();
      asyncInitializingCallback.onSuccess(true);
   }

   /**
    * Narrows the inherited config to DsubManagementModuleConfig; if the context holds another
    * config type, the cast throws ClassCastException.
    */
   @Override
   protected DsubManagementModuleConfig getModuleClientConfig()
   {
      return (DsubManagementModuleConfig) super.getModuleClientConfig();
   }

   @Override
   public DsubManagementView getView()
   {
      return view;
   }

   @Override
   public void bind()
   {
      view.setPresenter(this);
   }

   /**
    * Loads the dashboard and the subscription list on first activation only. The second call is
    * issued without waiting for the first, so the two replies may arrive in either order.
    */
   @Override
   public void onFirstActivate()
   {
      queryOverview();
      querySubscriptions();
   }

   /**
    * Later activations reload nothing; data is refreshed only by explicit queries or after a retry
    * or delete.
    */
   @Override
   public void onActivate()
   {

   }

   @Override
   public void onPassivate()
   {

   }

   /**
    * Empty hook that afterInitialized calls after bind; subclasses can override it.
    */
   protected void init()
   {

   }

   @Override
   public void queryOverview()
   {
      final QueryOverviewRq request = new QueryOverviewRq();

      // Clearing before the call keeps an old overview from showing while the reply is pending; a
      // null reply leaves the overview cleared.
      view.setOverview(null);
      view.setOverviewLoading(true);

      EhrRS_DsubManagementGwtModule.Util.getInstance().queryOverview(request, new AsyncCallbackNotification<>(new AsyncCallback<QueryOverviewRsp>()
      {
         @Override
         public void onSuccess(final QueryOverviewRsp result)
         {
            GWT.log("DsubManagementPresenterImpl-queryOverview-onSuccess");
            if (result != null)
            {
               view.setOverview(result.getOverview());
            }
            // Loading is reset in both callbacks, so the indicator stops on success and on
            // failure; after a failure the overview stays null.
            view.setOverviewLoading(false);
         }

         @Override
         public void onFailure(final Throwable caught)
         {
            GWT.log("DsubManagementPresenterImpl-queryOverview-onFailure");
            view.setOverviewLoading(false);
         }
      }, RPC_ACTION_QUERY_OVERVIEW));
   }

   @Override
   public void querySubscriptions()
   {
      final QuerySubscriptionsRq request = new QuerySubscriptionsRq();

      // Same pattern as queryOverview: clear the list, show loading, then fill on reply.
      view.setSubscriptions(null);
      view.setSubscriptionsLoading(true);

      EhrRS_DsubManagementGwtModule.Util.getInstance().querySubscriptions(request, new AsyncCallbackNotification<>(new AsyncCallback<QuerySubscriptionsRsp>()
      {
         @Override
         public void onSuccess(final QuerySubscriptionsRsp result)
         {
            GWT.log("DsubManagementPresenterImpl-querySubscriptions-onSuccess");
            if (result != null)
            {
               final List<IhesubsDto> subscriptions = result.getSubscriptions();
               // An empty list is treated like no result, so the view keeps the null set before
               // the call rather than receiving an empty list.
               if (subscriptions != null && !subscriptions.isEmpty())
               {
                  view.setSubscriptions(subscriptions);
               }
            }
            view.setSubscriptionsLoading(false);
         }

         @Override
         public void onFailure(final Throwable caught)
         {
            GWT.log("DsubManagementPresenterImpl-querySubscriptions-onFailure");
            view.setSubscriptionsLoading(false);
         }
      }, RPC_ACTION_QUERY_SUBSCRIPTIONS));
   }

   @Override
   public void queryNotifications(final String subscriptionId)
   {
      final QueryNotificationsRq request = new QueryNotificationsRq();

      view.setNotifications(null);

      // The id is used as given, with no blank check here; requeryNotifications filters blank keys
      // before calling this. A null id builds the same request as queryNotificationsAll.
      request.setSubscriptionId(subscriptionId);

      view.setNotificationsLoading(true);

      EhrRS_DsubManagementGwtModule.Util.getInstance().queryNotifications(request, new AsyncCallbackNotification<>(new AsyncCallback<QueryNotificationsRsp>()
      {
         @Override
         public void onSuccess(final QueryNotificationsRsp result)
         {
            GWT.log("DsubManagementPresenterImpl-queryNotifications-onSuccess");
            if (result != null)
            {
               final List<IhesubsorderDto> notifications = result.getNotifications();
               // As with subscriptions, an empty reply leaves the notification area at null.
               if (notifications != null && !notifications.isEmpty())
               {
                  view.setNotifications(notifications);
               }
            }
            view.setNotificationsLoading(false);
         }

         @Override
         public void onFailure(final Throwable caught)
         {
            GWT.log("DsubManagementPresenterImpl-queryNotifications-onFailure");
            view.setNotificationsLoading(false);
         }
      }, RPC_ACTION_QUERY_NOTIFICATIONS));
   }

   @Override
   public void retryNotifications(final List<IhesubsorderDto> dtos)
   {
      // With a null requery key, a successful retry reloads only the overview.
      retryNotifications(dtos, null);
   }

   @Override
   public void retryNotifications(final List<IhesubsorderDto> dtos, final String subscriptionIdForRequery)
   {
      // A null or empty list sends no request and leaves the retry flag untouched.
      if (dtos != null && !dtos.isEmpty())
      {
         final RetryNotificationsRq request = new RetryNotificationsRq();

         // Only ids are sent, in the list's order; for example, DTOs with ids a, b and c give the
         // request ids [a, b, c].
         final List<String> ids = new ArrayList<>(dtos.size());

         for (final IhesubsorderDto current : dtos)
         {
            ids.add(current.getId());
         }

         request.setIds(ids);

         // Set only when a request is actually sent, so each true is matched by a false in
         // onSuccess or onFailure.
         view.setNotificationRetryInProgress(true);

         EhrRS_DsubManagementGwtModule.Util.getInstance().retryNotifications(request, new AsyncCallbackNotification<>(new AsyncCallback<RetryNotificationsRsp>()
         {
            @Override
            public void onSuccess(final RetryNotificationsRsp result)
            {
               GWT.log("DsubManagementPresenterImpl-retryNotifications-onSuccess");
               view.setNotificationRetryInProgress(false);

               /**
                * subscriptionIdForRequery can be a SubscriptionId or a general queryType.
                */
               if (subscriptionIdForRequery != null && !subscriptionIdForRequery.trim().isEmpty())
               {
                  // Example: the key FAILED reloads failed notifications, and the key sub-7
                  // reloads that subscription's notifications. A blank or null key skips this, and
                  // only the overview is reloaded.
                  requeryNotifications(subscriptionIdForRequery);
               }

               /**
                * The Dashboard should be updated after each retry
                */
               queryOverview();
            }

            @Override
            public void onFailure(final Throwable caught)
            {
               GWT.log("DsubManagementPresenterImpl-retryNotifications-onFailure");
               // On failure nothing is requeried, so the view keeps the notifications and overview
               // from before the retry.
               view.setNotificationRetryInProgress(false);
            }
         }, RPC_ACTION_RETRY_NOTIFICATIONS));
      }
   }

   @Override
   public void deleteNotifications(final List<IhesubsorderDto> dtos)
   {
      // With a null requery key, a successful delete reloads only the overview.
      deleteNotifications(dtos, null);
   }

   @Override
   public void deleteNotifications(final List<IhesubsorderDto> dtos, final String subscriptionIdForRequery)
   {
      // Mirrors retryNotifications: a null or empty list sends nothing, and only the ids of the
      // DTOs are sent.
      if (dtos != null && !dtos.isEmpty())
      {
         final DeleteNotificationsRq request = new DeleteNotificationsRq();

         final List<String> ids = new ArrayList<>(dtos.size());

         for (final IhesubsorderDto current : dtos)
         {
            ids.add(current.getId());
         }

         request.setIds(ids);

         // Set only when a request is sent, so onSuccess or onFailure always clears it.
         view.setNotificationDeleteInProgress(true);

         EhrRS_DsubManagementGwtModule.Util.getInstance().deleteNotifications(request, new AsyncCallbackNotification<>(new AsyncCallback<DeleteNotificationsRsp>()
         {
            @Override
            public void onSuccess(final DeleteNotificationsRsp result)
            {
               GWT.log("DsubManagementPresenterImpl-deleteNotifications-onSuccess");
               view.setNotificationDeleteInProgress(false);

               /**
                * subscriptionIdForRequery can be a SubscriptionId or a general queryType.
                */
               if (subscriptionIdForRequery != null && !subscriptionIdForRequery.trim().isEmpty())
               {
                  // Reloads the list the user was viewing, so deleted entries disappear from it;
                  // the key is routed as in retry.
                  requeryNotifications(subscriptionIdForRequery);
               }

               /**
                * The Dashboard should be updated after each delete
                */
               queryOverview();
            }

            @Override
            public void onFailure(final Throwable caught)
            {
               GWT.log("DsubManagementPresenterImpl-deleteNotifications-onFailure");
               // On failure nothing is reloaded, so deleted-looking rows stay visible until the
               // next query.
               view.setNotificationDeleteInProgress(false);
            }
         }, RPC_ACTION_DELETE_NOTIFICATIONS));
      }
   }

   @Override
   public void queryNotificationsForStatus(final DsubNotificationStatus status)
   {
      final QueryNotificationsForStatusRq request = new QueryNotificationsForStatusRq();

      // A null status sends nothing and leaves the notification area and its loading flag as they
      // were.
      if (status != null)
      {
         // Shares the view's single notification area and loading flag with queryNotifications and
         // queryNotificationsAll.
         view.setNotifications(null);

         request.setStatus(status);

         view.setNotificationsLoading(true);

         EhrRS_DsubManagementGwtModule.Util.getInstance().queryNotificationsForStatus(request, new AsyncCallbackNotification<>(new AsyncCallback<QueryNotificationsForStatusRsp>()
         {
            @Override
            public void onSuccess(final QueryNotificationsForStatusRsp result)
            {
               GWT.log("DsubManagementPresenterImpl-queryNotificationsForStatus-onSuccess");
               if (result != null)
               {
                  final List<IhesubsorderDto> notifications = result.getNotifications();
                  // An empty reply leaves the area null, matching the other notification queries.
                  if (notifications != null && !notifications.isEmpty())
                  {
                     view.setNotifications(notifications);
                  }
               }
               view.setNotificationsLoading(false);
            }

            @Override
            public void onFailure(final Throwable caught)
            {
               GWT.log("DsubManagementPresenterImpl-queryNotificationsForStatus-onFailure");
               view.setNotificationsLoading(false);
            }
         }, RPC_ACTION_QUERY_NOTIFICATIONS_FOR_STATUS));
      }
   }

   @Override
   public void requeryNotifications(final String queryType)
   {
      // A null or blank key does nothing. Matching is exact and case-sensitive on the untrimmed
      // key: OPEN maps to queryNotificationsForStatus(OPEN), while open or " OPEN" fall to the
      // default branch and are sent as a subscription id.
      if (queryType != null && !queryType.trim().isEmpty())
      {
         switch (queryType)
         {
            // ALL does not go through queryNotificationsForStatus; it uses the subscription query
            // with a null id.
            case REQUERY_TYPE_ALL:
               queryNotificationsAll();
               break;
            case REQUERY_TYPE_OPEN:
               queryNotificationsForStatus(DsubNotificationStatus.OPEN);
               break;
            case REQUERY_TYPE_RETRYING:
               queryNotificationsForStatus(DsubNotificationStatus.RETRYING);
               break;
            case REQUERY_TYPE_FAILED:
               queryNotificationsForStatus(DsubNotificationStatus.FAILED);
               break;
            default:
               /**
                * If none of the predefined queryTypes matches, the given queryType is interpreted as SubscriptionId. Therefore queryNotifications(Id) is
                * executed.
                */
               queryNotifications(queryType);
               break;
         }
      }
   }

   @Override
   public void queryNotificationsAll()
   {
      final QueryNotificationsRq request = new QueryNotificationsRq();

      view.setNotifications(null);

      // Differs from queryNotifications only in sending a null subscription id; it shares that
      // endpoint and action name, and the ALL key in requeryNotifications routes here.
      request.setSubscriptionId(null);

      view.setNotificationsLoading(true);

      EhrRS_DsubManagementGwtModule.Util.getInstance().queryNotifications(request, new AsyncCallbackNotification<>(new AsyncCallback<QueryNotificationsRsp>()
      {
         @Override
         public void onSuccess(final QueryNotificationsRsp result)
         {
            GWT.log("DsubManagementPresenterImpl-queryNotificationsAll-onSuccess");
            if (result != null)
            {
               final List<IhesubsorderDto> notifications = result.getNotifications();
               // Empty replies are handled as in queryNotifications: the area stays null, and only
               // the loading flag changes.
               if (notifications != null && !notifications.isEmpty())
               {
                  view.setNotifications(notifications);
               }
            }
            view.setNotificationsLoading(false);
         }

         @Override
         public void onFailure(final Throwable caught)
         {
            GWT.log("DsubManagementPresenterImpl-queryNotificationsAll-onFailure");
            view.setNotificationsLoading(false);
         }
      }, RPC_ACTION_QUERY_NOTIFICATIONS));
   }

}
