package com.lanbelor.ldap.connection.config;

import com.lanbelor.configuration.access.ConfigPasswordCrypt;

import java.io.Serializable;

/**
 * Encrypts and decrypts the LDAP password stored in the configuration. Encrypted values carry the
 * "{spirit}" prefix; null, empty and unprefixed values are decrypted as they are. The cipher is
 * the one of ConfigPasswordCrypt.
 */
public class LdapPasswordCrypt implements Serializable {

	private static final long serialVersionUID = 1L;

	public String encrypt( String plain ) {
		try {
			return new ConfigPasswordCrypt().encrypt( plain );
		} catch ( Exception e ) {
			throw new IllegalStateException( "Cannot encrypt password", e );
		}
	}

	public String decrypt( String encrypted ) {
		try {
			return new ConfigPasswordCrypt().decrypt( encrypted );
		} catch ( Exception e ) {
			throw new IllegalStateException( "Cannot decrypt password", e );
		}
	}
}
