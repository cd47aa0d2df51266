/*
 * Servlet that receives the clearing manager's GWT RPC calls on the server and hands each one to
 * the clearing manager plugin of the caller's session. Every method follows the same path: look up
 * the plugin access, build a new connection context, and forward the request with a null third
 * argument, returning the plugin's response unchanged. An EhrException thrown by the lookup or the
 * plugin propagates back to the client's onFailure callback. No state is kept between calls beyond
 * what the inherited servlet provides.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.clearingmanager.ClearingManagerEBPAccess;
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
import com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.client.EhrRS_ClearingManager;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Server side implementation of the clearing manager remote service
 *
 */
public class EhrRS_ClearingManagerImpl extends SpiritRemoteServiceServlet implements EhrRS_ClearingManager
{

	private static final long serialVersionUID = 5641294983594809610L;
	
	/**
	 * Gets the {@link ClearingManagerEBPAccess} for this session
	 *
	 * @return the {@link ClearingManagerEBPAccess}
	 * @throws EhrException if access is not available
	 */
	private ClearingManagerEBPAccess getPluginAccess() throws EhrException
	{ 
		// The plugin is looked up by this string key on every call rather than cached, and the
		// cast fails with ClassCastException if the key maps to a different plugin type.
		return (ClearingManagerEBPAccess) this.getEhrSession().getPluginAccess("ClearingManagerEBP");
	}

	@Override
	public DuplicateOriginRsp getDuplicateOrigins(DuplicateOriginRq rq) throws EhrException
	{
		// A fresh connection context is created per request, so each call carries the current
		// request's context into the plugin.
		return getPluginAccess().getDuplicateOrigins(rq,createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public DuplicatesAndLinkgroupRsp getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq) throws EhrException
	{
		return getPluginAccess().getDuplicatesAndLinkgroup(rq,createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public SetDuplicateStatusRsp setDuplicateStatus(SetDuplicateStatusRq rq) throws EhrException {
		return getPluginAccess().setDuplicateStatus(rq,createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public SetDuplicateCommentRsp setDuplicateComment(SetDuplicateCommentRq rq) throws EhrException {
		return getPluginAccess().setDuplicateComment(rq,createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public GetDomainsRsp getDomains(GetDomainsRq rq) throws EhrException {
		return getPluginAccess().getDomains(rq,createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public NZSearchRsp getReviews(NZSearchRq rq) throws EhrException {
		return getPluginAccess().getReviews(rq,createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public NZUpdateRsp updateReview(NZUpdateRq rq) throws EhrException {
		return getPluginAccess().updateReview(rq,createEhrBasePluginConnectionContext(), null);
	}


	@Override
	public ExecuteClearingActionsRsp executeClearingActions(ExecuteClearingActionsRq rq) throws EhrException
	{
		// rq is passed through without checks here, so a null request reaches the plugin as null.
		return getPluginAccess().executeClearingActions(rq, createEhrBasePluginConnectionContext(), null);
	}

	
}
