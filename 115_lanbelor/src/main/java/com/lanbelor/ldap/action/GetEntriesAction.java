package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * Searches below a base DN and returns a map of full DN to attributes, or null on a non-timeout
 * failure.
 */
public class GetEntriesAction extends BaseAction
		implements PrivilegedExceptionAction<Hashtable<String, Attributes>> {

	private LdapContext dctx = null;

	private String base = null;

	private String filter = null;

	private SearchControls controls = null;

	/**
	 * Constructor - Search for entry(ies) from aDS with given value
	 * 
	 * @param dctx
	 * 			aDS {@link LdapContext}
	 * @param base
	 * 			Search base DN
	 * @param attribute_value
	 * 			Value that is wanted to be search from aDS. It includes both attribute and value, i.e. user=john
	 */
	public GetEntriesAction(LdapContext dctx, String base, String attribute_value) {
		// Defaults to a subtree search that returns all attributes; attribute_value is used
		// directly as the filter.
		this(dctx, base, attribute_value, SearchControls.SUBTREE_SCOPE, null);
	}

	/**
	 * Constructor - Search for entry(ies) from aDS with given value
	 * 
	 * @param dctx
	 *            aDS {@link LdapContext}
	 * @param base
	 *            Search base DN
	 * @param filter
	 *            String
	 * @param search_scope
	 *            search scope
	 * @param return_attributes
	 *            Needed attributes from aDS
	 */
	public GetEntriesAction(LdapContext dctx, String base, String filter, int search_scope,
			String[] return_attributes) {
		this.dctx = dctx;
		this.base = base;
		this.filter = filter;

		this.controls = new SearchControls();
		controls.setSearchScope(search_scope);
		controls.setReturningObjFlag(false);
		// A null array leaves the controls at their default of returning all attributes.
		if (return_attributes != null) {
			controls.setReturningAttributes(return_attributes);
		}
	}

	/**
	 * Constructor - Search for entry(ies) from aDS with given value
	 * 
	 * @param dctx
	 *            aDS {@link LdapContext}
	 * @param base
	 *            Search base DN
	 * @param filter
	 *            String
	 * @param controls
	 *            {@link SearchControls}
	 */
	public GetEntriesAction(LdapContext dctx, String base, String filter, SearchControls controls) {
		this.dctx = dctx;
		this.base = base;
		this.filter = filter;

		// The given controls are kept as passed, so later changes to them by the caller affect
		// this search.
		this.controls = controls;
	}

	public Hashtable<String, Attributes> run() throws NamingException {
		NamingEnumeration<SearchResult> results = null;
		try {

			results = dctx.search(base, filter, controls);

			// buildResultMap already closes the enumeration; the close below repeats it.
			Hashtable<String, Attributes> map = buildResultMap(results, base);

			results.close();

			return map;
		} catch (NamingException ne) {
			// Timeout exception
			isTimeoutException(ne);

			ne.printStackTrace();
		} finally {
			if (results != null) {
				try {
					results.close();
				} catch (NamingException closeEx) {
					// Nothing more to release if closing fails.
				}
			}
		}

		return null;
	}
}
