/*
 * Deletes an LDAP entry together with the entries below it, as a privileged action returning true
 * on success and false otherwise. run checks the context with isAuthenticated, then deleteSubtree
 * walks the tree depth first through one-level searches from getLDAPEntrys, and the target entry
 * itself is destroyed last.
 */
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
 * LDAP Schritte um ein Entry mit Subtree zu löschen.
 */
public class RemoveEntryAndSubtreeAction extends BaseAction implements PrivilegedExceptionAction<Boolean> {

    private LdapContext dctx = null;
    private String exact_dn = null;

    public RemoveEntryAndSubtreeAction( LdapContext dctx, String exact_dn ) {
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
            // Children go first because LDAP refuses to delete an entry that still has
            // subordinates; entries destroyed before a failure stay deleted.
            this.deleteSubtree( dctx, exact_dn );
            dctx.destroySubcontext( exact_dn );
            return true;
        } catch ( NamingException e ) {
            // Any search or delete error ends up here, so the caller gets false rather than the
            // exception.
            isTimeoutException( e );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Post-order recursion: for a DN with child C and grandchild G, G is destroyed before C, and C
     * before run destroys the DN.
     */
    private void deleteSubtree( LdapContext dctx, String rdn ) throws NamingException {
        if ( rdn == null ) {
            return;
        }

        Hashtable<String, Attributes> result = getLDAPEntrys( dctx, rdn, "(objectclass=*)" );
        if ( result == null || result.size() == 0 ) {
            return;
        }

        Enumeration<String> e = result.keys();
        while ( e.hasMoreElements() ) {
            String child = e.nextElement();
            deleteSubtree( dctx, child );
            dctx.destroySubcontext( child );
        }
    }

    @SuppressWarnings("unchecked")
    private Hashtable<String, Attributes> getLDAPEntrys( LdapContext dctx, String search_base, String attribute_value ) throws NamingException {
        SearchControls ctls = new SearchControls();

        // One-level scope returns only direct children, never the base entry itself.
        ctls.setSearchScope( SearchControls.ONELEVEL_SCOPE );

        NamingEnumeration<SearchResult> results = dctx.search( search_base, attribute_value, ctls );
        Hashtable<String, Attributes> map = (Hashtable<String, Attributes>) buildResultMap( results, search_base );
        results.close();
        return map;
    }
}
