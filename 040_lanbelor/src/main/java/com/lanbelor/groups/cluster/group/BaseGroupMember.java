package com.lanbelor.groups.cluster.group;

import com.lanbelor.groups.util.GroupCfgUtil;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: BaseGroupMember.java</p>
 * <p>Description: Super class of a group member with registration of the 
 * "group listener" in the jgroup cluster. This class is used by all SPIRIT Groups internal classes (individual group action class
 * &lt;-&gt; GroupRegistry/Group &lt;-&gt; action class). 
 * Instances of this class and/or of its extended classes have the task to public all group events to all registered 
 * internal and public 3rd party extensions. 
 * In case of listeners belonging to a service application 
 * the extension to <code>com.lanbelor.groups.cluster.group.BaseServiceMember</code> 
 * is used which supports the simplified data broadcasting to public registered service listeners.</p>
 * @see com.lanbelor.groups.cluster.group.BaseServiceMember
 */
public abstract class BaseGroupMember implements GroupListener,GroupCreationListener 
{
	
	
	private Logger l = null;
	private String listenerName = null;
	private SusiClusterResource clusterResource = null;
	private Group group = null;
    private boolean initDone = false;
    

  public BaseGroupMember(SusiClusterResource clusterResource,String listenerName) throws Exception 
  {
    // The listener name is appended to the logger category, so each member logs under its own
    // name.
    l = LogManager.getLogger("com.lanbelor.groups.cluster.groupMember"+listenerName);
    this.listenerName = listenerName;

    // clusterResource stays null unless the resource is given and active; isClusterUsed and init
    // both depend on this one check.
    if(clusterResource != null && clusterResource.active())
    {
      this.clusterResource = clusterResource;
      l.info("BaseGroupMember found cluster environment for configuration '"+clusterResource.getKey()+"' and listenerName '"+listenerName+"' - start to register cluster group");
    }
  }
  
  public void groupInstanceCreated(Group group) 
  {
    l.debug("BaseGroupMember groupInstanceCreated called for usedCluterCfg '"+clusterResource.getKey()+"' and listenerName '"+this.listenerName+"'");
    this.group = group;
  }
  
  public boolean init() throws Exception
  {
    return init(true);
  }
  
  /**
   * registers this member in the cluster group; if it is not the first listener in the group,
   * the view and coordinator callbacks are triggered once (if requested)
   * @param useVirtualCoordinatorTrigger boolean
   * @throws Exception
   * @return boolean true if this member is not the first listener in the group
   */
  public boolean init(boolean useVirtualCoordinatorTrigger) throws Exception 
  {
    // Set before any registration, so an exception from registerGroup still leaves isInitDone
    // true, and serviceStart will not call init again.
    this.initDone = true;
    l.debug("BaseGroupMember start to init cluster group for listenerName :"+this.listenerName);
    if(clusterResource != null)
    {
      // This member is passed both as group listener and as creation listener.
      this.group = GroupRegistry.instance().registerGroup(GroupCfgUtil.getGroupCfgForMap(clusterResource),this,this);
      
      // The first listener in the group gets no simulated callbacks, and init returns false.
      if(group.isFirstListenerInGroup(this))return false;
      else
      {
        if(useVirtualCoordinatorTrigger)
        {
          // Simulated events for a later joiner: the view first, then a coordinator change whose
          // old coordinator is null.
          groupViewChanged(group);
          coordinatorChange(group, null, group.getCoordinator());
        }
        return true;
      }
    }
    else
    {
      l.info("BaseGroupMember NO cluster environment found for :"+this.listenerName);
    }
    // Without a cluster the result is false, the same as for the first listener.
    return false;
  }

  public boolean isClusterUsed()
  {
    return (clusterResource != null);
  }
  public Group getGroup()
  {
    return group;
  }
  public String getGroupListenerName()
  {
    return listenerName;
  }
  public boolean isInitDone()
  {
    return initDone;
  }

}
