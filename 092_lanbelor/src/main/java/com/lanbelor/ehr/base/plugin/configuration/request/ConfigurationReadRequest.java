package com.lanbelor.ehr.base.plugin.configuration.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks for a configuration: the entry of a distinguished name, or else the server or client configuration of an
 * object and its channel (instance), as seen by an organisation and a user.
 */
public class ConfigurationReadRequest extends EhrRequestBase {

	private static final long serialVersionUID = 1L;

	private String dn;
	private String objectName;
	private String channel;
	private String organisationDn;
	private String userDn;
	private boolean serverConfig;
	private boolean clientConfig;
	private boolean ignoreInherit;

	public ConfigurationReadRequest() {
	}

	public ConfigurationReadRequest(String dn, String objectName, String channel, String organisationDn, String userDn,
			boolean serverConfig, boolean clientConfig) {
		this.dn = dn;
		this.objectName = objectName;
		this.channel = channel;
		this.organisationDn = organisationDn;
		this.userDn = userDn;
		this.serverConfig = serverConfig;
		this.clientConfig = clientConfig;
	}

	public String getDn() {
		return dn;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getChannel() {
		return channel;
	}

	public String getOrganisationDn() {
		return organisationDn;
	}

	public String getUserDn() {
		return userDn;
	}

	public boolean isServerConfig() {
		return serverConfig;
	}

	public boolean isClientConfig() {
		return clientConfig;
	}

	/**
	 * Whether only the default level of a configuration is read (not the levels of the
	 * organisation and the user that inherit from it).
	 */
	public boolean isIgnoreInherit() {
		return ignoreInherit;
	}

	public void setIgnoreInherit(boolean ignoreInherit) {
		this.ignoreInherit = ignoreInherit;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("dn: " + dn + ", object: " + objectName + ", channel: " + channel + ", organisation: " + organisationDn
				+ ", user: " + userDn + ", server: " + serverConfig + ", client: " + clientConfig + "\n");
		return sb.toString();
	}
}
