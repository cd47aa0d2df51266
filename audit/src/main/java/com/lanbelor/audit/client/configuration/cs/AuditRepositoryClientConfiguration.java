package com.lanbelor.audit.client.configuration.cs;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;

/**
 * Where the audit messages go: the audit repository of the code system "AuditRepositoryClient"
 * (cs/AuditRepositoryClient.xml), its root's attributes host, port and transport (syslog over UDP,
 * TCP or TLS; default UDP).
 */
public class AuditRepositoryClientConfiguration {

	public static final String CS_NAME = "AuditRepositoryClient";

	public enum Transport {
		UDP,
		TCP,
		TLS
	}

	private static AuditRepositoryClientConfiguration instance = null;

	private final String host;
	private final int port;
	private final Transport transport;

	private AuditRepositoryClientConfiguration(String host, int port, Transport transport) {
		this.host = host;
		this.port = port;
		this.transport = transport;
	}

	/**
	 * The configuration, read from the code system on first use.
	 */
	public static synchronized AuditRepositoryClientConfiguration getInstance() {
		if (instance == null) {
			try {
				SpiritCodeSystem cs = new CSAccess<SpiritCodeSystem>(CS_NAME, null).cs();
				instance = new AuditRepositoryClientConfiguration(cs.getAttrVal("host", "localhost"), Integer.parseInt(cs.getAttrVal("port", "514")),
						Transport.valueOf(cs.getAttrVal("transport", Transport.UDP.name()).toUpperCase()));
			} catch (CodeSystemException e) {
				throw new IllegalStateException("unable to read the audit repository configuration (code system " + CS_NAME + ")", e);
			}
		}
		return instance;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public Transport getTransport() {
		return transport;
	}
}
