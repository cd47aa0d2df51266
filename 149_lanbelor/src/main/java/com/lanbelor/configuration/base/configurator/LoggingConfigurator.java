/*
 * Wraps logging settings in a LoggingConfiguration, built either from a Configuration already in
 * hand or from data loaded by DN through a ConfigurationManager2. Configurator.setupInherit uses
 * the overload that takes a Configuration, so a module's logging settings come from that module's
 * own configuration rather than from a separate lookup. Neither path involves a default
 * configurator.
 */
package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.Logging;
import com.lanbelor.configuration.base.impl.LoggingConfiguration;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Configurator for logging settings
 */
public class LoggingConfigurator extends BaseConfigurator {

	/**
	 * Used only by configureInstance; the overload that takes a Configuration never touches it.
	 */
	private ConfigurationManager2 manager 			= null;

	public static final String OBJECT 				= "Logging";
	public static final String INSTANCE				= "Spirit Logging";

	public LoggingConfigurator() {
		manager = new ConfigurationManager2();
	}
	
	/**
	 * The connection reaches only manager, so it matters only for configureInstance.
	 */
	public LoggingConfigurator(LdapConnection connection) {
		manager = new ConfigurationManager2(connection);
	}

	@Override
	public Logging configure() throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return configure(INSTANCE);
	}


	@Override
	public Logging configure(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return null;
	}

	@Override
	public Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return null;
	}

	/**
	 * An overload, not an override: it takes the Configuration itself, so no store access happens
	 * and nothing is looked up by name.
	 */
	public Logging configure(Configuration configuration) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		LoggingConfiguration logging = new LoggingConfiguration(configuration);
		return logging;
	}
	
	@Override
	public Logging configureInstance(String dn) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// Looks up the entry by DN with OBJECT as its type and wraps the returned data.
		LoggingConfiguration logging = new LoggingConfiguration(manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
		return logging;
	}

}
