package com.lanbelor.configuration;

import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.configuration.update.ConfigurationMerge;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;

import javax.naming.NamingException;

import org.w3c.dom.Document;

/**
 * The levels of a client configuration of the spiritConfiguration object class: default
 * (root), site, user and user site; a level that is not stored is null.
 */
public class HirachicalConfiguration2
{
	private ConfigurationData root_configuration = null;
	private ConfigurationData site_configuration = null;
	private ConfigurationData user_configuration = null;
	private ConfigurationData user_site_configuration = null;

	public HirachicalConfiguration2(ConfigurationData root_configuration, ConfigurationData site_configuration, ConfigurationData user_configuration, ConfigurationData user_site_configuration)
	{
		this.root_configuration = root_configuration;
		this.site_configuration = site_configuration;
		this.user_configuration = user_configuration;
		this.user_site_configuration = user_site_configuration;
	}

	/**
	 * Merges the stored levels in the order root, site, user, user site, each on top of the
	 * previous one.
	 *
	 * @return the most specific stored level holding the merged configuration
	 */
	public ConfigurationData getMergedConfiguration()
	{
		ConfigurationMerge merger = new ConfigurationMerge();
		ConfigurationData merged = root_configuration;
		Configuration configuration = root_configuration.getSpiritConfigurationData();
		ConfigurationData[] parts = { site_configuration, user_configuration, user_site_configuration };
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != null)
			{
				configuration = merger.merge(configuration, parts[i].getSpiritConfigurationData());
				merged = parts[i];
			}
		}
		merged.setSpiritConfigurationData(configuration);
		return merged;
	}

	/**
	 * Puts the edited document into the most specific stored level of the configuration, the level
	 * whose merged configuration getMergedConfiguration hands out for editing.
	 *
	 * @return the configuration, to be stored with writeAll
	 */
	public HirachicalConfiguration2 setHierachicalData(HirachicalConfiguration2 configuration, Document xml)
	{
		ConfigurationData[] levels = { configuration.user_site_configuration, configuration.user_configuration, configuration.site_configuration,
				configuration.root_configuration };
		for (int i = 0; i < levels.length; i++)
		{
			if (levels[i] != null)
			{
				Configuration stored = levels[i].getSpiritConfigurationData();
				Configuration edited = new Configuration(stored.getInstanceName(), stored.getOrganisationDN(), stored.getUserDN(), xml);
				edited.setObjectName(stored.getObjectName());
				levels[i].setSpiritConfigurationData(edited);
				break;
			}
		}
		return configuration;
	}

	/**
	 * Stores each stored level in its entry.
	 *
	 * @param connection the LDAP connection to use, null for the configured one
	 */
	public void writeAll(LdapConnection connection, String inherit_prefix) throws NamingException, IOException, ConcurrentModificationException
	{
		ConfigurationManager2 manager = connection == null ? new ConfigurationManager2() : new ConfigurationManager2(connection);
		ConfigurationData[] levels = { root_configuration, site_configuration, user_configuration, user_site_configuration };
		for (int i = 0; i < levels.length; i++)
		{
			if (levels[i] != null)
				manager.writeConfiguration(levels[i], inherit_prefix);
		}
	}
}
