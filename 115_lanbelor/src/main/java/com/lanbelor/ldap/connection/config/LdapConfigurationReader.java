/*
 * Locates an LDAP configuration by trying ldap.properties or ldap.xml in the working directory,
 * then in the JBoss configuration directory, and finally by asking the user through a modal
 * LdapConfigurationUI dialog. Each lookup that succeeds records its source in the shared config
 * field, which getConfigType reports. readLdapConfiguration chains these lookups and writes back
 * credentials lacking the "{spirit}" prefix. updateLdapConfiguration falls back to a built-in
 * default when nothing is found, and callers share one instance through getInstance.
 */
package com.lanbelor.ldap.connection.config;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * This singleton reads LDAP connection information.
 * 
 */
public class LdapConfigurationReader {

	public final static String PROPERTIES = "ldap.properties";
	public final static String XML = "ldap.xml";
	public final static int NO_CONFIG = 0;
	public final static int CLASSPATH_CONFIG = 1;
	public final static int JAR_CONFIG = 2;
	public final static int JBOSS_CONFIG = 3;

	/**
	 * Stays NO_CONFIG until a lookup succeeds and is not reset when a later lookup fails.
	 */
	private int config = NO_CONFIG;
	
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to every thread.
	 */
	private static volatile LdapConfigurationReader instance = null;

	public static LdapConfigurationReader getInstance() {
		if (instance == null) {
			synchronized (LdapConfigurationReader.class) {
				// The second check under the lock stops two threads that both saw null from each
				// creating an instance; if construction throws, the trace is printed and null is
				// returned.
				if (instance == null) try {
					instance = new LdapConfigurationReader();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}

	/**
	 * Searches the working directory and the JBoss config directory
	 * for a config file and, if none is present, opens a UI to configure.
	 * Plain credentials are set again and the config is written back.
	 */
	public LdapConfiguration readLdapConfiguration() {
		LdapConfiguration ldap_configuration = null;
		
		ldap_configuration = getWorkingDirectoryConfiguration();
		if (ldap_configuration == null) {
			ldap_configuration = getJBossConfiguration();
		}
		
		if (ldap_configuration == null) {
			ldap_configuration = displayConfigurationInterface();
		}
		
		if (ldap_configuration == null) {
			return null;
		}
		// Credentials already starting with "{spirit}" are left alone; any other non-null value
		// goes back through setCredentials and is then written with writeConfig, and write
		// failures are only printed.
		String credentials = ldap_configuration.getCredentialsPlain();
		if (credentials != null && !credentials.startsWith("{spirit}")) {
			ldap_configuration.setCredentials(credentials);
			try {
				ldap_configuration.writeConfig();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ldap_configuration; 
	}
	
	public LdapConfiguration updateLdapConfiguration() {
		LdapConfiguration ldap_configuration = null;
		
		ldap_configuration = getWorkingDirectoryConfiguration();
		if (ldap_configuration == null) {
			ldap_configuration = getJBossConfiguration();
		}
		// The result of readLdapConfiguration replaces whatever the two lookups above returned,
		// and the default is used only when that result is also null.
		ldap_configuration = readLdapConfiguration();
		if (ldap_configuration == null) {
			ldap_configuration = getDefaultLdapConfiguration();
		}
		
		return ldap_configuration;
	}
	
	private LdapConfiguration displayConfigurationInterface() {
		// The dialog is modal and gets no starting configuration, so setVisible blocks until save
		// or cancel; after a cancel, getLdapConfiguration returns null.
		LdapConfigurationUI config_ui = new LdapConfigurationUI(null, null);
		config_ui.setVisible(true);
		return config_ui.getLdapConfiguration();
	}
	
	public int getConfigType() {
		return config;
	}
	
	public void config( Frame owner ) {
		if (owner == null) {
			owner = new JFrame();
		}
		new LdapConfigurationUI(owner, getWorkingDirectoryConfiguration()).setVisible(true);
	}

	private LdapConfiguration getWorkingDirectoryConfiguration() {
		LdapConfiguration ldap_configuration = null;

		// first check local directory for either ldap.xml or ldap.properties
		File f;
		// ldap.xml is tried only when no ldap.properties file exists, so an unreadable properties
		// file ends the search here; properties map to CLASSPATH_CONFIG and XML maps to
		// JAR_CONFIG.
		f = new File(new File( PROPERTIES ).getAbsolutePath());		
		if (f.isFile()) {
			try {
				ldap_configuration = new LdapConfigurationProperties(f);
				System.out.println("Read ldap.properties from " + f.getAbsolutePath());
				config = CLASSPATH_CONFIG;
				return ldap_configuration;
			} catch (IOException e) {
			}
		} else {
			f = new File(new File( XML ).getAbsolutePath());
			if (f.isFile()) {
				try {
					ldap_configuration = new LdapConfigurationXml(f);
					System.out.println("Read ldap.xml from " + f.getAbsolutePath());
					config = JAR_CONFIG;
					return ldap_configuration;
				} catch (Exception e) {
				}
			}
		}
		// neither reading the properties, nor reading the xml data worked.
		System.out.println("No " + PROPERTIES + " or " + XML + " in working directory");
		return null;
	}
	
	private LdapConfiguration getJBossConfiguration() {
		LdapConfiguration ldap_configuration = null;
		
		// find jboss
		String jboss = null;
		// The URL property is used as it is; otherwise the directory property becomes a file URL,
		// e.g. "opt/conf" becomes "file:/opt/conf".
		if ((jboss = System.getProperty("jboss.server.config.url")) == null) {
			if ((jboss = System.getProperty("jboss.server.config.dir")) != null) {
				// the path in a file URL has to start with a slash
				jboss = "file:" + (jboss.startsWith("/") ? "" : "/") + jboss;
			} else {
				// jboss not running
				return null;
			}
		}

		try {
			// Any failure with the properties file, not only a missing one, moves on to the XML
			// file.
			ldap_configuration = new LdapConfigurationProperties(new File((new URL(jboss + "/" + PROPERTIES)).getFile()));
			System.out.println("Read " + PROPERTIES + " from JBoss " + jboss);
			config = JBOSS_CONFIG;
			return ldap_configuration;
		} catch (Exception e) {
			try {
				ldap_configuration = new LdapConfigurationXml(new File((new URL(jboss + "/" + XML)).getFile()));
				System.out.println("Read " + XML + " from JBoss " + jboss);
				config = JAR_CONFIG;
				return ldap_configuration;
			} catch (Exception e2) {
				System.out.println("No " + PROPERTIES + " or " + XML + " on JBoss " + jboss);
			}
		}
			
		return null;
	}
	
	/**
	 * Used only by updateLdapConfiguration: a local server on port 389 with simple authentication
	 * and an empty root DN, password and truststore.
	 */
	private LdapConfiguration getDefaultLdapConfiguration() {
		Properties properties = new Properties();
		properties.setProperty("host", "localhost");
		properties.setProperty("port", "389");
		properties.setProperty("base_dn", "o=spirit,c=at");
		properties.setProperty("root_dn", "");
		properties.setProperty("root_password", "");
		properties.setProperty("authentication", "simple");
		properties.setProperty("truststore", "");
		return new LdapConfigurationProperties(properties);
	}
}
