package com.lanbelor.groups.cluster.group;

import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.service.GroupServiceHandler;
import com.lanbelor.groups.cluster.service.ServiceListener;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.util.HashMap;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.util.RspList;

/**
 * <p>Title: BaseServiceMember.java</p>
 * <p>Description: Super class of a 'group member for a service' with registration of the 
 * service listener in the jgroup cluster. Instances of this class and/or of its extended classes have the task 
 * to public all service events to all registered internal and public 3rd party extensions.</p>
 */
public abstract class BaseServiceMember extends BaseGroupMember implements ServiceListener
{
  
  private String serviceType;
  private String serviceInstance;
  private String serviceTypeInstanceStr = null;

  /**
   * Runs once when the class loads, before any service member exists, so
   * GroupServiceHandler.init() always precedes the "GroupServiceHandler" lookups below.
   */
  static 
  {
    GroupServiceHandler.init();
  }

  /**
   * constructor 
   * @param clusterResource SusiClusterResource
   * @param serviceType String
   * @param serviceInstance String
   * @throws Exception
   */
  public BaseServiceMember(SusiClusterResource clusterResource,String serviceType,String serviceInstance) throws Exception 
  {
    // The listener name equals serviceTypeInstanceStr, e.g. "EhrBase/EllaLin".
    super(clusterResource,serviceType+"/"+serviceInstance);

    this.serviceType = serviceType;
    this.serviceInstance = serviceInstance; 
    this.serviceTypeInstanceStr = serviceType+"/"+serviceInstance;
  }
  
  public String getServiceType() 
  {
    return serviceType;
  }
  
  public String getServiceTypeInstanceStr() 
  {
    return serviceTypeInstanceStr;
  }
  
  public String getServiceInstance() 
  {
    return serviceInstance;
  }

  /**
   * Uses '#' instead of '/', e.g. "EhrBase#EllaLin", so it never equals the listener name.
   */
  public String getTypeInstanceFilter() 
  {
    return serviceType+"#"+serviceInstance;
  }
  
  /**
   * start a service: register the service instance in the cluster group
   * @return RspList
   * @throws Exception
   */
  public RspList serviceStart() throws Exception 
  {
    // Both optional arguments are sent as null.
    return serviceStart(null,null);
  }
  
  /**
   * start a service: register the service instance in the cluster group
   * @param serviceInfo HashMap with optional service specific data (optional)
   * @param startBV optional service specific data (e.g. the Bean View of a Vizzual Service as Byte Array) (optional)
   * @return RspList
   * @throws Exception
   */
  public RspList serviceStart(HashMap<String, String> serviceInfo,byte[] startBV) throws Exception 
  {
    // Only serviceStart initializes on demand, through init(true); serviceStop, notifyService and
    // processMessage never call init themselves.
    if(!this.isInitDone())init(); // if called the listener is not yet initialized ...
    
    // Without an active cluster resource nothing is sent, and callers get null instead of an
    // RspList.
    if(this.isClusterUsed())
    {
      GroupServiceHandler gsHandler = (GroupServiceHandler)HandlerRegistry.getInstance().getHandler("GroupServiceHandler");
      return gsHandler.broadcastStart(this,serviceInfo,startBV);
    }
    else return null;
  }
  
  /**
   * stop a service: unregister the service instance in the cluster group
   * @return RspList
   * @throws Exception
   */ 
  public RspList serviceStop() throws Exception 
  {
    return serviceStop(null,null);
  }
  
  /**
   * stop a service: unregister the service instance in the cluster group
   * @param serviceInfo HashMap
   * @param stopBV byte[]
   * @return RspList
   * @throws Exception
   */
  public RspList serviceStop(HashMap<String, String> serviceInfo,byte[] stopBV) throws Exception 
  {
    if(this.isClusterUsed())
    {
      GroupServiceHandler gsHandler = (GroupServiceHandler)HandlerRegistry.getInstance().getHandler("GroupServiceHandler");
      return gsHandler.broadcastStop(this,serviceInfo,stopBV);
    }
    else return null;
  }
  
  
  /**
   * returns the Group Service Handler (for custom extensions)
   * @return GroupServiceHandler
   */
  public GroupServiceHandler getGroupServiceHandler() 
  {
    // Looked up on every call rather than cached, as in the broadcast methods.
    return (GroupServiceHandler)HandlerRegistry.getInstance().getHandler("GroupServiceHandler");
  }
  
  
  /**
   * sends a simple message to all services registered for the same serice type and instance as this service
   * @param serviceInfo HashMap with optional service specific data
   * @param serviceBV optional service specific data (e.g. the Bean View of a Vizzual Service as Byte Array)
   * @return RspList list of all service listeners where the simple message could be send successfully (and the related responses for the send out message) / null if no group environment is available
   * @throws Exception
   */
  public RspList notifyService(HashMap<String, String> serviceInfo,byte[] serviceBV) throws Exception 
  {
    if(this.isClusterUsed())
    {
      GroupServiceHandler gsHandler = (GroupServiceHandler)HandlerRegistry.getInstance().getHandler("GroupServiceHandler");
      return gsHandler.broadcastNotify(this,serviceInfo,serviceBV);
    }
    else return null;
  }
  
  /**
   * Variant with explicit destination addresses and a caller-given timeout, both passed to the
   * handler unchanged.
   */
  public RspList notifyService(Vector<Address> dstAddrList,HashMap<String, String> serviceInfo,byte[] serviceBV, int timeout) throws Exception 
  {
    if(this.isClusterUsed())
    {
      GroupServiceHandler gsHandler = (GroupServiceHandler)HandlerRegistry.getInstance().getHandler("GroupServiceHandler");
      return gsHandler.broadcastNotify(dstAddrList,this,serviceInfo,serviceBV,timeout);
    }
    else return null;
  }
  
  /**
   * Generic send of any message action through the service handler; like the other broadcasts it
   * returns null without a cluster.
   */
  public RspList processMessage(Vector<Address> dstAddrList,MessageAction msgAction,Object optionalHeaderObj,byte[] msgBuf, int timeout) throws Exception 
  {
    if(this.isClusterUsed())
    {
      GroupServiceHandler gsHandler = (GroupServiceHandler)HandlerRegistry.getInstance().getHandler("GroupServiceHandler");
      return gsHandler.processMessage(dstAddrList,msgAction,this,optionalHeaderObj,msgBuf,timeout);
    }
    else return null;
  }

}
