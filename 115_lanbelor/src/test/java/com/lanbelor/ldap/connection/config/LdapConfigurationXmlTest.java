/*
 * Reads an XML LDAP configuration with a local node and one remote node, changes the local port
 * and SSL flag, writes it out and reads the bytes back. It then checks that the changed values and
 * the untouched ones survive the round trip, for both nodes.
 */
package com.lanbelor.ldap.connection.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class LdapConfigurationXmlTest {

	/**
	 * The local baseDN is ou=a,o=spirit,c=at, yet the test expects getRootDN to return
	 * o=spirit,c=at; the remote node names its method in an attribute called authentication, which
	 * getAuthenticationMethod must still read.
	 */
	private static final String XML = "<ldapConfiguration>"
			+ "<localLdap><connection host=\"localhost\" port=\"389\" baseDN=\"ou=a,o=spirit,c=at\"/>"
			+ "<authentication principal=\"cn=admin,o=spirit,c=at\" credentials=\"pw\" method=\"simple\"/></localLdap>"
			+ "<remoteLdap><connection host=\"remote.localhost\" port=\"10389\" baseDN=\"o=remote,c=at\"/>"
			+ "<authentication authentication=\"digest-md5\" principal=\"uid=r\" credentials=\"rpw\"/><ssl isSSL=\"true\"/></remoteLdap>"
			+ "</ldapConfiguration>";

	@Test
	void xmlConfigurationIsReadWrittenAndReadAgain() throws Exception {
		LdapConfiguration config = new LdapConfigurationXml(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		config.setPort(1389);
		config.setIsSSL(true);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.writeConfig(out);
		LdapConfiguration reread = new LdapConfigurationXml(new ByteArrayInputStream(out.toByteArray()));

		assertEquals("localhost", reread.getHost());
		assertEquals(1389, reread.getPort());
		assertTrue(reread.isSSL());
		assertEquals("o=spirit,c=at", reread.getRootDN());
		assertEquals("cn=admin,o=spirit,c=at", reread.getPrincipal());
		assertEquals("simple", reread.getAuthenticationMethod());

		// The remote node is reached by index; exactly one is expected.
		assertEquals(1, reread.getRemoteNodesLength());
		LdapConfiguration remote = reread.getRemoteNode(0);
		assertEquals("remote.localhost", remote.getHost());
		assertEquals(10389, remote.getPort());
		assertEquals("digest-md5", remote.getAuthenticationMethod());
		assertEquals("rpw", remote.getCredentials());
		assertTrue(remote.isSSL());
	}
}
