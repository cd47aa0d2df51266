/*
 * Builds private certificate settings from the configuration store through a
 * ConfigurationManager2, looking up by type and instance name or by DN, and wraps the data in a
 * PrivateCertificateConfiguration. It passes no default configurator and defines none of its own.
 * As a BaseConfigurator it resolves no linked settings, so the wrapped data is returned as loaded.
 */
package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.base.PrivateCertificate;
import com.lanbelor.configuration.base.impl.PrivateCertificateConfiguration;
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
 * Configuration class to support a private certificate
 */
public class PrivateCertificateConfigurator extends BaseConfigurator {

	/**
	 * Built in the constructor, either with the given LDAP connection or without one.
	 */
	private ConfigurationManager2 manager 				= null;

	public static final String OBJECT 					= "PrivateCertificate";
	public static final String INSTANCE					= "Spirit private certificate";

	/**
	 * Creates new PrivateCertificateConfigurator
	 */
	public PrivateCertificateConfigurator() {
		manager = new ConfigurationManager2();
	}

	public PrivateCertificateConfigurator(LdapConnection connection) {
		manager = new ConfigurationManager2(connection);
	}

	@Override
	public PrivateCertificate configure() throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// Shortcut for the usual single instance; it delegates to configure(String) with INSTANCE.
		return configure(INSTANCE);
	}


	@Override
	public PrivateCertificate configure(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// The three-argument ConfigurationData carries no default configurator, so a value set
		// through setDefaultConfigurator has no effect on this lookup.
		ConfigurationData configuration_data = new ConfigurationData (OBJECT, instance_name, "1");
		return new PrivateCertificateConfiguration (manager.getModuleConfiguration(configuration_data).getSpiritConfigurationData());
	}

	@Override
	public Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return null;
	}

	@Override
	public PrivateCertificate configureInstance(String dn) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// Looks up by DN with OBJECT as the type; setDefaultConfigurator has no effect here
		// either.
		return new PrivateCertificateConfiguration (manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
	}
	
}
