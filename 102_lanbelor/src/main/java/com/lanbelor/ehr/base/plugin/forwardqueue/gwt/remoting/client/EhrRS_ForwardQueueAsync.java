/*
 * Declares the asynchronous client-side view of EhrRS_ForwardQueue, used through the proxy that
 * EhrRS_ForwardQueue.Util.getInstance returns. Each method matches a synchronous method by name
 * and request type, but it returns void and takes an AsyncCallback as its last parameter. The call
 * returns at once, and GWT later passes the response to onSuccess, or any thrown exception to
 * onFailure. When the synchronous interface changes, this interface must change with it, because
 * GWT pairs the two by these signatures.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDetailQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDetailQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadAllRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadAllRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadGroupRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadGroupRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRsp;

/**
 * The callback's type parameter must equal the return type of the synchronous method of the same
 * name.
 */
public interface EhrRS_ForwardQueueAsync {

  /**
   * The overview response arrives later through the callback, not as a return value.
   */
  void queueOverviewQuery(ForwardQueueOverviewQueryRq request,
      AsyncCallback<ForwardQueueOverviewQueryRsp> callback);

  void queueFilterQuery(ForwardQueueFilterQueryRq request,
      AsyncCallback<ForwardQueueFilterQueryRsp> callback);

  void queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq request,
      AsyncCallback<ForwardQueueClearingFilterQueryRsp> callback);

  void queueDetailQuery(ForwardQueueDetailQueryRq request,
      AsyncCallback<ForwardQueueDetailQueryRsp> callback);

  /**
   * Retry, ignore and delete act on queue entries, and errors from the server reach
   * callback.onFailure instead of being thrown here.
   */
  void retryFq(ForwardQueueRetryRq request, AsyncCallback<ForwardQueueRetryRsp> callback);

  void ignoreFq(ForwardQueueIgnoreRq request, AsyncCallback<ForwardQueueIgnoreRsp> callback);

  void deleteFq(ForwardQueueDeleteRq request, AsyncCallback<ForwardQueueDeleteRsp> callback);

  /**
   * The result of the data-file update is delivered through the callback.
   */
  void updateDataFile(ForwardQueueUpdateDataFileRq request,
      AsyncCallback<ForwardQueueUpdateDataFileRsp> callback);

  void queueReloadAll(ForwardQueueReloadAllRq request,
      AsyncCallback<ForwardQueueReloadAllRsp> callback);

  void queueReloadGroup(ForwardQueueReloadGroupRq request,
      AsyncCallback<ForwardQueueReloadGroupRsp> callback);

  /**
   * A server-side EhrException reaches this callback's onFailure.
   */
  void getForwardQueueConfig(ForwardQueueGetConfigRq request, AsyncCallback<ForwardQueueGetConfigRsp> callback);     
}
