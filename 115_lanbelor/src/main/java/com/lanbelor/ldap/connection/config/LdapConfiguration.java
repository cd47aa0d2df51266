package com.lanbelor.ldap.connection.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import javax.security.auth.Subject;

/**
 * Transfer-Object mit Verbindungsdaten des LDAP-Servers
 * 
 * Achtung: Das Passwort/credentials wird erst über die Methode
 * 'getCredentials()' entschlüsselt.
 */
public interface LdapConfiguration extends Serializable {

    /**
     * Subject of the current user; null means not authenticated.
     */
    public void setSubject( Subject subject );

    public Subject getSubject();

    public void setHost( String host );

    public String getHost();

    public void setPort( int port );

    public int getPort();

    /**
     * RootDN wird aus dem Base DN gelesen. Die letzten beiden Komponenten des
     * Base DN werden als RootDN zurückgeliefert.
     * 
     * @return
     */
    public String getRootDN();

    public void setBaseDN( String base_dn );

    public String getBaseDN();

    public void setPrincipal( String principal );

    public String getPrincipal();

    public void setCredentials( String credentials );

    /**
     * Returns the decrypted password, whereas getCredentialsPlain returns the stored value as is.
     */
    public String getCredentials();

    public String getCredentialsPlain();

    public void setAuthenticationMethod( String authentication_method );

    public String getAuthenticationMethod();

    /**
     * Ob eine SSL-Verbindung verwendet werden soll.
     * 
     * @param isSSL
     */
    public void setIsSSL( boolean isSSL );

    public boolean isSSL();

    /**
     * Verschlüsselungsverfahren für das Encryptieren / Decryptieren des Passwortes.
     * 
     * @param impl
     */
    public void setPasswordQualityImplementation( String impl );

    /**
     * Verschlüsselungsverfahren für das Encryptieren / Decryptieren des Passwortes.
     * 
     * @return
     */
    public String getPasswordQualityImplementation();

    /**
     * Ob mehrere Remote-Nodes vorhanden sind.
     * 
     * @return true trifft zu, ansonsten false
     */
    public boolean hasRemoteNodes();

    /**
     * node_count selects the remote node; implementations without nodes may return null.
     */
    public LdapConfiguration getRemoteNode( int node_count );

    public int getRemoteNodesLength();

    /**
     * Writes back to the source the configuration was loaded from; may fail if there is none.
     */
    public void writeConfig() throws FileNotFoundException, IOException;

    public void writeConfig( OutputStream stream ) throws FileNotFoundException, IOException;

    // LDAP pooling: config
    public static final String POOL_USE = "com.sun.jndi.ldap.connect.pool";
    public static final String POOL_DEBUG = "com.sun.jndi.ldap.connect.pool.debug";
    public static final String POOL_INITSIZE = "com.sun.jndi.ldap.connect.pool.initsize";
    public static final String POOL_MAXSIZE = "com.sun.jndi.ldap.connect.pool.maxsize";
    public static final String POOL_PREFSIZE = "com.sun.jndi.ldap.connect.pool.prefsize";
    public static final String POOL_TIMEOUT = "com.sun.jndi.ldap.connect.pool.timeout";

    /**
     * com.sun.jndi.ldap.connect.pool
     * 
     * @return
     */
    public boolean isConnectionPool();

    /**
     * 
     * com.sun.jndi.ldap.connect.pool.debug
     * 
     * @return
     */
    public String getConnectionPoolDebugLevel();

    /**
     * com.sun.jndi.ldap.connect.pool.initsize
     *
     * @return
     */
    public Integer getConnectionPoolInitialSize();

    /**
     * com.sun.jndi.ldap.connect.pool.maxsize
     *
     * @return
     */
    public Integer getConnectionPoolMaximumSize();

    /**
     * com.sun.jndi.ldap.connect.pool.prefsize
     *
     * @return
     */
    public Integer getConnectionPoolPreferedSize();

    /**
     * 
     * com.sun.jndi.ldap.connect.pool.timeout
     * 
     * @return
     */
    public Integer getConnectionPoolTimeout();

}
