/*
 * Base for LDAP connections that share one configuration, the current base DN and the open
 * context. Subclasses call getBasicEnviroment for the defaults, override the authentication and
 * URL entries, pass the table through setBinaryFields and create the context in connect. They
 * store the result in dctx and set is_connected. close releases the context and clears both
 * fields.
 */
package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

public abstract class LdapConnection implements Serializable 
{
	private static final long serialVersionUID = 6369018546321391571L;

	/**
	 * Read by every subclass during connect, so replacing it affects only later connects, not an
	 * open context.
	 */
	private LdapConfiguration ldap_configuration = null;

	/**
	 * Starts as the configured base DN. The ActualBaseDN and OrganizationRoot accessors both read
	 * and write this one field.
	 */
	private String actual_base = null;

	protected boolean is_connected = false;

	protected LdapContext dctx = null;

	public abstract LdapContext connect(Control[] controls) throws NamingException, IOException;

	public LdapConnection(LdapConfiguration ldap_configuration)
	{
		this.ldap_configuration = ldap_configuration;
		actual_base = ldap_configuration.getBaseDN();
	}

	/**
	 * Returns true only when both principal and credentials are non-null and non-empty. For
	 * example, a principal with an empty password gives false, and the subclasses then bind
	 * anonymously.
	 */
	public boolean isAuthorized()
	{
		if (ldap_configuration.getPrincipal() == null || ldap_configuration.getPrincipal().length() == 0)
			return false;

		if (ldap_configuration.getCredentials() == null || ldap_configuration.getCredentials().length() == 0)
			return false;

		return true;
	}

	public void setLdapConfiguration(LdapConfiguration ldap_configuration)
	{
		this.ldap_configuration = ldap_configuration;
	}

	public LdapConfiguration getLdapConfiguration()
	{
		return ldap_configuration;
	}

	public void setActualBaseDN(String actual_base_dn)
	{
		actual_base = actual_base_dn;
	}

	public String getActualBaseDN()
	{
		return actual_base;
	}

	public String getOrganizationRoot()
	{
		return actual_base;
	}

	public void setOrganizationRoot(String organization_dn)
	{
		actual_base = organization_dn;
	}

	protected Hashtable<String, String> getBasicEnviroment()
	{
		Hashtable<String, String> env = new Hashtable<String, String>();

		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort());
		env.put("java.naming.ldap.version", "3");
		env.put(Context.SECURITY_AUTHENTICATION, "none");
		env.put(Context.REFERRAL, "follow");

		// Pool settings are added only when pooling is enabled. Each one is set only when
		// non-null, so unset values fall back to the JNDI provider's pool defaults.
		if (ldap_configuration.isConnectionPool())
		{
			env.put("com.sun.jndi.ldap.connect.pool", "true");

			if (ldap_configuration.getConnectionPoolDebugLevel() != null)
				env.put("com.sun.jndi.ldap.connect.pool.debug", ldap_configuration.getConnectionPoolDebugLevel());

			if (ldap_configuration.getConnectionPoolInitialSize() != null)
				env.put("com.sun.jndi.ldap.connect.pool.initsize", ldap_configuration.getConnectionPoolInitialSize().toString());

			if (ldap_configuration.getConnectionPoolMaximumSize() != null)
				env.put("com.sun.jndi.ldap.connect.pool.maxsize", ldap_configuration.getConnectionPoolMaximumSize().toString());

			if (ldap_configuration.getConnectionPoolPreferedSize() != null)
				env.put("com.sun.jndi.ldap.connect.pool.prefsize", ldap_configuration.getConnectionPoolPreferedSize().toString());

			if (ldap_configuration.getConnectionPoolTimeout() != null)
				env.put("com.sun.jndi.ldap.connect.pool.timeout", ldap_configuration.getConnectionPoolTimeout().toString());
		}

		return env;
	}

	/**
	 * Declares the listed attributes as binary, so that they are read from
	 * the ldap as byte arrays instead of strings.
	 */
	protected Hashtable<String,String> setBinaryFields(Hashtable<String,String> h)
	{
		// The same table is changed and returned, so the call can be nested directly in the
		// context constructor.
		h.put("java.naming.ldap.attributes.binary", 
			  "userCertificate userPKCS12 userSMIMECertificate jpegPhoto audio " +
			  "x500UniqueIdentifier dicomVendorData hl7PrivateKeystore hl7TrustedKeystore " + 
			  "xdsPrivateKeystore xdsTrustedKeystore xdsSignatureKeystore " +
			  "xdsClassCodes xdsConfidentialityCodes xdsContentTypeCodes xdsEventCodes " +
			  "xdsExternalIdentifiers xdsFormatCodes xdsHealthcareFacilityTypeCodes xdsMimeTypes " +
			  "xdsPracticeSettingCodes xdsTypeCodes " +
			  "tianiConfigurationData tianiPermissionData spiritConfigurationData " +
			  "tianiPolicyTemplate tianiXacmlPolicy " +
			  "tianiSettingData tianiObjectData " +
			  "svsValueSet");
		
		return h;
	}

	protected void startTLS(LdapContext dctx) throws NamingException, IOException
	{
		// The StartTLS extended operation has to succeed before negotiate can upgrade the existing
		// connection. negotiate uses the default SSL socket factory.
		StartTlsResponse tls = (StartTlsResponse) dctx.extendedOperation(new StartTlsRequest());
		tls.negotiate();
	}

	/**
	 * If dctx.close throws, the exception escapes before the fields below are reset, so the object
	 * still reports itself as connected.
	 */
	public void close() throws NamingException
	{
		if(dctx != null)
			dctx.close();
		
		dctx = null;
		is_connected = false;
	}

	public boolean isConnected()
	{
		return is_connected;
	}

	/**
	 * Returns null before the first successful connect and after close.
	 */
	public LdapContext getOpenConnection()
	{
		return dctx;
	}
}
