package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

/**
 * Base of the store entries: the session and application the entry was stored for, when its cleanup
 * handling removes it on their destroy (null otherwise).
 */
public class SDSObjBase
{
  private String sessionID = null;
  private String appName = null;

  SDSObjBase(String sessionID, String appName)
  {
    this.sessionID = sessionID;
    this.appName = appName;
  }

  public String getSessionID() {
    return sessionID;
  }

  public String getAppName() {
    return appName;
  }
}
