/*
 * Builds HL7 socket network settings from the configuration store through a ConfigurationManager2,
 * looking up by type and instance name or by DN, and wraps the data in an
 * HL7SocketNetworkConfiguration. It extends BaseConfigurator rather than Configurator, so no
 * linked settings are resolved and the result is returned as loaded. Configurator.setupInherit
 * calls configureInstance to resolve a module's socket network reference.
 */
package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.base.HL7SocketNetwork;
import com.lanbelor.configuration.base.impl.HL7SocketNetworkConfiguration;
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
 * Configuration class to support HL7 socket
 */
public class HL7SocketNetworkConfigurator extends BaseConfigurator {

	/**
	 * Created by the constructor; the LdapConnection constructor passes the connection on to it,
	 * and the other constructor builds it without one.
	 */
	private ConfigurationManager2 manager 				= null;

	public static final String OBJECT 					= "HL7SocketNetwork";
	public static final String INSTANCE					= "Spirit HL7 Socket";

	/**
	 * Creates new HL7SocketNetworkConfigurator
	 */
	public HL7SocketNetworkConfigurator() {
		manager = new ConfigurationManager2();
	}

	public HL7SocketNetworkConfigurator(LdapConnection connection) {
		manager = new ConfigurationManager2(connection);
	}

	@Override
	public HL7SocketNetwork configure() throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return configure(INSTANCE);
	}


	@Override
	public HL7SocketNetwork configure(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// The default configurator travels with the request: one set through
		// setDefaultConfigurator takes precedence, otherwise a new DefaultHL7SocketNetwork is
		// created for this call.
		ConfigurationData configuration_data = new ConfigurationData (OBJECT, instance_name, "1", getDefaultConfigurator() != null ? getDefaultConfigurator() : new DefaultHL7SocketNetwork());
		return new HL7SocketNetworkConfiguration (manager.getModuleConfiguration(configuration_data).getSpiritConfigurationData());
	}

	@Override
	public Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return null;
	}

	@Override
	public HL7SocketNetwork configureInstance(String dn) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// No default configurator is passed when looking up by DN.
		return new HL7SocketNetworkConfiguration (manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
	}

	/**
	 * Inner class so it can use the enclosing getHostName, which yields "localhost" if the local
	 * name cannot be resolved.
	 */
	class DefaultHL7SocketNetwork implements DefaultConfigurator {

		public DefaultHL7SocketNetwork () {}

		/* (non-Javadoc)
		 * @see com.lanbelor.configuration.base.configurator.DefaultConfigurator#configure(com.lanbelor.configuration.Configuration)
		 */
		@Override
		public Configuration configure(Configuration default_object) throws ConfigurationException {
		
			// Values are written as strings, and the host name is resolved each time configure
			// runs, not when the configurator is built.
			default_object.getConfigElementContainingKey(new String[] { "HL7 V2 Socket" , "HL7 V2 Socket" }, "Hostname").setValue(getHostName());
			default_object.getConfigElementContainingKey(new String[] { "HL7 V2 Socket" , "HL7 V2 Socket" }, "Port").setValue("2399");
			return default_object;
		}
		
	}
	
}
