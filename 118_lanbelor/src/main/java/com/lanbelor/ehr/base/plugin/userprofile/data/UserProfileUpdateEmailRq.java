package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileUpdateEmailRq: the UserProfilePlugin service request passing data
 * to modify the user Email (SMS code must be check before modifying it)
 * 
 */
public class UserProfileUpdateEmailRq extends EhrRequestBase {

  private static final long serialVersionUID = -7044526267129030176L;

  /**
   * Protected, so subclasses can read and write these directly instead of through the accessors.
   */
  protected String newEmail = null;
  /**
   * Both may be null; the constructor and setters accept any value without checks.
   */
  protected String verificationCode = null;

  /**
   * Constructor
   */
  public UserProfileUpdateEmailRq() {
    super();
  }

  /**
   * Constructor
   * 
   * @param newEmail         the newEmail if any
   * @param verificationCode the sms code if any
   */
  public UserProfileUpdateEmailRq(String newEmail, String verificationCode) {
    super();
    this.newEmail = newEmail;
    this.verificationCode = verificationCode;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    sb.append("newEmail :" + String.valueOf(this.newEmail) + "");
    sb.append("\n");
    // Each field goes on its own line; null values print as "null".
    sb.append(
        "verificationCode :" + String.valueOf(this.verificationCode) + "");
    sb.append("\n");
    return sb.toString();
  }

  public String getNewEmail() {
    return this.newEmail;
  }

  public void setNewEmail(String newEmail) {
    this.newEmail = newEmail;
  }

  public String getVerificationCode() {
    return this.verificationCode;
  }

  public void setVerificationCode(String verificationCode) {
    this.verificationCode = verificationCode;
  }
}
