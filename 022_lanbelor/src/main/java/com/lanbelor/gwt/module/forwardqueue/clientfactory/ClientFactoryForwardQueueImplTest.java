/*
 * Replaces the factory's RPC service with an in-place stub whose methods accept each request and
 * return without doing anything, so screens can be built without a server. Every other getter is
 * inherited, so views and presenters are still created and cached exactly as in the parent class.
 * None of the stub methods ever calls onSuccess or onFailure on its callback, so any code waiting
 * for a reply never continues.
 */
package com.lanbelor.gwt.module.forwardqueue.clientfactory;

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
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueueAsync;

public class ClientFactoryForwardQueueImplTest extends ClientFactoryForwardQueueImpl {	
	@Override
	public EhrRS_ForwardQueueAsync getRpcService() {
		// rpcService is the parent's static field; if the parent getter already filled it, that
		// real proxy is returned here instead of the stub.
		if(rpcService == null) {
			// The stub is built once, on the first call, and then reused for every later call.
			rpcService = new EhrRS_ForwardQueueAsync() {
				@Override
				public void queueOverviewQuery(ForwardQueueOverviewQueryRq rq, AsyncCallback<ForwardQueueOverviewQueryRsp> callback) {}

				@Override
				public void queueFilterQuery(ForwardQueueFilterQueryRq rq, AsyncCallback<ForwardQueueFilterQueryRsp> callback) {}

				@Override
				public void queueDetailQuery(ForwardQueueDetailQueryRq rq, AsyncCallback<ForwardQueueDetailQueryRsp> callback) {}

				@Override
				public void retryFq(ForwardQueueRetryRq rq, AsyncCallback<ForwardQueueRetryRsp> callback) {}

				@Override
				public void ignoreFq(ForwardQueueIgnoreRq rq, AsyncCallback<ForwardQueueIgnoreRsp> callback) {}

				@Override
				public void deleteFq(ForwardQueueDeleteRq rq, AsyncCallback<ForwardQueueDeleteRsp> callback) {}

				@Override
				public void updateDataFile(ForwardQueueUpdateDataFileRq rq, AsyncCallback<ForwardQueueUpdateDataFileRsp> callback) {}

				// Like the other stub methods, this body ignores both arguments and leaves the
				// callback uncalled.
				public void queueReloadAll(ForwardQueueReloadAllRq rq, AsyncCallback<ForwardQueueReloadAllRsp> callback) {}

				public void queueReloadGroup(ForwardQueueReloadGroupRq rq, AsyncCallback<ForwardQueueReloadGroupRsp> callback) {}

				@Override
				public void getForwardQueueConfig(ForwardQueueGetConfigRq rq, AsyncCallback<ForwardQueueGetConfigRsp> callback) {}

				// As with the rest of the stub, any request sent here gets no response through its
				// callback.
				public void queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq, AsyncCallback<ForwardQueueClearingFilterQueryRsp> callback) {}
			};
		}
		// Returns the stub, or whichever service was stored in the shared field first.
		return rpcService;
	}
}
