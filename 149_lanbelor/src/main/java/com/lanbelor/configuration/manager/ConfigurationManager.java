package com.lanbelor.configuration.manager;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.client.ConfigurationClient;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;

import javax.naming.NamingException;

/**
 * Access to the configurations of the older tianiConfigurationData model.
 */
public class ConfigurationManager extends ConfigurationClient
{
	/**
	 * Reads the default configuration of the application again from the LDAP, brought up to date
	 * with the packaged one (stored from the packaged one if missing).
	 */
	public Configuration reloadConfigurationFor(String object_name)
	throws ConfigurationException, NamingException, IOException, ConcurrentModificationException
	{
		return getConfiguration(object_name, null, null);
	}
}
