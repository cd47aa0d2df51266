/*
 * Base for checks on a configuration entry: an LDAP connection may be stored first, then verify
 * returns a string for the entry or throws.
 */
package com.lanbelor.configuration.abstrac;

import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.ldap.connection.module.LdapConnection;

public abstract class VerifyEntryClass 
{
  private LdapConnection connection = null;
  
  public void setLdapConnection( LdapConnection connection )
  {
    this.connection = connection;
  }
  
  public LdapConnection getLdapConnection()
  {
    return connection;
  }

  public abstract String verify(ConfigEntry entry) 
                         throws Exception;
}
