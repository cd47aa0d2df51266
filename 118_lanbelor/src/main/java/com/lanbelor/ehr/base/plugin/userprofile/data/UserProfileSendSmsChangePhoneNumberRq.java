package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileSendSmsChangePhoneNumberRq: UserProfilePlugin service request to
 * send sms code to a mobile number
 * 
 */
public class UserProfileSendSmsChangePhoneNumberRq extends EhrRequestBase {

  private static final long serialVersionUID = 3805484448066947644L;

  /**
   * Unlike UserProfileSendSmsRq, this request has a setter, so the target can change after
   * construction.
   */
  private String targetPhoneNumber = null;

  /**
   * Constructor
   */
  public UserProfileSendSmsChangePhoneNumberRq() {
    super();
  }

  /**
   * Constructor
   *
   * @param targetPhoneNumber the data to use for this request
   */
  public UserProfileSendSmsChangePhoneNumberRq(String targetPhoneNumber) {
    super();
    this.targetPhoneNumber = targetPhoneNumber;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    // String.valueOf keeps a null target printable as "null"; the appended empty string does not
    // change the output.
    sb.append(
        "targetPhoneNumber :" + String.valueOf(this.targetPhoneNumber) + "");
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns the targetPhoneNumber
   *
   * @return the targetPhoneNumber
   */
  public String getTargetPhoneNumber() {
    return this.targetPhoneNumber;
  }

  /**
   * Sets the targetPhoneNumber
   *
   * @param targetPhoneNumber the targetPhoneNumber to set
   */
  public void setTargetPhoneNumber(String targetPhoneNumber) {
    this.targetPhoneNumber = targetPhoneNumber;
  }

}
