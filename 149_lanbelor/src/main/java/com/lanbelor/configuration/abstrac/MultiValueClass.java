package com.lanbelor.configuration.abstrac;

import com.lanbelor.ldap.connection.module.LdapConnection;

public abstract class MultiValueClass extends ValueProvider
{
  private LdapConnection connection = null;
  private String sessionId = null;
  
  public void setLdapConnection( LdapConnection connection )
  {
    this.connection = connection;
  }
  
  public LdapConnection getLdapConnection()
  {
    return connection;
  }

  /**
   * The id of the HTTP session that asks for the values (its EHR session has the same id).
   */
  public String getSessionId()
  {
    return sessionId;
  }

  public void setSessionId( String sessionId )
  {
    this.sessionId = sessionId;
  }
}
