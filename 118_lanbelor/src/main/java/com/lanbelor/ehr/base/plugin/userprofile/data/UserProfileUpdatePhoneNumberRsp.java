package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.base.plugin.sms.data.VerificationCodeResult;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileUpdatePhoneNumberRsp: the UserProfilePlugin service response
 * passing data to modify the user Phone Number (SMS code must be check before
 * modifying it)
 * 
 */
public class UserProfileUpdatePhoneNumberRsp extends EhrResponseBase {

  private static final long serialVersionUID = 1645000333416573759L;

  /**
   * Null unless passed to the constructor or set later, so readers must handle null.
   */
  protected VerificationCodeResult verificationCodeResult = null;

  /**
   * Constructor
   */
  public UserProfileUpdatePhoneNumberRsp() {
    super();
  }

  /**
   * Constructor
   * 
   * @param verificationCodeResult the sms code check result
   */
  public UserProfileUpdatePhoneNumberRsp(VerificationCodeResult verificationCodeResult) {
    super();
    this.verificationCodeResult = verificationCodeResult;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = toStringBaseRsp(this.getClass());
    // Uses the result's own toString, or "null" when unset.
    sb.append("verificationCodeResult: " + this.verificationCodeResult);
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns the stored reference, not a copy.
   */
  public VerificationCodeResult getVerificationCodeResult() {
    return this.verificationCodeResult;
  }

  public void setVerificationCodeResult(VerificationCodeResult verificationCodeResult) {
    this.verificationCodeResult = verificationCodeResult;
  }

}
