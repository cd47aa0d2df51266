package com.lanbelor.ehr.base.plugin.userprofile.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * UserProfileWaitForDataChangeRsp: the UserProfilePlugin service response to a
 * request to wait for profile data to be changed
 * 
 */
public class UserProfileWaitForDataChangeRsp extends EhrResponseBase {

  private static final long serialVersionUID = -353286403705188975L;

  /**
   * Defaults to false, so the no-arg constructor reports the change as not done.
   */
  protected boolean isDone = false;

  /**
   * Constructor
   */
  public UserProfileWaitForDataChangeRsp() {
    super();
  }

  /**
   * Constructor
   * 
   * @param isDone true if the user profile change action is done
   */
  public UserProfileWaitForDataChangeRsp(boolean isDone) {
    super();
    this.isDone = isDone;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = toStringBaseRsp(this.getClass());
    sb.append("isDone: " + this.isDone);
    sb.append("\n");
    return sb.toString();
  }

  /**
   * With isDone() and setDone(), JavaBeans introspection names this property "done", not "isDone".
   */
  public boolean isDone() {
    return this.isDone;
  }

  public void setDone(boolean isDone) {
    this.isDone = isDone;
  }
}
