package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileCheckRsp: the UserProfilePlugin service response to a request
 * to check if Mail or phone number is ok to use.
 * 
 */
public class UserProfileCheckRsp extends EhrResponseBase {

  private static final long serialVersionUID = -3619661955685362293L;
  
  /**
   * Defaults to false, so a response built with the no-arg constructor reports the value as not
   * available.
   */
  private boolean available = false;

  /**
   * Constructor
   */
  public UserProfileCheckRsp() {
    super();
  }

  /**
   * Constructor
   *
   * @param available true if the checked value is available to use
   */
  public UserProfileCheckRsp(boolean available) {
    super();
    this.available = available;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The response base helper returns a StringBuilder, while the request helper returns a
    // StringBuffer, so keep the local type matched.
    StringBuilder sb = toStringBaseRsp(this.getClass());
    sb.append("available: " + this.available);
    sb.append("\n");
    return sb.toString();
  }

  public boolean isAvailable() {
    return this.available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }
}
