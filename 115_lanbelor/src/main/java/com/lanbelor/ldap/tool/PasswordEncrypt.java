/*
 * Command-line tool that prints the encryption of its first argument through LdapPasswordCrypt;
 * with no argument, args[0] throws.
 */
package com.lanbelor.ldap.tool;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.config.LdapPasswordCrypt;

/** Command line password tool */
public class PasswordEncrypt extends LdapActionHandler {
  private static final long serialVersionUID = -8306886835604189718L;

  public static void main(String[] args) throws Exception {
    System.out.println(new LdapPasswordCrypt().encrypt(args[0]));
  }
}
