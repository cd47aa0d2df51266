/*
 * Stand-in for the XUA client configuration of the host server (the "TransactionBroker" configuration), which is
 * not part of this project: the settings of each WS-Trust/XUA client by name, read from the class path resource
 * xua/XUA.properties (keys <name>.sts_url, <name>.keystore, <name>.keystorePassword, <name>.truststore,
 * <name>.truststorePassword; the stores are files).
 */
package com.lanbelor.xua.configuration.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ClientXUAConfiguration {

	private static ClientXUAConfiguration instance = null;

	private final Properties properties = new Properties();

	public static synchronized ClientXUAConfiguration getInstance() {
		if (instance == null)
			instance = new ClientXUAConfiguration(load());
		return instance;
	}

	ClientXUAConfiguration(Properties properties) {
		this.properties.putAll(properties);
	}

	static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = ClientXUAConfiguration.class.getClassLoader().getResourceAsStream("xua/XUA.properties")) {
			if (in != null)
				properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("unable to read xua/XUA.properties", e);
		}
		return properties;
	}

	/**
	 * @return the settings of the client of that name
	 * @throws IOException when a key or trust store named there can't be read
	 */
	public WSTrustConfigurationContainer getConfigurationFor(String name) throws IOException {
		return new WSTrustConfigurationContainer(properties.getProperty(name + ".sts_url"),
				properties.getProperty(name + ".keystore"), properties.getProperty(name + ".keystorePassword"),
				properties.getProperty(name + ".truststore"), properties.getProperty(name + ".truststorePassword"));
	}
}
