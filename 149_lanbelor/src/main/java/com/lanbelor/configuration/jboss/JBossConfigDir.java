package com.lanbelor.configuration.jboss;

import java.io.File;

/**
 * Locates the configuration directory of the application server.
 */
public class JBossConfigDir {

	/**
	 * @return the URI of the server's configuration directory without a trailing slash, taken from
	 *         the system property jboss.server.config.url or else jboss.server.config.dir; null if
	 *         neither is set
	 */
	public static String getJBossConfigDirURIString() {
		String uri = System.getProperty("jboss.server.config.url");
		if (uri == null) {
			String dir = System.getProperty("jboss.server.config.dir");
			if (dir == null) {
				return null;
			}
			uri = new File(dir).toURI().toString();
		}
		while (uri.endsWith("/")) {
			uri = uri.substring(0, uri.length() - 1);
		}
		return uri;
	}

}
