/*
 * Answers the two authorization calls of a session's plugin access by delegating each to the exec
 * object of the handler registered under SpiritAuthorizationHandler.HANDLER_NAME. The plugin holds
 * no state of its own: every call looks the handler up again, so the handler must be registered on
 * this plugin before hasAccessTo or hasMultiAccessTo is called.
 */
package com.lanbelor.ehr.base.plugin.authorization;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.authorization.access.SpiritAuthorizationPluginAccess;
import com.lanbelor.ehr.base.plugin.authorization.handler.SpiritAuthorizationHandler;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The authorization plugin (AuthorizationEBP): whether the session's user may perform actions on resources. It has
 * no configuration of its own in the EhrBase; see SpiritAuthorizationHandler.
 */
final class SpiritAuthorizationPlugin extends EhrBasePlugin<EhrConfigBaseCS> implements SpiritAuthorizationPluginAccess
{
	SpiritAuthorizationPlugin(final EhrSessionBase session) throws Exception
	{
		super(session, null);
	}

	@Override
	public String getPluginName()
	{
		// Returns the creator's constant, so the name the plugin reports is the same one its
		// creator declares.
		return SpiritAuthorizationPluginCreator.PLUGIN_NAME;
	}

	/**
	 * The lookup is by name and is followed by a cast, so a handler of another class under that
	 * name fails here with a ClassCastException.
	 */
	private SpiritAuthorizationHandler handler() throws EhrException
	{
		return (SpiritAuthorizationHandler) this.getHandler(SpiritAuthorizationHandler.HANDLER_NAME);
	}

	@Override
	public SpiritAuthorizationResponse hasAccessTo(final SpiritAuthorizationRequest request, final STLSoap t) throws EhrException
	{
		// Goes through the exec object's execBase rather than calling the handler's private check,
		// so the handler's shared exec wrapper runs around each single question.
		return handler().getHasAccessToExec().execBase(request, t);
	}

	@Override
	public SpiritAuthorizationMultiResponse hasMultiAccessTo(final SpiritAuthorizationMultiRequest request, final STLSoap t) throws EhrException
	{
		// A multi request makes one execBase call here, and the handler loops over its requests
		// inside that one call.
		return handler().getHasMultiAccessToExec().execBase(request, t);
	}
}
