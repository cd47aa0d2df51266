package com.lanbelor.ldap.connection.control.password;

import javax.naming.ldap.Control;

/**
 * LDAP password policy request control (draft-behera-ldap-password-policy). It carries no value
 * and is not critical, so a server without password policy support ignores it.
 */
public class PasswordPolicyControl implements Control {

	private static final long serialVersionUID = 1L;

	public static final String OID = "1.3.6.1.4.1.42.2.27.8.5.1";

	@Override
	public String getID() {
		return OID;
	}

	@Override
	public boolean isCritical() {
		return NONCRITICAL;
	}

	@Override
	public byte[] getEncodedValue() {
		return null;
	}
}
