package com.lanbelor.configuration;

import com.lanbelor.configuration.update.ConfigurationMerge;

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
}
