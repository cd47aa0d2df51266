package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileRq: basic UserProfilePlugin service request passing data
 * 
 */
public class UserProfileRq extends EhrRequestBase {
  
  private static final long serialVersionUID = -7111383123826231818L;

  /**
   * Private and without a setter, so within this class only the constructor assigns it; the no-arg
   * constructor leaves it null.
   */
  private String data = null;

  /**
   * Constructor
   */
  public UserProfileRq() {
    super();
  }

  /**
   * Constructor
   *
   * @param data the user profile data to use for this request
   */
  public UserProfileRq(String data) {
    super();
    this.data = data;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    // String.valueOf prints "null" for an unset value; the trailing empty string adds nothing.
    sb.append("data :" + String.valueOf(this.data) + "");
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns the user profile data to use for this request
   *
   * @return the user profile data to use for this request
   */
  public String getData() {
    return this.data;
  }
}
