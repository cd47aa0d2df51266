/*
 * Stores LDAP connection settings in a java.util.Properties table under fixed keys and exposes
 * them through the LdapConfiguration getters and setters. The table comes from a file, a stream, a
 * caller-supplied Properties object or the field-by-field constructor; only the file constructor
 * remembers a path, so writeConfig() works only then. Credentials pass through LdapPasswordCrypt:
 * encrypted on store unless an encode property is set, decrypted on each getCredentials call. The
 * subject lives in a separate field, and the pool getters turn missing or unparsable values into
 * null.
 */
package com.lanbelor.ldap.connection.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.security.auth.Subject;

public class LdapConfigurationProperties implements LdapConfiguration {
	
	private static final long serialVersionUID = 3966587923753000674L;
	
	/**
	 * Shared by setCredentials and getCredentials, so stored and returned passwords go through the
	 * same instance.
	 */
	private LdapPasswordCrypt crypt = new LdapPasswordCrypt();
	/**
	 * Set only by the File constructor; writeConfig() refuses to write while it is null.
	 */
	private File resource = null;
	private Properties properties = null;
	
	public LdapConfigurationProperties() {
		this.properties = new Properties();
	}
	
	/**
	 * Principal, credentials, method and password implementation are set only when non-null;
	 * setCredentials here always encrypts, since the fresh table has no encode key.
	 */
	public LdapConfigurationProperties( java.lang.String host, int port, java.lang.String base_dn, java.lang.String principal, java.lang.String credentials,
			java.lang.String authentication_method, boolean isSSL, java.lang.String password_quality_implementation ) {
		
		this.properties = new Properties();
		/* Host */
		setHost( host );
		/* Port */
		setPort( port );
		/* Base DN */
		setBaseDN( base_dn );
		/* Principal */
		if ( principal != null ) {
			setPrincipal( principal );
		}
		/* Credentials ( passwort ) */
		if ( credentials != null ) {
			setCredentials( credentials );
		}
		/* Authentifizierung */
		if ( authentication_method != null ){
			setAuthenticationMethod( authentication_method );
		}
		/* Speziele Paswort Methode sofern vorhanden */
		if( password_quality_implementation != null ) {
			setPasswordQualityImplementation( password_quality_implementation );
		}
		/* Will encrypted verbindung */
		setIsSSL( isSSL );
	}

	/**
	 * The given object is used as is, so setters on this configuration change the caller's
	 * Properties too.
	 */
	public LdapConfigurationProperties( Properties properties ) {
		this.properties = properties;
	}

	/**
	 * The stream opened here is closed once the properties are loaded.
	 */
	public LdapConfigurationProperties( File in ) throws IOException {
		// Loading happens in a static helper because the delegating this(...) call must come first
		// in the constructor.
		this( loadProperties( in ) );
		this.resource = in;
	}
	
	private static Properties loadProperties( File in ) throws IOException {
		Properties loaded = new Properties();
		FileInputStream stream = new FileInputStream( in );
		try {
			loaded.load( stream );
		} finally {
			stream.close();
		}
		return loaded;
	}
	
	/**
	 * The stream is not closed here and no file is remembered, so only writeConfig(OutputStream)
	 * can save this configuration.
	 */
	public LdapConfigurationProperties( java.io.InputStream in ) throws java.io.IOException {
		this.properties = new Properties();
		this.properties.load( in );
	}
	
	/**
	 * Kept outside the properties table, so writeConfig never stores it.
	 */
	private Subject subject = null;

	@Override
	public void setSubject( Subject subject ) {
		this.subject = subject;
	}

	@Override
	public Subject getSubject() {
		return this.subject;
	}

	@Override
	public void setHost( java.lang.String host ) {
		this.properties.setProperty( "host", host );
	}

	@Override
	public java.lang.String getHost() {
		return this.properties.getProperty( "host" );
	}

	@Override
	public void setPort( int port ) {
		this.properties.setProperty( "port", "" + port );	
	}

	@Override
	public int getPort() {
		// A missing or non-numeric port makes the Integer constructor throw NumberFormatException.
		return new Integer( this.properties.getProperty( "port" ) );
	}

	@Override
	public java.lang.String getRootDN() {
		// Strips the leading component until no comma is left and returns the value seen one step
		// before: ou=a,dc=ex,dc=com becomes dc=ex,dc=com, and a base with no comma is returned
		// whole.
		java.lang.String base = getBaseDN();
		java.lang.String before_substring = base;
		while ( base.contains( "," ) ) {
			before_substring = base;
			base = base.substring( base.indexOf( "," ) + 1, base.length() );
		}
		return before_substring;
	}

	@Override
	public void setBaseDN( java.lang.String base_dn ) {
		// A null base DN leaves the previous value in place, unlike setPrincipal and
		// setCredentials, which remove their key.
		if ( base_dn != null ) {
			this.properties.setProperty( "base_dn", base_dn );
		}
	}

	@Override
	public java.lang.String getBaseDN() {
		return this.properties.getProperty( "base_dn" );
	}

	@Override
	public void setPrincipal( java.lang.String principal ) {
		if ( principal != null ) {
			this.properties.setProperty( "root_dn", principal );
		} else {
			this.properties.remove( "root_dn" );
		}
	}

	@Override
	public java.lang.String getPrincipal() {
		return this.properties.getProperty( "root_dn" );
	}

	@Override
	public void setCredentials( java.lang.String credentials ) {
		if ( credentials != null ) {
			// Any non-empty encode property means the value is taken as already encoded and stored
			// unchanged.
			java.lang.String encode = this.properties.getProperty( "encode" );
			if (encode == null || encode.length() == 0 ) {
				credentials = this.crypt.encrypt( credentials );
			}
			this.properties.setProperty( "root_password", credentials );
		} else {
			this.properties.remove( "root_password" );
		}
	}

	@Override
	public java.lang.String getCredentials() {
		java.lang.String credentials = this.properties.getProperty( "root_password" );
		// Decrypted on every call; getCredentialsPlain returns the stored form untouched.
		credentials = this.crypt.decrypt( credentials );
		return credentials;
	}

	@Override
	public java.lang.String getCredentialsPlain() {
		return this.properties.getProperty( "root_password" );
	}

	@Override
	public void setAuthenticationMethod( java.lang.String authentication_method ) {
		if ( authentication_method != null ) {
			this.properties.setProperty("authentication", authentication_method);
		}
	}

	@Override
	public java.lang.String getAuthenticationMethod() {
		return this.properties.getProperty( "authentication" );
	}

	@Override
	public void setIsSSL( boolean isSSL ) {
		this.properties.setProperty("isSSL", "" + isSSL);
	}

	@Override
	public boolean isSSL() {
		java.lang.String property = this.properties.getProperty( "isSSL" );
		// Case-insensitive, so TRUE counts; a missing key or any other text means no SSL.
		if ( property != null && property.equalsIgnoreCase( "true" ) ){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setPasswordQualityImplementation( java.lang.String impl ) {
		if( impl != null ) {
			this.properties.setProperty( "passwordQuality", impl );
		}
	}

	@Override
	public java.lang.String getPasswordQualityImplementation() {
		return this.properties.getProperty( "passwordQuality" );
	}
	
	@Override
	public LdapConfiguration getRemoteNode( int node_count ) {
		// This implementation has no remote nodes, so the lookup always yields null and the length
		// is zero.
		return null;
	}

	@Override
	public int getRemoteNodesLength() {
		return 0;
	}

	@Override
	public boolean hasRemoteNodes() {
		return false;
	}
	
	@Override
	public void writeConfig() throws FileNotFoundException, IOException {
		if ( this.resource == null ) {
			throw new IOException( "File resource is null, cannot write properties. Use \'writeConfig( OutputStream stream )\'" );
		}
		// The FileOutputStream is closed after store returns.
		FileOutputStream out = new FileOutputStream( this.resource );
		try {
			writeConfig( out );
		} finally {
			out.close();
		}
	}
	
	@Override
	public void writeConfig( OutputStream stream ) throws FileNotFoundException, IOException {
		this.properties.store( stream, null );
	}
	
	@Override
	public boolean isConnectionPool() {
	    java.lang.String usePool = this.properties.getProperty( POOL_USE );
	    // pooling is on unless explicitly set to something other than "true" or "1"
	    if ( usePool != null && !usePool.equalsIgnoreCase( "true" ) && !usePool.equals( "1" ) ) {
	        return false;
	    }
	    return true;
	}
	
	@Override
	public java.lang.String getConnectionPoolDebugLevel() {
	    java.lang.String poolDebug = this.properties.getProperty( POOL_DEBUG );
	    if ( poolDebug != null && poolDebug.length() != 0 ) {
	        // Values are matched ignoring case and returned lowercase, e.g. FINE gives fine;
	        // anything other than fine or all gives null.
	        if ( poolDebug.equalsIgnoreCase( "fine" ) ) {
	            return "fine";
	        } else if ( poolDebug.equalsIgnoreCase( "all" ) ) {
	            return "all";
	        }
	    }
	    return null;
	}
	
	@Override
	public Integer getConnectionPoolInitialSize() {
	    java.lang.String poolInitsize = this.properties.getProperty( POOL_INITSIZE );
	    if ( poolInitsize != null && poolInitsize.length() != 0 ) {
	        try {
	            // Like the other pool-size getters, a missing, empty or unparsable value such as
	            // ten gives null, while 10 gives 10.
	            return new Integer( poolInitsize );
	        } catch ( NumberFormatException e ) {
	            return null;
	        }
	    }
	    return null;
	}

	@Override
	public Integer getConnectionPoolMaximumSize() {
	    java.lang.String poolMaxsize = this.properties.getProperty( POOL_MAXSIZE );
	    if ( poolMaxsize != null && poolMaxsize.length() != 0 ) {
	        try {
	            return new Integer( poolMaxsize );
	        } catch ( NumberFormatException e ) {
	            return null;
	        }
	    }
	    return null;
	}

	@Override
	public Integer getConnectionPoolPreferedSize() {
	    java.lang.String poolPrefsize = this.properties.getProperty( POOL_PREFSIZE );
	    if ( poolPrefsize != null && poolPrefsize.length() != 0 ) {
	        try {
	            return new Integer( poolPrefsize );
	        } catch ( NumberFormatException e ) {
	            return null;
	        }
	    }
	    return null;
	}

	@Override
	public Integer getConnectionPoolTimeout() {
	    java.lang.String poolTimeout = this.properties.getProperty( POOL_TIMEOUT );
	    if ( poolTimeout != null && poolTimeout.length() != 0 ) {
	        try {
	            // A non-numeric timeout is swallowed and reported as null, the same as an absent
	            // one.
	            return new Integer( poolTimeout );
	        } catch ( NumberFormatException e ) {
	            return null;
	        }
	    }
	    return null;
	}
	
}
