/*
 * Pairs an in-memory object with the memory behavior that governs it, plus the session and
 * application IDs handed to SDSObjBase.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;

public class SDSMemObj extends SDSObjBase
{
  /**
   * Typed as Object so any value can be held; SDSRefObj sets it to an empty string when parsing.
   */
  private Object         memRef = null;
  private SDSMemBehavior memBehavior = null;
  
  SDSMemObj(Object memRef, SDSMemBehavior memBehavior, String sessionID, String appName)
  {
    super(sessionID, appName);
    this.memBehavior = memBehavior;
    this.memRef = memRef;
  }

  public Object getMemRef() {
    return memRef;
  }

  public void setMemRef(Object memRef) {
    this.memRef = memRef;
  }

  public SDSMemBehavior getMemBehavior() {
    return memBehavior;
  }

  public void setMemBehavior(SDSMemBehavior memBehavior) {
    this.memBehavior = memBehavior;
  }

  @Override
  public String toString()
  {
    // memRef is left out, so printing never calls the held object's own toString.
    return memBehavior +
           ", appName:" +getAppName()+
           ", sessionID:" +getSessionID();
  }
  
  
}
