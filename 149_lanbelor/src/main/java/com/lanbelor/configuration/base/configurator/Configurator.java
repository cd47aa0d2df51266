/*
 * Abstract base that gives module configurators four helpers, for HTTP server network, HL7 socket
 * network, logging and SSL settings. setupInherit uses these helpers to fill a freshly built
 * module configuration with its linked settings. Both constructors create all four helpers; the
 * LdapConnection constructor hands the same connection to each. Subclasses call setupInherit after
 * wrapping their loaded data, as AuditRepositoryNetworkConfigurator does.
 */
package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.base.HL7SocketNetwork;
import com.lanbelor.configuration.base.HttpServerNetwork;
import com.lanbelor.configuration.base.Logging;
import com.lanbelor.configuration.base.SSL;
import com.lanbelor.configuration.base.SocketNetwork;
import com.lanbelor.configuration.base.impl.ConfigurationWrapper;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Contains common configurators.
 */
public abstract class Configurator extends BaseConfigurator {
	
	/**
	 * Each helper extends BaseConfigurator, so building one also runs its own attempt to read the
	 * defaults file; constructing a Configurator therefore makes five such attempts, counting its
	 * own.
	 */
	private HttpServerNetworkConfigurator	network_configurator = null;
	private HL7SocketNetworkConfigurator	hl7_socket_configurator = null;
	private LoggingConfigurator				logging_configurator = null;
	private SSLConfigurator					ssl_configurator = null;
	
	/**
	 * Constructs new configurator
	 */
	public Configurator() {
		
		network_configurator	= new HttpServerNetworkConfigurator();
		hl7_socket_configurator = new HL7SocketNetworkConfigurator();
		logging_configurator	= new LoggingConfigurator();
		ssl_configurator 		= new SSLConfigurator();
	}

	/**
	 * Constructs new configurator using LDAPConnection
	 */
	public Configurator(LdapConnection connection) {
		
		network_configurator	= new HttpServerNetworkConfigurator(connection);
		hl7_socket_configurator = new HL7SocketNetworkConfigurator(connection);
		logging_configurator	= new LoggingConfigurator(connection);
		ssl_configurator 		= new SSLConfigurator(connection);
	}
	
	/**
	 * Sets the inherit variables of the passed in object
	 * @param o
	 * @throws NamingException
	 * @throws ConfigurationException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws ConcurrentModificationException
	 */
	public void setupInherit (Object o) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException {
		// Objects that are not a ConfigurationWrapper are left untouched. The four checks below
		// run independently, so one wrapper may receive several linked settings.
		if (o instanceof ConfigurationWrapper) {
			// An empty reference skips the lookup, and a non-empty one is passed as a DN to
			// configureInstance. The reference getter must not return null, since length() is
			// called on its result.
			if (o instanceof HttpServerNetwork && ((HttpServerNetwork)o).getHttpServerNetworkReference().length () != 0) {
				((ConfigurationWrapper)o).setHttpServerNetwork(getHttpServerNetworkConfigurator().configureInstance(((HttpServerNetwork)o).getHttpServerNetworkReference()));
			}
			if (o instanceof HL7SocketNetwork && ((SocketNetwork)o).getSocketNetworkReference().length () != 0) {
				((ConfigurationWrapper)o).setSocketNetwork(getHL7SocketNetworkConfigurator().configureInstance(((SocketNetwork)o).getSocketNetworkReference()));
			}
			// Logging and SSL need no reference: their settings are built from the wrapper's own
			// Configuration.
			if (o instanceof Logging) {
				((ConfigurationWrapper)o).setLogging(getLoggingConfigurator().configure(((ConfigurationWrapper)o).getConfiguration()));
			}
			if (o instanceof SSL) {
				((ConfigurationWrapper)o).setSSL(getSSLConfigurator().configure(((ConfigurationWrapper)o).getConfiguration()));
			}
		}
	}

	/**
	 * @return HttpServerNetworkConfigurator
	 */
	public HttpServerNetworkConfigurator getHttpServerNetworkConfigurator () {
		// These getters return the helpers created in the constructor; the fields are never
		// reassigned after construction.
		return network_configurator;
	}
	
	/**
	 * @return HL7SocketNetworkConfigurator
	 */
	public HL7SocketNetworkConfigurator getHL7SocketNetworkConfigurator () {
		return hl7_socket_configurator;
	}
	
	/**
	 * @return LoggingConfigurator
	 */
	public LoggingConfigurator getLoggingConfigurator () {
		return logging_configurator;
	}
	
	/**
	 * @return SSLConfigurator
	 */
	public SSLConfigurator getSSLConfigurator() {
		return ssl_configurator;
	}
	
}
