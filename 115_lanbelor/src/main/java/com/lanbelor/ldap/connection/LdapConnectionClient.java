/*
 * Holds the process-wide LDAP configuration and turns it into a connection object, choosing
 * between a simple bind and a DIGEST-MD5 bind. The single instance reads the configuration once
 * when created, and updateLdapConnection rereads it and builds a new connection. setSubject stores
 * the subject for the next getLdapConnection call, which sets it on the shared configuration
 * before choosing. For DIGEST-MD5 the server is first asked whether it advertises that SASL
 * mechanism, and the principal is rewritten to a uid form taken from the subject.
 */
package com.lanbelor.ldap.connection;

import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.config.LdapConfigurationReader;
import com.lanbelor.ldap.connection.module.DigestMD5LdapConnection;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.connection.module.SimpleLdapConnection;

import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;

public class LdapConnectionClient {

    /**
     * Replaced whole by updateLdapConnection; getLdapConnection also sets its subject and, for
     * DIGEST-MD5, its principal.
     */
    private LdapConfiguration ldap_configuration = null; // Verbindungsdaten
    private Subject subject = null;

    private static volatile LdapConnectionClient instance = null;

    /**
     * Lazily created; the null check is repeated inside the lock, so only one instance is
     * constructed. If construction throws, null is returned and a later call tries again.
     */
    public static LdapConnectionClient getInstance() {
        if ( instance == null ) {
            synchronized ( LdapConnectionClient.class ) {
                if ( instance == null ) {
                    try {
                        instance = new LdapConnectionClient();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to create the client; an exception while reading
     * or printing the configuration propagates to getInstance, which then returns null.
     */
    private LdapConnectionClient() {
        this.ldap_configuration = LdapConfigurationReader.getInstance().readLdapConfiguration();
        System.out.println( "***************************************************" );
        System.out.println( "INIT LdapConnection\n" );
        System.out.println( this.ldap_configuration );
        System.out.println( "ldap://" + this.ldap_configuration.getHost() + ":" + this.ldap_configuration.getPort() + "/" + this.ldap_configuration.getBaseDN() );
        System.out.println( this.ldap_configuration.getAuthenticationMethod() + " authentication" );
        System.out.println( "***************************************************" );
    }

    /**
     * Rereads the configuration through the reader and returns a new connection built by
     * getLdapConnection with whatever subject was last set.
     */
    public LdapConnection updateLdapConnection() {
        this.ldap_configuration = LdapConfigurationReader.getInstance().updateLdapConfiguration();
        System.out.println( "***************************************************" );
        System.out.println( "UPDATE LdapConnection\n" );
        System.out.println( this.ldap_configuration );
        System.out.println( "ldap://" + this.ldap_configuration.getHost() + ":" + this.ldap_configuration.getPort() + "/" + this.ldap_configuration.getBaseDN() );
        System.out.println( this.ldap_configuration.getAuthenticationMethod() + " authentication" );
        System.out.println( "***************************************************" );
        return getLdapConnection();
    }

    /**
     * 
     * @param subject
     *            (null == nicht authentifiziert)
     */
    public void setSubject( Subject subject ) {
        this.subject = subject;
    }

    /**
     * Ermittelt aus der Konfiguration die Authentifizierungsmethode und liefert
     * die passende LDAP Verbindung.
     */
    public LdapConnection getLdapConnection() {
        // The method stays anonym unless both principal and credentials are set; then a null or
        // empty configured method means simple, e.g. a principal and password with no method give
        // simple.
        String authentication = "anonym";
        if ( this.ldap_configuration.getPrincipal() != null && this.ldap_configuration.getCredentials() != null ) {

            if ( this.ldap_configuration.getAuthenticationMethod() != null ) {

                authentication = ( this.ldap_configuration.getAuthenticationMethod().length() == 0 ? "simple"
                        : this.ldap_configuration.getAuthenticationMethod() );

            } else {
                authentication = "simple";
            }
        }
        // The subject goes into the shared configuration so the connection built below sees it;
        // with setSubject(null) the first branch returns a simple connection every time.
        this.ldap_configuration.setSubject( subject );

        // ANONYM
        if ( ( subject == null ) ) {
            return new SimpleLdapConnection( this.ldap_configuration );

        } else if ( subject != null && ( authentication.equals( "anonym" ) || authentication.equals( "simple" ) ) ) {
            return new SimpleLdapConnection( this.ldap_configuration );

        } else if ( authentication.equals( "digest-md5" ) ) {
            // The comparison above is case-sensitive, so only the exact value digest-md5 reaches
            // this branch; any other method, or a server without DIGEST-MD5, ends with a simple
            // connection.
            if ( isMechanismSupported( "DIGEST-MD5", this.ldap_configuration.getHost(), this.ldap_configuration.getPort() ) ) {
                // This overwrites the configuration's principal, so it keeps the uid form for
                // later calls as well.
                this.ldap_configuration.setPrincipal( getDigestMD5AuthorizationID() );
                return new DigestMD5LdapConnection( this.ldap_configuration );
            } else {
                return new SimpleLdapConnection( this.ldap_configuration );
            }
        }

        return new SimpleLdapConnection( this.ldap_configuration );
    }

    /**
     * Returns true only when the server lists the mechanism in supportedSASLMechanisms, compared
     * ignoring case; a missing attribute or a lookup error gives false, and the context is closed
     * either way.
     */
    private boolean isMechanismSupported( String mechanism, String host, int port ) {
        DirContext ctx = null;
        try {
            ctx = new InitialDirContext();
            // Reading attributes of a bare ldap URL queries the server's root DSE, where the
            // supported SASL mechanisms are published.
            Attributes attrs = ctx.getAttributes( "ldap://" + host + ":" + port, new String[] { "supportedSASLMechanisms" } );
            Attribute mech = attrs.get( "supportedSASLMechanisms" );
            // server advertises no SASL mechanisms at all
            if ( mech == null ) {
                return false;
            }

            for ( int i = 0; i < mech.size(); i++ ) {
                if ( ( (String) mech.get( i ) ).equalsIgnoreCase( mechanism ) ) {
                    return true;
                }
            }
            return false;

        } catch ( NamingException e ) {
            e.printStackTrace();
        } finally {
            if ( ctx != null ) {
                try {
                    ctx.close();
                } catch ( NamingException e ) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Each principal is trimmed and cut at its first @ when that is not the first character, and
     * the last one iterated wins: user@REALM gives uid=user, while no principals give uid= alone.
     */
    private String getDigestMD5AuthorizationID() {
        Set<Principal> principals = this.subject.getPrincipals();

        Iterator<Principal> principals_iterator = principals.iterator();
        String principals_name = "";
        while ( principals_iterator.hasNext() ) {
            principals_name = principals_iterator.next().toString().trim();

            int index = principals_name.indexOf( "@" );
            if ( index > 0 ) {
                principals_name = principals_name.substring( 0, index );
            }
        }
        return "uid=" + principals_name;
    }

    /**
     * Same trimming and @ cut as the digest variant, but only the first principal from the
     * iterator is used and the prefix is u:, e.g. user@REALM gives u:user.
     */
    private String getKerberosAuthorizationID() {
        Set<Principal> principals = this.subject.getPrincipals();

        Iterator<Principal> principals_iterator = principals.iterator();
        String principals_name = "";
        if ( principals_iterator.hasNext() ) {
            principals_name = principals_iterator.next().toString().trim();

            int index = principals_name.indexOf( "@" );
            if ( index > 0 ) {
                principals_name = principals_name.substring( 0, index );
            }
        }
        return "u:" + principals_name;
    }
}
