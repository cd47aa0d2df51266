/*
 * Serves the forward-queue remote calls on the server by handing each request to the forward-queue
 * plugin of the caller's session. Every method takes the same two steps. It asks the session
 * returned by the inherited getEhrSession() for the plugin registered under
 * ForwardQueueEBPCreator.PLUGIN_NAME and casts it to ForwardQueueEBPAccess. It then calls the
 * method of the same name with the unchanged request and returns that response as is. The servlet
 * keeps no state of its own and looks the plugin up again on every call, so all data and behaviour
 * come from the session's plugin.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPAccess;
import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPCreator;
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
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueue;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Implements the EhrRS_ForwardQueue contract; the inherited base class supplies getEhrSession(),
 * which every method here depends on.
 */
public class EhrRS_ForwardQueueImpl extends SpiritRemoteServiceServlet implements EhrRS_ForwardQueue {

   private static final long serialVersionUID = 7274508144307393617L;

   // ********************************************************************************************************************
   // .Sc. Methods
   // ********************************************************************************************************************

   @Override
   public ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq) throws Exception {
      // The cast throws ClassCastException if the object registered under PLUGIN_NAME is not a
      // ForwardQueueEBPAccess; nothing is caught here, so exceptions from the lookup or the plugin
      // reach the RPC layer unchanged.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .queueOverviewQuery(rq);
   }

   @Override
   public ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq) throws Exception {
      // No filter field is checked or defaulted here; the request reaches the plugin exactly as
      // received.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .queueFilterQuery(rq);
   }

   @Override
   public ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq)
         throws Exception {
      // Same lookup-and-delegate step as the other queries, applied to the clearing variant of the
      // filter query.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .queueClearingFilterQuery(rq);
   }

   @Override
   public ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq) throws Exception {
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .queueDetailQuery(rq);
   }

   @Override
   public ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq) throws Exception {
      // Retry, ignore and delete change queue entries only through the plugin; this servlet
      // records and caches nothing, so a later query always goes back to the plugin.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .retryFq(rq);
   }

   @Override
   public ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq) throws Exception {
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .ignoreFq(rq);
   }

   @Override
   public ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq) throws Exception {
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .deleteFq(rq);
   }

   @Override
   public ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq rq) throws Exception {
      // The whole request is passed through in one call; the servlet does not inspect the key or
      // the data file.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .updateDataFile(rq);
   }

   @Override
   public ForwardQueueReloadAllRsp queueReloadAll(
         ForwardQueueReloadAllRq rq) throws EhrException {
      // Unlike the methods above, the two reload calls and the config call declare only
      // EhrException, so the plugin methods they call can throw no other checked exception.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .queueReloadAll(rq);
   }

   @Override
   public ForwardQueueReloadGroupRsp queueReloadGroup(
	         ForwardQueueReloadGroupRq rq) throws EhrException {
	      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
	            .queueReloadGroup(rq);
   }

   @Override
   public ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq rq) throws EhrException {
      // The configuration is fetched from the session's plugin on each call; the servlet does not
      // hold it.
      return ((ForwardQueueEBPAccess) getEhrSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME))
            .getForwardQueueConfig(rq);
   }

}
