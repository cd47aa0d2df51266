package com.lanbelor.ehr.base.plugin.userauthorization.handler;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRq;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.gwt.authorization.client.Authorization;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

/**
 * Decides from the roles code system of the application ("&lt;applicationName&gt;Roles", as the authorization
 * service of the GWT applications reads it): the entry of the user's login role at the login organisation
 * ("&lt;role&gt;.&lt;organisation OID&gt;"), else of the role alone; its nested entries give the dotted rule names
 * and whether they are allowed, the code system's "default" answers every rule not listed. The user has access
 * only when every asked rule is allowed; a session without a user has none.
 */
public class UserAuthorizationHandler extends EhrBasePluginHandler<EhrConfigBaseCS>
{
	public static final String HANDLER_NAME = "UserAuthorizationHandler";

	@Override
	protected String getHandlerName()
	{
		return (HANDLER_NAME);
	}

	private final SHandlerExecRspRq<UserAuthorizationHasUserAccessRsp, UserAuthorizationHasUserAccessRq> _hasUserAccessExec = new SHandlerExecRspRq<UserAuthorizationHasUserAccessRsp, UserAuthorizationHasUserAccessRq>(this, "hasUserAccess")
	{
		@Override
		protected UserAuthorizationHasUserAccessRsp exec(final UserAuthorizationHasUserAccessRq rq, final STLSoap t) throws Exception
		{
			return (_hasUserAccess(rq, t));
		}
	};

	public SHandlerExecRspRq<UserAuthorizationHasUserAccessRsp, UserAuthorizationHasUserAccessRq> getHasUserAccessExec()
	{
		return (_hasUserAccessExec);
	}

	private UserAuthorizationHasUserAccessRsp _hasUserAccess(final UserAuthorizationHasUserAccessRq rq, final STLSoap t) throws Exception
	{
		final EhrBaseUser user = this.getSession().getUsr();
		if (user == null)
		{
			t.info("Session has no user");
			return (new UserAuthorizationHasUserAccessRsp(false));
		}

		final Authorization authorization = this.getAuthorization(user, t);
		for (final String accessRule : rq.getAccessRules())
		{
			if (!Boolean.TRUE.equals(authorization.get(accessRule)))
			{
				t.info("User '" + user.getUserID() + "' with role '" + user.getLoginRole() + "' lacks the access rule '" + accessRule + "'");
				return (new UserAuthorizationHasUserAccessRsp(false));
			}
		}
		return (new UserAuthorizationHasUserAccessRsp(true));
	}

	private Authorization getAuthorization(final EhrBaseUser user, final STLSoap t) throws Exception
	{
		final Authorization authorization = new Authorization();
		final String codeSystemName = EhrApplication.getApplicationName() + "Roles";
		final SpiritCodeSystem codeSystem = new CSAccess<SpiritCodeSystem>(codeSystemName, t).cs();
		final CodeItem applicationRoles = codeSystem.getCI(codeSystemName);
		if (applicationRoles == null)
		{
			return (authorization);
		}

		final String def = applicationRoles.getAttrVal("default");
		if (def != null && !def.isEmpty())
		{
			authorization.setDefault(Boolean.valueOf(def.equalsIgnoreCase("true")));
		}

		CodeItem role = null;
		if (user.getLoginRole() != null)
		{
			role = applicationRoles.getCI(user.getLoginRole() + "." + user.getLoginOrganisationOID());
			if (role == null)
			{
				role = applicationRoles.getCI(user.getLoginRole());
			}
		}
		if (role != null)
		{
			List<CodeObject> roleItems = role.getChilds();
			// a single wrapper entry holding the rules is no part of the rule names
			if (roleItems.size() == 1 && roleItems.get(0).getChilds() != null && !roleItems.get(0).getChilds().isEmpty())
			{
				roleItems = roleItems.get(0).getChilds();
			}
			for (final CodeObject item : roleItems)
			{
				this.addAccessRule(authorization, item.getKey(), item);
			}
		}
		return (authorization);
	}

	private void addAccessRule(final Authorization authorization, final String accessRule, final CodeObject roleItem)
	{
		if (roleItem.getChilds() != null && !roleItem.getChilds().isEmpty())
		{
			for (final CodeObject item : roleItem.getChilds())
			{
				this.addAccessRule(authorization, accessRule + "." + item.getKey(), item);
			}
		}
		else
		{
			authorization.put(accessRule, roleItem.getAttrValBool("allowed"));
		}
	}
}
