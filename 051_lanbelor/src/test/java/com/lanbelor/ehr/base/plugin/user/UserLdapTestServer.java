package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

/**
 * The directory of the start for the tests: UnboundID's in-memory LDAP server on localhost loaded with the start's
 * LDIF (149_lanbelor ldap/spirit-configuration.ldif, schema checking off as in the start), which the plugins' managers
 * reach through the LDAP connection client singleton (ldap.properties of jboss.server.config.dir). stop() puts the
 * previous client back.
 */
public class UserLdapTestServer {

	static final String BASE = "o=spirit,c=at";

	private final InMemoryDirectoryServer server;
	private final Field clientInstance;
	private final Object previousClient;
	private final String previousConfigDir;

	/**
	 * The port of the directories of this JVM: the first one's free port, which the next ones take again where it is free
	 * (the web app of the JVM runs on, and services of it keep the connection settings they read first).
	 */
	private static int port = 0;

	public UserLdapTestServer() throws Exception {
		InMemoryDirectoryServer listening;
		try {
			listening = start(port);
		} catch (LDAPException e) {
			listening = start(0);
		}
		server = listening;
		port = server.getListenPort();

		Path configDir = Files.createTempDirectory("userldap");
		Properties properties = new Properties();
		properties.setProperty("host", "localhost");
		properties.setProperty("port", "" + server.getListenPort());
		properties.setProperty("base_dn", BASE);
		properties.setProperty("root_dn", "cn=admin," + BASE);
		properties.setProperty("root_password", "secret");
		properties.setProperty("authentication", "simple");
		try (OutputStream out = new FileOutputStream(configDir.resolve("ldap.properties").toFile())) {
			properties.store(out, null);
		}
		clientInstance = LdapConnectionClient.class.getDeclaredField("instance");
		clientInstance.setAccessible(true);
		previousClient = clientInstance.get(null);
		previousConfigDir = System.getProperty("jboss.server.config.dir");
		clientInstance.set(null, null);
		System.setProperty("jboss.server.config.dir", configDir.toString());
	}

	private InMemoryDirectoryServer start(int listenPort) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), listenPort, null));
		config.setSchema(null);
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, new LDIFReader(getClass().getResourceAsStream("/ldap/spirit-configuration.ldif")));
		directory.startListening();
		return directory;
	}

	/** The port the directory listens on (the web app's configuration points its directories at it). */
	public int port() {
		return server.getListenPort();
	}

	public void stop() throws Exception {
		if (previousConfigDir == null)
			System.clearProperty("jboss.server.config.dir");
		else
			System.setProperty("jboss.server.config.dir", previousConfigDir);
		clientInstance.set(null, previousClient);
		server.shutDown(true);
	}

	/**
	 * A logged-in user of a session: its id, and the locale the calls set (locale[0]).
	 */
	static EhrBaseUser user(String userId, Locale[] locale) {
		return (EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getUserID":
						return userId;
					case "isUserValid":
						return true;
					case "getLocale":
						return locale[0];
					case "setLocale":
						locale[0] = args.length == 2 ? new Locale((String) args[0], (String) args[1]) : (Locale) args[0];
						return null;
					case "toString":
						return "user " + userId;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						return null;
					}
				});
	}
}
