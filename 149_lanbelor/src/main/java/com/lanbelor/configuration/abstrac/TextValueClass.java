/*
 * Base for classes that produce one text value, with or without a language, and that may be handed
 * an LDAP connection before they are asked.
 */
package com.lanbelor.configuration.abstrac;

import com.lanbelor.ldap.connection.module.LdapConnection;

public abstract class TextValueClass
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

  public abstract String getTextValue();
  
  public abstract String getTextValue(String lang);
}
