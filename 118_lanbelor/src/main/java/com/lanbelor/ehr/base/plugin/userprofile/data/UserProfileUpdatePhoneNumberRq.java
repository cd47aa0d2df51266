package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileUpdatePhoneNumberRq: the UserProfilePlugin service request passing
 * data to modify the user Phone Number (SMS code must be check before modifying
 * it)
 * 
 */
public class UserProfileUpdatePhoneNumberRq extends EhrRequestBase {

  private static final long serialVersionUID = -7176534270913253369L;

  /**
   * Protected, so subclasses can set these without the setters.
   */
  protected String newPhoneNumber = null;
  /**
   * Either value may be null; no format or length check is done here.
   */
  protected String verificationCode = null;

  /**
   * Constructor
   */
  public UserProfileUpdatePhoneNumberRq() {
    super();
  }

  /**
   * Constructor
   * 
   * @param newPhoneNumber   the newPhoneNumber if any
   * @param verificationCode the sms code if any
   */
  public UserProfileUpdatePhoneNumberRq(String newPhoneNumber, String verificationCode) {
    // Arguments are stored as given, without trimming or validation.
    super();
    this.newPhoneNumber = newPhoneNumber;
    this.verificationCode = verificationCode;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    // Each field goes on its own line, with null printed as "null".
    sb.append(
        "newPhoneNumber :" + String.valueOf(this.newPhoneNumber) + "");
    sb.append("\n");
    sb.append(
        "verificationCode :" + String.valueOf(this.verificationCode) + "");
    sb.append("\n");
    return sb.toString();
  }

  public String getNewPhoneNumber() {
    return this.newPhoneNumber;
  }

  public void setNewPhoneNumber(String newPhoneNumber) {
    this.newPhoneNumber = newPhoneNumber;
  }

  public String getVerificationCode() {
    return this.verificationCode;
  }

  public void setVerificationCode(String verificationCode) {
    this.verificationCode = verificationCode;
  }

}
