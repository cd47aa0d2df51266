package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * UserProfileUpdatePasswordRq: the UserProfilePlugin service request passing
 * data to modify the user Password (SMS code must be check before modifying it)
 * 
 */
public class UserProfileUpdatePasswordRq extends EhrRequestBase {

  private static final long serialVersionUID = -4843383958508251885L;

  /**
   * Both fields are optional here, and nothing in this class requires the code to be present
   * alongside the user data.
   */
  protected KeycloakUserRequest keycloakUserRequest = null;
  /**
   * Protected like the request object, so subclasses may assign it without the setter.
   */
  protected String verificationCode = null;

  /**
   * Constructor
   */
  public UserProfileUpdatePasswordRq() {
    super();
  }

  /**
   * Constructor
   * 
   * @param keycloakUserRequest data to modify the user Password if any
   * @param verificationCode    the sms code if any
   */
  public UserProfileUpdatePasswordRq(KeycloakUserRequest keycloakUserRequest,
      String verificationCode) {
    super();
    this.keycloakUserRequest = keycloakUserRequest;
    this.verificationCode = verificationCode;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = toStringBaseRequest(this.getClass());
    // String.valueOf prints "null" for an unset request object instead of throwing, and otherwise
    // uses its toString.
    sb.append(
        "keycloakUserRequest :" + String.valueOf(this.keycloakUserRequest) + "");
    sb.append("\n");
    sb.append(
        "verificationCode :" + String.valueOf(this.verificationCode) + "");
    sb.append("\n");
    return sb.toString();
  }

  public KeycloakUserRequest getKeycloakUserRequest() {
    return this.keycloakUserRequest;
  }

  public void setKeycloakUserRequest(KeycloakUserRequest keycloakUserRequest) {
    this.keycloakUserRequest = keycloakUserRequest;
  }

  public String getVerificationCode() {
    return this.verificationCode;
  }

  public void setVerificationCode(String verificationCode) {
    this.verificationCode = verificationCode;
  }
}
