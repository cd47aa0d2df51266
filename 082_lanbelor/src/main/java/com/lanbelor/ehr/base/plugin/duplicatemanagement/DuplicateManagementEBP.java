/*
 * Serves the duplicate management access calls by running an exec of the session's
 * DuplicateManagementHandler, which is looked up by name on every call, with the caller's
 * connection context and log. The two reverse queries return the forward queries' results, because
 * a potential duplicate pair links the same two patients whichever one the query starts from. The
 * creator builds it for a session and finds it again through the name returned by getPluginName.
 */
package com.lanbelor.ehr.base.plugin.duplicatemanagement;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.handler.DuplicateManagementHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The duplicate management plugin: each access call runs an exec of its handler. It reads no configuration of its
 * own; it works through the session's PDQ consumer and ADT source plugins and their configuration.
 */
final class DuplicateManagementEBP extends EhrBasePlugin<EhrConfigBaseCS> implements DuplicateManagement2EBPAccess
{
	/**
	 * Hands the session to the base plugin, which later supplies the handler by name.
	 */
	DuplicateManagementEBP(EhrSessionBase session) throws Exception
	{
		super(session);
	}

	/**
	 * Must equal the creator's constant, or lookups of this plugin by that name would miss it.
	 */
	public String getPluginName()
	{
		return DuplicateManagementEBPCreator.PLUGIN_NAME;
	}

	/**
	 * Looks the handler up by its registered name and casts it; the cast fails if another handler
	 * type is registered under that name.
	 */
	private DuplicateManagementHandler getDuplicateManagementHandler() throws EhrException
	{
		return (DuplicateManagementHandler) getHandler(DuplicateManagementHandler.HANDLER_NAME);
	}

	@Override
	public DblMngQueryRsp queryPotentialDuplicatePatients(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// execBase runs the exec with the connection context; the handler keeps a pair only if it
		// matches the request's period, status and mode.
		return getDuplicateManagementHandler().getQueryPotentialDuplicatePatientsExec().execBase(rq, connectionContext, t);
	}

	/**
	 * A potential duplicate is one of two patients with each other: from the duplicate to its origin the same pairs.
	 */
	@Override
	public DblMngQueryRsp queryRVRPotentialDuplicatePatients(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Same request, same answer: the reverse query makes no separate call.
		return queryPotentialDuplicatePatients(rq, connectionContext, t);
	}

	@Override
	public DblMngQueryRsp queryPotentialDuplicateOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Unlike the period query, this one compares each found duplicate directly with the
		// request's patient to apply the mode.
		return getDuplicateManagementHandler().getQueryPotentialDuplicateOfPatientExec().execBase(rq, connectionContext, t);
	}

	@Override
	public DblMngQueryRsp queryRVRPotentialDuplicateOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Same result as the forward query for one patient.
		return queryPotentialDuplicateOfPatient(rq, connectionContext, t);
	}

	@Override
	public DblMngQueryRsp queryLinkedOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getDuplicateManagementHandler().getQueryLinkedOfPatientExec().execBase(rq, connectionContext, t);
	}

	@Override
	public DblMngAdministrationRsp changeDuplicateStatus(DblMng2PatAdministrationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// The handler sends this as a merge with the CHANGE_DUP_STATUS reason and returns an empty
		// response.
		return getDuplicateManagementHandler().getChangeDuplicateStatusExec().execBase(rq, connectionContext, t);
	}
}
