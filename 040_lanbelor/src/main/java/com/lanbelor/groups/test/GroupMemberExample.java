/*
 * Joins a cluster group with two plain members and two service members in one process, logging
 * each view, membership and coordinator callback. Each constructor reads the
 * "clusterTest"/"TestCluster" resource; if it is missing or inactive, init only logs and no
 * callback fires. init must run after construction: it registers with GroupRegistry and, for a
 * member that is not the group's first listener, calls groupViewChanged and then coordinatorChange
 * with a null old coordinator.
 */
package com.lanbelor.groups.test;

import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.groups.cluster.group.BaseGroupMember;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.PhysicalAddress;

/**
 * <p>Title: GroupMemberExample.java</p>
 * <p>Description: Example to join a Cluster Group</p>
 */
public class GroupMemberExample extends BaseGroupMember 
{
	
  /**
   * A logger of its own, apart from the base class's private one; setting it after super returns
   * is enough because the base constructor invokes no callback.
   */
  private Logger l = null;
  
  public GroupMemberExample(String listenerName) throws Exception 
  {
    super((SusiClusterResource)SUSICfgAccess.accessResource("clusterTest","TestCluster"),listenerName);
    l = LogManager.getLogger("GroupMemberExample-"+listenerName);
  }


  public void groupViewChanged(Group group) 
  {
    l.info("groupViewChanged, new group size :"+group.viewSize());
  }


  public void newMemeber(Group group,Address addr) 
  {
    l.info("newMemeber, addr :"+addr);
  }


  public void lostMemeber(Group group, Address addr, PhysicalAddress addr_) 
  {
    l.info("lostMemeber, addr :"+addr+" / "+addr_);
  }


  public void coordinatorChange(Group group,Address oldCoordinator, Address newCoordinator) 
  {
    l.info("coordinatorChange, oldCoordinator :"+oldCoordinator+", newCoordinator :"+newCoordinator);
    if(group.isCoordinator())
      l.info("coordinatorChange, yea - I'm the coordinator - I will take over the control :)");
    else
      l.info("coordinatorChange, I'm NOT the coordinator - coordinator is :"+group.getCoordinator());
  }
  
  
  public static void main(String[] args) throws Exception 
  {
    Log4jUtils.configureFile(new File("log4j.xml"));
    
    // With no other listener registered yet, this init returns false and triggers nothing; the
    // second member, under another name, gets the synthetic view and coordinator calls.
    GroupMemberExample groupMember = new GroupMemberExample("myListener111");
    groupMember.init();
    
    Thread.currentThread().sleep(1000); // 1 second
    
    groupMember = new GroupMemberExample("myListener222");
    groupMember.init();

    
    // Plain init rather than serviceStart, so these service members join the group but broadcast
    // no start event.
    ServiceMemberExample serviceMember = new ServiceMemberExample("EhrBase", "SpiritEhrWsRemoting");
    serviceMember.init();
    
    Thread.currentThread().sleep(1000); // 1 second
    
    serviceMember = new ServiceMemberExample("EhrBase", "EllaLin");
    serviceMember.init();
  }
  
}
