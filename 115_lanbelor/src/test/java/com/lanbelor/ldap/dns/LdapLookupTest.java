/*
 * Checks that SRV answers of the form priority, weight, port, target become host and port
 * configurations in input order, with the target's trailing dot dropped.
 */
package com.lanbelor.ldap.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import org.junit.jupiter.api.Test;

class LdapLookupTest {

	@Test
	void srvRecordsBecomeHostAndPort() throws Exception {
		LdapConfiguration[] servers = new LdapLookup().parseResult(new String[] { "0 100 389 ldap1.example.org.", "10 5 636 ldap2.example.org." });

		assertEquals(2, servers.length);
		assertEquals("ldap1.example.org", servers[0].getHost());
		assertEquals(389, servers[0].getPort());
		assertEquals("ldap2.example.org", servers[1].getHost());
		assertEquals(636, servers[1].getPort());
		// An empty domain yields an empty array, not null.
		assertEquals(0, new LdapLookup().findLdapServerInDomain("").length);
	}
}
