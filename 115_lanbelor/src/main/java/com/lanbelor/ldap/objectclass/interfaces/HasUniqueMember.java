/*
 * Same list contract as HasMember, applied to uniqueMember values: get, replace, add, remove one
 * value, or clear.
 */
package com.lanbelor.ldap.objectclass.interfaces;

public interface HasUniqueMember {

  /** Multivalue */
  String[] getUniqueMember();

  void setUniqueMember(String[] uniqueMember);

  void addUniqueMember(String uniqueMember);

  void removeUniqueMember(String uniqueMember);

  void clearUniqueMember();
}
