/*
 * Declares the forward-queue operations that callers reach through the plugin: overview, filter,
 * clearing filter and detail queries; retry, ignore and delete; data-file update; reloading all
 * queues or one group; and reading the configuration. Each operation comes as a pair of overloads.
 * One takes only the request and the other also takes an STLSoap log context. Each returns its own
 * response type or throws EhrException.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.translog.soap.STLSoap;

/**
 * Extends the general plugin access type; ForwardQueueEBP in this package implements it by
 * delegating every method to a handler executor.
 */
public interface ForwardQueueEBPAccess extends EhrBasePluginAccess
{
	/**
	 * In ForwardQueueEBP this one-argument form runs the same executor as the STLSoap form below
	 * with a null log context, and every other pair in this interface follows that pattern.
	 */
	ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq) throws EhrException;

	ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq, STLSoap t) throws EhrException;

	ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq) throws EhrException;

	ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq, STLSoap t) throws EhrException;

	/**
	 * Clearing filter queries use request and response types distinct from the plain filter query
	 * above, so the two calls cannot be swapped.
	 */
	ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq)
		throws EhrException;

	ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq, STLSoap t)
		throws EhrException;

	ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq) throws EhrException;

	ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq, STLSoap t) throws EhrException;

	/**
	 * Retry, ignore and delete each take and return their own types; each returns a typed response
	 * rather than void.
	 */
	ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq) throws EhrException;

	ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq, STLSoap t) throws EhrException;

	ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq) throws EhrException;

	ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq, STLSoap t) throws EhrException;

	ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq) throws EhrException;

	ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq, STLSoap t) throws EhrException;

	/**
	 * The data-file update is declared without any reference to the upload setting, and
	 * ForwardQueueEBP delegates it straight to its executor.
	 */
	ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq rq) throws EhrException;

	ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq rq, STLSoap t) throws EhrException;

	/**
	 * Reload all and reload group below are separate operations with separate request and response
	 * types.
	 */
	ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq rq) throws EhrException;

	ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq rq, STLSoap t) throws EhrException;

	ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq rq) throws EhrException;

	ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq rq, STLSoap t) throws EhrException;

	/**
	 * Returns the configuration wrapped in a response object; ForwardQueueEBPCfg is where the page
	 * size, upload flag and reload URL values are held.
	 */
	ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq rq) throws EhrException;

	ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq rq, STLSoap t) throws EhrException;

}
