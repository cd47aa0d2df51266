/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its settings (element SpiritAuthenticationPlugin of cs/EhrBase.xml): where in the LDAP directory of the
 * web app (ldap.properties) its users and organisations are found, and the user attribute that holds their roles.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class SpiritAuthenticationPluginCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 1L;

	private static final AttrCfgStr baseDNCfg = new AttrCfgStr("baseDN", SpiritAuthenticationPluginCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "o=spirit,c=at", false, "LDAP subtree of the users and organisations");
	private static final AttrCfgStr roleAttributeCfg = new AttrCfgStr("roleAttribute", SpiritAuthenticationPluginCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "employeeType", false, "user attribute holding the user's roles");

	public String getBaseDN() throws CodeSystemException {
		return baseDNCfg.value(this);
	}

	public String getRoleAttribute() throws CodeSystemException {
		return roleAttributeCfg.value(this);
	}
}
