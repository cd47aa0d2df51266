/*
 * Passes folder creation, permission query and permission update from the web client to the EFA
 * plugin held by the caller's EHR session. All three methods follow one pattern: plugin() resolves
 * the plugin by its registered name, and the request is forwarded with a new connection context
 * and null as the last argument. The plugin's response or EhrException is returned as is.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.pap.EFAEBPAccess;
import com.lanbelor.ehr.base.plugin.pap.EFAEBPCreator;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_EFA;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The EFA (case record) service: folders with their permissions, through the session's EFA plugin.
 */
public class EhrRS_EFAImpl extends SpiritRemoteServiceServlet implements EhrRS_EFA {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolved per call rather than kept in a field, because the plugin belongs to the session of
	 * the request being served.
	 */
	private EFAEBPAccess plugin() throws EhrException {
		return (EFAEBPAccess) getEhrSession().getPluginAccess(EFAEBPCreator.PLUGIN_NAME);
	}

	@Override
	public EFACreateRsp createEFAFolderWithPermission(EFACreateRq rq) throws EhrException {
		return plugin().createEFAFolderWithPermission(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EFAQueryRsp queryEFAFolderPermission(EFAQueryRq rq) throws EhrException {
		return plugin().queryEFAFolderPermission(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EFAUpdateRsp updateEFAFolderPermission(EFAUpdateRq rq) throws EhrException {
		return plugin().updateEFAFolderPermission(rq, createEhrBasePluginConnectionContext(), null);
	}
}
