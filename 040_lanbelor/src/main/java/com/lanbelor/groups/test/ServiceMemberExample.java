/*
 * Runs two "EhrBase" service members in one process and logs every group and service event they
 * receive. Each instance joins through the "clusterTest"/"TestCluster" resource, with a listener
 * name of the form type/instance. In main, serviceStart first performs the still pending init and
 * then broadcasts through the GroupServiceHandler; without an active cluster resource it returns
 * null and sends nothing. The start, stop and notification callbacks take optional service data
 * from the message header and log the sender.
 */
package com.lanbelor.groups.test;

import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.groups.cluster.group.BaseServiceMember;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;

/**
 * <p>Title: ServiceMemberExample</p>
 * <p>Description: Description: service listener class to join/uses a Cluster Group</p>
 */
public class ServiceMemberExample extends BaseServiceMember
{
  /**
   * Assigned after super returns; group callbacks begin only once init runs, so it is set before
   * any of them can log.
   */
  private Logger l = null;
  
  public ServiceMemberExample(String serviceType,String serviceInstance) throws Exception 
  {
    super((SusiClusterResource)SUSICfgAccess.accessResource("clusterTest","TestCluster"),serviceType,serviceInstance);
    // Logger named per member, e.g. "ServiceMemberExample-EhrBase/EllaLin".
    l = LogManager.getLogger("ServiceMemberExample-"+this.getServiceTypeInstanceStr());
  }
  
  
  public void groupViewChanged(Group group) 
  {
    l.info("groupViewChanged, new group size :"+group.viewSize());
  }


  public void newMemeber(Group group,Address addr) 
  {
    l.info("newMemeber, addr :"+addr);
  }


  public void lostMemeber(Group group,Address addr,PhysicalAddress addr_) 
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

  
  public void serviceStart(Group group,Address senderAddr,String serviceType,String serviceInstance,MessageHeader optionalHeaderObj,Message optionalMsgBuffer) 
  {
    HashMap<String,String> serviceInfo = (HashMap<String, String>)optionalHeaderObj.getValue();
    l.info("****** received serviceStart for service serviceType :"+serviceType+", serviceInstance :"+serviceInstance+", from member :"+senderAddr);
  }
  
  /**
   * The original sender and its physical source address arrive separately; only the original
   * sender is logged.
   */
  public void serviceStop(Group group,Address originalSenderAddr,PhysicalAddress physicalSrcAddr,String serviceType,String serviceInstance,MessageHeader optionalHeaderObj,Message optionalMsgBuffer)  
  {
    HashMap serviceInfo = null;
    // The header is optional on stop, so serviceInfo stays null when none was sent.
    if(optionalHeaderObj != null)serviceInfo = (HashMap)optionalHeaderObj.getValue();
    l.info("****** received serviceStop for service serviceType :"+serviceType+", serviceInstance :"+serviceInstance+", from member :"+originalSenderAddr);
  }

  public void serviceNotification(Group group,Address originalSenderAddr,PhysicalAddress physicalSrcAddr,String serviceType,String serviceInstance,MessageHeader optionalHeaderObj,Message optionalMsgBuffer) 
  {
    HashMap<String,String> serviceInfo = (HashMap<String, String>)optionalHeaderObj.getValue();
    // The buffer is decoded with the platform default charset, so sender and receiver must share
    // it for non-ASCII text; the notification text sent in main is logged here.
    l.info("****** received serviceNotification for service serviceType :"+serviceType+", serviceInstance :"+serviceInstance+", from member :"+originalSenderAddr+", msg :"+new String(optionalMsgBuffer.getBuffer()));
  }
  
  
  
  
  public static void main(String[] args) throws Exception 
  {
    Log4jUtils.configureFile(new File("log4j.xml"));
    
    ServiceMemberExample groupMember1 = new ServiceMemberExample("EhrBase","SpiritEhrWsRemoting");
    // initDone is still false, so this runs init() first and then broadcasts a start with no
    // service info and no payload.
    groupMember1.serviceStart();
    
    // Pauses two seconds before the second member is created and joins.
    Thread.currentThread().sleep(2000); // 2 seconds
    
    ServiceMemberExample groupMember2 = new ServiceMemberExample("EhrBase","EllaLin");
    // Same type, different instance: its listener name is "EhrBase/EllaLin".
    groupMember2.serviceStart();
    
    // Sends no service info and the text as the payload; each listener the handler delivers it to
    // logs it in serviceNotification.
    groupMember1.notifyService(null,"This is a message from the PORTAL to all other PORTALS in my group".getBytes());
  }
  
}
