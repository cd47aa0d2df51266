/*
 * Contract for an entry carrying shadow account data: multi-valued description, uid and
 * userPassword, and single-valued shadow integers for expire, flag, inactive, last change, max,
 * min and warning. Multi-valued attributes offer get, set, add, remove and clear, while single
 * values offer get, set and clear. The password setters take an encoding along with the values,
 * the same signatures Person uses for its own password methods.
 */
package com.lanbelor.ldap.objectclass.nis;

public interface ShadowAccount {
  /** Multivalue */
  String[] getDescription();

  void setDescription(String[] description);

  void addDescription(String description);

  void removeDescription(String description);

  void clearDescription();

  /** Single value */
  int getShadowExpire();

  void setShadowExpire(int shadowExpire);

  void clearShadowExpire();

  /** Single value */
  int getShadowFlag();

  void setShadowFlag(int shadowFlag);

  void clearShadowFlag();

  /** Single value */
  int getShadowInactive();

  void setShadowInactive(int shadowInactive);

  void clearShadowInactive();

  /** Single value */
  int getShadowLastChange();

  void setShadowLastChange(int shadowLastChange);

  void clearShadowLastChange();

  /** Single value */
  int getShadowMax();

  void setShadowMax(int shadowMax);

  void clearShadowMax();

  /** Single value */
  int getShadowMin();

  void setShadowMin(int shadowMin);

  void clearShadowMin();

  /** Single value */
  int getShadowWarning();

  void setShadowWarning(int shadowWarning);

  void clearShadowWarning();

  /** Multivalue, Binary */
  String[] getUserPassword();

  void setUserPassword(String[] userPassword, String passwordEncoding);

  void addUserPassword(String userPassword, String passwordEncoding);

  void removeUserPassword(String userPassword);

  void clearUserPassword();

  /** Multivalue */
  String[] getUid();

  void setUid(String[] uid);

  void addUid(String uid);

  void removeUid(String uid);

  void clearUid();
}
