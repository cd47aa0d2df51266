package com.lanbelor.susi.core.directory;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Stand-in for the susi host framework's directory configuration object
 * (com.lanbelor.susi.core.directory.Directory): one configured LDAP or Active Directory server
 * that handlers bind to. Holds only the values the callers read. In a configuration it is the
 * element "Directory" (attributes directoryType, url, baseDN, principal, credentials, referral, ssl).
 */
public class Directory extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Directory", Directory.class, "An LDAP or Active Directory server");
	}

	private String directoryType;
	private String url;
	private String baseDN;
	private String principal;
	private String credentials;
	private String referral;
	private boolean ssl;

	public Directory() {
	}

	/**
	 * Registers the element "Directory".
	 */
	public static void init() {
	}

	/**
	 * @param directoryType "ldap" for an LDAP server, anything else for Active Directory
	 * @param referral JNDI referral mode, null for the caller's default
	 */
	public Directory(String directoryType, String url, String baseDN, String principal, String credentials, String referral, boolean ssl) {
		this.directoryType = directoryType;
		this.url = url;
		this.baseDN = baseDN;
		this.principal = principal;
		this.credentials = credentials;
		this.referral = referral;
		this.ssl = ssl;
	}

	/**
	 * Reads the values of a configured element.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.directoryType = getAttrVal("directoryType");
		this.url = getAttrVal("url");
		this.baseDN = getAttrVal("baseDN");
		this.principal = getAttrVal("principal");
		this.credentials = getAttrVal("credentials");
		this.referral = getAttrVal("referral");
		this.ssl = getAttrValBool("ssl", false);
	}

	public String getDirectoryType() {
		return directoryType;
	}

	public String getURL() {
		return url;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getCredentials() {
		return credentials;
	}

	public String getReferral() {
		return referral;
	}

	public boolean isSSL() {
		return ssl;
	}
}
