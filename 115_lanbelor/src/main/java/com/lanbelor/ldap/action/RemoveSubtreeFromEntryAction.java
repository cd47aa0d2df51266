package com.lanbelor.ldap.action;

import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * LDAP Schritte um den Subtree unterhalb eines Entry zu löschen. Das Entry selbst bleibt bestehen.
 */
public class RemoveSubtreeFromEntryAction extends BaseAction implements PrivilegedExceptionAction<Boolean> {

    private LdapContext dctx = null;
    private String exact_dn = null;

    public RemoveSubtreeFromEntryAction( LdapContext dctx, String exact_dn ) {
        super();
        this.dctx = dctx;
        this.exact_dn = exact_dn;
    }

    public @Override
    Boolean run() throws NamingException {
        try {
            if ( !isAuthenticated( dctx ) ) {
                return false;
            }

            // Only the entries below exact_dn are removed; exact_dn itself stays in place.
            this.removeSubtreeUnderLDAPEntry( dctx, exact_dn );
            return true;
        } catch ( NamingException e ) {
            isTimeoutException( e );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 
     * @param dctx
     * @param rdn
     * @throws NamingException
     */
    private void removeSubtreeUnderLDAPEntry( LdapContext dctx, String rdn ) throws NamingException {
        // A search failure is rethrown here; an empty result ends the call with nothing deleted.
        Hashtable<String, Attributes> result = getEntry( dctx, rdn );
        if ( result == null || result.size() == 0 ) {
            return;
        }

        this.deleteSubtree( dctx, rdn );
    }

    /**
     * Rekursives löschen des Subtrees ausgehend vom parenten DN
     * 
     * @param dctx
     * @param rdn
     * @throws NamingException
     */
    private void deleteSubtree( LdapContext dctx, String rdn ) throws NamingException {
        if ( rdn == null ) {
            return;
        }

        // Search errors are rethrown by getEntry, so an unreadable child aborts the removal.
        Hashtable<String, Attributes> result = getEntry( dctx, rdn );
        if ( result == null || result.size() == 0 ) {
            return;
        }

        Enumeration<String> e = result.keys();
        while ( e.hasMoreElements() ) {
            String child = e.nextElement();
            // Recursing before destroying keeps every entry empty at the moment it is removed.
            deleteSubtree( dctx, child );
            dctx.destroySubcontext( child );
        }
    }

    /**
     * Reports timeouts through isTimeoutException, then rethrows the NamingException.
     */
    private Hashtable<String, Attributes> getEntry( LdapContext dctx, String rdn ) throws NamingException {
        Hashtable<String, Attributes> result = null;
        try {
            result = getLdapEntries( dctx, rdn, "(objectclass=*)" );
        } catch ( NamingException e ) {
            isTimeoutException( e );
            throw e;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Hashtable<String, Attributes> getLdapEntries( LdapContext dctx, String search_base, String attribute_value ) throws NamingException {
        SearchControls ctls = new SearchControls();

        // Direct children only; deeper levels are reached through recursion in deleteSubtree.
        ctls.setSearchScope( SearchControls.ONELEVEL_SCOPE );

        NamingEnumeration<SearchResult> results = dctx.search( search_base, attribute_value, ctls );
        Hashtable<String, Attributes> map = (Hashtable<String, Attributes>) buildResultMap( results, search_base );
        results.close();
        return map;
    }
}
