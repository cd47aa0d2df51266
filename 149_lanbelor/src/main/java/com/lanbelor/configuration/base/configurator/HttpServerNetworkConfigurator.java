/*
 * Builds HTTP server network settings (host name, port, SSL port) from the configuration store
 * through a ConfigurationManager2, looking up by type and instance name or by DN. It wraps the
 * result in an HttpServerNetworkConfiguration. Because it extends only BaseConfigurator, it
 * resolves no linked settings. Configurator.setupInherit calls configureInstance with a module's
 * HTTP server network reference.
 */
package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.base.HttpServerNetwork;
import com.lanbelor.configuration.base.impl.HttpServerNetworkConfiguration;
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
 * Configures HTTP server network settings: hostname and ports
 */
public class HttpServerNetworkConfigurator extends BaseConfigurator {

	/**
	 * Created by the constructor, either with the given LDAP connection or without one; all
	 * lookups below go through it.
	 */
	private ConfigurationManager2 manager 				= null;

	public static final String OBJECT 					= "HttpServerNetwork"; 
	public static final String INSTANCE					= "Spirit JBoss Instance"; 
	
	public HttpServerNetworkConfigurator() {
		manager = new ConfigurationManager2();
	}

	public HttpServerNetworkConfigurator(LdapConnection connection) {
		manager = new ConfigurationManager2(connection);
	}

	@Override
	public HttpServerNetwork configure() throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return configure(INSTANCE);
	}


	@Override
	public HttpServerNetwork configure(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// Chooses the default configurator: one set through setDefaultConfigurator, otherwise a
		// new DefaultHttpServerNetwork. The four-argument ConfigurationData carries it to the
		// manager.
		ConfigurationData configuration_data = new ConfigurationData (OBJECT, instance_name, "1", getDefaultConfigurator() != null ? getDefaultConfigurator() : new DefaultHttpServerNetwork());
		return new HttpServerNetworkConfiguration (manager.getModuleConfiguration(configuration_data).getSpiritConfigurationData());
	}


	@Override
	public Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		return null;
	}

	@Override
	public HttpServerNetwork configureInstance(String dn) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// Looks up by DN with OBJECT as the type, and passes no default configurator.
		return new HttpServerNetworkConfiguration (manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
	}

	/**
	 * Inner class so configure can call getHostName on this configurator, which falls back to
	 * "localhost".
	 */
	class DefaultHttpServerNetwork implements DefaultConfigurator {

		public DefaultHttpServerNetwork () {}

		/* (non-Javadoc)
		 * @see com.lanbelor.configuration.base.configurator.DefaultConfigurator#configure(com.lanbelor.configuration.Configuration)
		 */
		@Override
		public Configuration configure(Configuration default_object) throws ConfigurationException {
		
			default_object.getConfigElementContainingKey(new String[] { "HttpServer" , "HttpServer" }, "Hostname").setValue(getHostName());
			// The ports "8081" and "8443" are hard-coded here. They equal the fallbacks of
			// getJBossPort and getJBossSSLPort, but they are not read from the defaults file those
			// methods consult.
			default_object.getConfigElementContainingKey(new String[] { "HttpServer" , "HttpServer" }, "Port").setValue("8081");
			default_object.getConfigElementContainingKey(new String[] { "HttpServer" , "HttpServer" }, "SSL Port").setValue("8443");
			return default_object;
		}
		
	}
	
}
