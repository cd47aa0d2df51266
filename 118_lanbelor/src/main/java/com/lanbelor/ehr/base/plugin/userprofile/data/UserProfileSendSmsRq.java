package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileSendSmsRq: UserProfilePlugin service request to send sms code to a
 * mobile number
 * 
 */
public class UserProfileSendSmsRq extends EhrRequestBase {

  /**
   * Same value as the one in UserProfileRq; each class is checked on its own, so changing it here
   * affects only this class.
   */
  private static final long serialVersionUID = -7111383123826231818L;

  /**
   * No setter: set only by the constructor, null otherwise.
   */
  private String data = null;

  /**
   * Constructor
   */
  public UserProfileSendSmsRq() {
    super();
  }

  /**
   * Constructor
   *
   * @param data The data to use for this request
   */
  public UserProfileSendSmsRq(String data) {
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
    sb.append("data :" + String.valueOf(this.data) + "");
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns The data to use for this request
   *
   * @return The data to use for this request
   */
  public String getData() {
    return this.data;
  }
}
