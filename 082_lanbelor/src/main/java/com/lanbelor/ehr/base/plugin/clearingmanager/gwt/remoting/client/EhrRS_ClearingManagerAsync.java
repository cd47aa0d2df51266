/*
 * Asynchronous twin of the clearing manager service interface, used by browser code because GWT
 * RPC calls cannot block. Each method mirrors a synchronous method by name and request type and
 * returns void. The response object goes to the callback's onSuccess, and a thrown exception such
 * as EhrException goes to onFailure. Instances come from EhrRS_ClearingManager.Util.getInstance.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRsp;

public interface EhrRS_ClearingManagerAsync
{

	/**
	 * The call returns at once; the callback runs later, once the server response arrives.
	 */
	public void getDuplicateOrigins(DuplicateOriginRq rq, AsyncCallback<DuplicateOriginRsp> callback);
	public void getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq, AsyncCallback<DuplicatesAndLinkgroupRsp> callback);
	public void setDuplicateStatus(SetDuplicateStatusRq rq, AsyncCallback<SetDuplicateStatusRsp> callback);
	public void setDuplicateComment(SetDuplicateCommentRq rq, AsyncCallback<SetDuplicateCommentRsp> callback);
	public void getDomains(GetDomainsRq rq, AsyncCallback<GetDomainsRsp> callback);
	public void getReviews(NZSearchRq rq, AsyncCallback<NZSearchRsp> callback);
	public void updateReview(NZUpdateRq rq, AsyncCallback<NZUpdateRsp> callback);
	
	/**
	 * Changing a signature here requires the matching change in EhrRS_ClearingManager and its
	 * server implementation, since all three must line up for the generated proxy.
	 */
	public void executeClearingActions(ExecuteClearingActionsRq rq, AsyncCallback<ExecuteClearingActionsRsp> callback);
	
}
