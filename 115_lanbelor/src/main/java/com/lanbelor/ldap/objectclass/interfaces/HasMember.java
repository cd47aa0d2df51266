/*
 * Contract for entries with a multi-valued member list: get, replace, add, remove one value, or
 * clear.
 */
package com.lanbelor.ldap.objectclass.interfaces;

public interface HasMember {

  /** Multivalue */
  String[] getMember();

  void setMember(String[] member);

  void addMember(String member);

  void removeMember(String member);

  void clearMember();
}
