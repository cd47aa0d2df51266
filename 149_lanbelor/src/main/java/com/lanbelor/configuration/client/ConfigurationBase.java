package com.lanbelor.configuration.client;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.module.LdapConnection;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

/**
 * LDAP access for stored configurations. The configurations of a level lie in an
 * "ou=Configuration" container: the default ones below the Tiani-Spirit root, the site ones below
 * the organisation, the user ones below the user, and the ones of a user within an organisation
 * in an "ou=&lt;organisation name&gt;" container below the user's. Missing containers are created.
 */
public class ConfigurationBase extends LdapActionHandler
{
	private static final long serialVersionUID = 2950360788101402551L;

	public static final String CONFIGURATION_OU = "Configuration";

	public ConfigurationBase()
	{
		super();
	}

	public ConfigurationBase(LdapConnection connection)
	{
		super(connection);
	}

	protected String getTianiDefaultConfigurationRootDN(LdapContext dctx) throws NamingException, IOException
	{
		return getContainer(dctx, getTianiSpiritRootDN(dctx), CONFIGURATION_OU);
	}

	protected String getTianiSiteConfigurationRootDN(LdapContext dctx, String organisation_dn) throws NamingException, IOException
	{
		return getContainer(dctx, organisation_dn, CONFIGURATION_OU);
	}

	protected String getTianiUserConfigurationRootDN(LdapContext dctx, String user_dn) throws NamingException, IOException
	{
		return getContainer(dctx, user_dn, CONFIGURATION_OU);
	}

	protected String getTianiUserSiteConfigurationRootDN(LdapContext dctx, String organisation_dn, String user_dn) throws NamingException, IOException
	{
		return getContainer(dctx, getTianiUserConfigurationRootDN(dctx, user_dn), getOrganisationNameFromRDN(organisation_dn));
	}

	/**
	 * @return the DN of the organizational unit ou below the parent, created if missing
	 */
	protected String getContainer(LdapContext dctx, String parent_dn, String ou) throws NamingException, IOException
	{
		Hashtable<String, Attributes> result = getLdapEntries(dctx, parent_dn, "(&(objectclass=organizationalUnit)(ou=" + ou + "))", SearchControls.ONELEVEL_SCOPE);
		if (result.size() != 0)
		{
			return result.keys().nextElement();
		}
		BasicAttribute objectclass = new BasicAttribute("objectclass");
		objectclass.add("organizationalUnit");
		objectclass.add("top");
		BasicAttributes attrs = new BasicAttributes();
		attrs.put(objectclass);
		attrs.put(new BasicAttribute("ou", ou));
		addLdapEntry(dctx, "ou=" + ou + "," + parent_dn, attrs);
		return "ou=" + ou + "," + parent_dn;
	}
}
