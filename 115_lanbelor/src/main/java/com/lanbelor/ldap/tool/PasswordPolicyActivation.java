/*
 * Writes each person entry's userPassword back with the values it already holds. It opens one
 * context through the shared LdapConnectionClient and searches the base DN for objectclass=person.
 * For every entry found, it builds replace modifications from that entry's own userPassword
 * attribute and applies them with modifyLdapEntry. The context is closed in a finally block, so a
 * failed search or modify still releases it.
 */
package com.lanbelor.ldap.tool;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.LdapConnectionClient;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;

/** Rewrites the userPassword attribute of all people in LDAP */
public class PasswordPolicyActivation extends LdapActionHandler {
  private static final long serialVersionUID = 5597104906124562035L;

  public static void main(String[] args) throws Exception {
    new PasswordPolicyActivation().activate();
  }

  public void activate() throws Exception {
    System.out.println("Start PasswordPolicyActivation");

    LdapContext dctx = LdapConnectionClient.getInstance().getLdapConnection().connect(null);
    try {
      System.out.println("Searching for (objectclass=person)");
      // Results are keyed by DN, and each value holds that entry's attributes as getLdapEntries
      // returned them.
      Hashtable<String, Attributes> users = getLdapEntries(dctx, getBaseDN(), "(objectclass=person)");

      Enumeration<String> dns = users.keys();
      while (dns.hasMoreElements()) {
        String dn = dns.nextElement();
        Attributes amap = users.get(dn);

        List<ModificationItem> list = new ArrayList<ModificationItem>();

        // password
        Enumeration<?> attrs = amap.getAll();
        while (attrs.hasMoreElements()) {
          Attribute attribute = (Attribute) attrs.nextElement();
          // The ID comparison is exact and case-sensitive, so an attribute returned as
          // userpassword would not be rewritten.
          if (attribute.getID().equals("userPassword")) {
            list.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute));
          }
        }

        // Entries without a userPassword still get a modify call, with an empty modification
        // array.
        modifyLdapEntry(dctx, dn, list.toArray(new ModificationItem[0]));
        System.out.println("Password rewrite for " + dn);
      }
    } finally {
      if (dctx != null) {
        dctx.close();
      }
    }
    System.out.println("Ready");
  }
}
