/*
 * Holds a group distribution behavior together with the session and application IDs kept by
 * SDSObjBase, and prints all three in toString.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.GroupDistributionBehavior;

public class SDSGroupObj extends SDSObjBase
{
  private GroupDistributionBehavior grBehavior = null;
  
  SDSGroupObj(GroupDistributionBehavior fsBehavior, String sessionID, String appName)
  {
    super(sessionID, appName);
    grBehavior = fsBehavior;
  }

  public GroupDistributionBehavior getGrBehavior()
  {
    return grBehavior;
  }

  public void setGrBehavior(GroupDistributionBehavior fsBehavior)
  {
    grBehavior = fsBehavior;
  }

  @Override
  public String toString()
  {
    // There is no file path to print here; a null behavior prints as null.
    return grBehavior +
           ", appName:" +getAppName()+
           ", sessionID:" +getSessionID();
  }
  
}
