package com.lanbelor.ldap.action;

import java.util.Hashtable;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class BaseAction {
	/**
	 * Checks and throws {@link NamingException} if the Exception is caused by Timeout.
	 * @param ne {@link NamingException}
	 * @throws NamingException NamingException with Timeout
	 */
	protected void isTimeoutException(NamingException ne) throws NamingException {
		if (ne != null) {
			if (ne instanceof ServiceUnavailableException) {
				throw ne;
			} else if ( ne instanceof InterruptedNamingException ) {
				throw ne;
			} else if (ne.getMessage() != null && ne.getMessage().contains("LDAP response read timed out, timeout used:")) {
				throw ne;
			}
		}
	}
	
	/**
	 * Checks aDS connection is established successfully or not by-
	 * <i>java.naming.security.authentication</i> key value.
	 * @param dctx aDS {@link LdapContext}
	 * @return True if connection is established, otherwise false
	 * @throws NamingException {@link NamingException}
	 */
	protected boolean isAuthenticated( LdapContext dctx ) throws NamingException {
		// Only the configured authentication mechanism is checked, not a live bind; null, empty
		// and "none" count as unauthenticated.
		String authentication = (String) dctx.getEnvironment().get(Context.SECURITY_AUTHENTICATION);
		if (authentication == null || authentication.length() == 0 || authentication.equals("none")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Converts {@link NamingEnumeration<SearchResult>} to {@link Hashtable}
	 * @param results {@link NamingEnumeration<SearchResult>}
	 * @param search_base base DN
	 * @return {@link Hashtable}
	 * @throws NamingException
	 */
	protected Hashtable<String, Attributes> buildResultMap(NamingEnumeration<SearchResult> results, String search_base) throws NamingException {
		// Entries returned with null attributes are skipped, so the map can hold fewer entries
		// than the search returned; the search_base argument is not used.
		Hashtable<String, Attributes> resultMap = new Hashtable<String, Attributes>();
		try {
			while (results.hasMore()) {
				SearchResult si = results.next();

				Attributes attrs = si.getAttributes();
				if (attrs == null) {
					System.out.println("No attributes");
				} else {
					resultMap.put(si.getNameInNamespace(), si.getAttributes());

					si.getAttributes().getIDs().close();
					si.getAttributes().getAll().close();
				}
			}
		} finally {
			// The enumeration is closed here, also when reading it fails, so callers must not
			// read it afterwards.
			results.close();
		}

		// The TreeMap sorts keys by DN, but copying into a Hashtable drops that order again.
		TreeMap<String, Attributes> sort = new TreeMap<String, Attributes>(resultMap);
		Hashtable<String, Attributes> sortedMap = new Hashtable<String, Attributes>(sort);

		resultMap.clear();
		sort.clear();

		resultMap = null;
		sort = null;

		return sortedMap;
	}
}
