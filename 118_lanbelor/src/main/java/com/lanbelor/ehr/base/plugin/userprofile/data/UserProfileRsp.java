package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileRsp: basic UserProfilePlugin service response passing data
 * 
 */
public class UserProfileRsp extends EhrResponseBase {

  private static final long serialVersionUID = -1142785073908266737L;

  /**
   * Has no setter; it is set through the constructor or left null by the no-arg one.
   */
  private String data = null;

  /**
   * Constructor
   */
  public UserProfileRsp() {
    super();
  }

  /**
   * Constructor
   *
   * @param data the user profile data
   */
  public UserProfileRsp(String data) {
    super();
    this.data = data;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = toStringBaseRsp(this.getClass());
    // A null value is printed as "null" by concatenation.
    sb.append("data :" + this.data);
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns the user profile data
   *
   * @return the user profile data
   */
  public String getData() {
    return this.data;
  }
}
