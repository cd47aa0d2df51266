package com.lanbelor.configuration.manager;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.HirachicalConfiguration2;
import com.lanbelor.configuration.client.ConfigurationBase;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.update.ConfigurationUpdate;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Manages the configurations of the spiritConfiguration object class. Each configuration type
 * (server, client, module) has an "ou=&lt;type&gt;" container in the configuration container of a
 * level (default, site, user, user site); an entry there is named by its instance name. A missing
 * default configuration is created from the packaged one (config/&lt;object name&gt;.xml on the
 * class path), filled by the DefaultConfigurator of the request if it has one.
 */
public class ConfigurationManager2 extends ConfigurationBase
{
	private static final long serialVersionUID = -1849230146498245587L;

	public ConfigurationManager2()
	{
		super();
	}

	public ConfigurationManager2(LdapConnection connection)
	{
		super(connection);
	}

	/**
	 * @return the default module configuration of the requested object and instance
	 */
	public ConfigurationData getModuleConfiguration(ConfigurationData configuration_data)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		LdapContext dctx = openConnection();
		try
		{
			return getDefault(dctx, configuration_data, ConfigurationData.TYPE_MODULE);
		}
		finally
		{
			dctx.close();
		}
	}

	public ConfigurationData getServerConfiguration(ConfigurationData configuration_data)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		return getServerConfiguration(configuration_data, null, null);
	}

	/**
	 * @return the server configuration of the most specific level stored (user site, user, site,
	 *         default)
	 */
	public ConfigurationData getServerConfiguration(ConfigurationData configuration_data, String organisation_dn, String user_dn)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		LdapContext dctx = openConnection();
		try
		{
			ConfigurationData[] levels = getLevels(dctx, configuration_data, ConfigurationData.TYPE_SERVER, organisation_dn, user_dn);
			for (int i = levels.length - 1; i >= 0; i--)
			{
				if (levels[i] != null)
					return levels[i];
			}
			return null;
		}
		finally
		{
			dctx.close();
		}
	}

	/**
	 * @return the merged default client configuration
	 */
	public ConfigurationData getClientConfiguration(ConfigurationData configuration_data)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		return getClientConfiguration(configuration_data, null, null).getMergedConfiguration();
	}

	/**
	 * @return the client configuration with its default, site, user and user site levels
	 */
	public HirachicalConfiguration2 getClientConfiguration(ConfigurationData configuration_data, String organisation_dn, String user_dn)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		LdapContext dctx = openConnection();
		try
		{
			ConfigurationData[] levels = getLevels(dctx, configuration_data, ConfigurationData.TYPE_CLIENT, organisation_dn, user_dn);
			return new HirachicalConfiguration2(levels[0], levels[1], levels[2], levels[3]);
		}
		finally
		{
			dctx.close();
		}
	}

	/**
	 * Reads the configuration entry with the DN of the request.
	 *
	 * @param update true to bring it up to date with the packaged configuration of its object
	 */
	public ConfigurationData getConfiguration(ConfigurationData configuration_data, String organisation_dn, String user_dn, boolean update)
	throws NamingException, IOException, ConfigurationException, SAXException, ParserConfigurationException
	{
		ConfigurationData stored = getConfiguration(configuration_data.getDN(), configuration_data.getObjectName());
		stored.getSpiritConfigurationData().setOrganisationDN(organisation_dn);
		stored.getSpiritConfigurationData().setUserDN(user_dn);
		if (update)
		{
			new ConfigurationUpdate().update(stored.getSpiritConfigurationData(), getPackaged(stored.getObjectName(), stored.getInstanceName()));
		}
		return stored;
	}

	/**
	 * @return the configuration entry with the DN
	 * @throws ConfigurationException if the entry is no configuration of the object
	 */
	public ConfigurationData getConfiguration(String dn, String object_name)
	throws NamingException, IOException, ConfigurationException, SAXException, ParserConfigurationException
	{
		LdapContext dctx = openConnection();
		try
		{
			ConfigurationData data = read(dn, getLdapEntry(dctx, dn));
			if (object_name != null && !object_name.equals(data.getObjectName()))
			{
				throw new ConfigurationException(dn + " is no configuration of " + object_name);
			}
			return data;
		}
		finally
		{
			dctx.close();
		}
	}

	/**
	 * Stores the configuration in its entry: the DN of the request, or, without one, the entry of its
	 * instance in the default level's container of its type (module if it has none). An entry that
	 * exists is replaced, else added.
	 *
	 * @param inherit_prefix the prefix of the instance names of the configurations this one inherits
	 *            (their entries are not touched)
	 */
	public void writeConfiguration(ConfigurationData configuration_data, String inherit_prefix)
	throws NamingException, IOException, ConcurrentModificationException
	{
		LdapContext dctx = openConnection();
		try
		{
			if (configuration_data.getDN() == null)
			{
				String type = configuration_data.getConfigurationType() == null ? ConfigurationData.TYPE_MODULE : configuration_data.getConfigurationType();
				configuration_data.createDN(getContainer(dctx, getTianiDefaultConfigurationRootDN(dctx), type));
			}
			boolean exists = true;
			try
			{
				getLdapEntry(dctx, configuration_data.getDN());
			}
			catch (NamingException e)
			{
				exists = false;
			}
			if (exists)
				modifyLdapEntry(dctx, configuration_data.getDN(), configuration_data.getLdapAttributes(), false);
			else
				addLdapEntry(dctx, configuration_data.getDN(), configuration_data.getLdapAttributes());
		}
		finally
		{
			dctx.close();
		}
	}

	/**
	 * @return one row per stored configuration: DN, object name, instance name, instance ID
	 */
	public String[][] getConfigurationList() throws NamingException, IOException
	{
		LdapContext dctx = openConnection();
		try
		{
			Hashtable<String, Attributes> entries = getLdapEntries(dctx, getBaseDN(), "(objectclass=spiritConfiguration)");
			List<String[]> list = new ArrayList<String[]>();
			for (Enumeration<String> e = entries.keys(); e.hasMoreElements();)
			{
				String dn = e.nextElement();
				Attributes attrs = entries.get(dn);
				list.add(new String[] { dn, getValue(attrs, "spiritConfigurationObject"), getValue(attrs, "spiritConfigurationInstance"),
						getValue(attrs, "spiritConfigurationInstanceID") });
			}
			return list.toArray(new String[0][]);
		}
		finally
		{
			dctx.close();
		}
	}

	/**
	 * Reads the levels of the configuration: default (created if missing), site, user and user
	 * site; a level that is not requested or not stored is null.
	 */
	private ConfigurationData[] getLevels(LdapContext dctx, ConfigurationData configuration_data, String type, String organisation_dn, String user_dn)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		ConfigurationData[] levels = new ConfigurationData[4];
		levels[0] = getDefault(dctx, configuration_data, type);
		if (organisation_dn != null)
		{
			levels[1] = getStored(dctx, getTianiSiteConfigurationRootDN(dctx, organisation_dn), configuration_data, type, organisation_dn, null);
		}
		if (user_dn != null)
		{
			levels[2] = getStored(dctx, getTianiUserConfigurationRootDN(dctx, user_dn), configuration_data, type, null, user_dn);
		}
		if (organisation_dn != null && user_dn != null)
		{
			levels[3] = getStored(dctx, getTianiUserSiteConfigurationRootDN(dctx, organisation_dn, user_dn), configuration_data, type, organisation_dn, user_dn);
		}
		return levels;
	}

	private ConfigurationData getDefault(LdapContext dctx, ConfigurationData configuration_data, String type)
	throws NamingException, IOException, ConfigurationException, ConfigurationAvailabilityException, SAXException, ParserConfigurationException
	{
		String root = getTianiDefaultConfigurationRootDN(dctx);
		ConfigurationData stored = getStored(dctx, root, configuration_data, type, null, null);
		if (stored != null)
		{
			return stored;
		}
		Configuration packaged = getPackaged(configuration_data.getObjectName(), configuration_data.getInstanceName());
		if (packaged == null)
		{
			throw new ConfigurationAvailabilityException("No configuration " + configuration_data.getInstanceName() + " stored and no default for " + configuration_data.getObjectName());
		}
		if (configuration_data.getDefaultConfigurator() != null)
		{
			packaged = configuration_data.getDefaultConfigurator().configure(packaged);
		}
		configuration_data.setSpiritConfigurationData(packaged);
		configuration_data.setConfigurationType(type);
		configuration_data.createDN(getContainer(dctx, root, type));
		Attributes modification = addLdapEntry(dctx, configuration_data.getDN(), configuration_data.getLdapAttributes());
		packaged.setDN(configuration_data.getDN());
		packaged.setModification(modification);
		return configuration_data;
	}

	private ConfigurationData getStored(LdapContext dctx, String root, ConfigurationData configuration_data, String type, String organisation_dn, String user_dn)
	throws NamingException, IOException, SAXException, ParserConfigurationException
	{
		String dn = ConfigurationData.RDN + "=" + configuration_data.getInstanceName() + "," + getContainer(dctx, root, type);
		Attributes attrs = null;
		try
		{
			attrs = getLdapEntry(dctx, dn);
		}
		catch (NamingException e)
		{
			return null;
		}
		ConfigurationData stored = read(dn, attrs);
		stored.setConfigurationType(type);
		stored.getSpiritConfigurationData().setOrganisationDN(organisation_dn);
		stored.getSpiritConfigurationData().setUserDN(user_dn);
		return stored;
	}

	private ConfigurationData read(String dn, Attributes attrs) throws NamingException, SAXException, IOException, ParserConfigurationException
	{
		ConfigurationData data = new ConfigurationData(dn, attrs);
		Configuration configuration = data.getSpiritConfigurationData();
		configuration.setObjectName(data.getObjectName());
		configuration.setModification(attrs);
		return data;
	}

	/**
	 * @return the configuration packaged as config/&lt;object name&gt;.xml, or null
	 */
	private Configuration getPackaged(String object_name, String instance_name) throws SAXException, IOException, ParserConfigurationException
	{
		InputStream in = ConfigurationManager2.class.getClassLoader().getResourceAsStream("config/" + object_name + ".xml");
		if (in == null)
		{
			return null;
		}
		try
		{
			Configuration configuration = new Configuration(instance_name, null, null, in);
			configuration.setObjectName(object_name);
			return configuration;
		}
		finally
		{
			in.close();
		}
	}

	private String getValue(Attributes attrs, String id) throws NamingException
	{
		return attrs.get(id) == null ? null : attrs.get(id).get().toString();
	}
}
