package com.lanbelor.configuration.abstrac;

import com.lanbelor.ldap.connection.module.LdapConnection;

public abstract class MultiValueClass extends ValueProvider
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
}
