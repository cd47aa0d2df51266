/*
 * Builds audit repository network settings from the configuration store through a
 * ConfigurationManager2. configure() uses the fixed INSTANCE name, configure(name) looks up by
 * type and name, and configureInstance(dn) looks up by DN. Each of these wraps the returned data
 * in an AuditRepositoryNetworkConfiguration and then runs the inherited setupInherit on it, so any
 * linked sub-settings are filled in before the object is returned. A lookup by name carries a
 * default configurator: the one set through setDefaultConfigurator if there is one, otherwise the
 * nested DefaultAuditRepositoryNetwork, which writes the local host name and fixed ports and
 * protocol.
 */
package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.base.AuditRepositoryNetwork;
import com.lanbelor.configuration.base.impl.AuditRepositoryNetworkConfiguration;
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
 * Configurator for the audit repository network settings
 */
public class AuditRepositoryNetworkConfigurator extends Configurator {

	/**
	 * Each configurator owns its own manager; the constructor chosen decides whether it is built
	 * with a given LDAP connection or without one.
	 */
	private ConfigurationManager2 manager 					= null;

	public static final String OBJECT 					= "AuditRepositoryNetwork";
	public static final String INSTANCE					= "Spirit Audit Repository";

	public AuditRepositoryNetworkConfigurator() {
		manager = new ConfigurationManager2();
	}

	/**
	 * Java runs the no-argument Configurator constructor first here, so the nested HTTP, HL7,
	 * logging and SSL configurators are built without this connection; only manager receives it.
	 */
	public AuditRepositoryNetworkConfigurator(LdapConnection connection) {
		manager = new ConfigurationManager2(connection);
	}

	@Override
	public AuditRepositoryNetwork configure() throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return configure(INSTANCE);
	}


	@Override
	public AuditRepositoryNetworkConfiguration configure(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		ConfigurationData configuration_data = new ConfigurationData (OBJECT, instance_name, "1", getDefaultConfigurator() != null ? getDefaultConfigurator() : new DefaultAuditRepositoryNetwork());
		AuditRepositoryNetworkConfiguration auditConfiguration = new AuditRepositoryNetworkConfiguration (manager.getModuleConfiguration(configuration_data).getSpiritConfigurationData());
		// Runs after the wrapper is built, because setupInherit reads the references and
		// configuration from that object.
		setupInherit(auditConfiguration);
		return auditConfiguration;
	}


	@Override
	public Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return null;
	}

	@Override
	public AuditRepositoryNetworkConfiguration configureInstance(String dn) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		AuditRepositoryNetworkConfiguration auditConfiguration = new AuditRepositoryNetworkConfiguration (manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
		setupInherit(auditConfiguration);
		return auditConfiguration;
	}

	/**
	 * Inner (non-static) so configure can call the enclosing configurator's getHostName, which
	 * falls back to "localhost" when the local host name cannot be resolved.
	 */
	class DefaultAuditRepositoryNetwork implements DefaultConfigurator {

		public DefaultAuditRepositoryNetwork () {}

		/* (non-Javadoc)
		 * @see com.lanbelor.configuration.base.configurator.DefaultConfigurator#configure(com.lanbelor.configuration.Configuration)
		 */
		@Override
		public Configuration configure(Configuration default_object) throws ConfigurationException {
		
			default_object.getConfigElementContainingKey(new String[] { "Audit Repository" , "Audit Repository" }, "Hostname").setValue(getHostName());
			default_object.getConfigElementContainingKey(new String[] { "Audit Repository" , "Audit Repository" }, "TCP Port").setValue("6514");
			default_object.getConfigElementContainingKey(new String[] { "Audit Repository" , "Audit Repository" }, "UDP Port").setValue("5555");
			default_object.getConfigElementContainingKey(new String[] { "Audit Repository" , "Audit Repository" }, "Protocol").setValue("UDP");
			return default_object;
		}
		
	}
	
}
