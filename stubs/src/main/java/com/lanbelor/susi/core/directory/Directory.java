package com.lanbelor.susi.core.directory;

/**
 * Stand-in for the susi host framework's directory configuration object
 * (com.lanbelor.susi.core.directory.Directory): one configured LDAP or Active Directory server
 * that handlers bind to. Holds only the values the callers read.
 */
public class Directory {

	private String directoryType;
	private String url;
	private String baseDN;
	private String principal;
	private String credentials;
	private String referral;
	private boolean ssl;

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
