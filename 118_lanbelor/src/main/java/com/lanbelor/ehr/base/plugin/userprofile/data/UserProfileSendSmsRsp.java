package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileSendSmsRsp: UserProfilePlugin service response to a send sms
 * request
 * 
 */
public class UserProfileSendSmsRsp extends EhrResponseBase {

  private static final long serialVersionUID = -2867738627650567537L;

  /**
   * Constructor
   */
  public UserProfileSendSmsRsp() {
    super();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Adds no fields of its own, so the output is only what the base response helper produces.
    StringBuilder sb = toStringBaseRsp(this.getClass());
    return sb.toString();
  }

}
