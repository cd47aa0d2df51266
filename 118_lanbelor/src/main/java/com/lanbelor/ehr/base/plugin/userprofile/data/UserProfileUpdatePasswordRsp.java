/*
 * Carries the result of a password change back from the user profile service: a
 * KeycloakUserResponse and the result of checking the SMS verification code. Both fields start as
 * null and are filled by the constructors or the setters. toString adds each field on its own line
 * after the text built by the base response.
 */
package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.base.plugin.sms.data.VerificationCodeResult;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileUpdatePasswordRsp: the UserProfilePlugin service response
 * modifying the user password
 * 
 */
public class UserProfileUpdatePasswordRsp extends EhrResponseBase {

  private static final long serialVersionUID = -8242492351698847358L;

  /**
   * Stays null when the response is built with the one-argument constructor.
   */
  protected KeycloakUserResponse keycloakUserResponse = null;
  protected VerificationCodeResult verificationCodeResult = null;

  /**
   * Constructor
   */
  public UserProfileUpdatePasswordRsp() {
    super();
  }

  /**
   * Constructor
   * 
   * @param verificationCodeResult the sms code check result
   */
  public UserProfileUpdatePasswordRsp(VerificationCodeResult verificationCodeResult) {
    // Delegates with a null KeycloakUserResponse, so only the code check result is set, and the
    // base constructor still runs once through the two-argument constructor.
    this(null, verificationCodeResult);
  }

  /**
   * Constructor
   * 
   * @param keycloakUserResponse   the user keycloakUserResponse result if any
   * @param verificationCodeResult the sms code check result
   */
  public UserProfileUpdatePasswordRsp(KeycloakUserResponse keycloakUserResponse,
      VerificationCodeResult verificationCodeResult) {
    super();
    this.keycloakUserResponse = keycloakUserResponse;
    this.verificationCodeResult = verificationCodeResult;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = toStringBaseRsp(this.getClass());
    // String concatenation prints a null field as the text null, so no null check is needed here.
    sb.append("keycloakUserResponse: " + this.keycloakUserResponse);
    sb.append("\n");
    sb.append("verificationCodeResult: " + this.verificationCodeResult);
    sb.append("\n");
    return sb.toString();
  }

  public KeycloakUserResponse getKeycloakUserResponse() {
    return this.keycloakUserResponse;
  }

  public void setKeycloakUserResponse(KeycloakUserResponse keycloakUserResponse) {
    this.keycloakUserResponse = keycloakUserResponse;
  }

  public VerificationCodeResult getVerificationCodeResult() {
    return this.verificationCodeResult;
  }

  public void setVerificationCodeResult(VerificationCodeResult verificationCodeResult) {
    this.verificationCodeResult = verificationCodeResult;
  }

}
