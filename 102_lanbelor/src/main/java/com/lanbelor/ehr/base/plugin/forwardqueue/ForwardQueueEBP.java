/*
 * Serves the forward-queue operations of the plugin access interface by handing each request to a
 * handler executor. Every public method looks up the handler registered as "ForwardQueueHandler"
 * and takes the executor for its operation. It runs execBase with the request and a log context,
 * then casts the result to that operation's response type. The one-argument overloads pass null as
 * the log context and the two-argument ones pass the caller's STLSoap. The constructor gives the
 * session and the static config descriptor to the base plugin, then registers a servlet executer
 * on the same session.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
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
import com.lanbelor.ehr.base.plugin.forwardqueue.handler.ForwardQueueHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Implementation of {@link ForwardQueueEBPAccess}
 * 
 *
 */
final class ForwardQueueEBP extends EhrBasePlugin<ForwardQueueEBPCfg> implements ForwardQueueEBPAccess
{
	/**
	 * <!--The cobCfg for the {@link ForwardQueueEBPCfg}.-->
	 * 
	 */
	private static final COBCfg<ForwardQueueEBPCfg> ebpCobCfg =
	new COBCfg<ForwardQueueEBPCfg>(new COBIteratorFilterClass(ForwardQueueEBPCfg.class), EhrBaseService.class,
		COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ForwardQueueEBPCfg.class, null, false, ForwardQueueEBPCfg.class.getSimpleName());

	/**
	 * <!--Creates the plugin and registers the {@link ForwardQueueEBPServletExecuter}.-->
	 * 
	 * @param session
	 *            : the current session
	 * @throws Exception
	 */
	ForwardQueueEBP(EhrSessionBase session) throws Exception
	{
		// Java requires the base constructor to run first; the descriptor it receives is one
		// static object shared by every instance of this plugin.
		super(session, ebpCobCfg);
		// A new executer is registered under its ACTION key "ForwardQueueEBPAction" each time the
		// plugin is built for a session; that executer throws for any request whose Act parameter
		// differs from this key.
		session.addServletExecuter(ForwardQueueEBPServletExecuter.ACTION, new ForwardQueueEBPServletExecuter());
	}

	public String getPluginName()
	{
		// Resolves to the simple class name "ForwardQueueEBP", the same string that
		// ForwardQueueEBPCfg uses to register its class definition.
		return ForwardQueueEBPCreator.PLUGIN_NAME;
	}

	/**
	 * <!--Returns the plugin handler.-->
	 * 
	 * @return {@link ForwardQueueHandler}
	 * @throws EhrException
	 */
	private ForwardQueueHandler getForwardQueuePluginHandler() throws EhrException
	{
		// The handler is fetched by name on every call rather than cached, so each operation uses
		// whatever getHandler returns at that moment; if the object under this name is not a
		// ForwardQueueHandler, the cast throws ClassCastException.
		return (ForwardQueueHandler) getHandler("ForwardQueueHandler");
	}

	/**
	 * Passing null as the log context is the only difference from the overload below; both reach
	 * the same overview executor.
	 */
	@Override
	public ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq) throws EhrException
	{
		return (ForwardQueueOverviewQueryRsp) getForwardQueuePluginHandler().getQueueOverviewQueryExec().execBase(rq,
			null);
	}

	@Override
	public ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq, STLSoap t) throws EhrException
	{
		// The cast assumes the executor returns an overview response and throws ClassCastException
		// otherwise; every other operation in this class relies on the same assumption.
		return (ForwardQueueOverviewQueryRsp) getForwardQueuePluginHandler().getQueueOverviewQueryExec().execBase(rq, t);
	}

	/**
	 * Plain filter queries go to their own executor, with null for the log context as in every
	 * one-argument overload here.
	 */
	@Override
	public ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq) throws EhrException
	{
		return (ForwardQueueFilterQueryRsp) getForwardQueuePluginHandler().getQueueFilterQueryExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueFilterQueryRsp) getForwardQueuePluginHandler().getQueueFilterQueryExec().execBase(rq, t);
	}

	/**
	 * The clearing filter query has an executor separate from the plain filter query above, and
	 * its request and response types differ too.
	 */
	@Override
	public ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq)
		throws EhrException
	{
		return (ForwardQueueClearingFilterQueryRsp) getForwardQueuePluginHandler().getQueueClearingFilterQueryExec()
			.execBase(rq, null);
	}

	@Override
	public ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq,
		STLSoap t) throws EhrException
	{
		return (ForwardQueueClearingFilterQueryRsp) getForwardQueuePluginHandler().getQueueClearingFilterQueryExec()
			.execBase(rq, t);
	}

	/**
	 * Detail queries go to the detail executor; the request object is passed through unchanged.
	 */
	@Override
	public ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq) throws EhrException
	{
		return (ForwardQueueDetailQueryRsp) getForwardQueuePluginHandler().getQueueDetailQueryExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueDetailQueryRsp) getForwardQueuePluginHandler().getQueueDetailQueryExec().execBase(rq, t);
	}

	/**
	 * Retry, ignore and delete each map to their own executor, and each pair of overloads differs
	 * only in the log context given to execBase.
	 */
	@Override
	public ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq) throws EhrException
	{
		return (ForwardQueueRetryRsp) getForwardQueuePluginHandler().getRetryFqExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueRetryRsp) getForwardQueuePluginHandler().getRetryFqExec().execBase(rq, t);
	}

	@Override
	public ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq) throws EhrException
	{
		return (ForwardQueueIgnoreRsp) getForwardQueuePluginHandler().getIgnoreFqExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueIgnoreRsp) getForwardQueuePluginHandler().getIgnoreFqExec().execBase(rq, t);
	}

	/**
	 * Delete follows the same delegation as retry and ignore; nothing in this class checks the
	 * request before handing it on.
	 */
	@Override
	public ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq) throws EhrException
	{
		return (ForwardQueueDeleteRsp) getForwardQueuePluginHandler().getDeleteFqExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueDeleteRsp) getForwardQueuePluginHandler().getDeleteFqExec().execBase(rq, t);
	}

	/**
	 * This method does not consult the enableUploadData setting of ForwardQueueEBPCfg before
	 * delegating the data-file update.
	 */
	@Override
	public ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq rq) throws EhrException
	{
		return (ForwardQueueUpdateDataFileRsp) getForwardQueuePluginHandler().getUpdateDataFileExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueUpdateDataFileRsp) getForwardQueuePluginHandler().getUpdateDataFileExec().execBase(rq, t);
	}

	/**
	 * Reloading all queues and reloading one group use two different executors; neither method
	 * here reads the reload URL held in ForwardQueueEBPCfg.
	 */
	@Override
	public ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq rq) throws EhrException
	{
		return (ForwardQueueReloadAllRsp) getForwardQueuePluginHandler().getQueueReloadAllExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueReloadAllRsp) getForwardQueuePluginHandler().getQueueReloadAllExec().execBase(rq, t);
	}

	@Override
	public ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq rq) throws EhrException
	{
		return (ForwardQueueReloadGroupRsp) getForwardQueuePluginHandler().getQueueReloadGroupExec().execBase(rq, null);
	}

	@Override
	public ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueReloadGroupRsp) getForwardQueuePluginHandler().getQueueReloadGroupExec().execBase(rq, t);
	}

	/**
	 * Config reads go to getGetForwardQueueConfigExec, whose name has the doubled Get, and are
	 * cast to ForwardQueueGetConfigRsp like every other result.
	 */
	@Override
	public ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq rq) throws EhrException
	{
		return (ForwardQueueGetConfigRsp) getForwardQueuePluginHandler().getGetForwardQueueConfigExec()
			.execBase(rq, null);
	}

	/**
	 * Same executor as the overload above, with the caller's STLSoap passed through as the log
	 * context.
	 */
	@Override
	public ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq rq, STLSoap t) throws EhrException
	{
		return (ForwardQueueGetConfigRsp) getForwardQueuePluginHandler().getGetForwardQueueConfigExec()
			.execBase(rq, t);
	}

}
