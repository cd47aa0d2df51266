package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileCheckEmailRq: the UserProfilePlugin service request passing
 * data to check if an e-mail address is available
 * 
 */
public class UserProfileCheckEmailRq extends EhrRequestBase {

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 4712360917256408231L;

  private String email = null;

  /**
   * Constructor
   */
  public UserProfileCheckEmailRq() {
    super();
  }

  /**
   * Constructor
   *
   * @param email the e-mail address to check
   */
  public UserProfileCheckEmailRq(String email) {
    super();
    this.email = email;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    sb.append("email: " + this.email);
    sb.append("\n");
    return sb.toString();
  }

  public String getEmail() {
    return this.email;
  }
}
