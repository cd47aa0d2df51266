package com.lanbelor.config.interfaces;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;

/**
 * A web service endpoint of the configuration (element "WSE").
 */
public class WSE extends CI {

	private static final long serialVersionUID = 1L;

	private transient WSEConnectProperties connectionProperties = null;

	static {
		COBClassModel.instance().addClassDef("WSE", WSE.class, "A web service endpoint");
		SSLConfig.init();
		UserAuthentication.init();
		AssertionsDelegationList.init();
	}

	public WSE() {
	}

	/**
	 * The endpoint's address (attribute "url").
	 */
	public String url() {
		return getAttrVal("url");
	}

	/**
	 * The endpoint's address as a URL.
	 */
	@GwtIncompatible
	public java.net.URL URL() throws java.net.MalformedURLException {
		return new java.net.URL(url());
	}

	/**
	 * Whether the endpoint is called over TLS (an https address).
	 */
	public boolean isSecure() {
		return url() != null && url().toLowerCase().startsWith("https:");
	}

	/**
	 * The properties sent with each call of the endpoint (HTTP headers, or payload values), made
	 * empty on first use; callers may add to them.
	 */
	public synchronized WSEConnectProperties connectionProperties() {
		if (connectionProperties == null) {
			connectionProperties = new WSEConnectProperties();
		}
		return connectionProperties;
	}

	/**
	 * The credentials the endpoint is called with (the child element "UserAuthentication"), or null.
	 */
	public UserAuthentication userAuthentication() {
		for (COB child : getChilds())
			if (child instanceof UserAuthentication) return (UserAuthentication) child;
		return null;
	}

	public static void init() {
	}

	/**
	 * The key of the endpoint's configuration entry.
	 */
	public String cfgKey() {
		return getKey();
	}

	/**
	 * The assertions delegated to the endpoint (the child element "AssertionsDelegationList"), or null.
	 */
	public AssertionsDelegationList assertionsDelegationList() {
		if (getChilds() != null) for (COB child : getChilds())
			if (child instanceof AssertionsDelegationList) return (AssertionsDelegationList) child;
		return null;
	}

	/**
	 * The endpoint's TLS configuration of this side (its SSLConfig child), null when it has none.
	 */
	public SSLConfig sslConfig(SSLConfigType type) {
		if (getChilds() != null) {
			for (COB child : getChilds()) {
				if (child instanceof SSLConfig && ((SSLConfig) child).type() == type) {
					return (SSLConfig) child;
				}
			}
		}
		return null;
	}
}
