package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.base.plugin.sms.data.VerificationCodeResult;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileUpdateEmailRsp: the UserProfilePlugin service response passing
 * data to modify the user Email (SMS code must be check before modifying it)
 * 
 */
public class UserProfileUpdateEmailRsp extends EhrResponseBase {

  private static final long serialVersionUID = 4693553740815964290L;

  /**
   * Null after the no-arg constructor; set through the one-argument constructor or the setter.
   */
  protected VerificationCodeResult verificationCodeResult = null;

  /**
   * Constructor
   */
  public UserProfileUpdateEmailRsp() {
    super();
  }

  /**
   * Constructor
   * 
   * @param verificationCodeResult the sms code check result
   */
  public UserProfileUpdateEmailRsp(VerificationCodeResult verificationCodeResult) {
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
    // Concatenation calls the result's toString, or prints "null" when it is unset.
    sb.append("verificationCodeResult: " + this.verificationCodeResult);
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns the stored object itself; no copy is made here.
   */
  public VerificationCodeResult getVerificationCodeResult() {
    return this.verificationCodeResult;
  }

  public void setVerificationCodeResult(VerificationCodeResult verificationCodeResult) {
    this.verificationCodeResult = verificationCodeResult;
  }

}
