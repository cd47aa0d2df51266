package com.lanbelor.ehr.base.plugin.userauthorization;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRq;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The access of the user authorization plugin ("UserAuthorizationEBP"): whether the session's user holds
 * the given access rules.
 */
public interface UserAuthorizationEBPAccess extends EhrBasePluginAccess
{
	UserAuthorizationHasUserAccessRsp hasUserAccess(final UserAuthorizationHasUserAccessRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException;
}
