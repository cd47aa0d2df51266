/*
 * Exposes token and logout calls for a session by forwarding each one to a WayfAssertionHandler
 * that the base plugin looks up by name. The static configuration descriptor is passed to the base
 * constructor, which ties each plugin instance to a WayfAssertionEBPCfg entry. Every public call
 * fetches the handler again, so a handler must be registered under
 * WayfAssertionHandler.HANDLER_NAME before any request arrives.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.plugin.login.handler.WayfAssertionHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class WayfAssertionEBP extends EhrBasePlugin<WayfAssertionEBPCfg> implements WayfAssertionEBPAccess
{
	/**
	 * Selects configuration objects of class WayfAssertionEBPCfg under EhrBaseService, resolved
	 * from the code system only. The last argument is the simple class name, the same name the
	 * config class uses when it registers itself in its static block.
	 */
	private static final COBCfg<WayfAssertionEBPCfg>				ebpCobCfg = new COBCfg<WayfAssertionEBPCfg>
																		(new COBIteratorFilterClass(WayfAssertionEBPCfg.class),
																		 EhrBaseService.class,
																		 COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
																		 WayfAssertionEBPCfg.class,
																		 null,
																		 false,
																		 WayfAssertionEBPCfg.class.getSimpleName());

	WayfAssertionEBP(EhrSessionBase ehrSession) throws Exception
	{
		super(ehrSession, ebpCobCfg);
	}

	@Override
	public String getPluginName()
	{
		return WayfAssertionEBPCreator.PLUGIN_NAME;
	}

	@Override
	public ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest tokenRequest) throws EhrException
	{
		// The only difference from the two-argument overload is that null is passed as the log.
		// The handler receives the same request either way.
		return getPluginHandler().postToken().execBase(tokenRequest, null);
	}

	@Override
	public ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest tokenRequest, STLSoap log) throws EhrException
	{
		return getPluginHandler().postToken().execBase(tokenRequest, log);
	}

	@Override
	public ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest logoutRequest) throws EhrException
    {
        return getPluginHandler().logout().execBase(logoutRequest, null);
    }

	@Override
	public ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest logoutRequest, STLSoap log) throws EhrException
    {
        return getPluginHandler().logout().execBase(logoutRequest, log);
    }

	private WayfAssertionHandler getPluginHandler() throws EhrException
	{
		// The cast throws ClassCastException if a handler of another type is registered under this
		// name.
		return (WayfAssertionHandler) getHandler(WayfAssertionHandler.HANDLER_NAME);
	}
}
