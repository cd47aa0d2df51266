/*
 * Connection settings for sending mail: server host, port, user and password as strings, plus a
 * useEndpoint flag. The static block registers the class and one descriptor per setting, all
 * resolved from COB data only. The four string attributes are passed true, and the flag is passed
 * false with a default of true. afterInitCS copies the resolved values into fields that the
 * getters read.
 */
package com.lanbelor.ehr.base.plugin.email.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * The <code>&lt;CLASS&gt;</code> EmailServerConfiguration.
 *
 */
public class EmailServerConfiguration extends CI {

	private static final long serialVersionUID = -3131730829009551954L;

	private static final AttrCfgStr serverCfg;

	private static final AttrCfgStr portCfg;

	private static final AttrCfgStr userCfg;

	private static final AttrCfgStr passwordCfg;

	private static final AttrCfgBool useEndpointCfg;

	static {
		COBClassModel.instance().addClassDef("EmailServerConfiguration", EmailServerConfiguration.class,
				"EmailServerConfiguration");

		serverCfg = new AttrCfgStr("server", EmailServerConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null, true, "server");
		// The port is kept as a string, so nothing here converts it to a number or rejects a
		// non-numeric value; that is left to whatever uses it.
		portCfg = new AttrCfgStr("port", EmailServerConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null, true, "port");
		userCfg = new AttrCfgStr("user", EmailServerConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null, true, "user");
		passwordCfg = new AttrCfgStr("password", EmailServerConfiguration.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "password");
		// The descriptor defaults to true when the setting is absent, while the field itself
		// starts false until afterInitCS runs.
		useEndpointCfg = new AttrCfgBool("useEndpoint", EmailServerConfiguration.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "If the email should be send to the endpoint");
	}

	public static void init() {
		// do nothing, just init the static part
	}

	protected String server = null;

	protected String port = null;

	protected String user = null;

	protected String password = null;

	protected boolean useEndpoint = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		server = (String) serverCfg.value(this);
		port = (String) portCfg.value(this);
		user = (String) userCfg.value(this);
		password = (String) passwordCfg.value(this);
		// The resolved Boolean is unboxed into the primitive field, so the getter never returns
		// null.
		useEndpoint = ((Boolean) useEndpointCfg.value(this)).booleanValue();
	}

	public String getServer() {
		return server;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean isUseEndpoint() {
		return useEndpoint;
	}
}
