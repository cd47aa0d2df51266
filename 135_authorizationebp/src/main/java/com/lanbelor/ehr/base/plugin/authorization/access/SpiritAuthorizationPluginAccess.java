package com.lanbelor.ehr.base.plugin.authorization.access;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The access of the authorization plugin ("SpiritAuthorizationPlugin"): whether the session's user may perform an
 * action on a resource, one or several at a time.
 */
public interface SpiritAuthorizationPluginAccess extends EhrBasePluginAccess
{
	SpiritAuthorizationResponse hasAccessTo(SpiritAuthorizationRequest request, STLSoap t) throws EhrException;

	SpiritAuthorizationMultiResponse hasMultiAccessTo(SpiritAuthorizationMultiRequest request, STLSoap t) throws EhrException;
}
