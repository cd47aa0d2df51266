package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileCheckPhoneNumberRq: the UserProfilePlugin service request passing
 * data to check if a phone number is valid
 * 
 */
public class UserProfileCheckPhoneNumberRq extends EhrRequestBase {

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 6340769538523228719L;

  private String phoneNumber = null;

  /**
   * Constructor
   */
  public UserProfileCheckPhoneNumberRq() {
    super();
  }

  /**
   * Constructor
   *
   * @param phoneNumber the phone number to check
   */
  public UserProfileCheckPhoneNumberRq(String phoneNumber) {
    super();
    this.phoneNumber = phoneNumber;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    // Concatenation turns a null number into the text "null", so printing an unset request never
    // throws.
    sb.append("phoneNumber: " + this.phoneNumber);
    sb.append("\n");
    return sb.toString();
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }
}
