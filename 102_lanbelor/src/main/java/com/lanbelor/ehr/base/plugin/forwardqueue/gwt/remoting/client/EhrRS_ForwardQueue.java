/*
 * Declares the synchronous GWT RPC contract for the forward queue service, reached under the
 * relative path "EhrRS_ForwardQueue". Its eleven operations each take one request object and
 * return a matching response object, and they cover overview, filter, clearing-filter and detail
 * queries, retry, ignore, delete, data-file update, full and group reload, and reading the
 * configuration. Client code does not call this interface directly. Instead, Util.getInstance
 * creates one proxy that implements EhrRS_ForwardQueueAsync and caches it for all later calls.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * GWT appends this path to the module base URL to get the servlet address that the proxy calls.
 */
@RemoteServiceRelativePath("EhrRS_ForwardQueue")
public interface EhrRS_ForwardQueue extends RemoteService {

  ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq request)
      throws Exception;

  ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq request) throws Exception;

  ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(
      ForwardQueueClearingFilterQueryRq request) throws Exception;

  ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq request) throws Exception;

  ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq request) throws Exception;

  ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq request) throws Exception;

  ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq request) throws Exception;

  /**
   * Replaces a queued entry's data file with the one carried in the request.
   */
  ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq request)
      throws Exception;

  /**
   * The two reload methods and getForwardQueueConfig declare only EhrException, while the eight
   * methods above declare Exception.
   */
  ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq request) throws EhrException;

  ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq request)
      throws EhrException;
  
  ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq request) throws EhrException;
  
  /**
   * Holds the shared client proxy for this service.
   */
  public static class Util {

    /**
     * Stays null until the first call to getInstance and is reused after that.
     */
    private static EhrRS_ForwardQueueAsync instance;

    /**
     * The first call creates the proxy, and every later call returns that same instance.
     */
    public static EhrRS_ForwardQueueAsync getInstance() {
      if (instance == null) {
        // GWT.create on the synchronous interface yields a generated proxy that implements the
        // matching Async interface, which is why this cast is needed.
        instance = (EhrRS_ForwardQueueAsync) GWT.create(EhrRS_ForwardQueue.class);
      }
      return instance;
    }
  }
}
