package com.lanbelor.ehr.base.plugin.userauthorization;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRq;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRsp;
import com.lanbelor.ehr.base.plugin.userauthorization.handler.UserAuthorizationHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The user authorization plugin: whether the session's user holds access rules. It has no configuration of its
 * own in the EhrBase; the rules of the roles are read from the application's roles code system (see
 * UserAuthorizationHandler).
 */
final class UserAuthorizationEBP extends EhrBasePlugin<EhrConfigBaseCS> implements UserAuthorizationEBPAccess
{
	UserAuthorizationEBP(final EhrSessionBase session) throws Exception
	{
		super(session, null);
	}

	@Override
	public String getPluginName()
	{
		return UserAuthorizationEBPCreator.PLUGIN_NAME;
	}

	@Override
	public UserAuthorizationHasUserAccessRsp hasUserAccess(final UserAuthorizationHasUserAccessRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		return ((UserAuthorizationHandler) this.getHandler(UserAuthorizationHandler.HANDLER_NAME)).getHasUserAccessExec().execBase(rq, connectionContext, t);
	}
}
