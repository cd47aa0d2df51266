/*
 * GWT synchronous service interface declaring the clearing manager operations the browser calls on
 * the server: duplicate origins and link groups, duplicate status and comments, domains, reviews,
 * and executing clearing actions. Each method takes one request object and returns one response
 * object, or throws EhrException, which GWT RPC serialises back to the caller. The nested Util
 * class hands out a single generated asynchronous proxy that client code uses in place of this
 * interface.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Resolved against the GWT module base URL, so the server servlet must be mapped under this same
 * path for calls to reach it.
 */
@RemoteServiceRelativePath("EhrRS_ClearingManager")
public interface EhrRS_ClearingManager extends RemoteService
{

	/**
	 * Every method here needs a same-named counterpart in the Async interface with an extra
	 * AsyncCallback parameter, or GWT proxy generation fails.
	 */
	public DuplicateOriginRsp getDuplicateOrigins(DuplicateOriginRq rq) throws EhrException;
	public DuplicatesAndLinkgroupRsp getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq) throws EhrException;
	public SetDuplicateStatusRsp setDuplicateStatus(SetDuplicateStatusRq rq) throws EhrException;
	public SetDuplicateCommentRsp setDuplicateComment(SetDuplicateCommentRq rq) throws EhrException;
	public GetDomainsRsp getDomains(GetDomainsRq rq) throws EhrException;
	public NZSearchRsp getReviews(NZSearchRq rq) throws EhrException;
	public NZUpdateRsp updateReview(NZUpdateRq rq) throws EhrException;

	public ExecuteClearingActionsRsp executeClearingActions(ExecuteClearingActionsRq rq) throws EhrException;
	
	public static class Util
	{
		private static EhrRS_ClearingManagerAsync instance;

		public static EhrRS_ClearingManagerAsync getInstance()
		{
			// Creates the proxy on first use and reuses it afterwards; GWT.create builds the
			// client stub from this interface, which is then cast to the Async type.
			if (instance == null)
			{
				instance = (EhrRS_ClearingManagerAsync) GWT.create(EhrRS_ClearingManager.class);
			}
			return instance;
		}
	}
}
