package com.lanbelor.ldap.user.keycloak;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.user.exception.DuplicateUserUIDException;
import com.lanbelor.ldap.user.exception.WrongPasswordException;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.unboundid.ldap.sdk.Filter;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;
import java.util.UUID;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

/**
 * Reads and writes the users of the Keycloak user directory: KeycloakUser entries (uniqueIdentifier=...)
 * below DN_USERS, relative to the configured base DN. Passwords are stored salted SHA-512 ("{SSHA512}").
 * Every call opens its own connection and closes it.
 */
public class KeycloakManager extends LdapActionHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Where the users stand, relative to the base DN.
	 */
	public static String DN_USERS = "ou=users,ou=keycloak";

	private static final String FILTER_USER = "(objectClass=inetOrgPerson)";

	public KeycloakUser getUserForUniqueIdentifier(String uniqueIdentifier) throws Exception {
		return getUserFor(equality(KeycloakUser.RDN, uniqueIdentifier));
	}

	public KeycloakUser getUserForUID(String uid) throws Exception {
		return getUserFor(equality("uid", uid));
	}

	public KeycloakUser getUserForKvnrBirthdate(String kvnr, String birthdate) throws Exception {
		return getUserFor(equality("kvnr", kvnr) + equality("birthdate", birthdate));
	}

	public KeycloakUser getUserForEMail(String mail) throws Exception {
		return getUserFor(equality("mail", mail));
	}

	public KeycloakUser getUserForPhone(String phone) throws Exception {
		return getUserFor(equality("telephoneNumber", phone));
	}

	/**
	 * The user one of whose identification entries ("referenceId;caseId;validUntil;millis;status") holds the
	 * given reference or case id.
	 */
	public KeycloakUser getUserForIdentification(String identification) throws Exception {
		return getUserFor("(identification=*" + Filter.encodeValue(identification) + "*)");
	}

	/**
	 * Adds the user below DN_USERS, with a new uniqueIdentifier when it has none, and its first password
	 * stored hashed. Throws DuplicateUserUIDException when another user has its uid. Returns the user as
	 * stored.
	 */
	public KeycloakUser addUser(KeycloakUser user) throws Exception {
		if (user.getUid() != null && user.getUid().length != 0 && user.getUid()[0] != null
				&& findUser(equality("uid", user.getUid()[0])) != null)
			throw new DuplicateUserUIDException();
		if (user.getUniqueIdentifier() == null)
			user.setUniqueIdentifier(UUID.randomUUID().toString());
		String[] passwords = user.getUserPassword();
		if (passwords.length != 0 && passwords[0] != null)
			user.setUserPassword(new String[] { encodePassword(passwords[0]) }, null);
		user.createDN(DN_USERS + "," + getBaseDN());

		LdapContext dctx = openConnection();
		try {
			addLdapEntry(dctx, user.getDN(), user.getLdapAttributes());
		} finally {
			dctx.close();
		}
		return getUserForUniqueIdentifier(user.getUniqueIdentifier());
	}

	/**
	 * Replaces the values the given user carries on the stored user of the same uniqueIdentifier; values
	 * it does not carry stay, the password is not changed here. Returns the user as stored.
	 */
	public KeycloakUser updateUser(KeycloakUser user) throws Exception {
		KeycloakUser stored = getStoredUser(user.getUniqueIdentifier());
		BasicAttributes modification = new BasicAttributes();
		NamingEnumeration<? extends Attribute> attributes = user.getLdapAttributes().getAll();
		while (attributes.hasMore()) {
			Attribute attribute = attributes.next();
			String id = attribute.getID();
			if (!id.equalsIgnoreCase("objectclass") && !id.equalsIgnoreCase(KeycloakUser.RDN)
					&& !id.equalsIgnoreCase("userPassword") && !id.equalsIgnoreCase("x500UniqueIdentifier"))
				modification.put(attribute);
		}
		LdapContext dctx = openConnection();
		try {
			modifyLdapEntry(dctx, stored.getDN(), modification, false);
		} finally {
			dctx.close();
		}
		return getUserForUniqueIdentifier(user.getUniqueIdentifier());
	}

	/**
	 * Sets newPassword for the stored user of the same uniqueIdentifier when the given user's password is
	 * its current one; else throws WrongPasswordException. Returns the user as stored.
	 */
	public KeycloakUser changePassword(KeycloakUser user, String newPassword) throws Exception {
		KeycloakUser stored = getStoredUser(user.getUniqueIdentifier());
		String[] given = user.getUserPassword();
		String[] current = stored.getUserPassword();
		if (given.length == 0 || current.length == 0 || !passwordMatch(current[0], given[0]))
			throw new WrongPasswordException("Old password is not verified!");

		BasicAttributes modification = new BasicAttributes();
		modification.put("userPassword", encodePassword(newPassword).getBytes("UTF-8"));
		LdapContext dctx = openConnection();
		try {
			modifyLdapEntry(dctx, stored.getDN(), modification, false);
		} finally {
			dctx.close();
		}
		return getUserForUniqueIdentifier(user.getUniqueIdentifier());
	}

	private KeycloakUser getStoredUser(String uniqueIdentifier) throws Exception {
		KeycloakUser stored = getUserForUniqueIdentifier(uniqueIdentifier);
		if (stored == null)
			throw new WrongUserException();
		return stored;
	}

	/**
	 * The one user below DN_USERS matching the filter; WrongUserException when none does, an exception when
	 * several do.
	 */
	protected KeycloakUser getUserFor(String filter) throws Exception {
		KeycloakUser user = findUser(filter);
		if (user == null)
			throw new WrongUserException();
		return user;
	}

	private KeycloakUser findUser(String filter) throws Exception {
		LdapContext dctx = openConnection();
		try {
			Hashtable<String, Attributes> entries = getLdapEntries(dctx, DN_USERS + "," + getBaseDN(),
					"(&" + FILTER_USER + filter + ")");
			if (entries.isEmpty())
				return null;
			if (entries.size() > 1)
				throw new Exception("Multiple entries have been found!");
			String dn = entries.keys().nextElement();
			return new KeycloakUser(dn, entries.get(dn));
		} finally {
			dctx.close();
		}
	}

	private static String equality(String attribute, String value) {
		return "(" + attribute + "=" + Filter.encodeValue(value) + ")";
	}

	/**
	 * "{SSHA512}" + Base64(SHA-512(password + salt) + salt), with a new random 8 byte salt.
	 */
	static String encodePassword(String password) throws Exception {
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		return "{SSHA512}" + Base64.getEncoder().encodeToString(new SHA512().doSha512(password.getBytes("UTF-8"), salt));
	}

	/**
	 * Whether password hashed with the salt of the stored value (the bytes after the 64 byte digest) gives
	 * the stored value.
	 */
	static boolean passwordMatch(String stored, String password) throws Exception {
		if (password == null || !stored.startsWith("{SSHA512}"))
			return false;
		byte[] value = Base64.getDecoder().decode(stored.substring("{SSHA512}".length()));
		if (value.length <= 64)
			return false;
		byte[] salt = new byte[value.length - 64];
		System.arraycopy(value, 64, salt, 0, salt.length);
		return MessageDigest.isEqual(value, new SHA512().doSha512(password.getBytes("UTF-8"), salt));
	}
}
