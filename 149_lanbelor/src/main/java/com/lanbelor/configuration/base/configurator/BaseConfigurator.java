package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract configurator class for all other module configurators.
 */
public abstract class BaseConfigurator {

	/**
	 * Stays null when spirit-configurator.xml could not be read; getters then fall back to
	 * built-in values.
	 */
	private Document default_configurator_values 	= null;
	
	private DefaultConfigurator default_configurator = null;

	/**
	 * Constructs a new configurator
	 */
	public BaseConfigurator() {
		// Any failure while reading the file is swallowed so that construction never fails; every
		// subclass instance reads the file again.
		try {
			readDefaultConfiguratorValues();
		} catch (Exception e) {
			// ignored; built-in defaults are used when the file cannot be read
		}
	}
	
	/**
	 * Reads spirit-configurator.xml
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private void readDefaultConfiguratorValues() throws MalformedURLException, IOException, ParserConfigurationException, SAXException {
		
		String jboss = JBossConfigDir.getJBossConfigDirURIString();
		
		// The file is expected directly under the JBoss configuration directory URI. The stream is
		// not closed here.
		InputStream in = new URL(jboss + "/spirit-configurator.xml").openStream();
		default_configurator_values = new XmlReader().read(in);
	}
	
	/**
	 * Returns values from spirit-configurator.xml
	 * @return
	 */
	protected Document getDefaultConfiguratorValues() {
		return default_configurator_values;
	}

	/**
	 * Gets hostname from localhost
	 * @return
	 */
	public String getHostName() {
	
		// Returned when the local host cannot be resolved.
		String host = "localhost";
		
		try {
			
			host = InetAddress.getLocalHost().getHostName();
			
		} catch (UnknownHostException e) {
		
			e.printStackTrace();
		}
		
		return host;
	}

	/**
	 * Get the suggested default jboss http port from spirit-configurator.xml
	 * @return String
	 */
	public String getJBossPort () {
		// With no configurator file, the HTTP port defaults to 8081.
		if (default_configurator_values == null) {
			return "8081";
		}
		NodeList list = default_configurator_values.getElementsByTagName("jboss");
		if (list.getLength() == 0) {
			return "8081";
		}
		// Only the first jboss element counts; getAttribute returns an empty string for a missing
		// attribute, which also falls back to 8081.
		String port = ((Element) list.item(0)).getAttribute("port");
		if (port == null || port.length() == 0) {
			return "8081";
		} else {
			return port;
		}
	}

	/**
	 * Get the suggested default jboss https port from spirit-configurator.xml
	 * @return String
	 */
	public String getJBossSSLPort () {
		// With no configurator file, the HTTPS port defaults to 8443.
		if (default_configurator_values == null) {
			return "8443";
		}
		NodeList list = default_configurator_values.getElementsByTagName("jboss");
		if (list.getLength() == 0) {
			return "8443";
		}
		// Same lookup as getJBossPort, reading the sslPort attribute of the first jboss element.
		String sslPort = ((Element) list.item(0)).getAttribute("sslPort");
		if (sslPort == null || sslPort.length() == 0) {
			return "8443";
		} else {
			return sslPort;
		}
	}
	
	/**
	 * Configure a module using set values (e.g. instance name). Must be overridden.
	 * @return Object
	 * @exception NamingException
	 * @exception ConfigurationException
	 * @exception IOException
	 * @exception SAXException
	 * @exception ParserConfigurationException
	 * @exception ConcurrentModificationException
	 */
	public abstract Object configure() throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException;

	/**
	 * Configure a module using specific instance name. Must be overridden.
	 * @param instance_name
	 * @return Object
	 * @exception NamingException
	 * @exception ConfigurationException
	 * @exception IOException
	 * @exception SAXException
	 * @exception ParserConfigurationException
	 * @exception ConcurrentModificationException
	 */
	public abstract Object configure(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException;

	/**
	 * Configures all modules, returns array of objects. Must be overridden.
	 * @param instance_name
	 * @return Object[]
	 * @exception NamingException
	 * @exception ConfigurationException
	 * @exception IOException
	 * @exception SAXException
	 * @exception ParserConfigurationException
	 * @exception ConcurrentModificationException
	 */
	public abstract Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException;

	/**
	 * Configures specific module instance using DN.
	 * @param dn
	 * @return Object
	 * @exception NamingException
	 * @exception ConfigurationException
	 * @exception IOException
	 * @exception SAXException
	 * @exception ParserConfigurationException
	 * @exception ConcurrentModificationException
	 */
	public abstract Object configureInstance(String dn) throws NamingException, ConfigurationException, IOException, SAXException, ParserConfigurationException, ConcurrentModificationException, ConfigurationAvailabilityException;

	
	/**
	 * Sets up the default configurator
	 * @param default_configurator
	 */
	public void setDefaultConfigurator (DefaultConfigurator default_configurator) {
		// Passing null restores the built-in defaults of the subclass.
		this.default_configurator = default_configurator;
	}
	
	/**
	 * Returns the default configurator if present, otherwise NULL
	 * @return
	 */
	public DefaultConfigurator getDefaultConfigurator () {
		return default_configurator;
	}
}
